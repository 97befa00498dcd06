/*
 * Drives the time card screens under Robolectric against a fresh office server per test, then
 * checks what the screens show, what lands in the app's SQLite tables and what the server
 * received. Each test logs in as employee 2001 and walks from the main menu through the diary hub
 * to the time card. It moves between screens by starting the next activity and handing its result
 * back to the opener, waiting for background work in between. View lookups search the whole window
 * by shown text, and database reads bind today's diary ID as their only parameter.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crew on the time card, employee hours, equipment hours, copying a time card. */
@RunWith(RobolectricTestRunner.class)
public class TimeCardTest {

	/**
	 * Built in setUp and stopped through the static stop() in tearDown; the transfer tests edit
	 * its company data and read what it received.
	 */
	private OfficeServerRun server;
	private Device device;
	private final String today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
	/**
	 * 'P-100', today's MM/dd/yyyy date with the slashes dropped (eight digits), then '2001', the
	 * employee ID every test logs in with.
	 */
	private final String dailyDiaryID = "P-100" + today.replace("/", "") + "2001";

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		// A static field outlives a test in the same JVM, so clearing it keeps one test's diary
		// date from reaching the next.
		DataEntry._diaryDate = null;
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	@Test
	public void crewGoesOnTheTimeCardWithDefaultWorkClassesAndEquipmentIsOfferedForPickup() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity card = openTimeCard(openDiary(main));
		pick(card, "Add/Remove Employees", "Tina Cole ~ 2005", "Sam Reed ~ 2004");
		pick(card, "Add/Remove Equipment", "101 ~ CAT 320 Excavator", "205 ~ Vogele Super 1800 Paver");

		assertNotNull(find(card, "Employees (2)"));
		assertNotNull(find(card, "Equipment (2)"));
		assertNotNull(find(card, "Sam Reed ~ 2004"));
		// Neither employee had a work class chosen, yet 2004 got OPR and 2005 got LAB; ordering by
		// EmployeeID keeps the expected list stable.
		assertEquals(Arrays.asList("2004~OPR", "2005~LAB"),
				rows(card, "select EmployeeID, WorkClassID from TimeCardWorkClasses where DailyDiaryID = ? order by EmployeeID"));

		find(card, "101 ~ CAT 320 Excavator").performLongClick();
		// Lets the dialog raised by the long click show before answer() looks for its Yes button.
		device.idle();
		device.answer("Yes");
		device.waitForWork();
		assertEquals(0xff00ff00, ((ColorDrawable) find(card, "101 ~ CAT 320 Excavator").getBackground()).getColor());
		// The '? <> ''' term only gives the query the one parameter rows() always binds; the diary
		// ID is never empty, so it filters nothing.
		assertEquals(Arrays.asList("1~2001~0"), rows(card, "select Available, SetAvailableBy, Transmitted from Equipment "
				+ "where EquipmentID = '101' and ? <> ''"));

		// pick() clicks items as toggles, so choosing an employee already on the card removes her
		// and leaves only 2004.
		pick(card, "Add/Remove Employees", "Tina Cole ~ 2005");
		assertNotNull(find(card, "Employees (1)"));
		assertEquals(Arrays.asList("2004"), rows(card, "select EmployeeID from TimeCardEmployees where DailyDiaryID = ?"));
	}

	@Test
	public void employeeHoursPerWorkClassAndCostCodeAreKeptAndTransferred() throws Exception {
		server.edit("HILLTOP", "\"RequireDiary\": true", "\"RequireDiary\": false");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		Activity card = openTimeCard(day);
		pick(card, "Add/Remove Employees", "Tina Cole ~ 2005");

		device.click(card, "Tina Cole ~ 2005");
		Activity hours = device.next(card);
		device.waitForWork();
		pick(hours, "Cost Codes", "02-100 ~ Mill existing asphalt", "02-200 ~ Asphalt surface course");
		pick(hours, "Work Classes", "Equipment Operator ~ OPR");
		// Keys '8', '-', '2' fill regular then overtime hours and leave double time at 0: shown as
		// '8-2-0', stored as 8, 2 and 0.
		keypad(hours, find(hours, "02-200 ~ Asphalt surface course"), "Clear", "8", "-", "2", "Done");
		device.waitForWork();
		// Offset -1 takes the view just before the Mileage label in its parent; the 34.5 typed
		// here is read back from TimeCardEmployees below.
		keypad(hours, sibling(hours, "Mileage", -1), "3", "4", ".", "5", "Done");
		device.waitForWork();
		// The first visible check box in the window; ticking it is what gives PerDiem 1 below.
		device.click(find(hours, v -> v instanceof CheckBox && v.getVisibility() == View.VISIBLE));

		assertNotNull(find(hours, "8-2-0"));
		// 7:00 AM to 3:30 PM is 8.5 hours, and 8 regular plus 2 overtime is 10, so 8.5 - 10 =
		// -1.5.
		assertEquals("-1.5", ((TextView) sibling(hours, "Variance:", -1)).getText().toString()); // 7:00 AM to 3:30 PM
		assertEquals(Arrays.asList("2005~OPR~02-200~8~2~0"), rows(hours, "select EmployeeID, WorkClassID, CostCodeID, "
				+ "printf('%g~%g~%g', RegularHours, OvertimeHours, DoubleTimeHours) from TimeCardEmployeeTime where DailyDiaryID = ?"));
		assertEquals(Arrays.asList("7:00 AM~3:30 PM~34.5~1"), rows(hours, "select StartTime, StopTime, printf('%g', Mileage), PerDiem "
				+ "from TimeCardEmployees where DailyDiaryID = ?"));
		hours.onBackPressed();
		device.returnResult(card, hours);
		device.waitForWork();
		assertEquals("8-2-0", ((TextView) sibling(card, "Tina Cole ~ 2005", 3)).getText().toString());
		card.onBackPressed();
		device.returnResult(day, card);
		device.waitForWork();
		device.click(day.findViewById(R.id.chkTransferTimeCard));
		device.click(day, "Transfer");
		device.waitForWork();
		String sent = new String(Files.readAllBytes(server.received("TransferData")), StandardCharsets.UTF_8);
		// Accepts '8' or '8.0' and '2' or '2.0', so the check holds whether the hours are sent as
		// whole or decimal numbers.
		assertTrue(sent, sent.matches("(?s).*\\[\"" + dailyDiaryID + "\",\"2005\",\"OPR\",\"02-200\",\"8(\\.0)?\",\"2(\\.0)?\",.*"));
		assertTrue(sent, sent.contains("\"TimeCardCostCodes\""));
		assertEquals("Transferred", ((TextView) day.findViewById(R.id.txtTimeCardStatus)).getText().toString());
		// The office counts the hours as the day's actual man-hours of the cost code's production.
		String company = new String(Files.readAllBytes(server.data.resolve("HILLTOP.json")), StandardCharsets.UTF_8);
		// '10' is the 8 regular plus 2 overtime hours entered for 02-200.
		assertTrue(company.matches("(?s).*\"02-200\", \"[0-9/]+\", null, \"10\".*"));
	}

	@Test
	public void equipmentHoursGoToItsOperatorWithTheEndingMeterReading() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity card = openTimeCard(openDiary(main));
		pick(card, "Add/Remove Employees", "Sam Reed ~ 2004");
		pick(card, "Add/Remove Equipment", "205 ~ Vogele Super 1800 Paver");

		device.click(card, "205 ~ Vogele Super 1800 Paver");
		Activity hours = device.next(card);
		device.waitForWork();
		pick(hours, "Cost Codes", "02-200 ~ Asphalt surface course");
		pick(hours, "Operators", "Sam Reed ~ 2004");
		assertNotNull(find(hours, "Operator: Sam Reed ~ 2004"));
		// For equipment, '7', '-', '1' give 7 work and 1 standby hours, shown as '7-1-0'.
		keypad(hours, find(hours, "02-200 ~ Asphalt surface course"), "7", "-", "1", "Done");
		device.waitForWork();
		keypad(hours, sibling(hours, "End Meter Reading:", -1), "1", "2", "5", "0", "Done");
		device.waitForWork();

		assertNotNull(find(hours, "7-1-0"));
		assertNotNull(find(hours, "1,250.0"));
		// Read through the app's own database class rather than SQL, so the check also covers how
		// it loads the equipment and its first time entry.
		TimeCardEquipment paver = new FMPDatabase(hours).getTimeCardEquipment(dailyDiaryID, "205");
		assertEquals(1250.0, paver.getMeterHours(), 0);
		EquipmentTime time = paver.getEquipmentTimes().get(0);
		assertEquals(Arrays.asList("2004", "02-200", "7.0", "1.0"), Arrays.asList(time.getOperatorID(), time.getCostCodeID(),
				time.getWorkTime().toString(), time.getStandbyTime().toString()));
		hours.onBackPressed();
		device.returnResult(card, hours);
		device.waitForWork();
		assertNotNull(find(card, "7-1-0"));
	}

	@Test
	public void previousTimeCardIsCopiedAndOneEmployeesHoursGoToTheWholeCrew() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DATE, -7);
		String date = DateFormat.format("MM/dd/yyyy", earlier).toString();
		String earlierID = "P-100" + date.replace("/", "") + "2001";
		FMPDatabase db = new FMPDatabase(main); // that day's time card, as the time card screens left it
		db.AddEmployeeToTimeCard(earlierID, date, "2005");
		db.AddEmployeeToTimeCard(earlierID, date, "2004");
		// Only 2005 gets hours on the seeded day; 2004 and paver 205 get none, so any hours they
		// hold at the end come from the copy steps.
		db.SaveTimeCardEquipmentNotes(earlierID, date, "205", "");
		db.SaveTimeCardCostCode(earlierID, "02-100", date);
		db.SaveEmployeeTime(earlierID, date, "2005", "LAB", "02-100", 8, 0, 0);

		Activity card = openTimeCard(openDiary(main));
		device.click(card, "Copy Previous");
		Activity copy = device.next(card);
		assertNotNull(find(copy, DateFormat.format("EEEE, MMMM dd, yyyy", earlier).toString()));
		device.click(copy, "OK");
		device.waitForWork();
		device.returnResult(card, copy);
		device.waitForWork();
		assertNotNull(find(card, "Equipment (1)"));

		device.click(card, "Tina Cole ~ 2005");
		Activity hours = device.next(card);
		device.waitForWork();
		device.click(hours, "Copy Time To");
		Activity copyTime = device.next(hours);
		device.click(copyTime, "OK");
		device.returnResult(hours, copyTime);
		device.waitForWork();
		hours.onBackPressed();
		device.returnResult(card, hours);
		device.waitForWork();

		// 2004's 8 hours on 02-100 come from Copy Time To and carry his own default class OPR, not
		// Tina's LAB.
		assertEquals(Arrays.asList("2004~OPR~02-100~8", "2005~LAB~02-100~8"), rows(card, "select EmployeeID, WorkClassID, "
				+ "CostCodeID, printf('%g', RegularHours) from TimeCardEmployeeTime where DailyDiaryID = ? order by EmployeeID"));
		// The paver gets the same 8 hours; the empty field between the tildes is a NULL
		// OperatorID.
		assertEquals(Arrays.asList("205~02-100~~8"), rows(card, "select EquipmentID, CostCodeID, OperatorID, printf('%g', WorkTime) "
				+ "from TimeCardEquipmentTime where DailyDiaryID = ?"));
		assertEquals("8", ((TextView) sibling(card, "Sam Reed ~ 2004", 3)).getText().toString());
	}

	@Test
	public void transferOpensTheHoursOfAnEmployeeLeftWithoutWorkClass() throws Exception {
		server.edit("HILLTOP", "\"RequireDiary\": true", "\"RequireDiary\": false");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		Activity card = openTimeCard(day);
		pick(card, "Add/Remove Employees", "Tina Cole ~ 2005");
		device.click(card, "Tina Cole ~ 2005");
		Activity hours = device.next(card);
		device.waitForWork();
		pick(hours, "Cost Codes", "02-100 ~ Mill existing asphalt");
		keypad(hours, find(hours, "02-100 ~ Mill existing asphalt"), "8", "Done");
		device.waitForWork();
		pick(hours, "Work Classes", "Laborer ~ LAB");
		// LAB was already 2005's default class, so pick() unticks it; with no class left, her 8
		// hours on 02-100 are dropped from TimeCardEmployeeTime.
		assertNotNull(find(hours, "No Work Classes selected"));
		assertEquals(Arrays.asList(), rows(hours, "select * from TimeCardEmployeeTime where DailyDiaryID = ?"));
		hours.onBackPressed();
		device.returnResult(card, hours);
		device.waitForWork();
		card.onBackPressed();
		device.returnResult(day, card);
		device.waitForWork();

		device.click(day.findViewById(R.id.chkTransferTimeCard));
		device.click(day, "Transfer");
		device.waitForWork();
		// Transfer asks for EditEmployeeTime for 2005, titled 'No Work Class', instead of sending;
		// received() giving null shows the server got no TransferData.
		Intent opened = shadowOf(day).getNextStartedActivityForResult().intent;
		assertEquals(EditEmployeeTime.class.getName(), opened.getComponent().getClassName());
		assertEquals(Arrays.asList("2005", "No Work Class"), Arrays.asList(opened.getStringExtra("employeeID"),
				opened.getStringExtra("messageTitle")));
		assertNull(server.received("TransferData"));
	}

	/** Main menu's Daily Diary: the hub for today and the current project. */
	private Activity openDiary(Activity main) throws Exception {
		device.click(main, "Daily Diary");
		Activity day = device.next(main);
		device.waitForWork();
		return day;
	}

	/** The hub's Time Card. */
	private Activity openTimeCard(Activity day) throws Exception {
		device.click(day, "Time Card");
		Activity card = device.next(day);
		device.waitForWork();
		return card;
	}

	/** The button that opens a multiple choice list, the items to tick or untick, and OK. */
	private void pick(Activity activity, String button, String... items) throws Exception {
		// Each item is clicked once, as a toggle, so an item already ticked ends up unticked; the
		// list's result goes back to the opener before waiting for the work it starts.
		device.click(activity, button);
		Activity list = device.next(activity);
		for (String item : items)
			device.click(list, item);
		device.click(list, "OK");
		device.returnResult(activity, list);
		device.waitForWork();
	}

	/** Taps the value and enters the keys on the keypad. */
	private void keypad(Activity activity, View value, String... keys) throws Exception {
		// Unlike pick(), this does not wait after returning the result; callers call
		// device.waitForWork() themselves before reading what the keypad saved.
		device.click(value);
		Activity keypad = device.next(activity);
		for (String key : keys)
			device.click(keypad, key);
		device.returnResult(activity, keypad);
	}

	/** The view next to (by offset) the one showing the text, in the same parent. */
	private static View sibling(Activity activity, String text, int offset) {
		View view = find(activity, text);
		ViewGroup parent = (ViewGroup) view.getParent();
		// A negative offset counts back from the text's view; an index outside the parent makes
		// getChildAt return null.
		return parent.getChildAt(parent.indexOfChild(view) + offset);
	}

	private static View find(Activity activity, String text) {
		// contentEquals compares the shown CharSequence with the text whatever its concrete type;
		// the first match in a depth-first walk wins.
		View found = find(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
		assertNotNull("no view shows \"" + text + "\"", found);
		return found;
	}

	private static View find(Activity activity, Predicate<View> wanted) {
		List<View> views = all(activity.getWindow().getDecorView(), wanted, new ArrayList<View>());
		return views.isEmpty() ? null : views.get(0);
	}

	/**
	 * Pre-order, depth-first: a parent is tested before its children, and every match is collected
	 * although callers use only the first.
	 */
	private static List<View> all(View view, Predicate<View> wanted, List<View> found) {
		if (wanted.test(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), wanted, found);
		return found;
	}

	/** The rows of a query on the app's database ("~"-joined), its one parameter today's diary. */
	private List<String> rows(Activity activity, String sql) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		List<String> rows = new ArrayList<String>();
		// Every query must hold exactly one '?', since today's diary ID is always bound; a NULL
		// column becomes an empty field between tildes.
		try (Cursor cursor = db.rawQuery(sql, new String[] { dailyDiaryID })) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < cursor.getColumnCount(); c++)
					row.append(c == 0 ? "" : "~").append(cursor.isNull(c) ? "" : cursor.getString(c));
				rows.add(row.toString());
			}
		} finally {
			// Runs in finally, so the database is closed even when the query or a read fails;
			// try-with-resources has already closed the cursor.
			fmp.CloseDatabase(db);
		}
		return rows;
	}
}
