/*
 * Collects a new change order (cost code, description, unit, quantity, requester, reason),
 * validates it, and only saves it after a signature screen returns OK. Quantity is edited in a
 * numeric keypad activity and images in an image screen, and each child activity reports back
 * through onActivityResult by request code. A random ID created per screen instance links attached
 * images to the change order and is later used as its key when it is saved. That ID is kept across
 * recreation through onSaveInstanceState and onCreate. Cancelling or pressing back deletes any
 * images stored under it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.UUID;

public class NewChangeOrder extends Activity
{
	private String _dailyDiaryID = "";
	private String _diaryDate = null;
	private String[] _lstExistingCostCodes = null;
	private ArrayAdapter<String> _adapter = null;
	/**
	 * Formats quantities with grouping and two decimals, e.g. 1234.5 becomes "1,234.50"; the
	 * commas are stripped again wherever the value is read back.
	 */
	private DecimalFormat _dec = new DecimalFormat("###,###,##0.00");
	/**
	 * Keys both the images attached on this screen and the saved change order, so it must stay the
	 * same for the life of the screen, including across recreation.
	 */
	String _uniqueID = UUID.randomUUID().toString();

	/**
	 * Request codes that onActivityResult uses to tell which child activity returned.
	 */
	private final int EDIT_QUANTITY =100;
	private final int ELECTRONIC_SIGNATURE =200;
	private final int SELECT_IMAGES =300;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Restored before RefreshData runs so the image count is looked up for the ID the images
		// were attached under.
		if (savedInstanceState != null && savedInstanceState.getString("uniqueID") != null)
			_uniqueID = savedInstanceState.getString("uniqueID");

		try
		{
			//Global Settings:  Customer Name
			SharedPreferences settings = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));        

			setContentView(R.layout.newchangeorder);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	

			Bundle extras = getIntent().getExtras();
			if (extras != null) 
			{
				_dailyDiaryID = extras.getString("dailyDiaryID");
				_diaryDate = extras.getString("diaryDate");
			}

			EditText txt = (EditText) findViewById(R.id.txtCostCodeID);
			txt.setSelected(true);

			Utility.SetMaxLength(txt, 50, false);
			Utility.SetMaxLength((EditText) findViewById(R.id.txtDescription), 255);
			Utility.SetMaxLength((EditText) findViewById(R.id.txtRequestedBy), 255);				
			Utility.SetMaxLength((EditText) findViewById(R.id.txtReason), 1024);

			RefreshData();
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "initializing change order screen", true);
		}

		// Loaded separately from the layout setup, so a failure above still lets the unit list and
		// existing cost codes load; onClickOK checks new cost codes against the existing list.
		try
		{
			FMPDatabase fmp = new FMPDatabase(this);
			_lstExistingCostCodes = fmp.PopulateCostCodeSelectionList(true);
			String[] units = fmp.PopulateUnits();
			_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units);
			_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "initializing change order screen", true);
		}

		Spinner sp = (Spinner) findViewById(R.id.spinUnit);
		sp.setAdapter(_adapter);

		TextView txtQuantity = (TextView)findViewById(R.id.txtQuantity);
		// Tapping the quantity opens the keypad prefilled without commas, e.g. "1,234.50" is sent
		// as "1234.50", with the cost code as its title.
		txtQuantity.setOnClickListener(new TextView.OnClickListener() 
		{
			public void onClick(View v)
			{
				if (!Utility.AllowClick())
					return;

				Utility.Vibrate(NewChangeOrder.this);

				TextView txtCostCodeID = (TextView)findViewById(R.id.txtCostCodeID);				
				TextView txt = (TextView)findViewById(R.id.txtQuantity);
				
				Intent i = new Intent(NewChangeOrder.this, NumericKeypadEntry.class);
				i.putExtra("formatNumber", false);
				i.putExtra("title", txtCostCodeID.getText().toString());
				i.putExtra("description", "Quantity");
				i.putExtra("numberToEdit", txt.getText().toString().replace(",", ""));
				i.putExtra("id", "");
				i.putExtra("hideDash", false);
				i.putExtra("hidePrev", true);
				i.putExtra("hideNext", true);
				startActivityForResult(i, EDIT_QUANTITY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch(requestCode)
		{
			// The keypad result is parsed and reformatted, e.g. "12.5" is shown as "12.50".
			case EDIT_QUANTITY:
			{
				if (resultCode != RESULT_OK) 
					return;

				String quantity = intent.getExtras().getString("numberToEdit");
				double dbl = Double.valueOf(quantity);
				TextView txt = (TextView)findViewById(R.id.txtQuantity);
				txt.setText(_dec.format(dbl));
				break;
			}
			// Reached only after onClickOK has validated every field, so the values are re-read
			// from the views here; if signing is cancelled nothing is saved and the screen stays
			// open.
			case ELECTRONIC_SIGNATURE:
			{
				if (resultCode != RESULT_OK) 
					return;

				/////////////////////////////////////////////////////////////////////////////////////////
				//Save the change order
				/////////////////////////////////////////////////////////////////////////////////////////
				TextView txtCostCode = (TextView)findViewById(R.id.txtCostCodeID);
				String costCodeID = txtCostCode.getText().toString().trim();

				TextView txtDescription = (TextView)findViewById(R.id.txtDescription);
				String description = txtDescription.getText().toString().trim();
				
				Spinner spinUnit = (Spinner)findViewById(R.id.spinUnit);
				String unit = spinUnit.getSelectedItem().toString();
				
				TextView txtRequestedBy = (TextView)findViewById(R.id.txtRequestedBy);
				String requestedBy = txtRequestedBy.getText().toString().trim();
				
				TextView txtReason = (TextView)findViewById(R.id.txtReason);
				String reason = txtReason.getText().toString().trim();

				FMPDatabase fmp = new FMPDatabase(this);
				TextView txt = (TextView)findViewById(R.id.txtQuantity);

				// Saves the quantity without commas, together with the signature bytes returned by
				// the signature screen.
				fmp.AddChangeOrder(_uniqueID, costCodeID, description, txt.getText().toString().replace(",", ""), unit, requestedBy, reason, intent.getExtras().getByteArray("signature"));

				//Add the cost code to the daily diary's time card cost codes
				fmp.SaveTimeCardCostCode(_dailyDiaryID, costCodeID, _diaryDate);
				// Also adds a quantity entry for the new cost code on this diary date, with "0.0"
				// values.
				fmp.SaveQuantityEntry(_dailyDiaryID, _diaryDate, costCodeID, "0.0", "", "0.0");

				// RESULT_OK tells the calling screen that a change order was saved.
				setResult(RESULT_OK, new Intent());
				finish();					
				break;
			}
			// The image count is refreshed whatever the result code, since images may have been
			// added or removed before returning.
			case SELECT_IMAGES:
			{
				RefreshData();
				break;
			}
		}
	}

	/**
	 * Checks the fields in order and stops at the first failure, showing a toast and focusing that
	 * field; when all pass it only opens the signature screen, and saving happens in
	 * onActivityResult.
	 */
	public void onClickOK(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		Utility.Vibrate(NewChangeOrder.this);

		EditText txtCostCodeID = (EditText) findViewById(R.id.txtCostCodeID);
		String costCodeID = txtCostCodeID.getText().toString().trim();

		//Cost Code ID.
		if (costCodeID.trim().length() == 0)
		{
			Toast.makeText(this, "Cost Code cannot be blank.", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}	
		// Each disallowed character is checked on its own so the toast can name the exact
		// character.
		if (costCodeID.contains("'"))
		{
			Toast.makeText(this, "The Cost Code ID cannot contain a Single Quote (').", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}
		if (costCodeID.contains(","))
		{
			Toast.makeText(this, "The Cost Code ID cannot contain a Comma (,).", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}		
		if (costCodeID.contains("|"))
		{
			Toast.makeText(this, "The Cost Code ID cannot contain a Pipe Character (|).", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}		
		if (costCodeID.contains("~"))
		{
			Toast.makeText(this, "The Cost Code ID cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}		
		if (Utility.CheckForSpecialCharacter(costCodeID))
		{
			Toast.makeText(this, "The Cost Code ID cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
			txtCostCodeID.requestFocus();
			return;
		}		

		/////////////////////////////////////////////////////////////////////////////////////////////////////
		//When this Change Order is added, it will also add the cost code to the Time Cards Active Cost Codes.
		//If the Cost Code being added already exists, do not allow it.  
		/////////////////////////////////////////////////////////////////////////////////////////////////////
		for(String item : _lstExistingCostCodes)
		{
			String[] fields = Utility.SplitString(item);
			String itemCostCode = fields[0];

			if (itemCostCode.equals(costCodeID))
			{
				Toast.makeText(this, "The cost code you are trying to add already exists.", Toast.LENGTH_LONG).show();
				txtCostCodeID.requestFocus();
				return;
			}
		}
		
		//Description.
		EditText txtDescription = (EditText) findViewById(R.id.txtDescription);
		String description = txtDescription.getText().toString().trim();

		if (description.trim().length() == 0)
		{
			Toast.makeText(this, "Description cannot be blank.", Toast.LENGTH_LONG).show();
			txtDescription.requestFocus();
			return;
		}
		if (description.contains("~"))
		{
			Toast.makeText(this, "The description cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
			txtDescription.requestFocus();
			return;
		}		
		if (Utility.CheckForSpecialCharacter(description))
		{
			Toast.makeText(this, "The Cost Code Description cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
			txtDescription.requestFocus();
			return;
		}		

		Spinner spinUnit = (Spinner) findViewById(R.id.spinUnit);
		String unit = spinUnit.getSelectedItem().toString();

		//Requested By (EmployeeID)
		EditText txtRequestedBy = (EditText) findViewById(R.id.txtRequestedBy);
		String requestedBy = txtRequestedBy.getText().toString().trim();

		if (requestedBy.trim().length() == 0)
		{
			Toast.makeText(this, "The name of the person requesting this change order is required.", Toast.LENGTH_LONG).show();
			txtRequestedBy.requestFocus();
			return;
		}	
		if (requestedBy.contains("~"))
		{
			Toast.makeText(this, "The name of the person requesting this change order cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
			txtRequestedBy.requestFocus();
			return;
		}		
		if (Utility.CheckForSpecialCharacter(requestedBy))
		{
			Toast.makeText(this, "Requested By cannot contain an emoji or other special character.", Toast.LENGTH_LONG).show();
			txtRequestedBy.requestFocus();
			return;
		}		

		// Commas from the display format are removed before the numeric check, e.g. "1,234.50" is
		// tested as "1234.50"; the quantity field is not focused on failure because it is edited
		// through the keypad.
		TextView txt = (TextView) findViewById(R.id.txtQuantity);
		String quantity = txt.getText().toString().trim().replace(",", "");
		if (Utility.isNumeric(quantity) == false)
		{
			Toast.makeText(this, "Quantity is invalid.", Toast.LENGTH_LONG).show();
			return;
		}
		
		//Reason
		EditText txtReason = (EditText) findViewById(R.id.txtReason);
		String reason = txtReason.getText().toString().trim();

		if (reason.trim().length() == 0)
		{
			Toast.makeText(this, "The reason for adding this cost code is required.", Toast.LENGTH_LONG).show();
			txtReason.requestFocus();
			return;
		}	
		if (reason.contains("~"))
		{
			Toast.makeText(this, "The reason cannot contain a Tilde (~).", Toast.LENGTH_LONG).show();
			txtReason.requestFocus();
			return;
		}		

		// The requester's text is passed as both employee ID and employee name.
		Intent i = new Intent(this, SignHere.class);
		i.putExtra("documentEntryID", "");
		i.putExtra("employeeID",requestedBy);
		i.putExtra("employeeName", requestedBy);
		i.putExtra("documentDescription", "");
		i.putExtra("readOnly", false);
		i.putExtra("electronicSignature",true);
		i.putExtra("signMessage","By signing this change order you are certifying that you have approved this work.");			
		startActivityForResult(i, ELECTRONIC_SIGNATURE);					
	}

	/**
	 * Nothing is saved before signing, so discarding only needs to delete the images already
	 * attached under this screen's ID.
	 */
	public void onClickCancel(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		Utility.Vibrate(NewChangeOrder.this);

		Utility.ShowAlert(this, "Cancel Change Order?", "Do you want to discard your changes?", "Yes", "No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				DeleteChangeOrderImages();
				setResult(RESULT_CANCELED);				
				finish();
			}
		},null);		
	}

	/**
	 * The ProjectID setting is split on "~" and its first part is passed as the project; an empty
	 * setting yields an empty project.
	 */
	public void onClickChangeOrderImages(View view)
	{
		if (!Utility.AllowClick()) 
			return;

		Utility.Vibrate(this);
		
		//Get Project ID
		SharedPreferences projectSettings = Utility.CompanySettings(this);
		String projectID = projectSettings.getString("ProjectID", "");
		String[] fields = projectID.split("~");
		String theProject = fields[0];
		
		Intent i = new Intent(this, Images.class);
		i.putExtra("project", theProject);
		i.putExtra("parentID", _uniqueID);
		i.putExtra("imageType","ChangeOrder");
		i.putExtra("readOnly",false);
		startActivityForResult(i, SELECT_IMAGES);				
	}
	
	/**
	 * Labels the image button by count: 0 gives "Add Images", 3 gives "3 Images".
	 */
	private void RefreshData()
	{
		//Attached Images
		Button btn = (Button)findViewById(R.id.btnChangeOrderImages);
		FMPDatabase fmp = new FMPDatabase(this);
		int recordCount = fmp.GetChangeOrderImageCount(_uniqueID);
		if (recordCount == 0)
			btn.setText("Add Images");
		else
			btn.setText(Utility.IntToString(recordCount) + " Images");		
	}

	/**
	 * Back goes through the same confirmation as Cancel so attached images are cleaned up.
	 */
	@Override 
	public void onBackPressed() 
	{
		onClickCancel(null);
	}	
	
	private void DeleteChangeOrderImages()
	{
		FMPDatabase fmp = new FMPDatabase(this);
		fmp.DeleteChangeOrderImages(_uniqueID);
	}

	/**
	 * Keeps the image and change order ID so a recreated screen still finds the images attached so
	 * far.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("uniqueID", _uniqueID);
	}
}
