/*
 * Presents a login screen that either takes a typed customer ID and serial number or offers
 * previously used customers in a sorted drop-down, then checks the credentials on a background
 * thread and reports the result on the UI thread. onCreate fills the fields from global
 * preferences and wires the listeners. onClickOK shows a progress dialog, encrypts the password
 * with EncryptPassword, calls WebServices.LogIn and stores the reply in _loginResult, then signals
 * handler, which finishes with RESULT_OK or shows the error. _pd acts as the in-flight guard: a
 * login starts only while it is null, and handler or onDestroy clears it.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

public class Login extends Activity {

   /**
    * Previous customer entries, each split by Utility.SplitString into ID at [0] and name at [1];
    * the spinner listener indexes this array by spinner position, so its name ordering must line
    * up with the separately sorted companyNames list.
    */
   private String[] _companies;
   /**
    * Names drawn in yellow in the customer drop-down.
    */
   private Vector<String> _companiesWithUntransmittedData;
   private Settings _settings;

   /**
    * Non-null exactly while a login request is running; onClickOK refuses to start another until
    * it is cleared.
    */
   private ProgressDialog _pd = null;

	public void onCreate(Bundle savedInstanceState){
	   
      // Used only by handler, to reset the customer name after a failed login.
      _settings = new Settings(this);
      super.onCreate(savedInstanceState);
		
      // Any failure while building the screen is routed to Utility.HandleException instead of
      // crashing the activity.
      try {
         ActionBar bar = getActionBar();
         bar.hide();
         
      	setContentView(R.layout.login);
      	
      	//Resize the layout when the keyboard is shown
      	getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
         
         SharedPreferences sharedPreferences = Utility.GlobalSettings(this);
      	EditText customerID = (EditText)findViewById(R.id.txtCustomerID);
      	
         // Registered before the stored customer ID is set on the next lines, so restoring the
         // demo ID also triggers SetDemoVersion.
         customerID.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
               SetDemoVersion(s.toString().toUpperCase(Locale.US).equals("FMPDEMO"));
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
         });
         
      	customerID.setText(sharedPreferences.getString("CustomerID", ""));
         
      	EditText serialNumber = (EditText)findViewById(R.id.txtSerialNumber);
      	serialNumber.setText(sharedPreferences.getString("SerialNumber", ""));
      	
      	EditText employeeID = (EditText)findViewById(R.id.txtEmployeeID);
      	employeeID.setText(sharedPreferences.getString("EmployeeID", ""));
      	
      	EditText password = (EditText)findViewById(R.id.txtPassword);
      	password.setOnEditorActionListener(new OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter (event is non-null) or the keyboard Done action runs the same
				// path as the login button; returning false leaves default handling in place.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
               onClickOK(findViewById(R.id.btnLogin));
				}
				return false;
			}
		});
      	
      	_companiesWithUntransmittedData = (new FMPDatabase(this)).PopulateCompaniesWithUntransmittedData();

         Spinner cboCustomerName = (Spinner)findViewById(R.id.cboCustomerName);

         _companies = Utility.GetPreviousCustomerIDAndNames(this);
         // Orders the entries by name (index [1]) so positions match the alphabetically sorted
         // spinner list.
         Arrays.sort(_companies, new Comparator<String>() {
			
			public int compare(String lhs, String rhs) {
				String lhsValue = Utility.SplitString(lhs)[1];
				String rhsValue = Utility.SplitString(rhs)[1];
				return lhsValue.compareTo(rhsValue);
			}
		});

         String[] companyNames = Utility.SplitString(sharedPreferences.getString("previousCustomerNames", ""), "|");

         // An empty first name means no customers are stored, so the spinner is hidden and the
         // customer ID and serial number fields are shown instead.
         if (companyNames[0].equals("")) {
            findViewById(R.id.lblCustomerName).setVisibility(View.GONE);
            cboCustomerName.setVisibility(View.GONE);

            findViewById(R.id.btnAddCustomer).setVisibility(View.GONE);

            customerID.requestFocus();
         } else {
            findViewById(R.id.lblCustomerID).setVisibility(View.GONE);
            customerID.setVisibility(View.GONE);

            findViewById(R.id.lblSerialNumber).setVisibility(View.GONE);
            serialNumber.setVisibility(View.GONE);

            Arrays.sort(companyNames);

            // Only the open drop-down list is recoloured: companies with untransmitted data turn
            // yellow and all others white.
            _adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNames) {
               public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
                  View view = super.getDropDownView(position, convertView, parent);
                  CheckedTextView tv = (CheckedTextView)view;

                  if (_companiesWithUntransmittedData.contains(tv.getText())) {
                     tv.setTextColor(Color.YELLOW);
                  } else {
                     tv.setTextColor(Color.WHITE);
                  }

                  return view;
               };
            };
            
            _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboCustomerName.setAdapter(_adapter);
            
            // Preselects the last used customer when one was saved.
            if (!sharedPreferences.getString("CustomerName", "").equals("")) {
               int spinnerPosition = _adapter.getPosition(sharedPreferences.getString("CustomerName", ""));
               cboCustomerName.setSelection(spinnerPosition);
            }

            cboCustomerName.setOnItemSelectedListener(new OnItemSelectedListener() {

               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Looks up the stored login for the chosen customer's ID; loginInfo[0], [2] and
                  // [3] hold customer ID, serial number and employee ID.
                  int desiredCompanyPosition = cboCustomerName.getSelectedItemPosition();
                  String[] loginInfo = Utility.GetLoginInfo(Login.this, Utility.SplitString(_companies[desiredCompanyPosition])[0]);
                  ((EditText)findViewById(R.id.txtCustomerID)).setText(loginInfo[0]);
                  ((EditText)findViewById(R.id.txtSerialNumber)).setText(loginInfo[2]);
                  ((EditText)findViewById(R.id.txtEmployeeID)).setText(loginInfo[3]);
               }

               @Override
               public void onNothingSelected(AdapterView<?> arg0) { }
            });

            password.requestFocus();
         }

         Button b = (Button)findViewById(R.id.btnAddCustomer);
         b.setBackground(null);

         // Re-applied after all fields are filled, because the demo values set while restoring the
         // customer ID were overwritten when the serial number and employee ID were restored from
         // preferences.
         SetDemoVersion(((EditText)findViewById(R.id.txtCustomerID)).getText().toString().toUpperCase(Locale.US).equals("FMPDEMO"));
      } catch (Exception ex) {
         Utility.HandleException(this, ex, "initializing login screen", true);
      }
	}

   /**
    * Called when leaving the activity
    */
   @Override
   public void onDestroy() {
       super.onDestroy();
       // Dismisses a dialog left open by a login still in progress so its window is not left
       // attached to the destroyed activity.
       if (_pd!=null){
    	   _pd.dismiss();
    	   _pd = null;
       }
   }
   
   /**
    * For the demo ID, fills fixed credentials and locks the fields; otherwise it only re-enables
    * them and leaves their text as is.
    */
   private void SetDemoVersion(boolean isDemo) {
      EditText serialNumber = (EditText)findViewById(R.id.txtSerialNumber);
      EditText employeeID = (EditText)findViewById(R.id.txtEmployeeID);
      EditText password = (EditText)findViewById(R.id.txtPassword);
      
      if (isDemo) {
         serialNumber.setText("FMPDEMO");
         employeeID.setText("1000");
         password.setText("smith");
      }
      
      serialNumber.setEnabled(!isDemo);
      employeeID.setEnabled(!isDemo);
      password.setEnabled(!isDemo);
   }

   protected ArrayAdapter<String> _adapter = null;

   /**
    * Switches from the customer drop-down to blank customer ID and serial number fields for
    * entering a new customer.
    */
   public void onClickAddCustomer(View view) {
      if (!Utility.AllowClick()) {
         return;
      }
      Utility.Vibrate(this);

      findViewById(R.id.lblCustomerName).setVisibility(View.GONE);
      ((Spinner)findViewById(R.id.cboCustomerName)).setVisibility(View.GONE);
      ((Button)findViewById(R.id.btnAddCustomer)).setVisibility(View.GONE);

      findViewById(R.id.lblCustomerID).setVisibility(View.VISIBLE);

      EditText customerID = (EditText)findViewById(R.id.txtCustomerID);
      customerID.setVisibility(View.VISIBLE);
      customerID.setText("");

      findViewById(R.id.lblSerialNumber).setVisibility(View.VISIBLE);

      EditText serialNumber = (EditText)findViewById(R.id.txtSerialNumber);
      serialNumber.setVisibility(View.VISIBLE);
      serialNumber.setText("");

      customerID.requestFocus();
   }
   
   public void onClickOK(View v) {
      if (!Utility.AllowClick()) {
         return;
      }
      Utility.Vibrate(this);

      // A second tap while the dialog is up is ignored.
      if (_pd == null) {
         _pd = ProgressDialog.show(Login.this, "Log In..", "Checking Company and User Information", true, false);
         // Cleared so that if the request throws, handler sees null and only dismisses the dialog.
         _loginResult = null;
         
         new Thread() {
            public void run() {
               try {
               	// Gives this worker thread a Looper, which Android requires before a Handler or
               	// toast can be created on it.
               	Looper.prepare();

                  String serialNumberText = ((EditText)findViewById(R.id.txtSerialNumber)).getText().toString();
                  // Normalises any casing of the demo serial to the exact upper-case value sent to
                  // the server.
                  if (serialNumberText.toUpperCase(Locale.US).equals("FMPDEMO")) {
                     serialNumberText = "FMPDEMO";
                  }

                  EditText customerID = (EditText)findViewById(R.id.txtCustomerID);
                  EditText employeeID = (EditText)findViewById(R.id.txtEmployeeID);
                  EditText password = (EditText)findViewById(R.id.txtPassword);

                  String[] loginInfo = Utility.GetLoginInfo(Login.this, customerID.getText().toString());
                  // Treats the login as the same user when no employee is stored for this customer
                  // or the stored one matches; e.g. stored "1000" and typed "2000" sets
                  // clearDatabase to true.
                  boolean isSameUser = loginInfo[3].equals("") || loginInfo[3].equals(employeeID.getText().toString());
                  boolean clearDatabase = !isSameUser;

                  String encryptedPassword = EncryptPassword(password.getText().toString());
                  
                  _loginResult = (new WebServices(Login.this)).LogIn(serialNumberText, customerID.getText().toString(), employeeID.getText().toString(), encryptedPassword);
                  
                  // Element [0] is "true" on success; on failure handler shows element [1] as the
                  // error message.
                  if (_loginResult[0].equals("true")) {
                  	SharedPreferences gSettings = Utility.GlobalSettings(Login.this);
                  	Editor gEditor = gSettings.edit();
                     gEditor.putBoolean("DemoVersion", serialNumberText.toUpperCase(Locale.US).equals("FMPDEMO"));
                  	gEditor.apply();

                     Utility.RegisterDeviceToken(Login.this);

                  	// Local project and database are wiped only after the server accepts a
                  	// different user, so a failed attempt keeps the previous user's data.
                  	if (clearDatabase){
                  		SharedPreferences cSettings = Utility.CompanySettings(Login.this);
                  		Editor cEditor = cSettings.edit();
                  		cEditor.putString("ProjectID", "");
                  		cEditor.apply();
                  		
                  		FMPDatabase fmp_database = new FMPDatabase(Login.this);
                  		
                  		fmp_database.ClearDatabase(true, false);
                  		fmp_database.VerifyDatabase();
                  	}
                  }
               } catch (Exception ex) {
                  Utility.HandleException(Login.this, ex, "logging in", true);
               } finally {
               	// Runs whether or not the request threw, so handler always gets its message and
               	// dismisses the dialog.
               	handler.sendEmptyMessage(0);
               }
            }
         }.start();
      }
   }
   
   /**
    * Encrypts with triple DES in CBC mode with PKCS5 padding, using the hex key from a string
    * resource and a fixed IV, and returns Base64 text; the server must decrypt with the same key,
    * IV and mode.
    */
   private String EncryptPassword(String passwordText) throws Exception {
      String keyHex = getString(R.string.passwordKey);
      String vectorHex = "5BE9C999471D1043";

      byte[] rawKey = hexStringToByteArray(keyHex);
      byte[] iv = hexStringToByteArray(vectorHex);

      Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

      SecretKey secretKey = new SecretKeySpec(rawKey, "DESede");

      cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

      byte[] encrypted = cipher.doFinal(passwordText.getBytes("UTF-8"));

      return Base64.encode(encrypted);
   }

   /**
    * Turns each pair of hex digits into one byte, high digit first; e.g. "A3" gives (10 << 4) + 3
    * = 163, stored as byte -93. An odd-length string throws on the final charAt(i + 1).
    */
   private byte[] hexStringToByteArray(String s) {
      int len = s.length();
      byte[] data = new byte[len / 2];

      for (int i = 0; i < len; i += 2) {
         data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
      }

      return data;
   }
   
   public void onClickCancel(View v){
	   if (!Utility.AllowClick()) return;
	   
	   // Returns RESULT_CANCELED to the launching activity without attempting a login.
	   setResult(RESULT_CANCELED);
	   finish();
   }
   
   public void onClickHelp(View v){
	   Intent i = new Intent(Login.this, Help.class);
	   // Opens the help screen for a result with request code 1111.
	   startActivityForResult(i, 1111);
   }
   
   /**
    * Written by the login thread and read by handler after its message arrives.
    */
   private static String[] _loginResult;
	
	// Modular Handler
	private SafeHandler handler = new SafeHandler(this) {

		// On success, shows a toast and finishes with RESULT_OK; on failure with a non-empty
		// message, resets the customer name and shows the error; a failure with an empty message
		// shows nothing.
		public void handleMessage(Message msg) {
			
			try { 

            if (_loginResult != null) {
               if (_loginResult[0].equals("true")) {
                  Toast.makeText(Parent(), "Login Succeeded!", Toast.LENGTH_SHORT).show();
                  Parent().setResult(RESULT_OK);
                  Parent().finish();
               } else if (!_loginResult[1].equals("")) {
                  _settings.setCustomerName("FMP Mobile");
                  Utility.ShowError(Parent(), "Login Failed!", _loginResult[1], false);
               }
            }
			} catch (Exception e) {
				Utility.HandleException(Login.this, e, "logging in", false);
			}

			// Dismissing and nulling the dialog re-enables onClickOK for another attempt.
			if (_pd != null) {
				_pd.dismiss();
				_pd = null;
			}
		}
	};
}
