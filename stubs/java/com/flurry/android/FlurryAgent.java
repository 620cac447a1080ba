/*
 * Stand-in for the Flurry analytics SDK (the served one lacks onStartSession(Context, String)).
 * It has only the members the app calls and writes each session and event to the log under the
 * tag "FlurryAgent" instead of sending it anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
