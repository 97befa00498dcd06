package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 40-44: maintenance time card, action items, equipment records, rentals, request link (HILLTOP, foreman 2001). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRecordsTest {

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		OfficeServerRun.stop();
	}

	@Test
	public void maintenanceRequestOpensTheCompanysRequestLink() throws Exception {
		server.edit("HILLTOP", "\"EnableMaintenanceRequests\": false", "\"EnableMaintenanceRequests\": true");
		server.edit("HILLTOP", "\\\"txtRequestLink\\\":\\\"\\\"", "\\\"txtRequestLink\\\":\\\"https://requests.hilltop.example/new\\\"");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");

		View request = main.findViewById(R.id.btnMaintenanceRequest);
		assertEquals(View.VISIBLE, request.getVisibility());
		device.click(request);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://requests.hilltop.example/new", browser.getDataString());
	}
}
