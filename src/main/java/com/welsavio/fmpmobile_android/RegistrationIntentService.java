/*
 * Requests the Firebase Cloud Messaging registration token and, when it arrives, stores it under
 * "DeviceToken" in the global settings and calls Utility.RegisterDeviceToken. The request is
 * asynchronous: onHandleIntent returns once the listener is attached, and the result is handled
 * later in onComplete.
 */
package com.welsavio.fmpmobile_android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {

    /**
     * Used as both the worker thread name and the log tag.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
    	super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// Final so the anonymous listener can use it.
    	final SharedPreferences settings = Utility.GlobalSettings(this);
    	
        try {
        	
        	// Get unique id for firebase associated with app
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // On failure only a warning is logged, and any stored token is left
                            // unchanged.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Log and save
                            Log.d(TAG, "FCM Registration Token received");
                            
                        	// apply() updates the in-memory preferences at once, so
                        	// RegisterDeviceToken already sees the new token when it reads
                        	// DeviceToken.
                        	settings.edit().putString("DeviceToken", token).apply();
                    		Utility.RegisterDeviceToken(RegistrationIntentService.this);
                        }
                    });

        } catch (Exception e) {
            // Catches only errors raised while starting the request; failures of the token task
            // itself are reported to the listener.
            Log.e(TAG, "Failed to complete registration", e);
        }
    }
}
