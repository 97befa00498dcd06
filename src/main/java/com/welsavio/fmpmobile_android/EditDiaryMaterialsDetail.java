/*
 * Shows one material delivery entry of a daily diary. The user can edit who received it and the
 * delivery ticket, while supplier, PO number and cost code are shown greyed. RefreshData fills the
 * screen from the record that PopulateMaterialDetail returns, and Save validates the two editable
 * fields and writes them back. OK and Back both go through onClickOK. When the diary's materials
 * were already transmitted, nothing is saved and the fields are read-only.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EditDiaryMaterialsDetail extends Activity
{
	private String _project;
	private String _projectID;
	private String _diaryDate = null;
	private String _dailyDiaryID;
	private String _materialID;
	private String _materialEntryID;
	private boolean _materialsTransmitted;
	
	/**
	 * Record from PopulateMaterialDetail: 0 is received by, 1 the delivery ticket, 2 the material,
	 * 3 the supplier, 4 the PO number, 5 the cost code, 6 the image count as text and 7 the
	 * material entry ID.
	 */
	String[] _lstMaterialDetail = null;
	EditText _txtReceivedBy;
	EditText _txtDeliveryTicket;
	
	final int SELECT_IMAGES = 111;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			SharedPreferences sp = Utility.GlobalSettings(this);
			getActionBar().setTitle(sp.getString("CustomerName", "FMP Mobile"));
			setContentView(R.layout.editdiarymaterialdetails);
			
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				_project = extras.getString("project");
				_projectID = extras.getString("projectID");
				_diaryDate = extras.getString("diaryDate");
				_dailyDiaryID = extras.getString("dailyDiaryID");
				_materialID = extras.getString("materialID");
				_materialsTransmitted = extras.getBoolean("materialsTransmitted");
			}
			
			TextView txtProject = (TextView) findViewById(R.id.txtProject);
			txtProject.setText(_project);
			
			TextView txtDiaryDate = (TextView) findViewById(R.id.txtDiaryDate);
			SimpleDateFormat sdfDiary = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			try
			{
				txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", sdfDiary.parse(_diaryDate)));
			}
			catch(ParseException e)
			{
				txtDiaryDate.setText(_diaryDate);
			}
			
			// Caps both editable fields at 50 characters.
			Utility.SetMaxLength((EditText)findViewById(R.id.txtDeliveryTicket), 50);
			Utility.SetMaxLength((EditText)findViewById(R.id.txtReceivedBy), 50);
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "initializing material detail screen", true);
		}
		
		// This runs even when the setup above threw, after HandleException has been called.
		RefreshData();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is routed through OK, so leaving the screen saves. If validation fails, the user
		// stays on the screen.
		onClickOK(null);
	}
	
	
	public void onClickOK(View v)
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(this);
		// Transmitted materials skip saving and simply close with RESULT_OK.
		if(!_materialsTransmitted)
		{
			if(!Save())
				return;
		}
		
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
	
	
	private void RefreshData()
	{
		FMPDatabase db = new FMPDatabase(this);
		_lstMaterialDetail = db.PopulateMaterialDetail(_dailyDiaryID, _materialID);
		_materialEntryID = _lstMaterialDetail[7];
		
		_txtReceivedBy = (EditText)findViewById(R.id.txtReceivedBy);
		_txtReceivedBy.setText(_lstMaterialDetail[0]);
		_txtDeliveryTicket = (EditText)findViewById(R.id.txtDeliveryTicket);
		_txtDeliveryTicket.setText(_lstMaterialDetail[1]);
		_txtDeliveryTicket.setSelectAllOnFocus(false);
		
		TextView txtMaterial = (TextView)findViewById(R.id.txtMaterial);
		txtMaterial.setText(_lstMaterialDetail[2]);
		TextView txtSupplier = (TextView)findViewById(R.id.txtSupplier);
		txtSupplier.setText(_lstMaterialDetail[3]);
		// A light grey filter and black text give the display-only fields a distinct look.
		txtSupplier.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
		txtSupplier.setTextColor(Color.BLACK);
		TextView txtPONumber = (TextView)findViewById(R.id.txtPONumber);
		txtPONumber.setText(_lstMaterialDetail[4]);
		txtPONumber.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
		txtPONumber.setTextColor(Color.BLACK);
		TextView txtCostCode = (TextView)findViewById(R.id.txtCostCode);
		txtCostCode.setText(_lstMaterialDetail[5]);
		txtCostCode.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
		txtCostCode.setTextColor(Color.BLACK);
		
		Button btnMatImages = (Button)findViewById(R.id.btnMaterialImages);
		// The button reads "Add Images" when the count is "0", and otherwise shows the count, for
		// example "3 Images".
		if(_lstMaterialDetail[6].equals("0"))
			btnMatImages.setText("Add Images");
		else
			btnMatImages.setText(String.format("%s Images", _lstMaterialDetail[6]));
		
		// Transmitted entries become read-only. The images button gets a fixed width of 150 sp
		// converted to pixels, and it is hidden when there are no images to view.
		if(_materialsTransmitted)
		{
			Utility.SetReadOnly(_txtReceivedBy);
			Utility.SetReadOnly(_txtDeliveryTicket);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.SpToPx(getResources(), 150), RelativeLayout.LayoutParams.WRAP_CONTENT);
			btnMatImages.setLayoutParams(params);
			
			if(_lstMaterialDetail[6].equals("0"))
			{
				btnMatImages.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Delivery Ticket is checked before Received By, and the check short-circuits, so at most one
	 * toast appears.
	 */
	private boolean Save()
	{
		// Validate data to ensure there are no pipe chars or other poison
		if(!ValidateEditTextField(_txtDeliveryTicket, "Delivery Ticket") || !ValidateEditTextField(_txtReceivedBy, "Received By"))
			return false;
		
		FMPDatabase db = new FMPDatabase(this);
		
		db.SaveMaterialEntryDetail(
				_dailyDiaryID,
				_materialID,
				_txtReceivedBy.getText().toString(),
				_txtDeliveryTicket.getText().toString());
		
		return true;
	}
	
	// Verifies there are no pipe chars or other poison in the string
	private boolean ValidateEditTextField(EditText et, String fieldName)
	{
		// Rejects pipes, then tildes, then whatever CheckForSpecialCharacter flags. At the first
		// failure it shows a toast, focuses the field and returns false.
		if(et.getText().toString().contains("|"))
		{
			Toast.makeText(this, "The " + fieldName + " cannot contain any Pipe Characters (|).", Toast.LENGTH_LONG).show();
			et.requestFocus();
			return false;
		}
		
		if(et.getText().toString().contains("~"))
		{
			Toast.makeText(this, "The " + fieldName + " cannot contain any Tildes (~).", Toast.LENGTH_LONG).show();
			et.requestFocus();
			return false;
		}
		
		if(Utility.CheckForSpecialCharacter(et.getText().toString()))
		{
			Toast.makeText(this, "The " + fieldName + " cannot contain any emojis or other special characters.", Toast.LENGTH_LONG).show();
			et.requestFocus();
			return false;
		}
		
		return true;
	}
	
	
	public void onClickMaterialImages(View v)
	{
		if(!Utility.AllowClick())
			return;
		
		// Saving first stores the typed text before the images screen opens, because the return
		// reloads this screen from the database. If validation fails, the images screen does not
		// open.
		if(!_materialsTransmitted)
		{
			if(!Save())
				return;
		}
		
		Utility.Vibrate(this);
		Intent i = new Intent(this, Images.class);
		i.putExtra("project", _project);
		// Images are keyed by the material entry ID from field 7, and readOnly follows the
		// transmitted state.
		i.putExtra("parentID", _materialEntryID);
		i.putExtra("imageType", "Material");
		i.putExtra("readOnly", _materialsTransmitted);
		startActivityForResult(i, SELECT_IMAGES);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every return reloads the record, whatever its code. This also resets both edit fields to
		// their stored values.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Update number of Images button
		RefreshData();
	}
}
