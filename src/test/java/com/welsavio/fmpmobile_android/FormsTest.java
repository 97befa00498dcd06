/*
 * Fills in the day's forms and documents under Robolectric and checks what reaches the office
 * server and what FMPDatabase stores: a totalled form, a downloaded document edited in another app
 * and signed, a copy of yesterday's form, one checklist per crew member, and a form with a photo.
 * Before each test the server and Device are made afresh, the stored diary date is cleared,
 * spinners report selections at layout as on a phone, and FileProvider's cached roots are emptied;
 * after each test the spinner setting and roots are reset and the server stopped. Form screens
 * restart themselves after each edit, so the helpers nextOf, refreshed and drawn follow the newest
 * FormEntry and wait until its fields are laid out. Some state is written straight into SQLite to
 * stand for screens that are not driven.
 */
package com.welsavio.fmpmobile_android;

import static com.welsavio.fmpmobile_android.Device.dialogText;
import static com.welsavio.fmpmobile_android.Device.allText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The day's forms and documents, filled in and sent to the office. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		// Cleared so each test starts without a diary date left in this static by an earlier test.
		DataEntry._diaryDate = null;
		// As on a phone, a spinner tells its listener of a new selection at its next layout, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		forgetFileProviderRoots();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		forgetFileProviderRoots();
		OfficeServerRun.stop();
	}

	/**
	 * The FileProvider keeps the folders it shares for the process's life, but each test has folders of its own:
	 * start each test as a new process.
	 */
	private static void forgetFileProviderRoots() throws Exception {
		// sCache is FileProvider's private static map of roots; reflection reaches it and clear
		// empties it.
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void formIsFilledTotalledAndSentToTheOffice() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity forms = openForms(main);
		device.click(forms, "Add Forms");
		Activity select = device.next(forms);
		device.click(select, "Concrete Pour Log");
		device.click(select, "OK");
		device.returnResult(forms, select);
		settle();
		// A newly added form with empty required fields shows this status in its row.
		assertEquals("Required fields incomplete", status(forms, "Concrete Pour Log"));

		device.click(forms, "Concrete Pour Log");
		// The form is started for a result after any permission requests, and its fields are drawn
		// after the screen opens, hence nextOf then drawn.
		Activity first = drawn(nextOf(forms, FormEntry.class));
		// Each entry restarts the form screen, so the newest screen is carried on to the next
		// call.
		Activity form = number(first, "Length (ft)", "30");
		form = number(form, "Width (ft)", "10");
		form = number(form, "Depth (ft)", "0.5");
		// 30 × 10 × 0.5 = 150 cubic feet, divided by 27 is 5.555…, shown to two places as 5.56.
		assertEquals("5.56", value(form, "Volume (c.y.)").getText().toString());
		device.click(form, "Yes");
		// The cylinder count is a text field found by its hint; clicking it opens EditNotes.
		device.click(hinted(form, "How many cylinders"));
		Activity notes = nextOf(form, EditNotes.class);
		device.type(notes, R.id.txtNotes, "4");
		device.click(notes, "OK");
		device.returnResult(form, notes);
		form = refreshed(form);

		device.click(form, "Transfer");
		device.answer("Yes");
		device.waitForWork();
		assertTrue(dialogText(), dialogText().contains("The Form has been transmitted."));
		device.answer("Return to Forms");
		// Only the first form screen was started for a result by the list; the restarted ones were
		// not, so the result is taken from first.
		device.returnResult(forms, first);
		settle();

		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"FormFieldEntries\""));
		assertTrue(sent, sent.contains("\"5.56\""));
		// The field FF-POUR-5 is sent with its Yes answer and the count 4 side by side.
		assertTrue(sent, sent.contains("\"FF-POUR-5\",\"Yes\",\"4\""));
		assertTrue(status(forms, "Concrete Pour Log").startsWith("Transferred - "));
	}

	@Test
	public void documentIsDownloadedFilledSignedAndSentBack() throws Exception {
		// The office's hazard analysis is larger than one download segment.
		StringBuilder analysis = new StringBuilder();
		// Lines are added until the text passes 1,500,000 characters; all of it is ASCII, so the
		// file has as many bytes.
		for (int line = 0; analysis.length() < 1500000; line++)
			analysis.append("Hazard ").append(line).append(": keep 20 ft clear of the milling machine.\n");
		// server.data is the folder the server serves files from; the document goes under the
		// company's Documents folder.
		Files.write(server.data.resolve("HILLTOP/Documents/D-JHA.txt"), analysis.toString().getBytes(StandardCharsets.UTF_8));
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// Puts employee 2005 on today's time card, who appears as Tina Cole when attendees are
		// added.
		timeCard(main, "2005");
		Activity forms = openForms(main);

		device.click(forms, "Add Documents");
		Activity select = device.next(forms);
		// The list row for the document carries the tag D-JHA~.txt; clicking it starts the
		// download.
		device.waitUntil("the document list", () -> find(select.getWindow().getDecorView(), v -> "D-JHA~.txt".equals(v.getTag())) != null);
		device.click(find(select.getWindow().getDecorView(), v -> "D-JHA~.txt".equals(v.getTag())));
		device.waitForWork();
		// After the download a checked CheckBox tagged D-JHA appears for the document.
		device.waitUntil("the download", () -> find(select.getWindow().getDecorView(), v -> v instanceof CheckBox && "D-JHA".equals(v.getTag())) != null);
		assertTrue(((CheckBox) find(select.getWindow().getDecorView(), v -> v instanceof CheckBox && "D-JHA".equals(v.getTag()))).isChecked());
		device.click(select, "OK");
		device.returnResult(forms, select);
		settle();
		assertEquals("Not Completed", status(forms, "Job Hazard Analysis"));
		// Column 1 of the first selected form row is the new entry's ID, which names the entry's
		// copy of the file.
		String entryID = Utility.SplitString(new FMPDatabase(forms).PopulateSelectedForms(diaryID()).get(0))[1];
		File copy = new File(Utility.GetDocumentEntriesPath(forms), entryID + ".txt");
		// The whole text, across every segment, must have reached the entry's copy unchanged.
		assertEquals(analysis.toString(), new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		device.click(forms, "Job Hazard Analysis");
		Activity document = device.next(forms);
		device.click(document, "Add from Time Card");
		assertNotNull(find(document.getWindow().getDecorView(), v -> v instanceof TextView && "Tina Cole".contentEquals(((TextView) v).getText())));
		// Written straight to the database, as a signature would be saved from the drawing screen.
		sign(document, entryID, "2005");

		// Opening the document warns once, then hands the entry's copy to an editor app.
		device.click(find(document.getWindow().getDecorView(), v -> (entryID + ".txt").equals(v.getTag())));
		Activity warning = device.next(document);
		device.click(warning, "I understand");
		device.click(warning, "OK");
		device.returnResult(document, warning);
		// The view intent must point at the entry's own copy, whose name ends in the entry ID and
		// .txt.
		Intent view = shadowOf(document).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString(), view.getData().toString().endsWith(entryID + ".txt"));
		// The editor app shares the edited file back.
		String edited = analysis + "Reviewed with the crew at the milling machine.\n";
		// A temp folder under target holds the edited file under the same name as the entry's
		// copy.
		Path shared = Files.createTempDirectory(new File("target").toPath(), "editor").resolve(entryID + ".txt");
		Files.write(shared, edited.getBytes(StandardCharsets.UTF_8));
		// SaveDocumentEntry is started with ACTION_SEND and the file's URI in EXTRA_STREAM, the
		// way an editor shares a file; it overwrites the entry's copy.
		Intent share = new Intent(Intent.ACTION_SEND).setClass(document, SaveDocumentEntry.class)
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared.toFile()));
		device.start(share);
		assertEquals(edited, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		device.click(document, "Completed");
		device.click(document, "Transfer");
		device.answer("Yes");
		device.waitForWork();
		assertTrue(dialogText(), dialogText().contains("The Document has been transmitted."));
		device.answer("Return to Documents");
		device.returnResult(forms, document);
		settle();

		// The server receives the edited file under the entry's file name and an upload named by
		// the entry ID and 2005.
		assertEquals(edited, read(server.received(entryID + ".txt")));
		assertNotNull(server.received(entryID + "-2005"));
		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"DocumentEntries\"") && sent.contains(entryID));
		assertTrue(status(forms, "Job Hazard Analysis").startsWith("Transferred - "));
	}

	@Test
	public void copyPreviousBringsAnEarlierDaysFormWithItsValues() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		// Built like diaryID but with yesterday's date: project, date as MMddyyyy, then the
		// foreman 2001.
		String earlierDay = "P-100" + DateFormat.format("MMddyyyy", yesterday) + "2001";
		FMPDatabase db = new FMPDatabase(main);
		db.AddFormEntry(earlierDay, DateFormat.format("MM/dd/yyyy", yesterday).toString(), "F-SAFE", "Tina Cole", false);
		String earlierForm = Utility.SplitString(db.PopulateSelectedForms(earlierDay).get(0))[1];
		// The earlier form's Hazards found field gets a value so the copy can be checked for it.
		db.SaveFormFieldEntries(fieldEntryID(db, earlierForm, "Hazards found"), "Soft shoulder on the north side");

		Activity forms = openForms(main);
		device.click(forms, "Copy Previous");
		Activity copy = device.next(forms);
		settle();
		// Copy Previous offers yesterday as the date to copy from, shown in full.
		assertEquals(DateFormat.format("EEEE, MMMM dd, yyyy", yesterday).toString(),
				((android.widget.Spinner) copy.findViewById(R.id.spinCopyFromDate)).getSelectedItem());
		device.click(copy, "OK");
		// OK does the copy and closes the screen; the wait lasts until it is finishing.
		device.waitUntil("the copy", copy::isFinishing);
		device.returnResult(forms, copy);
		settle();

		String[] copied = Utility.SplitString(db.PopulateSelectedForms(diaryID()).get(0));
		// Columns 3, 7 and 8 of a selected form row hold the form's name and its detail label and
		// value, as these asserts read them.
		assertEquals("Daily Safety Checklist", copied[3]);
		assertEquals("Crew Member: Tina Cole", copied[7] + ": " + copied[8]);
		assertEquals("Soft shoulder on the north side",
				Utility.SplitString(db.PopulateFormFieldEntry(fieldEntryID(db, copied[1], "Hazards found"))[0])[8]);
	}

	@Test
	public void oneChecklistPerCrewMemberIsNotSentWithoutItsRequiredFields() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		timeCard(main, "2005");
		timeCard(main, "2004");
		Activity forms = openForms(main);
		device.click(forms, "Add Forms");
		Activity select = device.next(forms);
		View checklist = find(select.getWindow().getDecorView(), v -> v instanceof TextView
				&& "Daily Safety Checklist".contentEquals(((TextView) v).getText()));
		// A long press on the form in the list opens a dialog of ways to add it.
		checklist.performLongClick();
		device.idle();
		device.click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
				&& "Add 1 per Employee on your time card.".contentEquals(((TextView) v).getText())));
		device.answer("Add");
		// Add closes the selection screen once the forms are made; the wait lasts until it is
		// finishing.
		device.waitUntil("the forms to be added", select::isFinishing);
		device.returnResult(forms, select);
		settle();

		FMPDatabase db = new FMPDatabase(forms);
		// Row 0 must be the checklist for 2005's Tina Cole and row 1 for 2004's Sam Reed.
		String[] tina = Utility.SplitString(db.PopulateSelectedForms(diaryID()).get(0));
		String[] sam = Utility.SplitString(db.PopulateSelectedForms(diaryID()).get(1));
		assertEquals("Crew Member: Tina Cole", tina[7] + ": " + tina[8]);
		assertEquals("Crew Member: Sam Reed", sam[7] + ": " + sam[8]);

		View detail = find(forms.getWindow().getDecorView(), v -> v instanceof TextView
				&& "Crew Member: Tina Cole".contentEquals(((TextView) v).getText()));
		device.click(((ViewGroup) detail.getParent()).getChildAt(1)); // the row's name
		Activity form = drawn(nextOf(forms, FormEntry.class));
		device.click(form, "Transfer");
		// Transfer is refused while required fields are empty; the database names the two it finds
		// missing.
		assertTrue(dialogText(), dialogText().contains("There are required fields that must first be completed"));
		assertArrayEquals(new String[] { "Hard hat and vest worn", "Traffic control set up" },
				db.CheckFormMissingRequiredFields(diaryID(), tina[1]));
		device.answer("Show Errors");
		// Show Errors restarts the form with the MissingRequiredFields extra set.
		Activity errors = refreshed(form);
		assertTrue(errors.getIntent().getBooleanExtra("MissingRequiredFields", false));
		// Nothing may reach the server when the transfer was refused.
		assertNull(server.received("TransferData"));
	}

	@Test
	public void photoOfAnImageFieldGoesWithTheForm() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// External storage doubles as the public folder, so the picture's file has a place to go.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		FMPDatabase db = new FMPDatabase(main);
		// The pour form and its answers are written straight to the database, so only the picture
		// is taken through the screens.
		db.AddFormEntry(diaryID(), DateFormat.format("MM/dd/yyyy", new Date()).toString(), "F-POUR", "", true);
		String pour = Utility.SplitString(db.PopulateSelectedForms(diaryID()).get(0))[1];
		for (String[] answer : new String[][] { { "Length (ft)", "30" }, { "Width (ft)", "10" }, { "Depth (ft)", "0.5" }, { "Cylinders taken", "No" } })
			db.SaveFormFieldEntries(fieldEntryID(db, pour, answer[0]), answer[1]);
		Activity forms = openForms(main);
		device.click(forms, "Concrete Pour Log");
		Activity form = drawn(nextOf(forms, FormEntry.class));

		device.click(form, "Take Picture");
		Intent camera = null;
		// Skips any other launches, such as permission requests, until the image capture intent
		// comes up.
		while (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
			camera = shadowOf(form).getNextStartedActivityForResult().intent;
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				image.setRGB(x, y, x << 16 | y << 8 | 0x60);
		// The JPEG is written where the form asked the camera to put it, in EXTRA_OUTPUT, as a
		// camera app would.
		try (OutputStream out = form.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(image, "jpg", out);
		}
		// Handing back RESULT_OK makes the form store the picture and restart itself.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		form = refreshed(form);
		// The first stored image of the photo field; the restarted form shows an ImageView tagged
		// with its ID.
		String imageID = db.PopulateImageFieldImageList(fieldEntryID(db, pour, "Photo of the pour"), false)[0].ImageID;
		assertNotNull(find(form.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && imageID.equals(v.getTag())));

		device.click(form, "Transfer");
		device.answer("Yes");
		device.waitForWork();
		assertTrue(dialogText(), dialogText().contains("The Form has been transmitted."));
		// The image is uploaded under its ID, and the form's data lists it among the image
		// entries.
		assertNotNull(server.received(imageID));
		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"FormFieldImageEntries\"") && sent.contains(imageID));
	}

	/** Main menu's Daily Diary, then its Documents: today's forms and documents. */
	private Activity openForms(Activity main) throws Exception {
		device.click(main, "Daily Diary");
		Activity day = device.next(main);
		device.waitForWork();
		device.click(day, "Documents");
		Activity forms = device.next(day);
		settle();
		return forms;
	}

	/** The employee on today's time card, as the time card screens leave it. */
	private void timeCard(Activity activity, String employeeID) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		// Insert or ignore, so a second call on the same day keeps the existing diary row while
		// each call adds an employee.
		db.execSQL("insert or ignore into DailyDiary (DailyDiaryID, ProjectID, DiaryDate, ForemanID) values (?, ?, ?, ?)",
				new Object[] { diaryID(), "P-100", DateFormat.format("MM/dd/yyyy", new Date()).toString(), "2001" });
		db.execSQL("insert into TimeCardEmployees (DailyDiaryID, EmployeeID) values (?, ?)", new Object[] { diaryID(), employeeID });
		fmp.CloseDatabase(db);
	}

	/** The attendee's signature, as SignHere's drawing leaves it (SaveDocumentSignature). */
	private void sign(Activity activity, String entryID, String employeeID) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		// Matched by entry and employee; with no attendee row for them, nothing is updated.
		db.execSQL("update DocumentAttendees set Signature = ?, SignedOn = ? where DocumentEntryID = ? and EmployeeID = ?",
				new Object[] { new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 }, "06/02/2025 07:10 AM", entryID, employeeID });
		fmp.CloseDatabase(db);
	}

	/** The field entry of a form entry's field with that label. */
	private static String fieldEntryID(FMPDatabase db, String formEntryID, String label) {
		// Column 3 of a field entry row is its label and column 0 its ID; the first match is
		// returned.
		for (String field : db.PopulateFormFieldEntries(formEntryID))
			if (Utility.SplitString(field)[3].equals(label))
				return Utility.SplitString(field)[0];
		// No field with that label fails the test at once.
		throw new AssertionError("no field " + label);
	}

	private static String diaryID() {
		// Today's diary ID for project P-100 and foreman 2001, the employee who logs in.
		return "P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001";
	}

	/** Lets the app's delayed work (a list's loading, a screen's drawing) run. */
	private void settle() {
		// Moves the main looper's clock on one second so delayed posts run, then waits for
		// background work they start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		device.waitForWork();
	}

	/** The screen of that type that the parent started for a result (the permission requests come first). */
	private Activity nextOf(Activity parent, Class<? extends Activity> type) throws Exception {
		// Drains the parent's started-for-result intents, skipping those with no component or of
		// another class, and starts the first match.
		for (Intent intent; (intent = shadowOf(parent).getNextStartedActivityForResult().intent) != null; )
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
				return device.start(intent);
		throw new AssertionError(parent.getClass().getSimpleName() + " started no " + type.getSimpleName());
	}

	/** The form screen once its fields are drawn. */
	private Activity drawn(Activity form) {
		// Waits until the document layout has any field view in it, then lets the remaining
		// drawing settle.
		device.waitUntil("the form's fields", () -> ((ViewGroup) form.findViewById(R.id.llDocument)).getChildCount() > 0);
		settle();
		return form;
	}

	/** The form screen that a form screen restarted itself as, to show what was saved. */
	private Activity refreshed(Activity form) throws Exception {
		// A form that saved an edit finishes itself and starts a new FormEntry; that launch is
		// found and started.
		assertTrue(form.isFinishing());
		for (Intent intent; (intent = shadowOf(form).getNextStartedActivity()) != null; )
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(FormEntry.class.getName()))
				return drawn(device.start(intent)); // over the form, which goes
		throw new AssertionError("the form did not restart");
	}

	/** Types the number into a number field on the keypad; returns the form as it shows afterwards. */
	private Activity number(Activity form, String label, String number) throws Exception {
		// Clicking the field's value opens the numeric keypad; each digit and the point is clicked
		// as a key.
		device.click(value(form, label));
		Activity keypad = nextOf(form, NumericKeypadEntry.class);
		for (char digit : number.toCharArray())
			device.click(keypad, String.valueOf(digit));
		device.click(keypad, "Done");
		device.returnResult(form, keypad);
		return refreshed(form);
	}

	/** The view that holds the value of the form field with that label. */
	private static TextView value(Activity form, String label) {
		View name = find(form.getWindow().getDecorView(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
		assertNotNull(label, name);
		// Four parents up from the label is the view that holds the whole field in the form's
		// layout.
		View field = (View) name.getParent().getParent().getParent().getParent();
		// The value is the field's other TextView that has an ID; the label itself is skipped.
		TextView found = (TextView) find(field, v -> v instanceof TextView && v != name && v.getId() > 0);
		assertNotNull(label, found);
		return found;
	}

	/** The status line of a row of the day's forms and documents. */
	private static String status(Activity forms, String name) {
		View label = find(forms.getWindow().getDecorView(), v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()));
		assertNotNull(name, label);
		ViewGroup row = (ViewGroup) label.getParent();
		// The status is two children after the name in the same row.
		return ((TextView) row.getChildAt(row.indexOfChild(label) + 2)).getText().toString();
	}

	private static TextView hinted(Activity activity, String hint) {
		TextView found = (TextView) find(activity.getWindow().getDecorView(), v -> v instanceof TextView
				&& ((TextView) v).getHint() != null && hint.contentEquals(((TextView) v).getHint()));
		assertNotNull(hint, found);
		return found;
	}

	/**
	 * Depth-first, in child order; returns the first view the predicate accepts, or null.
	 */
	private static View find(View view, Predicate<View> wanted) {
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

	private static String read(Path file) throws Exception {
		assertNotNull(file);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
