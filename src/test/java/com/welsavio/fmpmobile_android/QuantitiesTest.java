/*
 * Drives the app's Daily Diary screens through Robolectric to enter a day's units placed, change
 * orders, materials and equipment fuel, then transfers the day. Each test then checks what the
 * office server received and what the following sync wrote back into the local database. Each test
 * logs in through Device and opens the diary with openDiary. It walks between screens with
 * device.next and device.returnResult, then ends with a Transfer followed by waitForWork. Views
 * are reached by their position in the screens' table layouts through cell, material and
 * detailCell, so the tests depend on the child order those screens build.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quantities, change orders and materials of the day, sent with it. */
@RunWith(RobolectricTestRunner.class)
public class QuantitiesTest {

	/**
	 * Office server for one test: edit rewrites text in a named data set before the app reads it,
	 * and received gives the path of what the app sent under a name, or null when nothing came.
	 */
	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		// A static field that outlives a single test, so it is cleared here; otherwise a diary
		// date left by an earlier test would carry into the next one.
		DataEntry._diaryDate = null;
		// Only the sections a test fills are sent.
		server.edit("HILLTOP", "\"RequireDiary\": true", "\"RequireDiary\": false");
		server.edit("HILLTOP", "\"RequireTimeCard\": true", "\"RequireTimeCard\": false");
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	@Test
	public void quantitiesWithDetailLinesAndNotesGoWithTheDay() throws Exception {
		// Employee 2001 logs in, and the same ID appears as ForemanID in the crew schedule rows
		// and at the end of diaryID.
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Units Placed");
		Activity quantities = device.next(day);
		device.click(quantities, "Add/Remove Cost Codes");
		Activity select = device.next(quantities);
		device.click(select, "02-100 ~ Mill existing asphalt");
		device.click(select, "02-200 ~ Asphalt surface course");
		device.click(select, "OK");
		device.returnResult(quantities, select);

		// Row 1 is 02-200, the second code ticked. Its child 7 is today's quantity, and tapping it
		// opens the keypad that keypad() drives.
		device.click(cell(quantities, 1, 7));
		keypad(quantities, "412.5", "Done");
		assertEquals("412.500", text(cell(quantities, 1, 7)));
		// The to-date figure adds today's quantity to the earlier total: 2,450 + 412.5 = 2,862.5.
		// This is the same number the office returns after the transfer.
		assertEquals("2,862.500", text(cell(quantities, 1, 11)));
		assertEquals("42.1%", text(cell(quantities, 1, 5)));

		Utility._lastClickTimeStamp = 0;
		// A long click on row 0's today cell (02-100) opens the detail lines screen instead of the
		// keypad.
		cell(quantities, 0, 7).performLongClick();
		device.idle();
		Activity details = device.next(quantities);
		detailLine(details, 0, "1200", "North lane, station 10+00 to 22+00");
		detailLine(details, 1, "950", "South lane ramp");
		// 1200 + 950 = 2,150. The total shows no decimals, while the quantity cell it feeds shows
		// three (2,150.000).
		assertEquals("2,150", text(details.findViewById(R.id.txtTotal)));
		device.click(details, "OK");
		device.returnResult(quantities, details);
		assertEquals("2,150.000", text(cell(quantities, 0, 7)));

		device.click(quantities, "Click Here To Enter Notes");
		Activity notes = device.next(quantities);
		device.type(notes, R.id.txtNotes, "Milling crew of four");
		device.click(notes, "OK");
		device.returnResult(quantities, notes);
		quantities.finish();
		device.returnResult(day, quantities);
		assertEquals("Entered", text(day.findViewById(R.id.txtQuantitiesStatus)));

		// Ticks the quantities box so that section is part of the Transfer.
		device.click(day.findViewById(R.id.chkTransferQuantities));
		device.click(day, "Transfer");
		device.waitForWork();

		String sent = read(server.received("TransferData"));
		// The quantity goes out as the string "412.5", not the 412.500 the screen displays.
		assertTrue(sent, sent.contains("\"QuantityEntries\"") && sent.contains("Milling crew of four") && sent.contains("\"412.5\""));
		assertTrue(sent, sent.contains("\"QuantityEntryDetails\"") && sent.contains("South lane ramp"));
		assertEquals("Transferred", text(day.findViewById(R.id.txtQuantitiesStatus)));
		assertEquals("0~0~1~0", new FMPDatabase(day).PopulateDailyDiary(diaryID()));
		// The office counted the day's quantity; the sync after the transfer brought its to-date back.
		assertTrue(new FMPDatabase(day).PopulateQuantityDetail("02-200")[0].endsWith("~2862.5"));
	}

	@Test
	public void signedChangeOrderWithItsPhotoReachesTheOffice() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Units Placed");
		Activity quantities = device.next(day);
		device.click(quantities, "Add Change Order");
		Activity order = device.next(quantities);
		device.type(order, R.id.txtCostCodeID, "02-400");
		device.type(order, R.id.txtDescription, "Extra milling at the ramp");
		device.click(order.findViewById(R.id.txtQuantity));
		keypad(order, "150", "Done");
		Spinner units = (Spinner) order.findViewById(R.id.spinUnit);
		// Picks the unit by its position in the list the spinner was filled from. indexOf gives -1
		// if the unit is missing from that list.
		units.setSelection(Arrays.asList(new FMPDatabase(order).PopulateUnits()).indexOf("SY"));
		device.type(order, R.id.txtRequestedBy, "Ray Kim");
		device.type(order, R.id.txtReason, "Owner added the ramp");

		device.click(order, "Add Images");
		// The Images screen is not run. The test reads the intent it was started with, writes the
		// photo itself under that intent's parentID, then hands back a cancelled result, after
		// which the button counts one image.
		Intent images = shadowOf(order).getNextStartedActivityForResult().intent;
		String imageID = photo(order, "ChangeOrder", images.getStringExtra("parentID"), "Ramp before milling");
		shadowOf(order).receiveResult(images, Activity.RESULT_CANCELED, null);
		assertEquals("1 Images", text(order.findViewById(R.id.btnChangeOrderImages)));

		// OK on a valid new code opens the signature screen rather than closing the order.
		device.click(order, "OK");
		Activity sign = device.next(order);
		sign(sign.findViewById(R.id.signature));
		device.click(sign, "Sign");
		device.returnResult(order, sign);
		device.returnResult(quantities, order);
		// The new code becomes row 0, with its quantity in child 6 and its unit in child 1.
		assertEquals("02-400 ~ Extra milling at the ramp", text(cell(quantities, 0, 0)));
		assertEquals("150.000", text(cell(quantities, 0, 6)));
		assertEquals("SY", text(cell(quantities, 0, 1)));
		device.click(cell(quantities, 0, 7));
		keypad(quantities, "40", "Done");
		quantities.finish();
		device.returnResult(day, quantities);

		device.click(day.findViewById(R.id.chkTransferQuantities));
		device.click(day, "Transfer");
		device.waitForWork();

		// The signature upload carries the order's fields as key=value pairs.
		String signed = read(server.received("UploadChangeOrderSignature"));
		assertTrue(signed, signed.contains("costCodeID=02-400") && signed.contains("changeOrderRequestedBy=Ray Kim"));
		// Both the order's parentID and the image's own ID must show up as names the server
		// received.
		assertNotNull(server.received(images.getStringExtra("parentID")));
		assertNotNull(server.received(imageID));
		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"ChangeOrders\"") && sent.contains("Owner added the ramp"));
		assertEquals("Transferred", text(day.findViewById(R.id.txtQuantitiesStatus)));
		// The office took the change order's cost code into the project; the sync after the transfer brought it.
		assertTrue(Arrays.asList(new FMPDatabase(day).PopulateProjectCostCodeSelectionList("P-100")).contains("02-400~Extra milling at the ramp"));
	}

	@Test
	public void materialsReceivedAndUsedWithTheirTicketAndPhotoGoWithTheDay() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Materials");
		Activity materials = device.next(day);
		device.click(materials, "Add/Remove Materials");
		Activity select = device.next(materials);
		device.click(select, "HMA-95 ~ 9.5mm Hot Mix Asphalt");
		device.click(select, "TACK ~ Tack Coat Emulsion");
		device.click(select, "OK");
		device.returnResult(materials, select);

		// Row 1 is TACK. Leaving by Next opens the following field's keypad, so the second keypad
		// call types 180 into that field.
		device.click(material(materials, 1, 8));
		keypad(materials, "220", "Next");
		keypad(materials, "180", "Done");
		device.click(material(materials, 0, 11));
		keypad(materials, "412.5", "Done");
		// These match the figures the office returns after the transfer: received to date 2120 and
		// used to date 2030. 2120 − 2030 = 90, the inventory shown in child 17.
		assertEquals("2,030.000", text(material(materials, 1, 14)));
		assertEquals("90.000", text(material(materials, 1, 17)));
		// The received-today field of row 0 is expected to be hidden.
		assertEquals(View.GONE, material(materials, 0, 8).getVisibility());

		// Tapping a material's name opens its detail screen, with supplier, PO number and cost
		// code already filled.
		device.click(material(materials, 1, 0));
		Activity detail = device.next(materials);
		assertEquals("Hudson Aggregates", text(detail.findViewById(R.id.txtSupplier)));
		assertEquals("PO-4471-119", text(detail.findViewById(R.id.txtPONumber)));
		assertEquals("02-200 ~ Asphalt surface course", text(detail.findViewById(R.id.txtCostCode)));
		device.type(detail, R.id.txtReceivedBy, "Maria Lopez");
		device.type(detail, R.id.txtDeliveryTicket, "DT-55812");
		device.click(detail, "Add Images");
		Intent images = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("Material", images.getStringExtra("imageType"));
		String imageID = photo(detail, "Material", images.getStringExtra("parentID"), "Tanker ticket");
		shadowOf(detail).receiveResult(images, Activity.RESULT_CANCELED, null);
		assertEquals("1 Images", text(detail.findViewById(R.id.btnMaterialImages)));
		device.click(detail, "OK");
		device.returnResult(materials, detail);
		materials.finish();
		device.returnResult(day, materials);
		assertEquals("Entered", text(day.findViewById(R.id.txtMaterialsStatus)));

		device.click(day.findViewById(R.id.chkTransferMaterials));
		device.click(day, "Transfer");
		device.waitForWork();

		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"MaterialEntries\"") && sent.contains("DT-55812") && sent.contains("Maria Lopez"));
		assertTrue(sent, sent.contains("\"TACK\"") && sent.contains("\"412.5\""));
		assertNotNull(server.received(imageID));
		assertEquals("Transferred", text(day.findViewById(R.id.txtMaterialsStatus)));
		// The office added them to TACK's received and used figures, brought back by the sync after the transfer.
		String tack = new FMPDatabase(day).PopulateMaterialEntries("", diaryID())[1];
		assertTrue(tack, tack.contains("~GAL~2120~2030~220~180~"));
	}

	@Test
	public void newEquipmentOfAnEquipmentServiceProjectIsFueledAndSent() throws Exception {
		// Rewrites the flag that follows the employee's entry in the company data from 0 to 1.
		// After that, the fuel screen is expected to offer New Equipment.
		server.edit("HILLTOP", "\"Ray Kim\", \"0\"", "\"Ray Kim\", \"1\"");
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Equipment Fuel");
		Activity fuel = device.next(day);
		device.click(fuel, "New Equipment");
		Activity equipment = device.next(fuel);
		device.type(equipment, R.id.txtCostCodeID, "620");
		device.type(equipment, R.id.txtDescription, "Bomag BW 120 Roller");
		device.type(equipment, R.id.txtVIN, "WBM0120AB5512");
		Spinner classes = (Spinner) equipment.findViewById(R.id.spinEquipmentClass);
		// The class is chosen by its full "Roller ~ ROL" text, but only "ROL" is expected in the
		// sent data.
		classes.setSelection(Arrays.asList(new FMPDatabase(equipment).PopulateEquipmentClasses()).indexOf("Roller ~ ROL"));
		device.type(equipment, R.id.txtReason, "Second roller for the overlay");
		device.click(equipment, "OK");
		device.returnResult(fuel, equipment);

		assertEquals("620 ~ Bomag BW 120 Roller", text(cell(fuel, 0, 0)));
		device.click(cell(fuel, 0, 7));
		keypad(fuel, "35", "Done");
		fuel.finish();
		device.returnResult(day, fuel);
		device.click(day.findViewById(R.id.chkTransferQuantities));
		device.click(day, "Transfer");
		device.waitForWork();

		String sent = read(server.received("TransferData"));
		assertTrue(sent, sent.contains("\"ChangeOrders\"") && sent.contains("WBM0120AB5512") && sent.contains("\"ROL\""));
		// The sent row has cost code 620 followed by the 35 entered on the keypad.
		assertTrue(sent, sent.contains("\"620\",\"35"));
		assertEquals("Transferred", text(day.findViewById(R.id.txtQuantitiesStatus)));
	}

	@Test
	public void aChangeOrderForACostCodeThatExistsIsRefused() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		device.click(day, "Units Placed");
		Activity quantities = device.next(day);
		device.click(quantities, "Add Change Order");
		Activity order = device.next(quantities);
		device.type(order, R.id.txtCostCodeID, "02-200");
		device.type(order, R.id.txtDescription, "More surface course");
		device.click(order, "OK");

		// The refusal shows only as a toast; the order screen stays open.
		assertEquals("The cost code you are trying to add already exists.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivityForResult());
		// Nothing was added, so the day has no selected quantity entries.
		assertEquals(0, new FMPDatabase(order).GetSelectedCount(diaryID(), "QuantityEntries"));
	}

	@Test
	public void theCostCodesScheduledForTheDayReplaceItsQuantities() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity day = openDiary(main);
		// The foreman's crew of the day as the crew schedule from the office holds it.
		FMPDatabase fmp = new FMPDatabase(day);
		// Writes the crew schedule straight into the local tables. The row is for today's date,
		// foreman 2001 and project P-100, the same values diaryID is built from.
		SQLiteDatabase db = fmp.GetDatabase();
		db.execSQL("insert into CrewSchedules (UniqueID, ProjectID, ForemanID, ScheduleDate) values (?, ?, ?, ?)",
				new Object[] { "CS-1", "P-100", "2001", DateFormat.format("MM/dd/yyyy", new Date()).toString() });
		db.execSQL("insert into CrewScheduleCostCodes (CrewUniqueID, CostCodeID, ScheduledQuantity) values (?, ?, ?)", new Object[] { "CS-1", "02-200", 520 });
		db.execSQL("insert into CrewScheduleCostCodes (CrewUniqueID, CostCodeID, ScheduledQuantity) values (?, ?, ?)", new Object[] { "CS-1", "02-300", 1800 });
		fmp.CloseDatabase(db);
		device.click(day, "Units Placed");
		Activity quantities = device.next(day);
		device.click(quantities, "Add/Remove Cost Codes");
		Activity select = device.next(quantities);
		device.click(select, "02-100 ~ Mill existing asphalt");
		device.click(select, "OK");
		device.returnResult(quantities, select);

		// A long click on the select button opens a popup menu, not the selection screen.
		quantities.findViewById(R.id.btnselectcostcodes).performLongClick();
		device.idle();
		popupItem("Add Scheduled Cost Codes");
		device.answer("Yes");
		device.waitForWork();

		// 02-100, chosen by hand, is gone and only the two scheduled codes remain. The 520
		// scheduled for 02-200 shows in child 8.
		assertEquals("02-200 ~ Asphalt surface course *", text(cell(quantities, 0, 0)));
		assertEquals("520.000", text(cell(quantities, 0, 8)));
		assertEquals("02-300 ~ Pavement striping", text(cell(quantities, 1, 0)));
		assertEquals(2, ((TableLayout) quantities.findViewById(R.id.tlCostCode)).getChildCount());
	}

	/** Taps the item of the popup menu that shows the text (a row of the popup's list). */
	private void popupItem(String text) {
		// Finds the text anywhere in the latest popup window's content, then climbs from it to the
		// list row.
		View row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
		assertNotNull(text, row);
		// The matching TextView can sit inside a row layout, so the loop walks up until the parent
		// is the AdapterView. performItemClick needs that row as the child view.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		device.idle();
	}

	/**
	 * Depth-first, parent before children. Returns the first view that matches, or null if none
	 * does.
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

	/** Main menu's Daily Diary: the hub for today and the current project. */
	private Activity openDiary(Activity main) throws Exception {
		device.click(main, "Daily Diary");
		Activity day = device.next(main);
		// The diary screen starts background work on opening, which must finish before its buttons
		// are used.
		device.waitForWork();
		return day;
	}

	/** Types the number on the keypad the screen opened (its keys: the field shows digits too) and leaves it by the key (Done, Next, Prev). */
	private void keypad(Activity screen, String number, String leaveBy) throws Exception {
		// The screen opened the keypad as a new activity. Clear comes first so digits already in
		// the field are not kept.
		Activity keypad = device.next(screen);
		device.click(keypad, "Clear");
		for (char key : number.toCharArray())
			device.click(find(keypad.getWindow().getDecorView(), v -> v instanceof Button && String.valueOf(key).contentEquals(((Button) v).getText())));
		device.click(keypad, leaveBy);
		// Returning the keypad's result is what writes the number back into the screen's field.
		device.returnResult(screen, keypad);
	}

	/** Adds a detail line on EditQuantityDetails: the add button, then its quantity and description. */
	private void detailLine(Activity details, int row, String quantity, String description) throws Exception {
		TableLayout lines = (TableLayout) details.findViewById(R.id.tlDetail);
		// The add button is the first child of the last row of tlDetail, so the new line lands
		// above it at index row.
		device.click(((ViewGroup) ((ViewGroup) lines.getChildAt(lines.getChildCount() - 1)).getChildAt(0)).getChildAt(0));
		device.click(detailCell(details, row, 0));
		// Child 0 of a line is its quantity, and child 1 opens the notes screen for its
		// description.
		keypad(details, quantity, "Done");
		device.click(detailCell(details, row, 1));
		Activity notes = device.next(details);
		device.type(notes, R.id.txtNotes, description);
		device.click(notes, "OK");
		device.returnResult(details, notes);
	}

	private static View detailCell(Activity details, int row, int child) {
		TableLayout lines = (TableLayout) details.findViewById(R.id.tlDetail);
		return ((ViewGroup) ((ViewGroup) lines.getChildAt(row)).getChildAt(0)).getChildAt(child);
	}

	/** A view of a cost code's block on EditDiaryQuantities (child 7 today's quantity, 11 to date, 5 percent). */
	private static View cell(Activity quantities, int row, int child) {
		TableLayout table = (TableLayout) quantities.findViewById(R.id.tlCostCode);
		// Each table row wraps its fields in one inner group, whose children are indexed by child.
		return ((ViewGroup) ((ViewGroup) table.getChildAt(row)).getChildAt(0)).getChildAt(child);
	}

	/** A view of a material's block on EditDiaryMaterials (child 8 received today, 11 used today, 14 used to date, 17 inventory). */
	private static View material(Activity materials, int row, int child) {
		TableLayout table = (TableLayout) materials.findViewById(R.id.tlMaterials);
		return ((ViewGroup) ((ViewGroup) table.getChildAt(row)).getChildAt(0)).getChildAt(child);
	}

	/** A finger that signs across the pad. */
	private void sign(View pad) {
		long now = SystemClock.uptimeMillis();
		// All four events share one down time and are 20 ms apart, forming a single stroke from
		// (10,20) to (160,35).
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 120, 15, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 160, 35, 0));
		device.idle();
	}

	/**
	 * A photo of a change order or material as the Images screen (project menu area) leaves it: a row of Images
	 * and its picture in the app's Images folder, not sent yet.
	 */
	private static String photo(Activity activity, String imageType, String parentID, String description) throws Exception {
		String imageID = UUID.randomUUID().toString();
		// The picture's file name is the image ID, kept in an Images folder under the app's files
		// directory.
		File file = new File(new File(activity.getFilesDir(), "Images"), imageID);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				image.setRGB(x, y, (x * 255 / 320) << 8 | (y * 255 / 240));
		ImageIO.write(image, "jpg", file);
		ContentValues values = new ContentValues();
		values.put("ImageID", imageID);
		values.put("ImageType", imageType);
		values.put("ParentID", parentID);
		values.put("ImageDescription", description);
		values.put("ImageDate", DateFormat.format("MM/dd/yyyy", new Date()).toString());
		// Transmitted 0 leaves the image for the Transfer to send.
		values.put("Transmitted", 0);
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		db.insert("Images", null, values);
		fmp.CloseDatabase(db);
		return imageID;
	}

	private static String diaryID() {
		// Project ID, today's date as MMddyyyy and the employee ID, in that order.
		return "P-100" + DateFormat.format("MMddyyyy", new Date()) + "2001";
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String read(Path file) throws Exception {
		// Asserting first makes a missing upload fail as an assertion rather than a
		// NullPointerException.
		assertNotNull(file);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
