/*
 * Builds one shared instance on first use. It reads the key_a string resource through the static
 * context that EvrorexApp.onCreate sets, so that must have run first.
 */
package com.newstand.utils;

import com.evrorex.pcmagazine.R;

/** Keys from the settings resource. */
public class Values {
    private static Values instance;

    public static Values getInstance() {
        if (instance == null)
            instance = new Values();
        return instance;
    }

    public String jGetKeyA() {
        return EvrorexApp.context.getString(R.string.key_a);
    }
}
