/*
 * Drives maintenance work orders end to end under Robolectric: listing mine and open ones, taking
 * ownership, status changes, completed-order timeframes, new work orders and items, detail edits,
 * parts found by barcode, and photos. Each test logs in as foreman 2001, taps through list, keypad
 * and notes activities, and then either checks the local FMPDatabase or reads what the office
 * server received from the maintenance sync. scan and the photo test write real image bytes
 * through the content resolver to the output URI the app put in the camera intent, then deliver
 * RESULT_OK, so the app decodes real data. Helpers locate cards by exact text or by work order
 * number and climb to the widget with a given id.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Maintenance work orders, against the stand-in office server (HILLTOP, foreman 2001). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Spinners select as on a phone: a selection reaches the listener when the spinner is laid
		// out, and setSelection(-1) (no value chosen yet) reaches it not at all.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// The server is stopped after every test, so the next test's setUp starts a fresh one.
		OfficeServerRun.stop();
	}

	@Test
	public void myAndOpenWorkOrdersTakeOwnershipAndStatusReachTheOffice() throws Exception {
		Maintenance maintenance = openMaintenance();

		// Mine: assigned to me (1041) or helped on (1043); not the open 1042 nor the completed 1017.
		assertEquals(Arrays.asList("1041", "1043"), numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout));

		tab(maintenance, "Open Work Orders");
		assertEquals(Arrays.asList("1042"), numbers(maintenance, R.id.maintenanceOpenWorkOrdersLinearLayout));
		// Takes ownership of open work order 1042 from its card; the confirmation is answered and
		// the test then waits for it to move.
		device.click(row(maintenance, R.id.maintenanceOpenWorkOrdersLinearLayout, "1042")
				.findViewById(R.id.maintenanceWorkOrderAssignButton));
		device.answer("Yes");
		device.waitUntil("my work orders to show 1042",
				() -> numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout).contains("1042"));

		Spinner status = row(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout, "1041")
				.findViewById(R.id.maintenanceWorkOrderStatusSpinner);
		// Index 1 of the status spinner is In Progress, and the change is written to local record
		// MWO-1 as soon as the selection is handled.
		status.setSelection(1);
		device.idle();
		assertEquals("In Progress", new FMPDatabase(maintenance).GetMaintenanceWorkOrder("MWO-1").getStatus());

		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();

		String sent = read(server.received("FMPMaintenanceTransferData"));
		// The sent record for MWO-2 carries E-2001 as the owner, taken from the assignment tap.
		assertTrue(sent, sent.contains("[\"MWO-2\",\"EQ-2\",\"MIT-3\",null,\"E-2001\""));
		assertTrue(sent, sent.contains("In Progress"));
		// After the sync, My Work Orders lists 1042 in number order between 1041 and 1043.
		assertEquals(Arrays.asList("1041", "1042", "1043"), numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout));
	}

	@Test
	public void completedWorkOrdersShowOnlyWhenAskedForAndWithinTheTimeframe() throws Exception {
		// 86,400,000 ms is one day, so this gives the date ten days back in yyyy-MM-dd form.
		String tenDaysAgo = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		// Only the final timestamp of completed order 1017 changes, to ten days ago at 15:30, so
		// the order's age is known to the test.
		server.edit("HILLTOP", "\"Completed\", \"Low\", \"0\", \"1017\", \"4705\", \"4709\", \"E-2002\", \"2025-03-10 07:00:00\", \"E-2001\", \"2025-03-10 15:30:00\", \"2025-03-10 15:30:00\"",
				"\"Completed\", \"Low\", \"0\", \"1017\", \"4705\", \"4709\", \"E-2002\", \"2025-03-10 07:00:00\", \"E-2001\", \"2025-03-10 15:30:00\", \"" + tenDaysAgo + " 15:30:00\"");
		Maintenance maintenance = openMaintenance();
		assertEquals(Arrays.asList("1041", "1043"), numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout));

		device.click(maintenance, "Show Completed Work Orders");
		Spinner timeframe = maintenance.findViewById(R.id.completedTimeFrameSpinner);
		// Index 3 is Last 7 Days; 1017 completed ten days ago falls outside it, so the list stays
		// the same.
		timeframe.setSelection(3);
		device.idle();
		assertEquals("Last 7 Days", timeframe.getSelectedItem());
		assertEquals(Arrays.asList("1041", "1043"), numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout));

		timeframe = maintenance.findViewById(R.id.completedTimeFrameSpinner);
		timeframe.setSelection(4);
		device.idle();
		// The wider timeframe at index 4 brings in 1017, which is listed after the open orders.
		assertEquals(Arrays.asList("1041", "1043", "1017"), numbers(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout));
	}

	@Test
	public void newWorkOrderWithoutAnItemIsRefusedAndNothingIsSent() throws Exception {
		Maintenance maintenance = openMaintenance();
		device.click(maintenance.findViewById(R.id.maintenanceMyWorkOrdersAddNewWorkOrderFloatingActionButton));
		Activity newWorkOrder = device.next(maintenance);
		// Equipment is chosen but no work order item, which is the case the Add button must
		// refuse.
		pick(newWorkOrder, R.id.newWorkOrderEquipmentValueTextView, "R-03 - Hamm Roller");

		device.click(newWorkOrder.findViewById(R.id.newWorkOrderAddButton));

		assertEquals("Please select Equipment and Work Order Item to add create a new Work Order.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!newWorkOrder.isFinishing());
		// Nothing was queued locally and nothing reached the office, so the refusal came before
		// any save.
		assertTrue(!new FMPDatabase(newWorkOrder).UserHasUntransmittedData());
		assertEquals(null, server.received("FMPMaintenanceTransferData"));
	}

	@Test
	public void newWorkOrderWithANewItemGetsTheOfficesNumberAndOpens() throws Exception {
		Maintenance maintenance = openMaintenance();

		device.click(maintenance.findViewById(R.id.maintenanceMyWorkOrdersAddNewWorkOrderFloatingActionButton));
		Activity newWorkOrder = device.next(maintenance);
		pick(newWorkOrder, R.id.newWorkOrderEquipmentValueTextView, "L-12 - CAT 950 Loader");
		// Assigned To defaults to the logged-in foreman as soon as equipment is picked.
		assertEquals("2001 - Maria Lopez", text(newWorkOrder, R.id.newWorkOrderAssignedToValueTextView));

		device.click(newWorkOrder, "New Maintenance Item");
		Activity newItem = device.next(newWorkOrder);
		// The new item takes its equipment class from the equipment chosen on the work order.
		assertEquals("LOADER - Wheel Loaders", text(newItem, R.id.workOrderNewItemEquipmentClassValueTextView));
		device.click(newItem.findViewById(R.id.workOrderNewItemDescriptionValueTextView));
		Activity notes = device.next(newItem);
		device.type(notes, R.id.txtNotes, "Replace Bucket Cylinder Seals");
		device.click(notes, "OK");
		device.returnResult(newItem, notes);
		pick(newItem, R.id.workOrderNewItemMaintenanceGroupValueTextView, "Hydraulics");
		device.click(newItem, "Add Part");
		Activity parts = device.next(newItem);
		device.click(parts, "HH-0412 - Hydraulic Hose 1/2 in.");
		device.click(parts, "OK");
		device.returnResult(newItem, parts);
		device.click(newItem.findViewById(R.id.workOrderNewItemAddButton));
		device.returnResult(newWorkOrder, newItem);
		assertEquals("Replace Bucket Cylinder Seals", text(newWorkOrder, R.id.newWorkOrderWorkOrderItemValueTextView));

		((Spinner) newWorkOrder.findViewById(R.id.newWorkOrderPrioritySpinner)).setSelection(2);
		device.idle();
		device.click(newWorkOrder.findViewById(R.id.newWorkOrderAddButton));
		// Adding sends the work order at once, without a separate sync, and the office's number
		// 1044 then appears on the opened screen.
		device.waitForWork();

		String sent = read(server.received("FMPMaintenanceTransferData"));
		assertTrue(sent, sent.contains("\"Replace Bucket Cylinder Seals\",\"MIG-2\""));
		assertTrue(sent, sent.contains("\"MPM-3\",\"1\"]"));
		device.returnResult(maintenance, newWorkOrder);
		Activity screen = device.next(maintenance);
		assertEquals("1044", text(screen, R.id.maintenanceWorkOrderScreenNumberTextView));
		assertEquals("High", new FMPDatabase(screen).GetMaintenanceWorkOrder(
				((WorkOrder) screen.getIntent().getParcelableExtra("workOrder")).getMwo_id()).getPriority());
	}

	@Test
	public void workOrderDetailsEditedAndSentWithTheMaintenanceSync() throws Exception {
		Maintenance maintenance = openMaintenance();
		Activity screen = openWorkOrder(maintenance, "1041");

		assertEquals("L-12 - CAT 950 Loader", text(screen, R.id.workOrderEquipmentValueTextView));
		assertEquals("500 Hour Service", text(screen, R.id.workOrderItemValueTextView));
		assertEquals("2001 - Maria Lopez", text(screen, R.id.workOrderDetailAssignedToValueTextView));
		assertEquals("Victor Lane", text(screen, R.id.workOrderDetailCreatedByValueTextView));

		((Spinner) screen.findViewById(R.id.workOrderDetailPrioritySpinner)).setSelection(3);
		device.idle();
		((Spinner) screen.findViewById(R.id.workOrderDetailStatusSpinner)).setSelection(1);
		device.idle();

		device.click(screen.findViewById(R.id.workOrderDetailAdditionalMechanicsValueTextView));
		Activity mechanics = device.next(screen);
		device.click(mechanics, "Sam Reed ~ 2004");
		device.click(mechanics, "OK");
		device.returnResult(screen, mechanics);

		device.click(screen.findViewById(R.id.workOrderDetailNotesValueTextView));
		Activity notes = device.next(screen);
		device.type(notes, R.id.txtNotes, "Done at 5,230 hours; grease fittings replaced");
		device.click(notes, "OK");
		device.returnResult(screen, notes);

		assertEquals("Sam Reed", text(screen, R.id.workOrderDetailAdditionalMechanicsValueTextView));
		assertEquals("Done at 5,230 hours; grease fittings replaced", text(screen, R.id.workOrderDetailNotesValueTextView));
		// Updated By switches to the logged-in user once edits are made.
		assertEquals("Maria Lopez", text(screen, R.id.workOrderDetailUpdatedByValueTextView));

		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();
		String sent = read(server.received("FMPMaintenanceTransferData"));
		assertTrue(sent, sent.contains("\"E-2001\",null,\"E-2001\",\"Done at 5,230 hours; grease fittings replaced\",null,\"In Progress\",\"Urgent\""));
		// The added mechanic is sent as its own row linking MWO-1 to E-2004.
		assertTrue(sent, sent.contains("[\"MWO-1\",\"E-2004\",\"0\"]"));
	}

	@Test
	public void partsFoundByTheirBarcodePutOnAWorkOrderOrRemovedAndANewPartReachTheOffice() throws Exception {
		Maintenance maintenance = openMaintenance();
		Activity screen = openWorkOrder(maintenance, "1041");
		tab(screen, "Parts");

		device.click(screen.findViewById(R.id.workOrderPartsAddPartsFloatingActionButton));
		Activity select = device.next(screen);
		// Points public external storage at the shadow's storage directory so the app has a place
		// for the camera file.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// A null value writes an all-white image with no bars, which gives the no-barcode toast.
		scan(select, null);
		assertEquals("No Barcode Detected! Please try again...", ShadowToast.getTextOfLatestToast());
		// The scanned value 1R0750 has no dash, yet it selects part 1R-0750. The card for 1R-1808
		// is then not shown, because the list is narrowed to the scanned part.
		scan(select, "1R0750");
		assertTrue(!card(select, "Part ID: 1R-1808", R.id.maintenancePartAddButton).isShown());
		device.click(card(select, "Part ID: 1R-0750", R.id.maintenancePartAddButton));
		device.click(card(select, "Part ID: 1R-0750", R.id.maintenancePartAddButton));
		// Two taps on Add give a quantity of 2.0.
		assertEquals("2.0", text(card(select, "Part ID: 1R-0750", R.id.maintenancePartQuantityValueTextView)));
		assertTrue(!card(select, "Part ID: 1R-1808", R.id.maintenancePartAddButton).isShown());

		device.click(select, "Create New Part");
		Activity newPart = device.next(select);
		device.click(newPart, "Add Part");
		// An empty part ID is refused with a dialog before anything else is checked.
		assertTrue(Device.dialogText(), Device.dialogText().contains("Part ID cannot be blank"));
		device.answer("OK");
		scan(newPart, "BT-0330");
		assertEquals("BT-0330", text(newPart, R.id.maintenanceCreateNewPartPartIDValueTextView));
		edit(newPart, R.id.maintenanceCreateNewPartDescriptionValueTextView, "Bucket Tooth");
		pick(newPart, R.id.maintenanceCreateNewPartGroupValueTextView, "Undercarriage");
		device.click(newPart.findViewById(R.id.maintenanceCreateNewPartUnitPriceValueTextView));
		Activity keypad = device.next(newPart);
		// Clear first, so the typed 45.50 replaces whatever the price field held; it is sent as
		// 45.5.
		device.click(keypad, "Clear");
		for (String key : new String[] { "4", "5", ".", "5", "0", "Done" }) {
			device.click(keypad, key);
		}
		device.returnResult(newPart, keypad);
		device.click(newPart, "Add Part");
		device.returnResult(select, newPart);
		device.click(card(select, "Part ID: BT-0330", R.id.maintenancePartAddButton));
		device.click(select, "Back");
		device.returnResult(screen, select);

		assertEquals(Arrays.asList("Part ID: 1R-0750", "Part ID: BT-0330"), partIDs(screen));
		// The second row is BT-0330, as the part list check above confirms; deleting it leaves
		// only 1R-0750.
		device.click(((LinearLayout) screen.findViewById(R.id.workOrderPartsLinearLayout)).getChildAt(1)
				.findViewById(R.id.workOrderPartDeleteButton));
		device.answer("Yes");
		device.waitForThreadsOf(WorkOrderParts.class);
		assertEquals(Arrays.asList("Part ID: 1R-0750"), partIDs(screen));
		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();
		String sent = read(server.received("FMPMaintenanceTransferData"));
		assertTrue(sent, sent.contains("\"BT-0330\",\"Bucket Tooth\",\"Maintenance\",\"EACH\""));
		assertTrue(sent, sent.contains("\"45.5\""));
		// The part line for MWO-1 goes out with a quantity starting with 2 from the two Add taps.
		assertTrue(sent, sent.contains("\"MPM-1\",\"MWO-1\",null,\"2"));
	}

	@Test
	public void workOrderPhotoFromTheCameraIsUploadedAndComesBackFromTheOffice() throws Exception {
		Maintenance maintenance = openMaintenance();
		Activity screen = openWorkOrder(maintenance, "1041");
		tab(screen, "Images");

		// The phone: shared pictures on its external storage, camera and GPS allowed, a GPS fix at
		// the Fishkill yard, the camera app writing a real JPEG to the file the app names.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.5354);
		fix.setLongitude(-73.899);
		shadowOf(locations).simulateLocation(fix);
		device.click(screen, "Take Picture");
		// The app starts the capture for a result and names its output file in EXTRA_OUTPUT.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real JPEG to the URI the app chose, the way a camera app would, before the
		// result is delivered.
		try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(jpeg());
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		device.idle();

		LinearLayout photos = screen.findViewById(R.id.workOrderImagesMainLinearLayout);
		assertEquals(1, photos.getChildCount());
		device.click(photos.getChildAt(0).findViewById(R.id.maintenanceWorkOrderImageDescriptionTextView));
		Activity notes = device.next(screen);
		device.type(notes, R.id.txtNotes, "Cracked weld on the bucket");
		device.click(notes, "OK");
		device.returnResult(screen, notes);
		MaintenanceWOImage photo = new FMPDatabase(screen).PopulateMaintenanceWOImages("MWO-1").get(0);
		// The whole-degree parts are kept: the fix at 41.5354 and -73.899 is read back as 41.0 and
		// -73.0.
		assertEquals(41.0, photo.getImageLatitudeDegrees(), 0);
		assertEquals(-73.0, photo.getImageLongitudeDegrees(), 0);
		// These bytes, saved under the photo's unique ID, are later compared with both the upload
		// and what the office sends back.
		byte[] stored = new FMPDatabase(screen).GetImageBytes(photo.getUniqueID(), "MaintenanceWOImage");
		device.click(photos.getChildAt(0).findViewById(R.id.maintenanceWorkOrderImageImageView));
		Activity viewer = device.next(screen);
		// The viewer window is given focus by hand before its image view is checked.
		viewer.onWindowFocusChanged(true);
		assertNotNull(((ImageView) viewer.findViewById(R.id.imgViewer)).getDrawable());
		viewer.onBackPressed();
		device.returnResult(screen, viewer);

		device.click(screen, "Upload");
		device.waitForWork();
		// The uploaded file is named after the photo's ImageID under the company's
		// MaintenanceWOImages folder.
		Path uploaded = server.data.resolve("received/HILLTOP/MaintenanceWOImages/" + photo.getImageID());
		assertTrue(Arrays.equals(stored, Files.readAllBytes(uploaded)));
		// The Transfer button on the photo's card is hidden once the upload is done.
		assertEquals(View.GONE, ((LinearLayout) screen.findViewById(R.id.workOrderImagesMainLinearLayout)).getChildAt(0)
				.findViewById(R.id.maintenanceWorkOrderImageTransferButton).getVisibility());

		// The next sync brings the office's record of the photo; opened again, the picture itself
		// comes from the office.
		device.click(screen, "Back");
		device.click(maintenance.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();
		FMPDatabase database = new FMPDatabase(maintenance);
		SQLiteDatabase db = database.GetDatabase();
		try (Cursor row = db.rawQuery("select ImageFile from MaintenanceWOImage where ImageID = ?", new String[] { photo.getImageID() })) {
			// After the sync the office's record replaces the local row and ImageFile is null, so
			// reopening must load the picture from the office.
			assertTrue(row.moveToFirst() && row.isNull(0));
		} finally {
			database.CloseDatabase(db);
		}
		screen = openWorkOrder(maintenance, "1041");
		tab(screen, "Images");
		ImageView picture = ((LinearLayout) screen.findViewById(R.id.workOrderImagesMainLinearLayout)).getChildAt(0)
				.findViewById(R.id.maintenanceWorkOrderImageImageView);
		// The picture arrives in the background, so the test polls for the drawable.
		device.waitUntil("the picture from the office", () -> picture.getDrawable() != null);
		assertEquals("Cracked weld on the bucket", text(screen.findViewById(R.id.workOrderImagesMainLinearLayout)
				.findViewById(R.id.maintenanceWorkOrderImageDescriptionTextView)));
		assertTrue(Arrays.equals(stored, new FMPDatabase(screen).GetImageBytes(photo.getImageID(), "MaintenanceWOImage")));
	}

	/** A 640x480 JPEG photo, as a camera app writes it. */
	private static byte[] jpeg() throws Exception {
		// An orange 640x480 frame with a dark grey rectangle in the middle, encoded as JPEG in
		// memory.
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(java.awt.Color.ORANGE);
		graphics.fillRect(0, 0, 640, 480);
		graphics.setColor(java.awt.Color.DARK_GRAY);
		graphics.fillRect(200, 150, 240, 180);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The camera app photographs a Code 128 barcode of the value (none when null) into the file the app names. */
	private void scan(Activity activity, String value) throws Exception {
		device.click(activity, "Scan");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// null gives an empty 300x100 matrix, so there are no bars; otherwise the value is encoded
		// as Code 128 at that size.
		BitMatrix bars = value == null ? new BitMatrix(300, 100) : new Code128Writer().encode(value, BarcodeFormat.CODE_128, 300, 100);
		BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bars.getWidth(); x++) {
			for (int y = 0; y < bars.getHeight(); y++) {
				// Set bits become black pixels and the rest white, giving the picture the app
				// decodes.
				picture.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// Written as PNG into the camera's output file; the app reads the decoded image from
			// there.
			ImageIO.write(picture, "png", out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		device.idle();
	}

	/** Taps a field that opens EditNotes and enters the text. */
	private void edit(Activity activity, int fieldID, String text) throws Exception {
		device.click(activity.findViewById(fieldID));
		Activity notes = device.next(activity);
		device.type(notes, R.id.txtNotes, text);
		device.click(notes, "OK");
		device.returnResult(activity, notes);
	}

	/** The view with the id in the card that shows the text. */
	private static View card(Activity activity, String text, int id) {
		// Climbs from the matching text to the first ancestor holding the id, so the widget comes
		// from the same card.
		View view = find(activity.getWindow().getDecorView(), text);
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The part IDs the Parts tab of a work order lists. */
	private static List<String> partIDs(Activity screen) {
		List<String> partIDs = new ArrayList<String>();
		LinearLayout list = screen.findViewById(R.id.workOrderPartsLinearLayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			partIDs.add(text(list.getChildAt(i).findViewById(R.id.workOrderPartPartIDTextView)));
		}
		return partIDs;
	}

	/** Taps View on the work order's card in My Work Orders; returns the work order screen. */
	private Activity openWorkOrder(Maintenance maintenance, String number) throws Exception {
		device.click(row(maintenance, R.id.maintenanceMyWorkOrdersLinearLayout, number).findViewById(R.id.maintenanceWorkOrderViewButton));
		return device.next(maintenance);
	}

	/** Taps a field that opens a single-choice list and picks the entry. */
	private void pick(Activity activity, int fieldID, String entry) throws Exception {
		device.click(activity.findViewById(fieldID));
		Activity list = device.next(activity);
		device.click(list, entry);
		device.returnResult(activity, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		device.click(view);
	}

	private static View find(View view, String text) {
		// The whole text must match exactly; "Part ID: 1R-0750" does not match a longer label. The
		// search is depth first and returns null when nothing matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The work order numbers a list of work order cards shows, top to bottom. */
	private static List<String> numbers(Activity activity, int listID) {
		List<String> numbers = new ArrayList<String>();
		LinearLayout list = activity.findViewById(listID);
		// A missing list yields an empty list instead of failing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.maintenanceWorkOrderWorkOrderNumberTextView)).getText().toString());
		}
		return numbers;
	}

	/** The card of a list that shows the work order number. */
	private static View row(Activity activity, int listID, String number) {
		ViewGroup list = activity.findViewById(listID);
		for (int i = 0; i < list.getChildCount(); i++) {
			View card = list.getChildAt(i);
			if (number.equals(((TextView) card.findViewById(R.id.maintenanceWorkOrderWorkOrderNumberTextView)).getText().toString())) {
				return card;
			}
		}
		// Fails the test when no card in the list shows that number.
		throw new AssertionError("no work order " + number + " in the list");
	}

	private static String read(Path file) throws Exception {
		// A missing upload fails here with a clear message rather than a NullPointerException.
		assertTrue("nothing received", file != null);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
