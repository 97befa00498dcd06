/*
 * Collects a new vendor's type, ID, name, address, website and notes, saves them to the local
 * database on OK, and returns the new vendor to the caller as "name - ID". The vendor type is
 * picked from three fixed values, and onCreate caps the length of each field. A ContactInfo passed
 * as the contact extra pre-fills the name, address and notes. Only the ID and name are required.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class NewVendor extends Activity {
    /**
     * Optional contact from the launching intent; it stays null when absent, and the form then
     * starts empty.
     */
    ContactInfo _contact = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences globalSettings = Utility.GlobalSettings(this);
            getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));

            setContentView(R.layout.newvendor);

            NewVendor.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Fixed vendor types offered in the spinner; the first is selected by default.
            String[] vendorTypes = {"PROJECT", "SUB", "SUPPLIER"};
            Spinner spinVendorType = (Spinner) findViewById(R.id.spinVendorType);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, vendorTypes);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinVendorType.setAdapter(adapter);

            Utility.SetMaxLength((EditText) findViewById(R.id.txtVendorID), 50, false);
            EditText vendorName = (EditText) findViewById(R.id.txtVendorName);
            Utility.SetMaxLength(vendorName, 100);
            EditText address1 = (EditText) findViewById(R.id.txtAddress1);
            Utility.SetMaxLength(address1, 100);
            EditText address2 = (EditText) findViewById(R.id.txtAddress2);
            Utility.SetMaxLength(address2, 100);
            EditText city = (EditText) findViewById(R.id.txtCity);
            Utility.SetMaxLength(city, 100);
            EditText state = (EditText) findViewById(R.id.txtState);
            // State is limited to two characters.
            Utility.SetMaxLength(state, 2);
            EditText zip = (EditText) findViewById(R.id.txtZip);
            Utility.SetMaxLength(zip, 50);
            Utility.SetMaxLength((EditText) findViewById(R.id.txtWebsite), 100);
            EditText notes = (EditText) findViewById(R.id.txtNotes);
            Utility.SetMaxLength(notes, 2000);

            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("contact"))
                _contact = extras.getParcelable("contact");
            // Vendor ID, type and website are not pre-filled from the contact and are left for the
            // user to enter.
            if (_contact != null) {
                vendorName.setText(_contact.VendorName);
                address1.setText(_contact.Address1);
                address2.setText(_contact.Address2);
                city.setText(_contact.City);
                state.setText(_contact.State);
                zip.setText(_contact.Zip);
                notes.setText(_contact.Notes);
            }
        } catch (Exception ex) {
            String moreInfo = "initializing new vendor screen";
            Utility.HandleException(this, ex, moreInfo, true);
        }
    }

    public void onClickOK(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        try {
            String vendorType = ((Spinner) findViewById(R.id.spinVendorType)).getSelectedItem().toString();
            String vendorID = ((TextView) findViewById(R.id.txtVendorID)).getText().toString();
            String vendorName = ((TextView) findViewById(R.id.txtVendorName)).getText().toString();
            String address1 = ((TextView) findViewById(R.id.txtAddress1)).getText().toString();
            String address2 = ((TextView) findViewById(R.id.txtAddress2)).getText().toString();
            String city = ((TextView) findViewById(R.id.txtCity)).getText().toString();
            String state = ((TextView) findViewById(R.id.txtState)).getText().toString();
            String zip = ((TextView) findViewById(R.id.txtZip)).getText().toString();
            String website = ((TextView) findViewById(R.id.txtWebsite)).getText().toString();
            String notes = ((TextView) findViewById(R.id.txtNotes)).getText().toString();

            // Only the ID and name are checked, each after trimming; every other field is saved
            // exactly as typed, including empty values.
            if (vendorID.trim().equals("")) {
                Utility.ShowError(this, "Vendor ID Cannot be blank", "Please enter a Vendor ID", false);
                return;
            }

            if (vendorName.trim().equals("")) {
                Utility.ShowError(this, "Vendor Name Cannot be blank", "Please enter a Vendor Name", false);
                return;
            }

            // Save vendor to database.

            FMPDatabase mydb = new FMPDatabase(this);
            mydb.AddVendor(vendorType, vendorID, vendorName, address1, address2, city, state,
                    zip, website, notes);

            Toast.makeText(NewVendor.this, "Vendor Saved", Toast.LENGTH_SHORT).show();

            Intent returnIntent = new Intent();
            // The caller gets the vendor back as name, " - ", then ID; a name X with ID 7 comes
            // back as "X - 7".
            returnIntent.putExtra("newVendor", vendorName + " - " + vendorID);
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception ex) {
            String moreInfo = "adding new vendor";
            Utility.HandleException(this, ex, moreInfo, true);
        }
    }

    public void onClickCancel(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        // Closes without saving or setting a result, so the caller sees the default cancelled
        // result.
        finish();
    }
}
