package com.brivavik;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this device's push token, stores it and, when a user is signed in, sends it to the
 * backend. Started at launch and whenever the token is refreshed.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String SCOPE = "GCM";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, SCOPE);
            SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
            pref.putGCMToken(token);
            if (pref.getIsLogin()) {
                new RestWebServices(VcApplicationContext.getInstance()).updateDeviceToken();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the device token", e);
        }
    }
}
