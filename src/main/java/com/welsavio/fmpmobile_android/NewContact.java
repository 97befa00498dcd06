/*
 * Adds a contact under a vendor chosen from a spinner, optionally prefilled from a ContactInfo
 * passed in as "contact". The vendor list is loaded from the database; Add Vendor opens a vendor
 * screen and, on RESULT_OK, reloads the list and selects the returned vendor. OK requires a vendor
 * and a contact name, saves the contact and finishes with RESULT_OK.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class NewContact extends Activity
{
	String[] _lstVendors;
	final int NEW_VENDOR = 111;
	/**
	 * Set only when the caller passes a contact; used to prefill the fields and forwarded to the
	 * vendor screen.
	 */
	ContactInfo _contact = null;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			//Global Settings:  Customer Name
			SharedPreferences settings = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));  
			setContentView(R.layout.newcontact);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			EditText txtContact = (EditText) findViewById(R.id.txtContact);
			Utility.SetMaxLength(txtContact, 100);

			EditText txtTitle = (EditText) findViewById(R.id.txtTitle);
			Utility.SetMaxLength(txtTitle, 50);

			EditText txtPhone = (EditText) findViewById(R.id.txtPhone);
			Utility.SetMaxLength(txtPhone, 50);

			EditText txtFax = (EditText) findViewById(R.id.txtFax);
			Utility.SetMaxLength(txtFax, 100);

			EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
			Utility.SetMaxLength(txtEmail, 100);

			EditText txtMobile = (EditText) findViewById(R.id.txtMobile);
			Utility.SetMaxLength(txtMobile, 100);

			EditText txtNotes = (EditText) findViewById(R.id.txtNotes);
			Utility.SetMaxLength(txtNotes, 2000);

			String contactVendor = "";
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) 
			{
				if (extras.containsKey("contact"))
					_contact = extras.getParcelable("contact");
			}
			
			// Prefills every field from the passed contact and looks up its vendor so
			// RefreshVendors can preselect it in the spinner.
			if (_contact != null)
			{
				txtContact.setText(_contact.Contact);
				txtTitle.setText(_contact.Title);
				txtPhone.setText(_contact.Phone);
				txtFax.setText(_contact.Fax);
				txtEmail.setText(_contact.Email);
				txtMobile.setText(_contact.Mobile);
				txtNotes.setText(_contact.Notes);
				
				FMPDatabase fmp = new FMPDatabase(this);
				contactVendor = fmp.GetVendorByName(_contact.VendorName);
			}
			
			RefreshVendors(contactVendor);
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "initializing new contact screen", true);
		}
	}
	
	/**
	 * Rebuilds the spinner adapter on each call and selects the entry equal to newVendorName;
	 * getPosition returns -1 when there is no match, leaving the default first entry selected.
	 * Failures are only logged, not shown.
	 */
	private void RefreshVendors(String newVendorName)
	{
		try
		{
			FMPDatabase fmp = new FMPDatabase(this);    
			_lstVendors = fmp.PopulateVendorDropdownList();
			Spinner spinVendors = (Spinner)findViewById(R.id.cboVendorName);
			ArrayAdapter<String> dataAdapterCustomer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _lstVendors);
			dataAdapterCustomer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinVendors.setAdapter(dataAdapterCustomer);
			
			int index = dataAdapterCustomer.getPosition(newVendorName);
			if (index > -1)
				spinVendors.setSelection(index);		
		}
		catch(Exception ex)
		{
			Log.d(this.toString(), "ContactList NewContact RefreshVendors " + "Exception" + ": " + ex.getMessage());
		}
	}
	
	public void onClickAddVendor(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		Intent i = new Intent(this, NewVendor.class);
		// The passed contact, if any, is forwarded to the vendor screen.
		if (_contact != null)
			i.putExtra("contact", _contact);
		startActivityForResult(i, NEW_VENDOR);		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch(requestCode)
		{
			case NEW_VENDOR:
			{
				if (resultCode == RESULT_OK)
				{
					// The vendor screen returns the new vendor's entry text, which is used to
					// reselect it after the list reloads.
					RefreshVendors(intent.getStringExtra("newVendor"));
				}
				break;
			}
		}
	}	


	public void onClickOK(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		try
		{
			//VendorID
			String vendorName = "";
			if (((Spinner)findViewById(R.id.cboVendorName)).getSelectedItem() != null)
				vendorName = ((Spinner)findViewById(R.id.cboVendorName)).getSelectedItem().toString();
			
			if (vendorName.trim().equals(""))
			{
				Utility.ShowError(this, "Vendor Cannot be blank", "Please select a Vendor", false);
				return;
			}		

			// Spinner entries are split on " - " and the second part is used as the vendor ID,
			// e.g. "X - 17" gives "17".
			String[] fields = Utility.SplitString(vendorName, " - ");
			String vendorID = fields[1];
			String contact = ((TextView)findViewById(R.id.txtContact)).getText().toString();
			String title = ((TextView)findViewById(R.id.txtTitle)).getText().toString();
			String phone = ((TextView)findViewById(R.id.txtPhone)).getText().toString();
			String fax = ((TextView)findViewById(R.id.txtFax)).getText().toString();
			String email = ((TextView)findViewById(R.id.txtEmail)).getText().toString();
			String mobile = ((TextView)findViewById(R.id.txtMobile)).getText().toString();
			String notes = ((TextView)findViewById(R.id.txtNotes)).getText().toString();

			// Only the contact name is required; the other fields are saved as typed, untrimmed
			// and possibly empty.
			if (contact.trim().equals(""))
			{
				Utility.ShowError(this, "Contact Name Cannot be blank", "Please enter a Contact Name", false);
				return;
			}		

			FMPDatabase fmp = new FMPDatabase(this);
			fmp.AddContact(vendorID, contact, title, phone, fax, email, mobile, notes);

			Toast.makeText(this, "Contact Saved", Toast.LENGTH_SHORT).show();

			setResult(RESULT_OK);
			finish();					
		}
		catch (Exception ex)
		{
			Utility.HandleException(this, ex, "adding new contact",true);
		}
	}

	/**
	 * Finishes without setting a result, so the caller receives RESULT_CANCELED and nothing is
	 * saved.
	 */
	public void onClickCancel(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		finish();
	}

}
