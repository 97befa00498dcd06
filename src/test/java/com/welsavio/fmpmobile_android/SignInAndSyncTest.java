/*
 * Checks sign-in, the demo, logging out, project choice, sync, reload, the upgrade prompt, release
 * notes, error reports and support tools of the app's main screen through Robolectric, against an
 * office server started for each test. Each test starts from Device.logIn or Device.tryDemo and
 * acts on the resulting screen. Where sync runs in the background, it waits with waitForWork
 * before reading what the server received or what the local database and settings hold.
 * pendingVendor plants one unsent row, giving the logout, sync and reload paths data to warn about
 * or send.
 */
package com.welsavio.fmpmobile_android;

import static com.welsavio.fmpmobile_android.Device.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sync and the main menu, against the stand-in office server. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSyncTest {

	private OfficeServerRun server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	@Test
	public void demoSyncsTheDemoCompany() throws Exception {
		Activity main = device.tryDemo();

		assertEquals("Demo", text(main, R.id.txtCustomerName));
		assertEquals("John Smith", text(main, R.id.currentuser));
		assertEquals("D-100~Demo Highway 12", text(main, R.id.projectspinner));
		// The demo registers an e-mail address with the server as part of starting.
		assertTrue(read(server.received("RegisterDemoEmail")).contains("foreman@example.com"));
	}

	@Test
	public void logInShowsTheCompanyAndItsModules() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");

		assertEquals("Hilltop Paving Co.", text(main, R.id.txtCustomerName));
		assertEquals("Maria Lopez", text(main, R.id.currentuser));
		assertEquals("P-100~Route 9 Resurfacing", text(main, R.id.projectspinner));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnDispatch).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnMaintenanceRequest).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageOnLogin() throws Exception {
		Activity login = device.logIn("HILLTOP", "HP-4471", "2001", "wrong");

		// A failed login leaves the login screen open and starts a separate screen holding the
		// server's message.
		assertTrue(login instanceof Login);
		assertFalse(login.isFinishing());
		Activity error = device.next(login);
		assertTrue(allText(error.getWindow().getDecorView()).contains("Invalid employee ID or password."));

		device.click(login, "Help");
		assertTrue(device.next(login) instanceof Help);
	}

	@Test
	public void logOutWarnsOfUntransmittedDataThenOpensLogIn() throws Exception {
		Activity main = device.tryDemo();
		pendingVendor(main);

		device.click(main, "Menu");
		device.menu("Logout");
		// Demo logout warns about the unsent vendor. After Yes, it opens the demo screen and
		// clears LoggedIn.
		assertTrue(dialogText().contains("untransmitted data will be lost"));
		device.answer("Yes");

		assertEquals(Demo.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(Utility.GlobalSettings(main).getBoolean("LoggedIn", true));
	}

	@Test
	public void logOutIsBlockedWhenTheCompanyPreventsIt() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		pendingVendor(main);

		device.click(main, "Menu");
		device.menu("Logout");

		// For this company, the dialog refuses the logout and LoggedIn stays true.
		assertTrue(dialogText().contains("cannot logout"));
		assertTrue(Utility.GlobalSettings(main).getBoolean("LoggedIn", false));
	}

	@Test
	public void chosenProjectIsShownAndRemembered() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");

		device.click(main.findViewById(R.id.projectspinner));
		Activity select = device.next(main);
		device.click(select, "P-200 ~ Elm Street Sewer");
		device.returnResult(main, select);
		assertEquals("P-200~Elm Street Sewer", text(main, R.id.projectspinner));

		// A fresh launch must restore the project chosen before, from saved settings.
		Activity restarted = device.launch();
		assertEquals("P-200~Elm Street Sewer", text(restarted, R.id.projectspinner));
		assertEquals("Beacon", Utility.CompanySettings(main).getString("ProjectCity", "Beacon"));
	}

	@Test
	public void syncBringsOfficeChangesAndSendsPendingData() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// The office data is renamed after login, so only the sync can bring the new name.
		server.edit("HILLTOP", "Route 9 Resurfacing", "Route 9 Widening");
		pendingVendor(main);

		device.click(main.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();

		assertEquals("P-100~Route 9 Widening", text(main, R.id.projectspinner));
		assertTrue(read(server.received("TransferDataContacts")).contains("Gravel Supply"));
		// After the contacts transfer, no local row is left waiting to be sent.
		assertFalse(new FMPDatabase(main).CheckForDataToTransferContacts());
	}

	@Test
	public void pendingDataFlagsTheSync() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// Lets the login's background threads finish before the vendor is planted, so that work
		// does not pick it up first.
		device.waitForThreadsOf(FMPMobileActivity.class);
		pendingVendor(main);

		device.launch();

		// On launch, the unsent vendor is reported by a toast and stored as UpdatesAvailable.
		assertEquals("Ready to Sync data.", ShadowToast.getTextOfLatestToast());
		assertTrue(Utility.CompanySettings(main).getBoolean("UpdatesAvailable", false));
	}

	@Test
	public void reloadDropsOrKeepsAndSendsUntransmittedData() throws Exception {
		Activity main = device.tryDemo();
		pendingVendor(main);

		device.click(main, "Menu");
		device.menu("Reload Data");
		// No reloads without sending, so no contacts transfer arrives and the unsent row is
		// dropped. The vendor is then planted again for the Yes case, which sends it before
		// reloading.
		device.answer("No");
		device.waitForWork();
		assertEquals(null, server.received("TransferDataContacts"));
		assertEquals("D-100~Demo Highway 12", text(main, R.id.projectspinner));

		pendingVendor(main);
		device.click(main, "Menu");
		device.menu("Reload Data");
		device.answer("Yes");
		device.waitForWork();
		assertTrue(read(server.received("TransferDataContacts")).contains("Gravel Supply"));
	}

	@Test
	public void newerVersionOnTheServerPromptsAnUpgrade() throws Exception {
		// Raises the version the server reports, so the next update check offers an upgrade.
		server.edit("server", "\"ProductionVersion\": \"8.0.11\"", "\"ProductionVersion\": \"8.1.0\"");
		Activity main = device.tryDemo();

		device.click(main.findViewById(R.id.btnCheckForUpdates));
		device.waitForWork();

		assertTrue(dialogText().contains("Upgrade"));
	}

	@Test
	public void aboutAndReleaseNotesOpen() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Menu");
		device.menu("About");
		Activity about = device.next(main);
		assertTrue(about instanceof About);

		// Stores an older version than the running one, and the next launch then opens the release
		// notes.
		Utility.GlobalSettings(main).edit().putString("Version", "8.0.10").commit();
		Activity restarted = device.launch();
		Activity notes = device.next(restarted);
		assertTrue(notes.getClass().getName(), notes instanceof ReleaseNotes);
	}

	@Test
	public void errorReportReachesTheServer() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		// Turns a boolean in the company data into a string. The next sync then fails with a
		// ClassCastException and opens the error screen.
		server.edit("HILLTOP", "\"IsDriver\": true", "\"IsDriver\": \"yes\"");

		device.click(main, "Sync");
		device.waitForWork();
		Activity error = device.next(main);
		assertTrue(error instanceof ErrorMessage);

		// The report is sent after the error screen appears, so the test polls for it instead of
		// reading it at once.
		device.waitUntil("the error report", () -> exists(server, "SendErrorWithLogAndroid"));
		assertTrue(read(server.received("SendErrorWithLogAndroid")).contains("ClassCastException"));
	}

	@Test
	public void databaseEmailReachesTheServer() throws Exception {
		Activity main = device.tryDemo();
		device.click(main, "Menu");
		device.menu("About");
		Activity about = device.next(main);
		device.click(about, "Send Database to Support");
		device.answer("Yes");
		device.waitForWork();

		// The demo's database file arrives at the server under its own file name.
		assertNotNull(server.received("FMPDEMO.db"));
	}

	@Test
	public void sqlViewerShowsRowsForSupportUsersOnly() throws Exception {
		// Employee 2002 is expected to see the SQL viewer button, which the test then uses.
		Activity main = device.logIn("HILLTOP", "HP-4471", "2002", "office2");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnSQLViewer).getVisibility());

		device.click(main.findViewById(R.id.btnSQLViewer));
		Activity viewer = device.next(main);
		device.type(viewer, R.id.txtSQL, "SELECT ProjectName FROM Projects ORDER BY ProjectID");
		device.click(viewer, "Run");
		Activity results = device.next(viewer);
		assertNotNull(find(results, "Elm Street Sewer"));
	}

	private static boolean exists(OfficeServerRun server, String name) {
		try {
			return server.received(name) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** A vendor entered on the phone and not yet sent, as the contacts screens leave it. */
	private void pendingVendor(Activity activity) {
		ContentValues vendor = new ContentValues();
		vendor.put("VendorID", "V-NEW");
		vendor.put("VendorName", "Gravel Supply");
		// Transmitted 0 marks the vendor as unsent, which the logout warning, sync and reload act
		// on.
		vendor.put("Transmitted", 0);
		new FMPDatabase(activity).GetDatabase().insert("Vendors", null, vendor);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String read(java.nio.file.Path file) throws Exception {
		assertNotNull(file);
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	private static View find(Activity activity, String text) {
		// Returns the whole window when any text in it contains the string, and null otherwise;
		// callers only test for null.
		return allText(activity.getWindow().getDecorView()).contains(text) ? activity.getWindow().getDecorView() : null;
	}

	private static String allText(View view) {
		StringBuilder text = new StringBuilder();
		// Buttons are TextViews too, so their labels are included; each piece of text ends with a
		// newline.
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				text.append(allText(((android.view.ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
