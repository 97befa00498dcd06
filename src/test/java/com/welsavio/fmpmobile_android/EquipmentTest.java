/*
 * Drives the app's Project Equipment, Dispatch and Haul screens under Robolectric through the
 * Device helper: it logs in, clicks by visible text, hands activity results back to the screen
 * that started them and waits for background work. Each test then checks what the screens show,
 * what the office server received, and that FMPDatabase holds nothing more to transfer. A new
 * OfficeServerRun and Device are made before each test, and the static OfficeServerRun.stop ends
 * the server after it. Uploads are read back as UTF-8 text from the Path that server.received
 * gives for a service name. Private helpers find views by exact text and walk up to the nearest
 * tappable or long-clickable parent.
 */
package com.welsavio.fmpmobile_android;

import static com.welsavio.fmpmobile_android.Device.allText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Project equipment, dispatch and haul, against the stand-in office server. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

	/**
	 * received(name) gives the file stored for that call, or null when none came; read turns null
	 * into a failed assertion.
	 */
	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		// Static, so it stops the server whichever instance setUp made.
		OfficeServerRun.stop();
	}

	@Test
	public void projectEquipmentRequestsMoreAndOffersSomeForPickup() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Project Equipment");
		Activity equipment = device.next(main);
		device.waitForWork();
		String shown = allText(equipment.getWindow().getDecorView());
		// The counts in the tab headers come from the server's data for this login: five pieces of
		// equipment and two requests before the test changes anything.
		assertTrue(shown, shown.contains("Equipment (5)") && shown.contains("101 - CAT 320 Excavator"));
		assertTrue(shown, shown.contains("Requests (2)"));
		// The Available tab loads when clicked, hence the wait before its count of one is read.
		device.click(equipment, "Available");
		device.waitForWork();
		assertTrue(allText(equipment.getWindow().getDecorView()).contains("Available (1)"));

		device.click(equipment, "Request Equipment");
		Activity request = device.next(equipment);
		Spinner classes = request.findViewById(R.id.cboEquipmentClass);
		// No break, so when more than one class starts with "Roller ~ " the last one stays
		// selected.
		for (int i = 0; i < classes.getCount(); i++)
			if (String.valueOf(classes.getItemAtPosition(i)).startsWith("Roller ~ "))
				classes.setSelection(i);
		// Notes are edited on a screen of their own; its result is returned to the request screen
		// before that screen's OK, so the note is in place when the request goes out.
		device.click(request.findViewById(R.id.txtNotes));
		Activity notes = device.next(request);
		device.type(notes, R.id.txtNotes, "Finish roller for the overlay");
		device.click(notes, "OK");
		device.returnResult(request, notes);
		device.click(request, "OK");
		device.returnResult(equipment, request);
		device.waitForWork();

		// The request's upload must carry the quoted value ROL and the typed note, and the
		// Requests count goes from 2 to 3.
		String sent = read(server.received("FMPMobileDispatchEquipmentRequestsTransferData"));
		assertTrue(sent, sent.contains("\"ROL\"") && sent.contains("Finish roller for the overlay"));
		assertTrue(allText(equipment.getWindow().getDecorView()).contains("Requests (3)"));

		device.click(equipment, "Add Available");
		Activity select = device.next(equipment);
		device.click(select, "101 ~ CAT 320 Excavator");
		device.click(select, "OK");
		device.returnResult(equipment, select);
		device.waitForWork();

		// Offering equipment 101 for pickup is its own upload, and the Available count goes from 1
		// to 2.
		assertTrue(read(server.received("FMPMobileDispatchEquipmentAvailabilityTransferData")).contains("\"101\""));
		assertTrue(allText(equipment.getWindow().getDecorView()).contains("Available (2)"));
		// After both uploads no equipment request is left queued on the device.
		assertFalse(new FMPDatabase(main).CheckForDataToTransferDispatchEquipmentRequests());

		device.click(equipment, "Legend");
		// Legend is checked only as a launch: the next activity started for a result must be
		// EquipmentLegend.
		assertEquals(EquipmentLegend.class.getName(),
				shadowOf(equipment).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void driverAcknowledgesPicksUpAndDropsOffAMove() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Dispatch");
		Activity dispatch = device.next(main);
		device.waitForWork();
		String shown = allText(dispatch.getWindow().getDecorView());
		assertTrue(shown, shown.contains("412 ~ John Deere 644 Loader") && shown.contains("P-200 ~ Elm Street Sewer"));
		assertFalse(shown, shown.contains("515 ~") || shown.contains("101 ~")); // another driver's move, a finished one

		// The row's text view has no listener of its own, so tap walks up to the row that handles
		// the click.
		tap(dispatch, "412 ~ John Deere 644 Loader");
		Activity detail = device.next(dispatch);
		device.waitForWork();
		// The detail screen fills these fields from the move's data: the from address, the to
		// phone and the formatted date.
		assertEquals("Beacon, NY 12508", text(detail, R.id.txtFromCityStateZip));
		assertEquals("(845) 555-0140", text(detail, R.id.txtToPhone));
		assertEquals("Tuesday, June 10, 2025 08:00 AM", text(detail, R.id.txtDate));
		// Acknowledging sends move EM-1 and turns the action button into Pick Up.
		device.click(detail, "Acknowledge");
		device.waitForWork();
		assertEquals("Pick Up", text(detail, R.id.btnAction));
		assertTrue(read(server.received("FMPMobileDispatchTransferData")).contains("\"EM-1\""));
		device.click(detail, "Back");
		device.returnResult(dispatch, detail);
		device.waitForWork();

		// Pick Up and then Drop Off from the list finish the only scheduled move, so the list is
		// left empty and nothing waits to be transferred.
		device.click(dispatch, "Pick Up");
		device.waitForWork();
		device.click(dispatch, "Drop Off");
		device.waitForWork();
		assertTrue(allText(dispatch.getWindow().getDecorView()).contains("No Scheduled Moves"));
		assertFalse(new FMPDatabase(main).CheckForDataToTransferDispatch());

		device.click(dispatch, "Back");
		device.returnResult(main, dispatch);
		device.click(main, "Project Equipment");
		Activity equipment = device.next(main);
		device.waitForWork();
		shown = allText(equipment.getWindow().getDecorView());
		// The delivered loader now counts among the project's equipment: 5 becomes 6.
		assertTrue(shown, shown.contains("Equipment (6)") && shown.contains("412 - John Deere 644 Loader"));
	}

	@Test
	public void driverHaulsALoadAndTheOfficeCountsIt() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity haul = openHaul(main);
		device.answer("Okay");
		// Polls until the LocationManager has a listener, that is until the Haul screen has
		// started location updates after the disclosure was accepted.
		device.waitUntil("location updates", () -> !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		String shown = allText(haul.getWindow().getDecorView());
		assertTrue(shown, shown.contains("AGG-57 - #57 Crushed Stone") && shown.contains("MIL-1 - Asphalt Millings"));
		// FormatDouble with two places gives the expected total in the same form the screen uses.
		assertTrue(shown, shown.contains(Utility.FormatDouble(44.5, 2))); // all drivers' loads

		device.click(haul, "Start"); // the first move: #57 stone
		device.waitForWork();
		device.click(haul, "Pick Up");
		Activity keypad = device.next(haul);
		device.click(keypad, "2");
		device.click(keypad, "1");
		device.click(keypad, "Done");
		device.returnResult(haul, keypad);
		device.waitForWork();
		device.click(haul, "Drop Off");
		// The drop off asks whether to start another haul; None declines.
		device.answer("None"); // start no other haul
		device.waitForWork();

		assertTrue(read(server.received("FMPMobileHaulTransferData")).contains("\"MM-1\""));
		shown = allText(haul.getWindow().getDecorView());
		// The expected 65.5 is the earlier 44.5 plus the 21 typed on the keypad.
		assertTrue(shown, shown.contains(Utility.FormatDouble(43.5, 2)) && shown.contains(Utility.FormatDouble(65.5, 2)));
		assertFalse(new FMPDatabase(main).CheckForDataToTransferHaul());
	}

	@Test
	public void haulSharesTheDriversLocation() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity haul = openHaul(main);
		device.answer("Okay"); // the first visit: location updates start once the disclosure is accepted
		device.waitUntil("location updates", () -> !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		tap(haul, "MIL-1 - Asphalt Millings"); // the driver's move

		// A GPS fix with the current time, delivered through the shadow LocationManager to the
		// listeners the Haul screen registered.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.5123);
		fix.setLongitude(-73.8912);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		// received may throw IOException while the upload is not there yet; that counts as not yet
		// arrived and the wait goes on.
		device.waitUntil("the location to reach the office", () -> {
			try {
				return server.received("UpdateEmployeeIDLocation") != null;
			} catch (java.io.IOException e) {
				return false;
			}
		});

		String sent = read(server.received("UpdateEmployeeIDLocation"));
		assertTrue(sent, sent.contains("latitude=41.5123") && sent.contains("longitude=-73.8912"));
		// The location is sent with the move that was tapped, MM-2.
		assertTrue(sent, sent.contains("materialMoveID=MM-2"));
	}

	@Test
	public void aWaitingRequestCanBeCancelled() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Project Equipment");
		Activity equipment = device.next(main);
		// Clicks the tab header by its full text, count included.
		device.click(equipment, "Requests (2)");
		device.waitForWork();

		// Long-pressing the Roller request asks whether to cancel it; Yes confirms.
		longPress(find(equipment.getWindow().getDecorView(), "Roller"));
		device.answer("Yes");
		device.waitForWork();

		// The cancellation uploads request EMR-2, and the list drops from 2 requests to 1.
		assertTrue(read(server.received("FMPMobileDispatchEquipmentRequestsTransferData")).contains("\"EMR-2\""));
		String shown = allText(equipment.getWindow().getDecorView());
		// The newline check makes sure Roller no longer shows as a line of its own, whatever other
		// text still contains the word.
		assertTrue(shown, shown.contains("Requests (1)") && !shown.contains("\nRoller\n"));
	}

	@Test
	public void anUndoneStartIsTakenBackAtTheOffice() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity haul = openHaul(main);
		device.answer("Okay");
		device.waitUntil("location updates", () -> !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		device.click(haul, "Start");
		device.waitForWork();

		// Long-pressing Pick Up right after Start asks whether to undo the start.
		longPress(find(haul.getWindow().getDecorView(), "Pick Up"));
		device.answer("Yes");
		// After Yes the Haul screen starts itself again; the test waits for that launch and opens
		// it.
		device.waitUntil("Haul to start again", () -> shadowOf(haul).peekNextStartedActivityForResult() != null);
		Activity reloaded = device.next(haul);
		// The undo is kept on the device until a Sync sends it.
		assertTrue(new FMPDatabase(main).CheckForDataToTransferHaul());
		device.click(reloaded, "Sync");
		device.waitForWork();

		String shown = allText(reloaded.getWindow().getDecorView());
		// After the sync the started move is back to waiting, so no Pick Up button remains.
		assertFalse(shown, shown.contains("Pick Up"));
		assertFalse(new FMPDatabase(main).CheckForDataToTransferHaul());
	}

	private Activity openHaul(Activity main) throws Exception {
		// Granted before the click, so the Haul screen finds all three location permissions
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		device.click(main, "Haul");
		Activity haul = device.next(main);
		device.waitForWork();
		return haul;
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Taps the row showing the text, as a finger does: the nearest view that handles a tap takes it. */
	private void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		device.click(view);
	}

	private void longPress(View view) {
		assertNotNull(view);
		while (!view.isLongClickable())
			view = (View) view.getParent();
		// Zeroed so the press is not measured against the time of an earlier click that the app
		// stored here.
		Utility._lastClickTimeStamp = 0;
		view.performLongClick();
		// Runs the main looper's queued work so the dialog that the long press opens is showing
		// before answer is called.
		device.idle();
	}

	/**
	 * Depth-first, in child order; returns the first TextView whose whole text equals the string,
	 * or null when there is none.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String read(Path file) throws Exception {
		assertNotNull("the server received nothing", file);
		// The file the server stored is decoded as UTF-8 so the tests can search it as text.
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
