package com.newstand.utils;

/** Analytics keys and the store this build is made for. */
public class FlurryKey {
    /**
     * A final false constant, so code guarded by DEBUG is compiled out.
     */
    public static final boolean DEBUG = false;

    public static String getFlurryKey() {
        return "PCMAGAZINE_FLURRY_KEY";
    }

    public static String getCommonFlurryKey() {
        return "EVROREX_COMMON_FLURRY_KEY";
    }

    public static String getStore() {
        return "Google";
    }
}
