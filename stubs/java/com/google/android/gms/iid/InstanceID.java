/*
 * Stand-in for Google's push client (play-services-gcm's InstanceID, not served outside Google's
 * own repository). It hands out a push token the way the client does: made once per app install
 * and kept until the app's data is cleared. No push server is contacted.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Unlike Google's client, this contacts no server and never throws IOException.
     */
    public String getToken(String senderId, String scope) {
        String key = senderId + "|" + scope;
        if (!store.contains(key))
            store.edit().putString(key, UUID.randomUUID().toString().replace("-", "")).commit();
        return store.getString(key, "");
    }
}
