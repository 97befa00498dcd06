/*
 * Shows fixed HTML release notes in a WebView, newest version first, with an OK button that
 * vibrates and closes the screen.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

public class ReleaseNotes extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find the WebView.
		setContentView(R.layout.releasenotes);

		WebView web = (WebView) findViewById(R.id.txtReleaseNotes);
		// Each version is an h2 heading followed by h3 sections of li items with no enclosing list
		// tag. New versions go at the top, above the older ones.
		String text = "<h1>Release Notes for FMP Mobile - Android</h1>\n\n" +
				// what was fixed/added in this latest version
					"<h2 style=\"color: #2288bb;\">Version 8.0.11</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>FMP Maintenance Enhancements</li>\n" +

					"\n" +

				// older releases
					"<h2 style=\"color: #2288bb;\">Version 8.0.5</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>FMP Maintenance Bugs</li>\n" +
					"<li>Canadian Project Weather Locations</li>\n" +
					"\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Increase Units Placed and Material decimal places</li>\n" +
					"<li>Daily Diary Form enhancements</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 8.0.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added FMP Maintenance</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 7.2.0</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Improvements to speed and reliability when checking for updates and transferring data</li>\n" +
					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 7.0.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added FMP Haul</li>\n" +
					"<li>Added feature to keep untransmitted data while reloading data</li>\n" +
					"<li>Added employee time card approval</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.4.1</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Automatically add required documents/forms for a project for the day</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.3.2</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Production report can now show cost and manhours for all foremen on a job according to the setting in FMP Office</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.2.0</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Single and Double Quotes in the notes coming in as ???</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.1.5</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Was adding default work class for employee added to time card even if it was hidden</li>\n" +
					"<li>Forms: project selection now shows all projects even if the foreman is not assigned to them</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.1.1</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Fixed error with required toggle buttons</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.1.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added optional text box that shows when toggle button is selected</li>\n" +
					"\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Fixed DB Locked errors</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 6.0.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Crew Schedule Screens</li>\n" +
					"<li>Add Cost Codes to time card and units placed from FMP Crew schedule by long pressing on add cost codes button</li>\n" +
					"<li>Restructure of main menu</li>\n" +
					"<li>Added Email distribution list dropdown type in forms - When a form is transferred, it is automatically emailed to the selected distribution list</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.4.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Add Employees/Equipment to time card from FMP Crew schedule by long pressing on add Employees/Equipment button</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.3.1</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added ability to require text if advance checkbox is checked</li>\n" +
					"<li>Added volume and tonnage calculations to totals fields</li>\n" +
					"\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Fixed issue that would allow permanently out of service equipment to show up on device</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.3.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Project Equipment list</li>\n" +
					"<li>Equipment Availability</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.2.3</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Equipment time week totals were doubling up today's time</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.2.2</h2>\n\n" +
					"<h3>Fixed in this release:</h3>\n" +
					"<li>Show Production Summary and Show Cost Data settings were reversed</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.2.1</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added ManHours/Unit to Cost Code Production Summary (click ManHours to toggle between ManHours and ManHours/Unit)</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.2.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Added image annotation editor – Long press image in image viewer to activate</li>\n" +
					"<li>Added detail for units place – Long press cost code row to add detail</li>\n" +
					"<li>Added ability to add images to material detail</li>\n" +
					"<li>Added ability to attach images to change orders</li>\n" +
					"<li>Changed production summary to be more readable (also on cost code production summary)</li>\n" +
					"<li>Production summary is now shown after time card and units placed are transferred</li>\n" +
					"<li>Foreman can now request equipment in Dispatch</li>\n" +
					"<li>Sections of the app can now be hidden via a setting in FMP Office</li>\n" +
					"<li>Added require form setting</li>\n" +
					"<li>Quantity goal is now displayed on Units Placed (if entered)</li>\n" +
					"<li>Show release notes when application is updated</li>\n" +

					"\n" +

					"<h2 style=\"color: #2288bb;\">Version 5.1.0</h2>\n\n" +
					"<h3>New in this release:</h3>\n" +
					"<li>Add the ability to swipe left and right on the main data entry screen to go to the previous or next day</li>\n" +
					"<li>New Contact - allow user to select from phone contacts</li>\n" +
					"<li>Change add contact form to select from pre-existing vendors and allow adding a vendor on a separate form</li>\n" +
					"<li>Project Contacts - transfer contact data into office</li>\n" +
					"<li>Add Forms - in multi-add dialog add option to add 1 per employee/equipment/etc.</li>\n" +
					"<li>Capability to Copy Previous for Documents/Forms</li>\n" +
					"<li>Forms - remove red border once required field is filled in</li>\n" +
					"<li>Dispatch Moves - Add Time Stamp to this screen</li>\n" +
					"<li>Documents and Forms Selection Screen - Add the ability to collapse and expand on this screen</li>\n" +
					"<li>Require Materials Transfer - ignore materials requirement if there are no materials on the job</li>\n" +
					"<li>If a material item is assigned to a cost code and user enters a cost code quantity - auto add the material item to the materials screen (like cost codes are added)</li>\n" +
					"<li>Diary Images - Add the ability to save images to gallery</li>\n" +

					"\n" +

					"<h3>Fixed in this release:</h3>\n" +
					"<li>Dispatch Move Detail - notes not appearing on this screen when added in Dispatch</li>\n" +
					"<li>Help is no longer accessible from the login screen due to missing menu button</li>\n" +
					"<li>Employee Time - Null Pointer - Error creating employee row</li>\n" +
					"<li>Login - Null pointer exception - Error logging in</li>\n" +
					"<li>Login - crash when not connected to internet</li>\n" +
					"<li>Document Entry - Add Attendees from time card was opening multiple DB connections</li>\n" +
					"";
		// Encoding the HTML as base64 and passing "base64" stops loadData from reading characters
		// such as the '#' in "#2288bb" as URL syntax; NO_PADDING leaves out the trailing '='
		// characters.
		web.loadData(Base64.encodeToString(text.getBytes(), Base64.NO_PADDING),"text/html", "base64");
	}

	/**
	 * Vibrates first, then finish() closes this screen and returns to the one that opened it.
	 */
	public void onClickOK(View v) {
		Utility.Vibrate(this);
		finish();
	}
}
