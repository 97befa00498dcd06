/*
 * Shows a signature pad for a document entry or, in maintenance mode, for a bare signature, and
 * returns the drawing to the caller as JPEG bytes. onCreate reads the launch extras into fields
 * that decide what is shown. It can load an existing signature, ask for a typed name when no
 * employee ID is given, hide Clear when the screen is read-only, and label OK as Sign for
 * electronic signatures. onClickOK validates and packs the result. After confirmation,
 * onClickClear wipes the pad and, for a document entry, also stores a null signature in the
 * database at once.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class SignHere extends Activity {

	private String _documentEntryID = "";
	private String _documentDescription = "";
	private String _employeeID = "";
	private String _employeeName = "";
	private byte[] _employeeSignature = null;
	private boolean _transferDiary = false;
	private boolean _transferTimeCard = false;
	private boolean _transferQuantities = false;
	private boolean _transferMaterials = false;
	private boolean _transferDocuments = false;
	private boolean _electronicSignature = false;
	private boolean readOnly = true;
	private boolean isMaintenance = false;
	private String _signMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			SharedPreferences settings = Utility.GlobalSettings(this);
			ActionBar actionBar = getActionBar();
			actionBar.setTitle(settings.getString("CustomerName", "FMP Mobile"));

			setContentView(R.layout.signhere);

			Bundle bundle = getIntent().getExtras();
			if (null != bundle)
			{
				_employeeID = bundle.getString("employeeID");
				_employeeName = bundle.getString("employeeName");
				isMaintenance = bundle.getBoolean("isMaintenance", false);
				_electronicSignature = bundle.getBoolean("electronicSignature", false);
				// getBoolean falls back to true, so a caller that omits readOnly gets a read-only
				// screen.
				readOnly = bundle.getBoolean("readOnly", true);
				_signMessage = bundle.getString("signMessage", "");

				// Maintenance mode skips all document fields, leaving _documentEntryID empty. That
				// keeps onClickClear from writing to the database and onClickOK from returning
				// document extras.
				if(!isMaintenance)
				{
					_documentEntryID = bundle.getString("documentEntryID");
					_documentDescription = bundle.getString("documentDescription");
					_employeeSignature = bundle.getByteArray("employeeSignature");
					_transferDiary = bundle.getBoolean("transferDiary");
					_transferTimeCard = bundle.getBoolean("transferTimeCard");
					_transferQuantities = bundle.getBoolean("transferQuantities");
					_transferMaterials = bundle.getBoolean("transferMaterials");
					_transferDocuments = bundle.getBoolean("transferDocuments");

					// A stored signature is loaded onto the pad; read-only screens call
					// setSignature even when no bytes were passed.
					if ((_employeeSignature != null && _employeeSignature.length > 0) || readOnly)
					{
						SignatureView signature = (SignatureView) findViewById(R.id.signature);
						signature.setSignature(_employeeSignature);
					}

					TextView txtDocumentDescription = (TextView) findViewById(R.id.txtDocumentDescription);
					txtDocumentDescription.setText(_documentDescription);

					// With no employee ID the signer types a name, capped at 50 characters;
					// onClickOK validates it and returns it in place of the ID.
					if (_employeeID.equals(""))
					{
						TextView lblEmployeeName = (TextView) findViewById(R.id.lblEmployeeName);
						lblEmployeeName.setVisibility(View.INVISIBLE);
						TextView txtEmployeeName = (TextView) findViewById(R.id.txtEmployeeName);
						txtEmployeeName.setHint(R.string.enterYourName);
						txtEmployeeName.setVisibility(View.VISIBLE);
						Utility.SetMaxLength((EditText) txtEmployeeName, 50);
					}
					else
					{
						TextView lblEmployeeName = (TextView) findViewById(R.id.lblEmployeeName);
						lblEmployeeName.setText(_employeeName);
					}
				}

				if (readOnly)
				{
					Button btnClear = (Button)findViewById(R.id.btnClear);
					btnClear.setEnabled(false);
					btnClear.setVisibility(View.INVISIBLE);
				}

				// The caller's message is shown only when the signer can draw.
				if (!readOnly && !"".equals(_signMessage))
				{
					Utility.ShowAlert(SignHere.this,"Sign Here", _signMessage);
				}

				if (_electronicSignature)
				{
					Button btnOK = (Button)findViewById(R.id.btnOK);
					btnOK.setText("Sign");
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception while building the screen goes to Utility.HandleException with a
			// description of the step.
			Utility.HandleException(SignHere.this, ex, "initializing sign here screen", true);
		}
	}

	public void  onClickOK(View v)
	{
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(SignHere.this);

		SignatureView signature = (SignatureView) findViewById(R.id.signature);
		Bitmap signatureBitmap = signature.getSignature();

		// An empty pad cancels the screen, unless an electronic signature is required; in that
		// case a message is shown and the screen stays open.
		if (null == signatureBitmap)
		{
			if (_electronicSignature)
			{
				Toast.makeText(SignHere.this, 
						"Electronic Signature is required.", Toast.LENGTH_LONG).show();
				return;
			}

			setResult(Activity.RESULT_CANCELED);
		}
		else
		{
			if (_employeeID.equals(""))
			{
				TextView txtEmployeeName = (TextView) findViewById(R.id.txtEmployeeName);

				if (txtEmployeeName.getText().toString().trim().equals(""))
				{
					Utility.ShowAlert(SignHere.this, "Missing Name", "Please enter your name.");
					txtEmployeeName.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtEmployeeName, InputMethodManager.SHOW_IMPLICIT);
					return;
				}

				// Allows only letters, digits, spaces and periods, so "J. Smith" passes while
				// "O'Neil" is rejected for the apostrophe.
				if (!txtEmployeeName.getText().toString().matches("^[a-zA-Z0-9 .]+$"))
				{
					Utility.ShowAlert(SignHere.this, "Invalid Characters", 
							"Please enter your name. Special characters not allowed!");

					txtEmployeeName.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtEmployeeName, InputMethodManager.SHOW_IMPLICIT);
					return;
				}

				// The typed name is returned under the employeeID extra.
				_employeeID = txtEmployeeName.getText().toString();
			}

			Intent iSignHere = new Intent();
			// Maintenance callers receive only the signature extra.
			if (!isMaintenance)
			{
				iSignHere.putExtra("documentEntryID", _documentEntryID);
				iSignHere.putExtra("employeeID", _employeeID);
				iSignHere.putExtra("transferDiary", _transferDiary);
				iSignHere.putExtra("transferTimeCard", _transferTimeCard);
				iSignHere.putExtra("transferQuantities", _transferQuantities);
				iSignHere.putExtra("transferMaterials", _transferMaterials);
				iSignHere.putExtra("transferDocuments", _transferDocuments);
			}
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Encodes at JPEG quality 100. The bitmap is recycled only after compress has
			// finished, since a recycled bitmap can no longer be read.
			signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			signatureBitmap.recycle();
			iSignHere.putExtra("signature", stream.toByteArray());

			setResult(Activity.RESULT_OK, iSignHere);
		}

		finish();
	}

	public void  onClickClear(View v)
	{
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(SignHere.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(SignHere.this);
		builder.setTitle("Clear this Signature?");
		builder.setMessage("Do you want to clear the signature" +
				((_employeeName == null || "".equals(_employeeName)) ? "" : " for " + _employeeName) +
				"?");

		builder.setPositiveButton("Yes", (dialog, which) -> {
			Utility.Vibrate(SignHere.this);

			// For a document entry the cleared signature is saved immediately, so it persists
			// whatever the user does next on this screen.
			if (!_documentEntryID.equals(""))
			{
				FMPDatabase fmpDB = new FMPDatabase(SignHere.this);
				fmpDB.SaveDocumentSignature(_documentEntryID, _employeeID, null);
			}

			SignatureView signature = (SignatureView) findViewById(R.id.signature);
			signature.clear();
			// Drops the cached bytes so this field matches the now empty pad.
			_employeeSignature = null;
		});

		builder.setNegativeButton("No", null);

		builder.show();
	}
}
