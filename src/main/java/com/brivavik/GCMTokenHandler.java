package com.brivavik;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenHandler extends InstanceIDListenerService {

    private static final String TAG = "GCMTokenHandler";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Hand the token refresh over to the registration service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

    }
}
