/*
 * Stand-in for Play services' InstanceIDListenerService (play-services-iid is served by no
 * package registry). Written from this app's caller (MyInstanceIDService): a Service whose
 * subclasses override onTokenRefresh(); starting the service reports a token refresh.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the instance ID token has changed and must be registered again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
