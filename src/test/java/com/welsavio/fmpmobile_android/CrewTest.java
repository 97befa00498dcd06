/*
 * Robolectric tests of the crew schedule screens. Each test logs in through Device, opens Crew
 * Schedule and taps Add to Time Card, either for the whole schedule or for one tab of the crew
 * detail, then reads back the rows the app wrote to the local database. The helpers at the end
 * read and write tables through FMPDatabase, and diary builds the day key that the queries filter
 * on. A third test marks the day's time card as transferred and checks that the card is left
 * unchanged.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The crew schedule fills the day's time card. */
@RunWith(RobolectricTestRunner.class)
public class CrewTest {

	/**
	 * Created again in setUp and stopped in tearDown, so each test works on its own copy of the
	 * office data.
	 */
	private OfficeServerRun server;
	private Device device;
	/**
	 * Captured once, so the server edits, the diary key and the DiaryDate a test inserts all name
	 * the same day.
	 */
	private final Date today = new Date();

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		DataEntry._diaryDate = null; // a new process: the diary and crew dates start at today
		// the office schedules Maria Lopez's crew for today
		server.edit("HILLTOP", "05/13/2025", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(today));
		// The date is replaced in both spellings, since each pattern matches only its own format.
		server.edit("HILLTOP", "2025-05-13", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today));
	}

	/**
	 * Runs after each test, failing ones included, so no server outlives its test.
	 */
	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	/**
	 * The whole schedule goes onto the day's time card as employees, equipment and quantity cost
	 * codes, and the main menu then opens DataEntry.
	 */
	@Test
	public void scheduledCrewIsAddedToTheDaysTimeCard() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Crew Schedule");
		Activity crew = device.next(main);
		// This find neither waits nor scrolls, unlike Device.click, so the rows must already be
		// laid out when the screen starts.
		assertNotNull(find(crew.getWindow().getDecorView(), "Route 9 Resurfacing"));
		assertNotNull(find(crew.getWindow().getDecorView(), "3 Employees"));

		device.click(crew, "Add to Time Card");
		device.answer("Yes");
		device.waitForWork();
		// The crew screen has finished; returnResult hands its result to main, which then starts
		// DataEntry for a result, as the next assertion checks.
		device.returnResult(main, crew);

		assertEquals(DataEntry.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		String diary = diary("P-100");
		// rows returns the list's toString, so the expected text follows the order by 1 of the
		// query.
		assertEquals("[2001, 2004, 2005]", rows(main, "select EmployeeID from TimeCardEmployees where DailyDiaryID = ? order by 1", diary));
		assertEquals("[EQ-12, EQ-20]", rows(main, "select EquipmentID from TimeCardEquipment where DailyDiaryID = ? order by 1", diary));
		assertEquals("[02-100, 02-200]", rows(main, "select CostCodeID from QuantityEntries where DailyDiaryID = ? order by 1", diary));
	}

	/**
	 * Adding from the crew detail's Employees tab adds only employees: equipment already on the
	 * card stays, and no quantities are added.
	 */
	@Test
	public void crewDetailAddsOneCategoryAndKeepsTheRest() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Crew Schedule");
		Activity crew = device.next(main);
		String diary = diary("P-100");
		ContentValues excavator = new ContentValues(); // equipment the foreman already put on the time card
		excavator.put("DailyDiaryID", diary);
		excavator.put("EquipmentID", "EQ-31");
		insert(main, "TimeCardEquipment", excavator);

		// Clicks the row that holds the project name rather than the text itself, so the row's own
		// click opens the crew detail.
		device.click((View) find(crew.getWindow().getDecorView(), "Route 9 Resurfacing").getParent());
		Activity detail = device.next(crew);
		// The adapter's field gives the Employees page itself, so the add button is looked up
		// within that page only.
		CrewDetailPagerAdapter tabs = (CrewDetailPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter();
		assertNotNull(find(tabs._viewListEmployees, "Tina Cole - 2005"));
		device.click(tabs._viewListEmployees.findViewById(R.id.btnAddToTimeCard));
		device.answer("Yes");
		device.waitForWork();

		assertEquals("[2001, 2004, 2005]", rows(main, "select EmployeeID from TimeCardEmployees where DailyDiaryID = ? order by 1", diary));
		// Only the inserted equipment is left, so the employee add neither replaced nor added
		// equipment.
		assertEquals("[EQ-31]", rows(main, "select EquipmentID from TimeCardEquipment where DailyDiaryID = ?", diary));
		assertEquals("[]", rows(main, "select CostCodeID from QuantityEntries where DailyDiaryID = ?", diary));
	}

	/**
	 * With TimeCardTransferred set on the day's DailyDiary row, Add to Time Card shows a toast,
	 * leaves the crew screen open and writes no employees.
	 */
	@Test
	public void aDayWhoseTimeCardWasSentIsNotOverwrittenFromTheSchedule() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		String diary = diary("P-100");
		ContentValues sent = new ContentValues(); // the day's time card went to the office
		sent.put("DailyDiaryID", diary);
		sent.put("ProjectID", "P-100");
		// DiaryDate is stored as MM/dd/yyyy, unlike the MMddyyyy form inside the key.
		sent.put("DiaryDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(today));
		sent.put("ForemanID", "2001");
		sent.put("TimeCardTransferred", 1);
		insert(main, "DailyDiary", sent);

		device.click(main, "Crew Schedule");
		Activity crew = device.next(main);
		// No answer or waitForWork follows, because the toast shows before any confirmation.
		device.click(crew, "Add to Time Card");

		assertEquals("Items have already been transferred for this day and cannot be overwritten from the schedule.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(crew.isFinishing());
		assertEquals("[]", rows(main, "select EmployeeID from TimeCardEmployees where DailyDiaryID = ?", diary));
	}

	/**
	 * The project, the day as MMddyyyy and the logged-in employee 2001, run together with no
	 * separators.
	 */
	private String diary(String projectID) {
		return projectID + new SimpleDateFormat("MMddyyyy", Locale.US).format(today) + "2001";
	}

	/**
	 * Each call opens and closes its own connection through FMPDatabase.
	 */
	private static void insert(Activity activity, String table, ContentValues values) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		db.insert(table, null, values);
		fmp.CloseDatabase(db);
	}

	/**
	 * Keeps the first column of each row. The finally closes the connection even when the query
	 * throws. No rows gives "[]".
	 */
	private static String rows(Activity activity, String sql, String... args) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		List<String> values = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext())
				values.add(cursor.getString(0));
		} finally {
			fmp.CloseDatabase(db);
		}
		return values.toString();
	}

	/**
	 * Depth-first, and the first match wins. Unlike Device's find, it also matches hidden views.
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
}
