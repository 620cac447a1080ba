package com.evrorex.pcmagazine;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.newstand.utils.Constants;
import com.newstand.utils.Utility;

/** Gets this device's push token and keeps it for the guest login and the purchase check. */
public class GcmTokenRegistrationService extends IntentService {

    public GcmTokenRegistrationService() {
        super("GcmTokenRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Blocks on the network. IntentService runs this on a worker thread, not the main thread.
        String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), "GCM");
        // The new token replaces any earlier one stored under registrationId.
        Utility.SharedPreferenceUtility.getInstance(this).putString(Constants.registrationId, token);
    }
}
