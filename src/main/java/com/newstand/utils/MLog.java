/*
 * Forwards verbose lines straight to android.util.Log.v under the given tag.
 */
package com.newstand.utils;

import android.util.Log;

public class MLog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
