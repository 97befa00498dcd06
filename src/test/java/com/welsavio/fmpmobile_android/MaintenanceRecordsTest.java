/*
 * Drives the maintenance screens end to end under Robolectric: time cards for mechanics, equipment
 * records, action items and requests, rentals, and the request link on the main menu. Each test
 * logs in as foreman 2001, taps views, keypads and list activities as a user would, and then
 * checks both the screen and what the office server stored or received. setUp gives every test a
 * fresh server and Device. Some tests change a company setting with server.edit before logging in,
 * so the app loads the changed value. The helpers find views by their visible text, then climb to
 * the clickable tab or to the card holding a given id.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Maintenance time card, action items, equipment records, rentals, request link (HILLTOP, foreman 2001). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRecordsTest {

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Cleared again in tearDown, so real spinner selection does not stay switched on for later
		// test classes in the same JVM.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// stop is static and runs after every test, so each test's new OfficeServerRun starts
		// without the previous one still running.
		OfficeServerRun.stop();
	}

	@Test
	public void maintenanceRequestOpensTheCompanysRequestLink() throws Exception {
		// Changed before logIn so the main menu is built with the request button visible.
		server.edit("HILLTOP", "\"EnableMaintenanceRequests\": false", "\"EnableMaintenanceRequests\": true");
		// Each backslash-quote pair in the Java literal becomes an escaped quote in the data, so
		// the link setting is matched as escaped JSON nested inside a string value.
		server.edit("HILLTOP", "\\\"txtRequestLink\\\":\\\"\\\"", "\\\"txtRequestLink\\\":\\\"https://requests.hilltop.example/new\\\"");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");

		View request = main.findViewById(R.id.btnMaintenanceRequest);
		assertEquals(View.VISIBLE, request.getVisibility());
		device.click(request);
		// The tap starts a plain view intent rather than an activity for result, so
		// getNextStartedActivity is where it shows up.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://requests.hilltop.example/new", browser.getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mechanicsTimeOnAWorkOrderIsSignedAndReachesTheOffice() throws Exception {
		// With a signature required, Transfer must open the signature pad that the test waits for
		// further down.
		server.edit("HILLTOP", "\"RequireElectronicSignatureForTimeCardTransmit\": false", "\"RequireElectronicSignatureForTimeCardTransmit\": true");
		Maintenance maintenance = openMaintenance();
		tab(maintenance, "My Time");
		// The other day is yesterday, except on the 1st, where it is the 2nd. Both days then fall
		// in the month the calendar shows, and openDay can find them by day of month.
		LocalDate today = LocalDate.now(), other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
		Activity card = openDay(maintenance, other.getDayOfMonth());
		device.click(card, "Employees");
		Activity list = device.next(card);
		ListView employees = ((ListActivity) list).getListView();
		// The logged-in foreman is already ticked in the other day's employee list before anything
		// is chosen.
		assertTrue(employees.isItemChecked(((ArrayAdapter<String>) employees.getAdapter()).getPosition("Maria Lopez ~ 2001")));
		device.click(list, "OK");
		device.returnResult(card, list);
		// Loading the other day's card creates data that must not be sent with today's transfer,
		// which the checks further down rely on.
		device.click(card, "Load Time Card");
		device.click(card, "Back");
		device.returnResult(maintenance, card);

		device.click(maintenance.findViewById(R.id.todayButton));
		Activity time = device.next(maintenance);

		device.click(time, "Work Orders");
		list = device.next(time);
		device.type(list, R.id.txtFilter, "1043");
		// Lets the typed filter narrow the list before the entry is looked up by its text.
		device.idle();
		device.click(list, "WO# 1043 - L-12 Replace Hydraulic Hose");
		device.click(list, "OK");
		device.returnResult(time, list);

		// Tapping the work order row opens a keypad, and the keys are pressed one by one as shown.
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
		// The cost code row shows the project and the cost code on two lines, so the search
		// matches both parts at once.
		assertTrue(find(time.getWindow().getDecorView(), "PRJ: P-100\n02-100 - Mill existing asphalt") != null);

		device.click(time, "Transfer");
		device.answer("Transfer");
		// The pad is started after the confirmation runs, not at once, so the test polls until a
		// started-for-result activity appears.
		device.waitUntil("the signature pad", () -> shadowOf(time).peekNextStartedActivityForResult() != null);
		Activity sign = device.next(time);
		sign(sign.findViewById(R.id.signature));
		device.click(sign, "Sign");
		device.returnResult(time, sign);
		// received swallows read errors, so polling carries on until the transfer file exists;
		// waitForWork then lets the remaining work finish.
		device.waitUntil("the time card sent", () -> received("FMPMaintenanceEmployeeTimeTransferData"));
		device.waitForWork();

		String sent = new String(Files.readAllBytes(server.received("FMPMaintenanceEmployeeTimeTransferData")), StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains("MWO-3"));
		assertTrue(Files.isDirectory(server.data.resolve("received/HILLTOP/MaintenanceTimeCardSignatures")));
		String company = company();
		assertTrue(company.contains("MWO-3\", \"WorkOrder\", \"FOR\""));
		assertTrue(company.contains("\"2002\", \"2001\", \"MWO-3\", \"WorkOrder\""));
		assertTrue(company.contains("\"2002\", \"2001\", \"P-100|02-100\", \"ProjectCC\""));
		// Only today's card was sent: the other day's date never appears in the payload.
		assertFalse(sent, sent.contains(other.toString()));
		String sentOn = ((TextView) time.findViewById(R.id.transmittedOnValueTextView)).getText().toString();
		// Transmitted-on shows today's date followed by a time in the form HH:mm:ss.
		assertTrue(sentOn, sentOn.matches(today + " \\d\\d:\\d\\d:\\d\\d"));
		device.click(time, "Back");
		device.returnResult(maintenance, time);
		card = openDay(maintenance, other.getDayOfMonth());
		// The other day's card still offers Transfer because only today's card was transmitted.
		assertEquals(View.VISIBLE, card.findViewById(R.id.transferButton).getVisibility());
	}

	@Test
	public void equipmentRecordRefusesATooGreatWeightAndReachesTheOffice() throws Exception {
		Maintenance maintenance = openMaintenance();
		// Opens work order 1041 by climbing from its number to the card's View button.
		device.click(card(maintenance.getWindow().getDecorView(), "1041", R.id.maintenanceWorkOrderViewButton));
		Activity screen = device.next(maintenance);
		tab(screen, "Equipment");

		device.click(screen.findViewById(R.id.equipmentDetailWeightValueTextView));
		Activity keypad = device.next(screen);
		// A 2 followed by nine zeros makes 2,000,000,000, which is above the 1,000,000,000 cap
		// named in the toast. The keypad stays open, so Clear and 42000 are typed next.
		for (String key : new String[] { "2", "0", "0", "0", "0", "0", "0", "0", "0", "0", "Done" })
			device.click(keypad, key);
		assertEquals("Value for L-12\nCAT 950 Loader cannot exceed 1000000000", ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "Clear", "4", "2", "0", "0", "0", "Done" })
			device.click(keypad, key);
		device.returnResult(screen, keypad);
		device.click(screen.findViewById(R.id.equipmentDetailEquipmentClassValueTextView));
		Activity classes = device.next(screen);
		device.click(classes, "LDR - Wheel Loader");
		device.returnResult(screen, classes);
		// Picking a class after the weight leaves the weight as entered, shown as 42000.0.
		assertEquals("42000.0", ((TextView) screen.findViewById(R.id.equipmentDetailWeightValueTextView)).getText().toString());

		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();
		// Sync carries the equipment record to the office, whose file then holds class LDR and a
		// weight of 42000.
		assertTrue(company().contains("[\"EQ-1\", \"L-12\", \"CAT 950 Loader\", \"In-Service\", \"P-100\", \"LDR\""));
		assertTrue(company().contains("\"42000\", \"5210\""));
	}

	@Test
	public void actionItemsMakeAWorkOrderOnceAndRejectARequestOnlyWithAReason() throws Exception {
		Maintenance maintenance = openMaintenance();
		tab(maintenance, "Action Items");
		// Runs 200 ms of main-looper time so the tab's posted work can fill in the cards before
		// they are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View list = maintenance.findViewById(R.id.maintenanceTriggersDataLinearLayout);
		device.click(card(list, "500 hours since", R.id.triggeredItemsCreateButton));
		device.answer("Yes");
		// The office assigns the new work order its number, 1044, which the toast reports; the
		// triggered item's card is then gone.
		device.waitUntil("the new work order", () -> "New Work Order (1044) Added to My Work Orders".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(find(list, "500 hours since"));

		((Spinner) maintenance.findViewById(R.id.maintenanceTriggersSelectSpinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		device.click(card(list, "Drum Bearing", R.id.maintenanceRequestsDeleteButton));
		AlertDialog reject = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reject stays disabled until a reason is typed.
		assertFalse(reject.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((EditText) ((ViewGroup) ((ViewGroup) reject.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Bearing replaced last week");
		device.answer("Reject Request");
		assertNull(find(list, "Drum Bearing"));

		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		// The rejection and the new work order travel with the sync, so the test waits for the
		// screen's threads before reading the company file.
		device.waitForThreadsOf(Maintenance.class);
		String company = company();
		assertTrue(company, company.contains("\"1\", \"Bearing replaced last week\""));
		assertTrue(company, company.contains("\"500 hours since the last service\", \"0\""));
		assertTrue(company, company.contains("\"EQ-1\", \"MIT-1\", \"E-2001\", null, \"Open\", \"Low\", \"0\", \"1044\""));
	}

	@Test
	public void rentalsByCompanyRefuseAnInvalidRateAndShowTheNewOne() throws Exception {
		Maintenance maintenance = openMaintenance();
		tab(maintenance, "Rentals");
		View list = maintenance.findViewById(R.id.maintenanceRentalsLinearLayout);
		String shown = Device.allText(list);
		// Rentals are grouped under a vendor heading, and equipment without a vendor falls under
		// an Unassigned heading.
		assertTrue(shown, shown.startsWith("V-40 - Fishkill Equipment Rentals\nEquipment:\nR-03\n") && shown.contains("Unassigned\nEquipment:\n310\n"));

		device.click(card(list, "R-03", R.id.maintenanceRentalViewButton));
		Activity edit = device.next(maintenance);
		device.click(edit.findViewById(R.id.equipmentDetailRentalPriceValueTextView));
		Activity keypad = device.next(edit);
		// A second decimal point makes the entry invalid, so a toast is shown and the keypad stays
		// open for Clear and 2100.
		for (String key : new String[] { "1", ".", ".", "Done" })
			device.click(keypad, key);
		assertEquals("'1..' is not a valid number", ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "Clear", "2", "1", "0", "0", "Done" })
			device.click(keypad, key);
		device.returnResult(edit, keypad);
		device.click(edit, "Back");
		device.returnResult(maintenance, edit);
		// The rate on the card is refreshed on return and shows 2100.0.
		assertEquals("2100.0", ((TextView) card(list, "R-03", R.id.maintenanceRentalRateValueTextView)).getText().toString());

		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();
		assertTrue(company().contains("\"6140\", \"2100\""));
	}

	/** The view with the id in the card that shows the text. */
	private static View card(View list, String text, int id) {
		View view = find(list, text);
		// Climbs from the text's view to the first ancestor that contains the id, so the id is
		// taken from that same card.
		while (view.findViewById(id) == null)
			view = (View) view.getParent();
		return view.findViewById(id);
	}

	/** What the office keeps of HILLTOP. */
	private String company() {
		try {
			return new String(Files.readAllBytes(server.data.resolve("HILLTOP.json")), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// Turns the checked IOException into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Logs in as foreman 2001 of HILLTOP and taps Maintenance on the main menu. */
	private Maintenance openMaintenance() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main.findViewById(R.id.btnMaintenance));
		Maintenance maintenance = (Maintenance) device.next(main);
		// Waits for the screen's first load, so the lists are filled before the test reads them.
		device.waitForWork();
		return maintenance;
	}

	/** Taps the day of the month shown on the My Time calendar and returns its time card. */
	private Activity openDay(Maintenance maintenance, int dayOfMonth) throws Exception {
		ViewGroup calendar = maintenance.findViewById(R.id.calendarLayout);
		// Searching starts at the calendar's third child row; each row is read as seven day cells.
		for (int week = 2; week < calendar.getChildCount(); week++)
			for (int i = 0; i < 7; i++) {
				TextView day = (TextView) ((ViewGroup) calendar.getChildAt(week)).getChildAt(i);
				if (day.getText().toString().equals(String.valueOf(dayOfMonth))
						&& ((ColorDrawable) day.getBackground()).getColor() != Color.rgb(190, 190, 190)) {
					device.click(day);
					return device.next(maintenance);
				}
			}
		throw new AssertionError("the calendar shows no day " + dayOfMonth);
	}

	/** Taps the tab that shows the text (the tab itself takes the tap, not its label). */
	private void tab(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Walks up from the label to the nearest clickable ancestor, which is the view that takes
		// the tap.
		while (!view.isClickable())
			view = (View) view.getParent();
		device.click(view);
	}

	/** The first text view whose text starts with the text. */
	private static View find(View view, String text) {
		// Matches by prefix, depth first in child order, and returns null when nothing matches.
		// For example, "WO# 1043" finds the row whose text begins with that number.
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
			// Reports false instead of failing, so waitUntil can keep polling while the file
			// cannot yet be read.
			return false;
		}
	}

	/** A finger that signs across the pad. */
	private void sign(View pad) {
		// One stroke made of down, move and up events at 0, 20 and 60 ms, going from (10,20) to
		// (160,35). idle then lets the pad handle it.
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 160, 35, 0));
		device.idle();
	}
}
