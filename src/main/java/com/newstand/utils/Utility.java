/*
 * Collects small static device queries that read from the given Context or Activity and turn
 * lookup failures into plain defaults. It also wraps the private "evrorex" preferences file, which
 * it writes synchronously.
 */
package com.newstand.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {

    /** Whether Google Play services is installed on this device. */
    public static boolean checkPlayServices(Context context) {
        // Tests only that the package is present. getPackageInfo throws when the package is not
        // installed, and that maps to false.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When no network is active the result is null, which yields false.
        return info != null && info.isConnected();
    }

    public static int getAppVersion(Context context) {
        try {
            // A failed lookup returns 0, which callers cannot tell apart from a real versionCode
            // of 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** 1 portrait, 2 landscape. */
    public static int getOrientation(Context context) {
        // Returns the Configuration constant as it is, so other values such as
        // ORIENTATION_UNDEFINED (0) pass through unchanged.
        return context.getResources().getConfiguration().orientation;
    }

    public static class SharedPreferenceUtility {
        private final SharedPreferences preferences;

        /**
         * Every instance opens the same MODE_PRIVATE file, so a value written through one instance
         * is read through any other.
         */
        private SharedPreferenceUtility(Context context) {
            preferences = context.getSharedPreferences("evrorex", Context.MODE_PRIVATE);
        }

        public static SharedPreferenceUtility getInstance(Context context) {
            return new SharedPreferenceUtility(context);
        }

        public void putString(String key, String value) {
            // commit() writes synchronously and returns only once the value is stored.
            preferences.edit().putString(key, value).commit();
        }

        public String getString(String key) {
            // A missing key reads as "" rather than null.
            return getString(key, "");
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }
    }
}
