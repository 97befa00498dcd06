/*
 * Reacts to the Play services instance ID token refresh callback by logging it and starting
 * RegistrationIntentService, the only work this listener does.
 */
package com.welsavio.fmpmobile_android;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDService extends InstanceIDListenerService {
    private static final String TAG = "MyInstanceIDService";

    public MyInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {

        Log.i(TAG, "Refreshing GCM Registration Token");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
