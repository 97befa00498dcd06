package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	@Test
	public void mechanicsTimeOnAWorkOrderIsSignedAndReachesTheOffice() throws Exception {
		server.edit("HILLTOP", "\"RequireElectronicSignatureForTimeCardTransmit\": false", "\"RequireElectronicSignatureForTimeCardTransmit\": true");
		Maintenance maintenance = openMaintenance();
		tab(maintenance, "My Time");
		device.click(maintenance.findViewById(R.id.todayButton));
		Activity time = device.next(maintenance);

		device.click(time, "Work Orders");
		Activity list = device.next(time);
		device.click(list, "WO# 1043 - L-12 Replace Hydraulic Hose");
		device.click(list, "OK");
		device.returnResult(time, list);

		device.click(find(time.getWindow().getDecorView(), "WO# 1043"));
		Activity keypad = device.next(time);
		for (String key : new String[] { "6", "-", "1", "Done" })
			device.click(keypad, key);
		device.returnResult(time, keypad);

		device.click(time, "Employees");
		list = device.next(time);
		device.click(list, "Victor Lane ~ 2002");
		device.click(list, "OK");
		device.returnResult(time, list);
		device.click(time, "Project Cost Codes");
		list = device.next(time);
		device.click(list, "P-100 ~ Route 9 Resurfacing");
		device.returnResult(time, list);
		list = device.next(time);
		device.click(list, "02-100 ~ Mill existing asphalt");
		device.click(list, "OK");
		device.returnResult(time, list);
		assertTrue(find(time.getWindow().getDecorView(), "PRJ: P-100\n02-100 - Mill existing asphalt") != null);

		device.click(time, "Transfer");
		device.answer("Transfer");
		device.waitUntil("the signature pad", () -> shadowOf(time).peekNextStartedActivityForResult() != null);
		Activity sign = device.next(time);
		sign(sign.findViewById(R.id.signature));
		device.click(sign, "Sign");
		device.returnResult(time, sign);
		device.waitUntil("the time card sent", () -> received("FMPMaintenanceEmployeeTimeTransferData"));
		device.waitForWork();

		String sent = new String(Files.readAllBytes(server.received("FMPMaintenanceEmployeeTimeTransferData")), StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains("MWO-3"));
		assertTrue(Files.isDirectory(server.data.resolve("received/HILLTOP/MaintenanceTimeCardSignatures")));
		String company = new String(Files.readAllBytes(server.data.resolve("HILLTOP.json")), StandardCharsets.UTF_8);
		assertTrue(company.contains("MWO-3\", \"WorkOrder\", \"FOR\""));
		assertTrue(company.contains("\"2002\", \"2001\", \"MWO-3\", \"WorkOrder\""));
		assertTrue(company.contains("\"2002\", \"2001\", \"P-100|02-100\", \"ProjectCC\""));
	}

	/** Logs in as foreman 2001 of HILLTOP and taps Maintenance on the main menu. */
	private Maintenance openMaintenance() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main.findViewById(R.id.btnMaintenance));
		Maintenance maintenance = (Maintenance) device.next(main);
		device.waitForWork();
		return maintenance;
	}

	/** Taps the tab that shows the text (the tab itself takes the tap, not its label). */
	private void tab(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.isClickable())
			view = (View) view.getParent();
		device.click(view);
	}

	/** The first text view whose text starts with the text. */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private boolean received(String name) {
		try {
			return server.received(name) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** A finger that signs across the pad. */
	private void sign(View pad) {
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 160, 35, 0));
		device.idle();
	}
}
