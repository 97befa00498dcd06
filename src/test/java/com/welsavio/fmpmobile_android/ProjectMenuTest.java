/*
 * Robolectric tests that drive the project menu's screens against a live office server, with one
 * new server per test. setUp starts the server on a fresh copy of its seed data, then tests log in
 * through Device, open screens and act on them. Results are checked three ways: in the app's views
 * (find, text), in the app's SQLite database (row), and in what the server stored under its data
 * folder (received, server.data). PhoneContacts stands in for the phone's address book, and
 * takePicture stands in for the camera. A test must open a screen from its menu before it reads
 * that screen's views.
 */
package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The project menu (production summary, photos, contacts, cost codes, status and owner). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectMenuTest {

	/**
	 * find compares the whole shown text with contentEquals, so this label must match the contact
	 * list's entry character for character, including the parenthesised hint.
	 */
	private static final String NEW_CONTACT = "New Contact (hold to import from phone)";

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Constructing the run stops any server left running, waits for the "OfficeServer
		// listening" line, and makes HTTPS trust the server's certificate, so it must happen
		// before any device step that talks to the office.
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		// stop is static and clears the shared process, so the next test's setUp finds nothing to
		// stop even when this test failed midway.
		OfficeServerRun.stop();
	}

	@Test
	public void costCodePercentOpensTheProductionSummaryWithTheOfficesTotals() throws Exception {
		Activity costCodes = projectScreen(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"), "Project Cost Codes");

		device.click(find(costCodes, "44.0%"));
		// hold suspends the server process for 3000 ms, so the summary screen opens before the
		// office answers; the null adapter below depends on this pause.
		server.hold(3000);
		Activity summary = device.next(costCodes);
		assertNull(((ViewPager) summary.findViewById(R.id.viewpager)).getAdapter()); // shown while the office answers, not frozen
		device.waitForThreadsOf(ProductionSummary.class);
		assertFalse(summary.isFinishing());
		device.click(summary, "All");

		View all = ((ProductionSummaryViewPagerAdapter) ((ViewPager) summary.findViewById(R.id.viewpager)).getAdapter())._viewAll;
		// These are the office's totals as the All page shows them; the variance is actual minus
		// budget, 44.00 − 40.00 = 4.00.
		assertEquals("40.00", text(all, R.id.txtBudgetManHours));
		assertEquals("44.00", text(all, R.id.txtActualManHours));
		assertEquals("4.00", text(all, R.id.txtManHoursVariance));
		assertEquals("3,520.00", text(all, R.id.txtActualCost));
	}

	@Test
	public void projectPhotoIsTakenUploadedAndShownAgainFromTheOffice() throws Exception {
		Activity menu = projectMenu(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"));
		// Camera, storage and location permissions are granted before Take Picture is pressed;
		// takePicture still skips any permission requests the screen starts ahead of the capture
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		// The last known GPS fix is 41.5, −73.9, and the Images row keeps it as whole degrees plus
		// minutes, checked below.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.5);
		here.setLongitude(-73.9);
		LocationManager locations = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// as on a phone, the shared Pictures folder lies in the external storage
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());

		device.click(menu, "Project Images");
		Activity images = device.next(menu);
		device.waitForWork();
		device.click(images, "Take Picture");
		// A 1600 × 1200 picture has the 4:3 ratio that the viewer's bitmap is checked against at
		// the end.
		takePicture(images, 1600, 1200);

		String[] image = row(images, "select ImageID, ParentID, ImageLatitudeDegrees, ImageLatitudeMinutes, "
				+ "ImageLongitudeDegrees, ImageLongitudeMinutes from Images");
		assertEquals("P-100", image[1]);
		// 41.5 splits into 41 degrees and 0.5 × 60 = 30 minutes; −73.9 splits into −73 and 0.9 ×
		// 60 = 54, which is allowed 0.001 because 0.9 has no exact binary value.
		assertEquals(41, Double.valueOf(image[2]), 0);
		assertEquals(30, Double.valueOf(image[3]), 0);
		assertEquals(-73, Double.valueOf(image[4]), 0);
		assertEquals(54, Double.valueOf(image[5]), 0.001);

		// The description field is found by its tag, which holds the ImageID read from the row.
		EditText description = imageView(images, EditText.class, image[0]);
		description.setText("North lane milled");
		device.click(images, "Upload");
		device.waitForWork();

		// received matches the first file under received/ whose name starts with the image ID, or
		// returns null when there is none.
		assertNotNull(server.received(image[0]));
		assertTrue(read(server.data.resolve("HILLTOP.json")).contains("North lane milled"));

		images.finish();
		// The Images screen is finished first, so its result can be handed back to the menu before
		// Sync is pressed.
		device.returnResult(menu, images);
		device.click(menu, "Sync");
		device.waitForWork();
		assertEquals("1", row(menu, "select count(*) from Images where Transmitted = 1 and ImageDescription = ?",
				"North lane milled")[0]);
		java.io.File picture = new java.io.File(new java.io.File(menu.getFilesDir(), "Images"), image[0]);
		// Deleting the local copy means the viewer can only show the picture by fetching the
		// office's copy; the final exists check proves it was fetched again.
		assertTrue(picture.delete()); // as on a phone that reloaded its data: the picture is the office's

		device.click(menu, "Project Images");
		Activity again = device.next(menu);
		device.waitForWork();
		device.click(imageView(again, ImageView.class, image[0]));
		Activity view = nextScreen(again);
		view.onWindowFocusChanged(true);

		BitmapDrawable shown = (BitmapDrawable) ((ImageView) view.findViewById(R.id.imgViewer)).getDrawable();
		assertNotNull(shown);
		// 1600 / 1200 ≈ 1.333 = 4 / 3.0; the 0.01 margin leaves room for rounding when the bitmap
		// is scaled.
		assertEquals(4 / 3.0, shown.getBitmap().getWidth() / (double) shown.getBitmap().getHeight(), 0.01);
		assertTrue(picture.exists());
	}

	@Test
	public void newVendorAndContactAreListedAndSentAtTheNextSync() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		Activity menu = projectMenu(main);
		device.click(menu, "Project Contacts");
		Activity contacts = device.next(menu);
		device.waitForWork();
		device.click(contacts, "Supplier");
		assertNotNull(find(contacts, "Gary Hunt"));

		device.click(contacts, NEW_CONTACT);
		Activity newContact = device.next(contacts);
		device.click(newContact, "Add Vendor");
		Activity newVendor = device.next(newContact);
		device.type(newVendor, R.id.txtVendorID, "V-30");
		device.type(newVendor, R.id.txtVendorName, "Valley Striping");
		device.type(newVendor, R.id.txtCity, "Wappingers Falls");
		device.click(newVendor, "OK");
		// The vendor screen's result must reach the new-contact screen before the contact fields
		// are typed, so the new vendor is the one selected.
		device.returnResult(newContact, newVendor);
		device.type(newContact, R.id.txtContact, "Nina Patel");
		device.type(newContact, R.id.txtPhone, "(845) 555-0350");
		device.type(newContact, R.id.txtEmail, "npatel@valleystriping.example");
		device.click(newContact, "OK");
		device.returnResult(contacts, newContact);
		device.waitForWork();

		device.click(contacts, "Nina Patel");
		Activity detail = device.next(contacts);
		assertEquals("Valley Striping", text(detail.getWindow().getDecorView(), R.id.vendorName));
		assertEquals("(845) 555-0350", text(detail.getWindow().getDecorView(), R.id.phone));

		device.click(menu, "Sync");
		device.waitForWork();
		String sent = read(server.received("TransferDataContacts"));
		assertTrue(sent.contains("Valley Striping"));
		assertTrue(sent.contains("Nina Patel"));
		// Once the sync has sent the contacts, the app's database has none left to transfer.
		assertFalse(new FMPDatabase(main).CheckForDataToTransferContacts());
	}

	@Test
	public void aVendorIDInUseIsRefused() throws Exception {
		Activity contacts = projectScreen(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"), "Project Contacts");
		device.click(contacts, NEW_CONTACT);
		Activity newContact = device.next(contacts);
		device.click(newContact, "Add Vendor");
		Activity newVendor = device.next(newContact);
		device.type(newVendor, R.id.txtVendorID, "V-10");
		device.type(newVendor, R.id.txtVendorName, "Hudson Stone");
		device.click(newVendor, "OK");

		// V-10 already exists in the seed data, so the screen stays open, shows an ErrorMessage,
		// and leaves the stored vendor name unchanged.
		assertFalse(newVendor.isFinishing());
		assertTrue(device.next(newVendor) instanceof ErrorMessage);
		assertEquals("Hudson Aggregates", row(newVendor, "select VendorName from Vendors where VendorID = ?", "V-10")[0]);
	}

	@Test
	public void phoneContactBecomesAContactOfItsCompany() throws Exception {
		// Registering PhoneContacts under the contacts authority sends the app's address-book
		// queries to it; Aaron Pike gets only a phone row because his company and e-mail are
		// empty.
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		phone.add("Gina Russo", "Hudson Aggregates", "Plant Manager", "(845) 555-0380", "grusso@hudsonaggregates.example");
		phone.add("Aaron Pike", "", "", "(845) 555-0390", "");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Activity menu = projectMenu(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"));
		device.click(menu, "Project Contacts");
		Activity contacts = device.next(menu);
		device.waitForWork();

		// A long press on the entry opens the phone-contact picker instead of the empty
		// new-contact form.
		find(contacts, NEW_CONTACT).performLongClick();
		Activity select = device.next(contacts);
		device.click(select, "Gina Russo");
		device.returnResult(contacts, select);
		Activity newContact = device.next(contacts);
		// The company "Hudson Aggregates" from the phone contact is matched to vendor V-10, which
		// is shown as "name - ID".
		assertEquals("Hudson Aggregates - V-10", text(newContact.getWindow().getDecorView(), android.R.id.text1));
		device.click(newContact, "OK");
		device.returnResult(contacts, newContact);
		device.waitForWork();

		device.click(contacts, "Supplier");
		assertNotNull(find(contacts, "Gina Russo"));
		// Joining the vendor contact with its project link proves the contact was tied to project
		// P-100; the columns are joined with "~" so a single assertion covers all five.
		assertEquals("V-10~Plant Manager~(845) 555-0380~grusso@hudsonaggregates.example~P-100",
				String.join("~", row(contacts, "select VC.VendorID, VC.Title, VC.Phone, VC.Email, PVC.ProjectID from "
						+ "VendorContacts VC inner join ProjectVendorContacts PVC on PVC.VendorContactID = VC.ID "
						+ "where VC.Contact = ?", "Gina Russo")));
	}

	@Test
	public void costCodesShowPlanToDateAndTheirHistory() throws Exception {
		Activity costCodes = projectScreen(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"), "Project Cost Codes");

		// Cost code rows are shown with a leading space, and with a trailing " *" on 02-200; find
		// needs the exact text, spaces included.
		assertNotNull(find(costCodes, " 02-100 ~ Mill existing asphalt"));
		assertNotNull(find(costCodes, "42,000.00"));
		assertNotNull(find(costCodes, "18,500.00"));
		assertNotNull(find(costCodes, "36.0%"));
		assertNotNull(find(costCodes, " 02-200 ~ Asphalt surface course *"));

		device.click(find(costCodes, "42,000.00"));
		Activity detail = device.next(costCodes);
		assertEquals("02-100 ~ Mill existing asphalt", text(detail.getWindow().getDecorView(), R.id.txtMaterial));
		assertEquals("18,500.00", text(detail.getWindow().getDecorView(), R.id.txtQuantity1));
		assertEquals("44.0%", text(detail.getWindow().getDecorView(), R.id.txtUnit1));
	}

	@Test
	public void projectStatusAndOwnerShowTheProjectsPeopleAndManHours() throws Exception {
		Activity menu = projectMenu(device.logIn("HILLTOP", "HP-4471", "2001", "paving1"));

		device.click(menu, "Project Status");
		Activity status = device.next(menu);
		ProjectStatusViewPagerAdapter pages = (ProjectStatusViewPagerAdapter) ((ViewPager) status.findViewById(R.id.viewpager)).getAdapter();
		assertEquals("Route 9 and Main Street", text(pages._viewProjectInfo, R.id.address1));
		assertEquals("Fishkill, NY 12524", text(pages._viewProjectInfo, R.id.address2));
		server.hold(3000);
		device.click(status, "Project Manhours");
		// While the server is held the man-hours field is still empty, which shows the page
		// renders before the office answers.
		assertEquals("", text(pages._viewManHours, R.id.txtBudgetManHours)); // shown while the office answers, not frozen
		device.waitForThreadsOf(ProjectStatus.class);
		assertEquals("72.00", text(pages._viewManHours, R.id.txtBudgetManHours));
		assertEquals("74.00", text(pages._viewManHours, R.id.txtActualManHours));

		// The project menu activity is reused after Status, so Owner opens from the same menu.
		device.click(menu, "Project Owner");
		View owner = device.next(menu).getWindow().getDecorView();
		assertEquals("NYS Department of Transportation", text(owner, R.id.ownerNameTextView));
		assertEquals("Poughkeepsie, NY 12603", text(owner, R.id.ownerCityStateZipTextView));
		assertEquals("Omar Reyes   Phone: (845) 555-0420   Mobile: (845) 555-0421", text(owner, R.id.engineerContactTextView));
		assertEquals("Roadway Design Partners", text(owner, R.id.designerNameTextView));
	}

	// ---------------------------------------------------------------- helpers

	/** The main menu's "Project Menu". */
	private Activity projectMenu(Activity main) throws Exception {
		device.click(main, "Project Menu");
		return device.next(main);
	}

	/** A screen of the project menu, loaded. */
	private Activity projectScreen(Activity main, String button) throws Exception {
		Activity menu = projectMenu(main);
		device.click(menu, button);
		Activity screen = device.next(menu);
		// waitForWork runs only after the screen is open, so the returned screen has already
		// loaded its data.
		device.waitForWork();
		return screen;
	}

	/** The screen the activity started next, past the permission requests it made first. */
	private Activity nextScreen(Activity activity) throws Exception {
		// Each call takes the next result-expecting start off the queue; starts with no component,
		// such as permission requests, are skipped.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (next.getComponent() == null)
			next = shadowOf(activity).getNextStartedActivityForResult().intent;
		return device.start(next);
	}

	/** The camera answers the app's capture intent: it writes a JPEG to the file the app named and returns OK. */
	private void takePicture(Activity activity, int width, int height) throws Exception {
		// Starts are taken off the queue until the capture action appears, so earlier permission
		// requests don't stop the search.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) // the permission requests before it
			capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The two halves get different colours, so the JPEG is not one flat colour.
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				picture.setRGB(x, y, x < width / 2 ? 0x3060A0 : 0xD0A040);
		// the app shares the file through its FileProvider's "external" root
		assertTrue(output.getPath().startsWith("/external/"));
		// A URI path such as /external/Pictures/a.jpg becomes Pictures/a.jpg under external
		// storage, which is where the app's FileProvider maps it.
		File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
		ImageIO.write(picture, "jpg", file);
		// The result carries no data Intent, so the app must read the picture from the file it
		// named in EXTRA_OUTPUT.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		device.waitForWork();
	}

	/** The picture or the description field of an image on the Images screen. */
	private static <T extends View> T imageView(Activity images, Class<T> type, String imageID) {
		// Only touchable descendants are searched, and a view matches when both its class and its
		// tag (the ImageID) fit.
		ViewGroup list = images.findViewById(R.id.scrDiaryImages);
		for (View view : list.getTouchables())
			if (type.isInstance(view) && imageID.equals(view.getTag()))
				return type.cast(view);
		throw new AssertionError("no " + type.getSimpleName() + " for image " + imageID);
	}

	/** The first row of a query on the app's database. */
	private static String[] row(Activity activity, String sql, String... args) {
		FMPDatabase fmp = new FMPDatabase(activity);
		SQLiteDatabase db = fmp.GetDatabase();
		// Arguments are bound to the "?" placeholders; only the first row is read, and every
		// column is read as a string, which is why the tests call Double.valueOf.
		try (Cursor cursor = db.rawQuery(sql, args)) {
			assertTrue("no row for " + sql, cursor.moveToFirst());
			String[] values = new String[cursor.getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = cursor.getString(i);
			return values;
		} finally {
			// The database is closed in finally, so a failed "no row" assertion still releases it.
			fmp.CloseDatabase(db);
		}
	}

	/**
	 * An AssertionError naming the missing text replaces the null the recursive search would give.
	 */
	private static View find(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view shows \"" + text + "\"");
		return view;
	}

	/**
	 * The search runs depth-first in child order and returns the first TextView whose whole text
	 * equals the given string, with no trimming.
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

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String read(java.nio.file.Path file) throws Exception {
		// received returns null when no file matched, so this check fails clearly instead of with
		// a NullPointerException.
		assertNotNull(file);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** The phone's address book (the device's part): contacts with a company, a work number and an e-mail. */
	public static class PhoneContacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// With a null path the database is in memory, and its two tables hold just the columns
			// the address book rows are given.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text)");
			db.execSQL("create table data (contact_id integer, mimetype text, data1 text, data2 integer, data4 text)");
			return true;
		}

		/**
		 * A work phone row is always added; the e-mail row and the organization row (company in
		 * data1, title in data4) are added only when non-empty.
		 */
		void add(String name, String company, String title, String workPhone, String email) {
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			long id = db.insert("contacts", null, contact);
			data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, workPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null);
			if (!email.isEmpty())
				data(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, 0, null);
			if (!company.isEmpty())
				data(id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company, 0, title);
		}

		private void data(long contact, String mimeType, String data1, int data2, String data4) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.CONTACT_ID, contact);
			values.put(ContactsContract.Data.MIMETYPE, mimeType);
			values.put("data1", data1);
			values.put("data2", data2);
			values.put("data4", data4);
			db.insert("data", null, values);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Contacts.CONTENT_URI is served from the contacts table and every other URI from the
			// data table; the caller's selection does the filtering.
			String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "data";
			return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: its type lookup and all writes return null or 0 and
			// change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
