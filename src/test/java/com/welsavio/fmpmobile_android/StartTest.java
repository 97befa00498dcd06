/*
 * Follows a first launch under Robolectric by intents rather than by what appears: each next
 * screen is taken from the main activity's queue of activities started for a result and then
 * started by Device. Login is expected only after Demo's result has been handed back to main.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start on a fresh install: the launcher opens Demo, and Demo's login button opens Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensDemoThenLogin() throws Exception {
		Device device = new Device();
		Activity main = device.launch();
		assertFalse(main.isFinishing());
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());

		// Robolectric removes the intent it returns from the queue, so the later call reads main's
		// next request, the one for Login, and not this Demo request again.
		Intent demoIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Demo.class.getName(), demoIntent.getComponent().getClassName());
		Activity demo = device.start(demoIntent);

		device.click(demo, "Log In");
		// main, not Demo, is expected to ask for Login, and only after this result reaches it.
		device.returnResult(main, demo);

		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		Activity login = device.start(loginIntent);
		for (int id : new int[] { R.id.txtCustomerID, R.id.txtSerialNumber, R.id.txtEmployeeID, R.id.txtPassword }) {
			assertTrue(login.findViewById(id) instanceof EditText);
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
