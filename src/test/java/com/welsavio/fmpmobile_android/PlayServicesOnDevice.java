package com.welsavio.fmpmobile_android;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: Google Play services is installed and up to date on the phone the tests run the app on.
 * (Robolectric's device has no Google-signed Play services package.)
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnDevice {

	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
