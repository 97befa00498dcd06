/*
 * Robolectric tests of the daily diary hub and the screens it opens: the date calendar, the diary
 * pages, entries, photos, transfer and Delete Day. Each test logs in through Device, drives the
 * screens as a user would, then checks what they show and what FMPDatabase holds for the day. Some
 * state is written straight into the database first, such as a time card, a stored photo or an
 * earlier transmitted entry, so a test can start from a known day. Where a test needs another
 * setting or reply, the office server's data is edited before log-in, and what the app sent is
 * read back from the server afterwards. The helpers at the end build the diary key and date text
 * and search view trees.
 */
package com.welsavio.fmpmobile_android;

import static com.welsavio.fmpmobile_android.Device.dialogText;
import static com.welsavio.fmpmobile_android.Device.allText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The daily diary hub, its report and photos, transfers, and the version check before a transfer. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	private OfficeServerRun server;
	private Device device;

	/**
	 * Each test gets a new server, and a Device whose constructor resets the app's statics.
	 */
	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		DataEntry._diaryDate = null; // the day shown outlives a test in the class loader, as it outlives a screen
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	/**
	 * The hub opens on today with no data. Picking a day a month back in the calendar shows that
	 * day's seeded time card as Entered and enables Transfer.
	 */
	@Test
	public void openADayShowsItsSectionsAndTheCalendarPicksAnother() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.MONTH, -1);
		// Day 20 of last month: the calendar opens on the current month, so one Prev and a tap on
		// 20 land on it.
		picked.set(Calendar.DAY_OF_MONTH, 20);
		// Seeded before the hub opens, so the calendar intent already lists the day among the
		// local diary dates.
		timeCard(main, picked.getTime());

		Activity day = openDiary(main);
		assertEquals(DateFormat.format("EEEE, MMMM dd, yyyy", new Date()).toString(), text(day, R.id.txtdiarydate));
		assertEquals("P-100~Route 9 Resurfacing", text(day, R.id.projectspinner));
		assertEquals("No Data", text(day, R.id.txtDiaryStatus));
		assertEquals("No Data", text(day, R.id.txtTimeCardStatus));
		// Nothing has been entered, so there is nothing to send and Transfer stays disabled.
		assertFalse(day.findViewById(R.id.btnTransferData).isEnabled());

		// tap dispatches raw touch events instead of calling performClick, so a touch listener on
		// the date text receives them.
		tap(day.findViewById(R.id.txtdiarydate));
		Intent calendarIntent = shadowOf(day).getNextStartedActivityForResult().intent;
		assertTrue(Arrays.asList(calendarIntent.getStringArrayExtra("serverDiaryDates")).contains("05/27/2025"));
		assertTrue(Arrays.asList(calendarIntent.getStringArrayExtra("localDiaryDates")).contains(mmddyyyy(picked.getTime())));
		// Started from the captured intent rather than through next, because
		// getNextStartedActivityForResult already took it off the queue.
		Activity calendar = device.start(calendarIntent);
		device.click(calendar, "< Prev");
		device.click(calendar, "20");
		device.returnResult(day, calendar);

		assertEquals(DateFormat.format("EEEE, MMMM dd, yyyy", picked).toString(), text(day, R.id.txtdiarydate));
		assertEquals("No Data", text(day, R.id.txtDiaryStatus));
		assertEquals("Entered", text(day, R.id.txtTimeCardStatus));
		assertTrue(day.findViewById(R.id.chkTransferTimeCard).isEnabled());
		assertTrue(day.findViewById(R.id.btnTransferData).isEnabled());
	}

	/**
	 * Weather from the server, a high edited on the keypad, two Work Performed entries and the
	 * notes all reach the database when the user backs out of the diary.
	 */
	@Test
	public void diaryReportKeepsWeatherEntriesAndNotes() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Adds a weather row for today at the head of the server's rows list, so Get Weather finds
		// today's values.
		server.edit("server", "\"rows\": [", "\"rows\": [\n      [\"" + today + "\", \"12524\", \"58\", \"77\", \"0.00\", \"Sunny\", \"Partly Cloudy\"],");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// A transmitted entry under another diary key, so Load Previous has something to offer.
		earlierEntry(main, "Swept and tacked the milled lane");
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);

		device.click(diary, "Get Weather");
		device.click(diary, "Project Location");
		server.hold(3000);
		// The server holds its reply for 3 seconds, and 2 of them pass on the main looper, so the
		// progress dialog must still show while the request waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialogText().contains("Acquiring Project Location Weather Information")); // the screen waits, not frozen
		device.waitForWork();
		assertEquals("58", text(diary, R.id.txttemplow));
		// The high field opens a keypad screen instead of taking typed text. Clear, then 8 and 0,
		// gives 80.
		device.click(diary.findViewById(R.id.txttemphigh));
		Activity keypad = device.next(diary);
		device.click(keypad, "Clear");
		device.click(keypad, "8");
		device.click(keypad, "0");
		device.click(keypad, "Done");
		device.returnResult(diary, keypad);
		assertEquals("80", text(diary, R.id.txttemphigh));

		device.click(diary, "Work");
		newEntry(diary, "Work Performed", "Milled 0.4 miles of the north lane");
		// The entry type is passed because each entry page has its own Load Previous button.
		device.click(button(diary, "Load Previous", "Work Performed"));
		Activity previous = device.next(diary);
		device.click(previous, "Swept and tacked the milled lane");
		device.click(previous, "OK");
		device.returnResult(diary, previous);

		device.click(diary, "Notes");
		device.type(diary, R.id.txtNotes, "Inspector on site all day");
		device.click(diary, "General");
		// Back rather than a button: leaving the diary is what stores it, as the checks below on
		// the hub show.
		diary.onBackPressed();
		device.returnResult(day, diary);

		String dailyDiaryID = "P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001";
		FMPDatabase db = new FMPDatabase(day);
		String[] detail = Utility.SplitString(db.PopulateDailyDiaryDetail(dailyDiaryID));
		// Splitting the ~-joined detail gives, at indexes 2 to 6, the two conditions, the low, the
		// edited high and the server's 0.00. Index 10 holds the notes.
		assertEquals(Arrays.asList("Sunny", "Partly Cloudy", "58", "80", "0.00"), Arrays.asList(detail).subList(2, 7));
		assertEquals("Inspector on site all day", detail[10]);
		// Entries come back as type~text in entry order: the typed one first, then the loaded one.
		assertEquals(Arrays.asList("Work Performed~Milled 0.4 miles of the north lane", "Work Performed~Swept and tacked the milled lane"),
				Arrays.asList(db.PopulateDailyDiaryEntries(dailyDiaryID)));
		assertEquals("Entered", text(day, R.id.txtDiaryStatus));
	}

	/**
	 * Saving only the notes must leave the start, stop, day type and inspector exactly as the
	 * General page showed them when the diary is reopened.
	 */
	@Test
	public void notesAloneKeepTheGeneralValuesTheDayShowed() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// Captured before the first diary opens, for the check at the end.
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);
		String shown = general(diary);
		device.click(diary, "Notes");
		device.type(diary, R.id.txtNotes, "Quiet day on the north lane");
		diary.onBackPressed();
		device.returnResult(day, diary);

		device.click(day, "Diary");
		diary = device.next(day);
		assertEquals(shown, general(diary));
		device.click(diary, "Notes");
		assertEquals("Quiet day on the north lane", text(diary, R.id.txtNotes));
		diary.onBackPressed();
		device.returnResult(day, diary);
		assertEquals(crashHandler, Thread.getDefaultUncaughtExceptionHandler()); // each closed diary put back the one it found
	}

	/**
	 * A change made and then reverted after a tab switch must be stored reverted: the start time
	 * back to the one shown and the notes empty.
	 */
	@Test
	public void changesUndoneAfterATabSwitchAreSavedUndone() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);
		Spinner start = diary.findViewById(R.id.spindaystarttime);
		int shown = start.getSelectedItemPosition();
		// Needs the spinner to have at least one item after the one shown.
		start.setSelection(shown + 1);
		device.click(diary, "Notes"); // a tab switch saves both pages
		device.type(diary, R.id.txtNotes, "Rain held the paving crew");
		device.click(diary, "General");
		start.setSelection(shown);
		device.click(diary, "Notes");
		device.type(diary, R.id.txtNotes, "");
		diary.onBackPressed();
		device.returnResult(day, diary);

		String[] detail = Utility.SplitString(new FMPDatabase(day).PopulateDailyDiaryDetail("P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001"));
		// detail[0] is the start time, compared with the spinner's item at the original position.
		assertEquals(start.getItemAtPosition(shown), detail[0]);
		assertEquals("", detail[10]);
	}

	/**
	 * A photo taken from the Images page is stored with its description and its GPS latitude split
	 * into degrees and minutes.
	 */
	@Test
	public void photoFromTheCameraIsKeptWithTheDiary() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// As on a phone, the shared Pictures folder is on the external storage (the app's FileProvider root).
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 41.5 gives 41 degrees and 0.5 × 60 = 30 minutes, as checked below.
		here.setLatitude(41.5);
		here.setLongitude(-73.9);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);

		device.click(diary, "Images");
		device.click(diary, "Take Picture");
		Intent camera = shadowOf(diary).getNextStartedActivityForResult().intent;
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) // the permission requests come first
			camera = shadowOf(diary).getNextStartedActivityForResult().intent;
		// The app names the output Uri in EXTRA_OUTPUT. takePhoto writes a JPEG there before the
		// result comes back, as a camera app would.
		takePhoto(diary, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// RESULT_OK with no data intent, because the photo is already at the Uri.
		shadowOf(diary).receiveResult(camera, Activity.RESULT_OK, null);
		device.waitUntil("the photo to show", () -> hinted(diary.getWindow().getDecorView(), "Enter image description") != null);
		EditText description = hinted(diary.getWindow().getDecorView(), "Enter image description");
		// The field is focused, filled and then unfocused as a user would do it, so code tied to
		// focus changes runs.
		description.requestFocus();
		description.setText("North lane after milling");
		description.clearFocus();
		diary.onBackPressed();
		device.returnResult(day, diary);

		String dailyDiaryID = "P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001";
		ImageInfo[] images = new FMPDatabase(day).PopulateDailyDiaryImages(dailyDiaryID, 100, 100);
		assertEquals(1, images.length);
		assertEquals("North lane after milling", images[0].ImageDescription);
		assertNotNull(images[0].ImageFile);
		assertEquals(41.0, images[0].ImageLatitudeDegrees, 0);
		assertEquals(30.0, images[0].ImageLatitudeMinutes, 0.001);
		assertEquals("Entered", text(day, R.id.txtDiaryStatus));
	}

	/**
	 * Transfer with both boxes checked sends the diary entry, the time card rows and the photo,
	 * and both parts then show Transferred.
	 */
	@Test
	public void transferSendsTheDiaryTimeCardAndPhotoToTheOffice() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		timeCard(main, new Date());
		String imageID = photo(main, new Date());
		Activity day = openDiary(main);
		writeEntry(day, "Milled 0.4 miles of the north lane");

		device.click(day.findViewById(R.id.chkTransferDiary));
		device.click(day.findViewById(R.id.chkTransferTimeCard));
		device.click(day, "Transfer");
		device.waitForWork();

		// received gives the path of the saved request, and read asserts that it is not null
		// before decoding it as UTF-8.
		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("Milled 0.4 miles of the north lane"));
		assertTrue(sent, sent.contains("\"TimeCardEmployeeTime\""));
		assertNotNull(server.received(imageID));
		assertEquals("Transferred", text(day, R.id.txtDiaryStatus));
		assertEquals("Transferred", text(day, R.id.txtTimeCardStatus));
		FMPDatabase db = new FMPDatabase(day);
		// The day's row, read back as a ~-joined string, is compared whole.
		assertEquals("1~1~0~0", db.PopulateDailyDiary("P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001"));
		// The true list must now include today in MM/dd/yyyy form.
		assertTrue(Arrays.asList(db.PopulateDiaryDates(true)).contains(mmddyyyy(new Date())));
	}

	/**
	 * A higher MinimumRequiredVersion from the server makes Transfer show the update message, send
	 * nothing and leave the diary Entered.
	 */
	@Test
	public void transferIsBlockedBelowTheMinimumRequiredVersion() throws Exception {
		server.edit("server", "\"MinimumRequiredVersion\": \"8.0.0\"", "\"MinimumRequiredVersion\": \"8.1.0\"");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		earlierEntry(main, "Milled 0.4 miles of the north lane");
		Activity day = openDiary(main);
		writeEntry(day, "Paved the north lane");

		device.click(day.findViewById(R.id.chkTransferDiary));
		// The button is enabled, so the block comes from the version check and not from the hub.
		assertTrue(day.findViewById(R.id.btnTransferData).isEnabled());
		device.click(day, "Transfer");
		device.waitForWork();

		assertTrue(dialogText().contains("You are required to update your application before transferring in data."));
		assertNull(server.received("TransferData"));
		assertEquals("Entered", text(day, R.id.txtDiaryStatus));
	}

	/**
	 * With time cards optional, Delete Day keeps the transferred diary and its photo while the
	 * unsent time card goes. A long press then sends the office an untransmit request for the day.
	 */
	@Test
	public void deleteDayKeepsTheTransferredDiaryAndAsksTheOfficeToUntransmitIt() throws Exception {
		// Makes the time card optional, so the diary can transfer on its own.
		server.edit("HILLTOP", "\"RequireTimeCard\": true", "\"RequireTimeCard\": false");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		timeCard(main, new Date());
		Activity day = openDiary(main);
		writeEntry(day, "Milled 0.4 miles of the north lane");
		device.click(day.findViewById(R.id.chkTransferDiary));
		device.click(day, "Transfer");
		device.waitForWork();
		assertEquals("Transferred", text(day, R.id.txtDiaryStatus));
		assertEquals("Entered", text(day, R.id.txtTimeCardStatus));
		// Stored after the transfer, so the check below shows that Delete Day keeps it.
		photo(main, new Date());

		device.click(day, "Delete Day");
		assertTrue(dialogText().contains("Delete all non-transferred parts of this diary?"));
		device.answer("Yes");
		assertEquals("Transferred", text(day, R.id.txtDiaryStatus));
		assertEquals("No Data", text(day, R.id.txtTimeCardStatus));
		assertNotNull(new FMPDatabase(day).PopulateDailyDiaryImages(diaryID(new Date()), 100, 100)[0].ImageFile);

		// The long press goes straight to the button, and idle runs what it queued before answer
		// looks for the dialog.
		day.findViewById(R.id.btnDeleteDay).performLongClick();
		device.idle();
		device.answer("OK");
		// Polls the server for the saved request instead of waiting on a progress dialog.
		device.waitUntil("the untransmit request", () -> exists("SendUntransmitRequest"));
		assertTrue(read(server.received("SendUntransmitRequest")).contains(
				"dailyDiaryID=P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001"));
	}

	/**
	 * Editing an entry replaces its text in place. Saving an entry emptied removes it from both
	 * the page and the database.
	 */
	@Test
	public void entriesAreChangedAndEmptiedOnesRemoved() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);
		device.click(diary, "Work");
		newEntry(diary, "Work Performed", "Milled the north lane");
		newEntry(diary, "Work Performed", "Paved the south lane");

		// Clicking an entry's text opens it in the entry screen.
		device.click(diary, "Paved the south lane");
		Activity entry = device.next(diary);
		device.type(entry, R.id.txtDiaryEntry, "Paved and rolled the south lane");
		device.click(entry, "OK");
		device.returnResult(diary, entry);
		device.click(diary, "Milled the north lane");
		entry = device.next(diary);
		device.type(entry, R.id.txtDiaryEntry, "");
		device.click(entry, "OK");
		device.returnResult(diary, entry);

		// A null entry type matches the text on any page.
		assertNotNull(button(diary, "Paved and rolled the south lane", null));
		assertEquals(Arrays.asList("Work Performed~Paved and rolled the south lane"),
				Arrays.asList(new FMPDatabase(day).PopulateDailyDiaryEntries(diaryID(new Date()))));
	}

	/**
	 * With a time card but only a Delays entry, Transfer stops before sending anything and opens
	 * EditDiary titled Work Performed Missing.
	 */
	@Test
	public void transferOpensTheDiaryWhenTheRequiredWorkPerformedIsMissing() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		timeCard(main, new Date());
		Activity day = openDiary(main);
		device.click(day, "Diary");
		Activity diary = device.next(day);
		device.click(diary, "Delays");
		newEntry(diary, "Delays To Work", "Rain from 10 to noon");
		diary.onBackPressed();
		device.returnResult(day, diary);

		device.click(day.findViewById(R.id.chkTransferDiary));
		device.click(day.findViewById(R.id.chkTransferTimeCard));
		device.click(day, "Transfer");
		device.waitForWork();

		// The transfer's check started EditDiary for a result, and nothing reached TransferData.
		Intent opened = shadowOf(day).getNextStartedActivityForResult().intent;
		assertEquals(EditDiary.class.getName(), opened.getComponent().getClassName());
		assertEquals("Work Performed Missing", opened.getStringExtra("messageTitle"));
		assertNull(server.received("TransferData"));
	}

	/** Main menu's Daily Diary: the hub for today and the current project. */
	private Activity openDiary(Activity main) throws Exception {
		device.click(main, "Daily Diary");
		Activity day = device.next(main);
		// Waits for any progress dialog the hub shows before a test reads its fields.
		device.waitForWork();
		return day;
	}

	/** A Work Performed entry written on the diary's Work page, back on the hub. */
	private void writeEntry(Activity day, String text) throws Exception {
		device.click(day, "Diary");
		Activity diary = device.next(day);
		device.click(diary, "Work");
		newEntry(diary, "Work Performed", text);
		diary.onBackPressed();
		device.returnResult(day, diary);
	}

	/** New Entry on the diary's page of that entry type. */
	private void newEntry(Activity diary, String entryType, String text) throws Exception {
		// New Entry is matched together with its entry type, because every entry page has one.
		device.click(button(diary, "New Entry", entryType));
		Activity entry = device.next(diary);
		device.type(entry, R.id.txtDiaryEntry, text);
		device.click(entry, "OK");
		device.returnResult(diary, entry);
	}

	/** A finger that touches the view and lifts without moving. */
	private void tap(View view) {
		// Cleared as Device.click does, because the app ignores a second click within a second.
		Utility._lastClickTimeStamp = 0;
		long now = SystemClock.uptimeMillis();
		// The up shares the down time, comes 50 ms later and lands at the same point, so it reads
		// as a tap and not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		device.idle();
	}

	/** The camera app: writes a real photo where the app asked it to. */
	private void takePhoto(Activity activity, Uri output) throws Exception {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		// Red rises with x and green with y while blue stays fixed; for x = 320, red is 320 × 255
		// / 640 = 127.
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 480; y++)
				image.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8 | 0x40);
		// Written through the content resolver, so a content Uri from the app works as well as a
		// file Uri.
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			ImageIO.write(image, "jpg", out);
		}
	}

	/** A photo of the day, as the diary's Images page leaves it (stored and not sent). */
	private String photo(Activity activity, Date date) throws Exception {
		// createTempFile gives a new name on each call, under the target folder.
		Path file = Files.createTempFile(new java.io.File("target").toPath(), "photo", ".jpg");
		takePhoto(activity, Uri.fromFile(file.toFile()));
		new FMPDatabase(activity).AddDiaryImage(diaryID(date), Uri.fromFile(file.toFile()), mmddyyyy(date), false, null);
		// The first ImageID; each caller stores only this one photo.
		String[] ids = rows(activity, "select ImageID from DailyDiaryImages");
		return ids[0];
	}

	/** Tina Cole on the day's time card, 8 hours as a laborer on 02-100, as the time card screens leave it. */
	private void timeCard(Activity activity, Date date) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		String id = diaryID(date);
		// insert or ignore keeps any DailyDiary row already stored for the day, while the time
		// card rows below are plain inserts.
		db.execSQL("insert or ignore into DailyDiary (DailyDiaryID, ProjectID, DiaryDate, ForemanID) values (?, ?, ?, ?)",
				new Object[] { id, "P-100", mmddyyyy(date), "2001" });
		db.execSQL("insert into TimeCardEmployees (DailyDiaryID, EmployeeID) values (?, ?)", new Object[] { id, "2005" });
		db.execSQL("insert into TimeCardWorkClasses (DailyDiaryID, EmployeeID, WorkClassID) values (?, ?, ?)", new Object[] { id, "2005", "LAB" });
		db.execSQL("insert into TimeCardCostCodes (DailyDiaryID, CostCodeID) values (?, ?)", new Object[] { id, "02-100" });
		db.execSQL("insert into TimeCardEmployeeTime (DailyDiaryID, EmployeeID, WorkClassID, CostCodeID, RegularHours) values (?, ?, ?, ?, ?)",
				new Object[] { id, "2005", "LAB", "02-100", 8.0 });
		fmp.CloseDatabase(db);
	}

	/** An entry of an earlier, transferred diary. */
	private void earlierEntry(Activity activity, String text) {
		ContentValues entry = new ContentValues();
		// A fixed diary key other than today's, marked transmitted.
		entry.put("DailyDiaryID", "P-100052820252001");
		entry.put("EntryType", "Work Performed");
		entry.put("EntryIndex", 0);
		entry.put("Entry", text);
		entry.put("Transmitted", 1);
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		db.insert("DailyDiaryEntries", null, entry);
		fmp.CloseDatabase(db);
	}

	private static String[] rows(Activity activity, String sql) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		try (android.database.Cursor cursor = db.rawQuery(sql, null)) {
			// Sized from getCount before reading, so the array holds one string per row; the
			// finally closes the connection.
			String[] values = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				values[i] = cursor.getString(0);
			return values;
		} finally {
			fmp.CloseDatabase(db);
		}
	}

	private static String diaryID(Date date) {
		// Project P-100, the date as MMddyyyy and the logged-in employee 2001, run together.
		return "P-100" + DateFormat.format("MMddyyyy", date) + "2001";
	}

	private static String mmddyyyy(Date date) {
		return DateFormat.format("MM/dd/yyyy", date).toString();
	}

	private boolean exists(String name) {
		try {
			// An IOException counts as not yet received, so waitUntil keeps polling.
			return server.received(name) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static String read(Path file) throws Exception {
		assertNotNull(file);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** Start, stop, day type and inspector on the diary's general page. */
	private static String general(Activity diary) {
		// Joined with ~ so two readings compare as one string.
		return ((Spinner) diary.findViewById(R.id.spindaystarttime)).getSelectedItem() + "~"
				+ ((Spinner) diary.findViewById(R.id.spindaystoptime)).getSelectedItem() + "~"
				+ ((Spinner) diary.findViewById(R.id.spindaytype)).getSelectedItem() + "~" + text(diary, R.id.txtinspector);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The button with that text that adds to the entries of one type (the pages are side by side). */
	private static View button(Activity activity, String text, String entryType) {
		// Matches the text and also the view's tag, which holds the entry type.
		View found = find(activity.getWindow().getDecorView(), v -> v instanceof TextView
				&& text.contentEquals(((TextView) v).getText()) && (entryType == null || entryType.equals(v.getTag())));
		assertNotNull(text + " of " + entryType, found);
		return found;
	}

	private static EditText hinted(View root, String hint) {
		// Found by hint, because the description field starts empty.
		return (EditText) find(root, v -> v instanceof EditText && ((EditText) v).getHint() != null
				&& hint.contentEquals(((EditText) v).getHint()));
	}

	/**
	 * Depth-first, and the first match wins; the predicate also sees hidden views.
	 */
	private static View find(View view, java.util.function.Predicate<View> wanted) {
		if (wanted.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null)
					return found;
			}
		return null;
	}
}
