/*
 * Adds a new equipment item as a change order for a daily diary. The user enters an equipment ID,
 * description, optional VIN, equipment class and reason. OK checks these in order and stops at the
 * first failure with a toast. On success the item is saved, a zero quantity entry is recorded for
 * it on the diary's date, and it is added to that diary's time card before the screen closes with
 * RESULT_OK. The diary ID and date come from the launching intent, and the existing cost codes
 * loaded in onCreate are used to reject duplicate IDs. Cancel and the back button both ask for
 * confirmation before discarding.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.DialogInterface;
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

public class NewEquipmentServiceChangeOrder extends Activity {

    /**
     * Diary ID and date passed in by the caller; they keep these defaults when the intent has no
     * extras, and they are used when the quantity and time card entries are saved.
     */
    private String _dailyDiaryID = "";
    private String _diaryDate = null;
    /**
     * Set to the validated ID just before saving, then used for the time card entry.
     */
    private String _costCodeID = "";
    /**
     * Existing cost code entries; the first split field of each is compared with the new ID.
     */
    private String[] _lstExistingCostCodes = null;
    ArrayAdapter<String> _adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences globalSettings = Utility.GlobalSettings(this);
            getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));
            setContentView(R.layout.newequipmentservicechangeorder);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                _dailyDiaryID = extras.getString("dailyDiaryID");
                _diaryDate = extras.getString("diaryDate");
            }
            EditText txtCostCodeID = (EditText) findViewById(R.id.txtCostCodeID);
            txtCostCodeID.setSelected(true);
            Utility.SetMaxLength(txtCostCodeID, 50, false);

            Utility.SetMaxLength((EditText) findViewById(R.id.txtDescription), 255);
            Utility.SetMaxLength((EditText) findViewById(R.id.txtVIN), 255);
            Utility.SetMaxLength((EditText) findViewById(R.id.txtReason), 1024);

            FMPDatabase database = new FMPDatabase(this);
            _lstExistingCostCodes = database.PopulateCostCodeSelectionList(true);
            String[] lstEquipmentClasses = database.PopulateEquipmentClasses();
            _adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstEquipmentClasses);
            _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinEquipmentClass = (Spinner) findViewById(R.id.spinEquipmentClass);
            spinEquipmentClass.setAdapter(_adapter);
            spinEquipmentClass.setSelection(-1);
        } catch (Exception ex) {
            String moreInfo = "initializing equipment service change order screen";
            Utility.HandleException(this, ex, moreInfo, true);
        }
    }

    public void onClickOK(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        Utility.Vibrate(this);
        TextView txtCostCodeID = (TextView) findViewById(R.id.txtCostCodeID);
        String costCodeID = txtCostCodeID.getText().toString().trim();
        // The ID is trimmed, then it must be non-empty and free of single quotes, commas, pipes,
        // tildes and special characters; the first rule that fails shows its message and ends the
        // method.
        if (costCodeID.trim().length() == 0) {
            Toast.makeText(this, "The Equipment ID cannot be blank.", Toast.LENGTH_LONG).show();
            txtCostCodeID.setSelected(true);
            return;
        } else if (costCodeID.contains("'")) {
            Toast.makeText(this, "The Equipment ID cannot contain a Single Quote (').", Toast.LENGTH_LONG).show();
            txtCostCodeID.setSelected(true);
            return;
        } else if (costCodeID.contains(",")) {
            Toast.makeText(this, "The Equipment ID cannot contain a Comma (,).", Toast.LENGTH_LONG).show();
            txtCostCodeID.setSelected(true);
            return;
        } else if (costCodeID.contains("|")) {
            Toast.makeText(this, "The Equipment ID cannot contain a Pipe Character (|).", Toast.LENGTH_LONG).show();
            txtCostCodeID.setSelected(true);
            return;
        } else if (costCodeID.contains("~")) {
            Toast.makeText(this, "The Equipment ID cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
            txtCostCodeID.setSelected(true);
            return;
        } else if (Utility.CheckForSpecialCharacter(costCodeID)) {
            Toast.makeText(this, "The Equipment ID cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
            txtCostCodeID.requestFocus();
            return;
        }
        // Compares the first field of each existing entry, split by Utility's default separator,
        // with the trimmed ID; an exact, case-sensitive match rejects the new ID.
        for (String costCode : _lstExistingCostCodes) {
            if (Utility.SplitString(costCode)[0].equals(costCodeID)) {
                Toast.makeText(this, "The Equipment ID you are trying to add already exists.", Toast.LENGTH_LONG).show();
                txtCostCodeID.setSelected(true);
                return;
            }
        }
        TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
        String description = txtDescription.getText().toString().trim();
        // The description is required and may not contain a tilde or a special character.
        if (description.trim().length() == 0) {
            Toast.makeText(this, "The Equipment Description cannot be blank.", Toast.LENGTH_LONG).show();
            txtDescription.setSelected(true);
            return;
        } else if (description.contains("~")) {
            Toast.makeText(this, "The Equipment Description cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
            txtDescription.setSelected(true);
            return;
        } else if (Utility.CheckForSpecialCharacter(description)) {
            Toast.makeText(this, "The Equipment Description cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
            txtDescription.requestFocus();
            return;
        }
        TextView txtVIN = (TextView) findViewById(R.id.txtVIN);
        String vin = txtVIN.getText().toString().trim();
        // The VIN may be empty but must not contain a tilde or a special character.
        if (vin.contains("~")) {
            Toast.makeText(this, "The VIN cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
            txtVIN.setSelected(true);
            return;
        } else if (Utility.CheckForSpecialCharacter(vin)) {
            Toast.makeText(this, "The VIN cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
            txtVIN.requestFocus();
            return;
        }
        // A missing selection becomes an empty string, which splits into fewer than two parts and
        // is reported as a missing class; otherwise the second part after " ~ " is the class ID
        // that is stored.
        Object selectedItem = ((Spinner) findViewById(R.id.spinEquipmentClass)).getSelectedItem();
        if (selectedItem == null) {
            selectedItem = "";
        }
        String equipmentClass = selectedItem.toString();
        String[] parts = Utility.SplitString(equipmentClass, " ~ ");
        if (parts.length < 2) {
            Toast.makeText(this, "The Equipment Class is required.", Toast.LENGTH_LONG).show();
            return;
        }
        String equipmentClassID = parts[1];
        TextView txtReason = (TextView) findViewById(R.id.txtReason);
        String reason = txtReason.getText().toString().trim();
        // The reason is required and may not contain a tilde; no special-character check is
        // applied to it.
        if (reason.trim().length() == 0) {
            Toast.makeText(this, "The reason for adding this cost code is required.", Toast.LENGTH_LONG).show();
            txtReason.setSelected(true);
            return;
        } else if (reason.contains("~")) {
            Toast.makeText(this, "The reason cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
            txtReason.setSelected(true);
            return;
        }
        _costCodeID = costCodeID;
        FMPDatabase database = new FMPDatabase(this);
        // Three writes run in this order: the change order itself, a quantity entry of 0.0 for the
        // new ID on the diary date, and the cost code on the diary's time card.
        database.AddEquipmentServiceChangeOrder(costCodeID, description, vin, equipmentClassID, reason);

        //mark quantity as 0.0
        database.SaveQuantityEntry(_dailyDiaryID, _diaryDate, costCodeID, "0.0", "", "0.0");
        //add cost code to the time card
        database.SaveTimeCardCostCode(_dailyDiaryID, _costCodeID, _diaryDate);

        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onClickCancel(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        Utility.Vibrate(this);
        // Only the Yes choice has a listener; it sets RESULT_CANCELED and closes the screen, while
        // No leaves the form as it was.
        Utility.ShowAlert(this, "Cancel Adding Equipment?",
                "Do you want to discard your changes?", "Yes", "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same click gate and confirmation as Cancel, passing no view
        // because the handler never reads it.
        onClickCancel(null);
    }
}
