/* Part of the Google Play billing stand-in (see IabHelper): the purchases owned, by product id. */
package com.googleinappbilling.util;

import java.util.HashMap;

public class Inventory {
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        // Never filled in this stub, so this always gives null.
        return purchases.get(sku);
    }
}
