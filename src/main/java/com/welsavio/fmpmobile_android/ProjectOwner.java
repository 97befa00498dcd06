/*
 * Shows the owner, engineer and designer details of one project. onCreate splits the "project"
 * extra into an ID and a description and shows both. It then asks the database for three role IDs
 * and, for each one that is non-empty, fills that role's four text views from PopulateOwnerInfo.
 * With no extras, _projectID stays empty and no database lookup is made.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Objects;

public class ProjectOwner extends Activity {
	private String _projectID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the Preferences
		SharedPreferences prefGlobal = Utility.GlobalSettings(this);
		
		// Assign the customer name as the window title
		ActionBar actionBar = getActionBar();
		// Throws a NullPointerException right here if the activity has no action bar, instead of
		// failing inside setTitle.
		Objects.requireNonNull(actionBar);
		actionBar.setTitle(prefGlobal.getString("CustomerName", "FMP Mobile"));
		
		// Must run before the findViewById calls below, or they would find no views.
		setContentView(R.layout.projectowner);
		
		// Get the bundle passed into this activity
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
        	// Index 0 is read as the project ID and index 1 as the description, so the split
        	// result needs at least two elements.
        	String[] arrProject = Utility.SplitString(extras.getString("project"));
        	_projectID = arrProject[0];
        	
        	TextView txt = (TextView) findViewById(R.id.txtProjectID);
        	txt.setText(arrProject[0]);
        	
        	txt = (TextView) findViewById(R.id.txtProjectDescription);
        	txt.setText(arrProject[1]);
        }
		
		// An empty ID means there were no extras or the first split element was empty, so the
		// lookups are skipped.
		if(!"".equals(_projectID)) {
			// Initialize the SQLite Database
			FMPDatabase fmpDB = new FMPDatabase(this);
			
			// Fetch the owner, engineer and designer IDs for the given Project
			String[] ownerID = fmpDB.PopulateOwnerList(_projectID); // 0: owner, 1: engineer, 2: designer
			
			// Each role block runs only for a non-empty ID; a role without one keeps whatever the
			// layout shows.
			if(!"".equals(ownerID[0])) {
				String[] ownerInfo = fmpDB.PopulateOwnerInfo(ownerID[0]);
				
				TextView txt = (TextView) findViewById(R.id.ownerNameTextView);
				txt.setText(ownerInfo[0]);

				txt = (TextView) findViewById(R.id.ownerAddressTextView);
				txt.setText(ownerInfo[1]);

				txt = (TextView) findViewById(R.id.ownerCityStateZipTextView);
				// Elements 2, 3 and 4 are joined as "e2, e3 e4". The contact line below uses
				// elements 5, 6 and 7, so ownerInfo needs at least eight entries.
				txt.setText(String.format("%s, %s %s", ownerInfo[2], ownerInfo[3], ownerInfo[4]));

				txt = (TextView) findViewById(R.id.ownerContactTextView);
				txt.setText(String.format("%s   Phone: %s   Mobile: %s", ownerInfo[5], ownerInfo[6], ownerInfo[7]));
			}
			
			if(!"".equals(ownerID[1])) {
				String[] ownerInfo = fmpDB.PopulateOwnerInfo(ownerID[1]);
				
				TextView txt = (TextView) findViewById(R.id.engineerNameTextView);
				txt.setText(ownerInfo[0]);

				txt = (TextView) findViewById(R.id.engineerAddressTextView);
				txt.setText(ownerInfo[1]);

				txt = (TextView) findViewById(R.id.engineerCityStateZipTextView);
				txt.setText(String.format("%s, %s %s", ownerInfo[2], ownerInfo[3], ownerInfo[4]));

				txt = (TextView) findViewById(R.id.engineerContactTextView);
				txt.setText(String.format("%s   Phone: %s   Mobile: %s", ownerInfo[5], ownerInfo[6], ownerInfo[7]));
			}
			
			if(!"".equals(ownerID[2])) {
				String[] ownerInfo = fmpDB.PopulateOwnerInfo(ownerID[2]);
				
				TextView txt = (TextView) findViewById(R.id.designerNameTextView);
				txt.setText(ownerInfo[0]);

				txt = (TextView) findViewById(R.id.designerAddressTextView);
				txt.setText(ownerInfo[1]);

				txt = (TextView) findViewById(R.id.designerCityStateZipTextView);
				txt.setText(String.format("%s, %s %s", ownerInfo[2], ownerInfo[3], ownerInfo[4]));

				txt = (TextView) findViewById(R.id.designerContactTextView);
				txt.setText(String.format("%s   Phone: %s   Mobile: %s", ownerInfo[5], ownerInfo[6], ownerInfo[7]));
			}
		}
	}
}
