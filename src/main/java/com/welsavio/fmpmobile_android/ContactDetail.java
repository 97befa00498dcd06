/*
 * Shows one contact's details, either an employee or a vendor contact linked to the current
 * project, and turns each field into an action. onCreate reads the contact ID and vendor type from
 * the launching intent's extras, calls LoadData to query the local SQLite database and fill the
 * layout, then wires the action buttons to onClick. LoadData hides the label, field and button for
 * any value that IsEmptyString treats as blank. onClick reads the displayed text views back, not
 * the database, to build email, SMS, call, map and browser intents.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class ContactDetail extends Activity implements View.OnClickListener {

	/**
	 * Row key passed as the "ID" extra; LoadData binds it as the last query parameter.
	 */
	private String _ContactID;
	/**
	 * The exact value "EMPLOYEE" selects the Employees query and hides vendor-only fields; any
	 * other value uses the vendor-contact join.
	 */
	private String _VendorType;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			SharedPreferences SharedPreferences = Utility.GlobalSettings(this);
			// The title comes from the "CustomerName" global setting, falling back to "FMP
			// Mobile".
			this.getActionBar().setTitle(SharedPreferences.getString("CustomerName", "FMP Mobile"));
			setContentView(R.layout.contactdetail);
			
			TextView txtProject = (TextView)findViewById(R.id.txtProject);
			
			Bundle b = getIntent().getExtras();
			// Without extras no data is loaded, and every field keeps its layout default.
			if (b != null) {
				 txtProject.setText(b.getString("project"));
				 _ContactID = b.getString("ID").toString();
				 _VendorType = b.getString("vendorType").toString();
				 // Must run after setContentView, since it fills views found by ID, and after both
				 // fields above are set, since it reads them.
				 LoadData();
			}
			
			Button btn = (Button)findViewById(R.id.sendemail);
			btn.setOnClickListener(this);
			
			btn = (Button)findViewById(R.id.mapaddress);
			btn.setOnClickListener(this);
			
			btn = (Button)findViewById(R.id.browseWebsite);
			btn.setOnClickListener(this);

			//Add Text Message Support if Phone available
			if(Utility.HasTelephony(this) && getPackageManager().checkPermission("android.permission.CALL_PHONE", getPackageName()) == PackageManager.PERMISSION_GRANTED){
				// Call and text buttons get listeners only when the device has telephony and
				// CALL_PHONE is granted; otherwise all three are hidden. Buttons that LoadData
				// already hid stay hidden either way.
				btn = (Button)findViewById(R.id.textcell);
				btn.setOnClickListener(this);
				btn = (Button)findViewById(R.id.callcell);
				btn.setOnClickListener(this);
				btn = (Button)findViewById(R.id.callphone);
				btn.setOnClickListener(this);
			}
			else
			{
				btn = (Button)findViewById(R.id.textcell);
				btn.setVisibility(View.GONE);
				btn = (Button)findViewById(R.id.callcell);
				btn.setVisibility(View.GONE);
				btn = (Button)findViewById(R.id.callphone);
				btn.setVisibility(View.GONE);
			}

		} catch(Exception ex) {

			// Any exception during setup goes to the shared handler instead of escaping onCreate.
			Utility.HandleException(this, ex, "loading contact detail", true);
		}
	}

	@Override
	public void onClick(View v) {

		// Every button goes through Utility.AllowClick first; when it returns false the click is
		// dropped.
		if (!Utility.AllowClick()) { return; }

		switch (v.getId()) {
		case R.id.sendemail:
			TextView view = (TextView)findViewById(R.id.email);
			// ACTION_SEND carries the trimmed address as a one-element EXTRA_EMAIL array, and the
			// chooser lets the user pick the mail app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{view.getText().toString().trim()});
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, "Send mail..."));
			break;
			
		case R.id.textcell:
			try 
			{
				view = (TextView)findViewById(R.id.mobile);
				// Opens the SMS composer through the "address" extra and the mms-sms MIME type; a
				// failure, such as no matching activity, shows an alert.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sendIntent.putExtra("address", view.getText().toString().trim());
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
			catch (Exception ex)
			{
				Utility.ShowAlert(ContactDetail.this, "Error texting cell", "There was an error texting the cell phone.");
			}
			
			break;
		case R.id.callcell:
			try 
			{
				view = (TextView)findViewById(R.id.mobile);
				// ACTION_CALL dials straight away, which is why this button is wired only when
				// CALL_PHONE is granted.
				String url = "tel:" + view.getText().toString().trim();
				Intent callItent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(callItent);
			}
			catch (Exception ex)
			{
				Utility.ShowAlert(ContactDetail.this, "Error calling cell", "There was an error calling the cell phone.");
			}
			
			break;
		case R.id.callphone:
			try
			{
				view = (TextView)findViewById(R.id.phone);
				String url = "tel:" + view.getText().toString().trim();
				Intent callItent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(callItent);
			}
			catch (Exception ex)
			{
				Utility.ShowAlert(ContactDetail.this, "Error calling phone", "There was an error calling the phone number.");
			}
			
			break;
		case R.id.mapaddress:
			try
			{
			// Joins the three address lines with "+" and turns spaces into "+". For example, "12
			// Main St" and "Springfield  IL, 62701" give "12+Main+St+Springfield++IL,+62701".
			// Uri.encode keeps the pluses and escapes the comma as %2C, forming a geo query at 0,0
			// that searches by text.
			String Address = "";
			view = (TextView)findViewById(R.id.address1);
			if (!view.getText().toString().trim().equals("")) { Address = Address + view.getText().toString().trim().replace(" ", "+"); }
			view = (TextView)findViewById(R.id.address2);
			if (!view.getText().toString().trim().equals("")) { 
				// The separator is added only once Address has content, so an empty first line
				// leaves no leading "+".
				if (!IsEmptyString(Address)) { Address = Address + "+"; }
				Address = Address + view.getText().toString().trim().replace(" ", "+"); 
			}
			view = (TextView)findViewById(R.id.address3);
			if (!view.getText().toString().trim().equals("")) {
				if (!IsEmptyString(Address)) { Address = Address + "+"; }
				Address = Address + view.getText().toString().trim().replace(" ", "+"); 
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(Address, "+")));
            startActivity(i);
            }
			catch (Exception ex)
			{
				Utility.ShowAlert(ContactDetail.this, "Error mapping address", "There was an error bringing up the map.");
			}
			break;
			case R.id.browseWebsite:
			String url = ((TextView)findViewById(R.id.website)).getText().toString().trim();
			// If the URL doesn't have the protocol, add http:// to it
			if (!url.toLowerCase(Locale.ENGLISH).startsWith("http://") && !url.toLowerCase(Locale.ENGLISH).startsWith("https://"))
				url = "http://" + url; 
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	final int CHOOSER_RESULT = 111;

	/**
	 * Treats "", "_" and the exact string "(   )    -" as blank. Callers trim first, so values
	 * made only of whitespace also count as blank.
	 */
	private boolean IsEmptyString(String Value)
	{
		return (Value.equals("") || Value.equals("_") || Value.equals("(   )    -"));
	}
	private void LoadData() {
		SQLiteDatabase db = null;
		FMPDatabase fmpDB = new FMPDatabase(this);
		Cursor cursor = null;
		boolean AllowAddress = false;
		String Address = "";
		
		try {
			db = fmpDB.GetDatabase();	
			
			SharedPreferences SharedPreferences = Utility.CompanySettings(this);
			String ProjectString = SharedPreferences.getString("ProjectID", "");
			// The project setting holds the ID before the first "~", so "42~Tower" gives "42".
			// With no "~", indexOf returns -1, substring throws, and the catch below reports it.
			int TildaInd = ProjectString.indexOf("~");
			String ProjectID = ProjectString.substring(0, TildaInd);
							
			if (_VendorType.equals("EMPLOYEE"))
			{
				// The employee query returns blank literals for the vendor columns, so both
				// branches expose the same column names for the lookups below.
				cursor = db.rawQuery("select 'Employee' as VendorType, '' as VendorName, FirstName || ' ' || LastName as Contact, '' as Title, PhoneNumber as Phone, EmailAddress as Email, CellPhoneNumber as Mobile, '' as Address1, '' as Address2, '' as City, '' as State, '' as Zip, '' as Website, '' as Notes from Employees where EmployeeID = ?", new String[] {_ContactID});
			}
			else
			{
				// A vendor contact is found only through its link to the current project, so a
				// contact not linked to ProjectID yields no row.
				cursor = db.rawQuery("select V.VendorType, V.VendorName, VC.Contact, VC.Title, VC.Phone, VC.Email, VC.Mobile, V.Address1, V.Address2, V.City, V.State, V.Zip, V.Website, PVC.Notes from Vendors V inner join VendorContacts VC on V.VendorID = VC.VendorID inner join ProjectVendorContacts PVC on VC.ID = PVC.VendorContactID where PVC.ProjectID = ? and VC.ID=?", new String[] { ProjectID, _ContactID });
			}
			// Only the first row is used; with no row, every view keeps its layout default.
			if (cursor.moveToFirst()) {
				TextView view = (TextView)findViewById(R.id.vendorName);
				view.setText(cursor.getString(cursor.getColumnIndex("VendorName")));
				view.setTextSize(13);
				if (_VendorType.equals("EMPLOYEE")) 
				{
					TextView label = (TextView)findViewById(R.id.lblVendorName);
					label.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}
				
				view = (TextView)findViewById(R.id.contact);
				view.setText(cursor.getString(cursor.getColumnIndex("Contact")));
				view.setTextSize(13);
				
				view = (TextView)findViewById(R.id.phone);
				// Each value is trimmed before the blank test; a blank phone hides its label, its
				// field and the call button.
				String temp = cursor.getString(cursor.getColumnIndex("Phone")).trim();
				if(!IsEmptyString(temp)){
					view.setText(temp);
					view.setTextSize(13);
					}
					else{
					((TextView)findViewById(R.id.lblPhone)).setVisibility(View.GONE);
					((Button)findViewById(R.id.callphone)).setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					}
				view.setText(temp);
				view.setTextSize(13);

					
				view = (TextView)findViewById(R.id.mobile);
				String Mobile = cursor.getString(cursor.getColumnIndex("Mobile")).trim();
				if(!IsEmptyString(Mobile)){
					view.setText(Mobile);
					view.setTextSize(13);
					}
					else{
					((TextView)findViewById(R.id.lblMobile)).setVisibility(View.GONE);
					((Button)findViewById(R.id.callcell)).setVisibility(View.GONE);
					((Button)findViewById(R.id.textcell)).setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					}
				view.setText(Mobile);
				view.setTextSize(13);
				
				view = (TextView)findViewById(R.id.email);
				String temp2 = cursor.getString(cursor.getColumnIndex("Email")).trim();
				if(!IsEmptyString(temp2)){
					view.setText(temp2);
					view.setTextSize(13);
					}
					else{
					((TextView)findViewById(R.id.lblEmail)).setVisibility(View.GONE);
					((Button)findViewById(R.id.sendemail)).setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					}
				view.setText(temp2);
				view.setTextSize(13);

				
				view = (TextView)findViewById(R.id.address1);
				temp = cursor.getString(cursor.getColumnIndex("Address1")).trim();
				if(!IsEmptyString(temp) && !_VendorType.equals("EMPLOYEE"))
					{view.setText(temp);view.setTextSize(13);AllowAddress=true;}
				else {view.setVisibility(View.GONE);}
				view.setText(temp);
				view.setTextSize(13);

				
				view = (TextView)findViewById(R.id.address2);
				temp = cursor.getString(cursor.getColumnIndex("Address2")).trim();
				if(!IsEmptyString(temp) && !_VendorType.equals("EMPLOYEE"))
					{view.setText(temp);view.setTextSize(13);AllowAddress=true;}
				else {view.setVisibility(View.GONE);}
				view.setText(temp);
				view.setTextSize(13);

				
				view = (TextView)findViewById(R.id.address3);
				// Builds the third line as City, two spaces, State, then ", " and Zip. City
				// "Springfield", State "IL" and Zip "62701" give "Springfield  IL, 62701". The
				// comma is added only when something precedes Zip.
				if(!IsEmptyString(cursor.getString(cursor.getColumnIndex("City")).trim())) Address += cursor.getString(cursor.getColumnIndex("City")).trim();
				if(!IsEmptyString(cursor.getString(cursor.getColumnIndex("State")).trim())) Address += "  " + cursor.getString(cursor.getColumnIndex("State")).trim();
				if(!IsEmptyString(cursor.getString(cursor.getColumnIndex("Zip")).trim()))  { if(!IsEmptyString(Address.trim())) { Address += ", ";} Address += cursor.getString(cursor.getColumnIndex("Zip")).trim();}
				
				if(!IsEmptyString(Address) && !_VendorType.equals("EMPLOYEE"))
					{view.setText(Address);view.setTextSize(13);AllowAddress=true;}
				else {view.setVisibility(View.GONE);}
				// AllowAddress is set by any visible address line; when none is visible, the
				// address label and map button are hidden too.
				if (!AllowAddress) {
					((TextView)findViewById(R.id.lblAddress)).setVisibility(View.GONE);
					((Button)findViewById(R.id.mapaddress)).setVisibility(View.GONE);
				}
				view.setText(Address);
				view.setTextSize(13);

				
				view = (TextView)findViewById(R.id.website);
				temp = cursor.getString(cursor.getColumnIndex("Website")).trim(); 
				if(!IsEmptyString(temp) && !_VendorType.equals("EMPLOYEE"))
					{view.setText(temp);view.setTextSize(13);}
				else 
					{
					((TextView)findViewById(R.id.lblWebsite)).setVisibility(View.GONE);
					((Button)findViewById(R.id.browseWebsite)).setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					}
				view.setText(temp);
				view.setTextSize(13);

				
				view = (TextView)findViewById(R.id.notes);
				temp = cursor.getString(cursor.getColumnIndex("Notes")).trim();
				if(!IsEmptyString(temp) && !_VendorType.equals("EMPLOYEE"))
					{view.setText(temp);view.setTextSize(13);}
				else {((TextView)findViewById(R.id.lblNotes)).setVisibility(View.GONE);
				view.setVisibility(View.GONE);}
				view.setText(temp);
				view.setTextSize(13);
				
						
			}
		} catch (Exception ex) {
			// Errors here go to the same handler as in onCreate, so onCreate's own catch does not
			// see them.
			Utility.HandleException(this, ex, "loading contact detail", true);
		} finally {
			// Runs on both success and failure: the cursor is closed first, then the database is
			// handed back to FMPDatabase.
			if (cursor != null) cursor.close();
			fmpDB.CloseDatabase(db);
		}
	}
	
	
}
