/* Part of the Google Play billing stand-in (see IabHelper): a purchase read from its JSON data. */
package com.googleinappbilling.util;

import org.json.JSONObject;

public class Purchase {
    private final String sku;

    public Purchase(String json) throws Exception {
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
