/*
 * Shows the current project's contacts on four swipeable tabs (project, sub, supplier, employee)
 * with a live text filter. onCreate builds the four TableLayouts, hands them to
 * ContactViewPagerAdapter and calls RefreshData. RefreshData reads every contact record on a
 * background thread into the shared contacts array, then posts LoadData to the UI thread. LoadData
 * rebuilds the rows from that array through the filter, and it runs again on every filter edit.
 * Before the detail, new-contact or phone-picker screen opens, the tables are emptied, and
 * onActivityResult calls RefreshData so they are rebuilt from fresh data on return.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

public class ContactList extends Activity implements View.OnClickListener
{
	/**
	 * Non-null only while the loading dialog is on screen: RefreshData creates it only when null,
	 * and LoadData's finally block dismisses it and sets it back to null, so back-to-back
	 * refreshes share one dialog.
	 */
	private ProgressDialog _pdLoading = null;
	
	private ContactViewPagerAdapter _adapter;
	private ViewPager _pager;
	private TabPageIndicator _indicator;
	
	Display _display;
	private String _project;
	private TableLayout _tlProject, _tlSub, _tlSupplier, _tlEmployee;
	private EditText _txtFilter;
	/**
	 * One record string per contact, written by the RefreshData worker thread and read by LoadData
	 * on the UI thread. LoadData splits each record into at least eight fields: 0 ID, 1 vendor
	 * type, 2 name, 5 primary number, 6 email, 7 secondary number, with 3 and 4 shown on the
	 * company line.
	 */
	String[] contacts;
    
    /**
     * Request codes for startActivityForResult; onActivityResult checks only SELECT_PHONE_CONTACT,
     * and any other result just triggers a refresh.
     */
    final int SELECT_PHONE_CONTACT = 111;
    final int CONTACT_DETAIL = 555;
    final int NEW_ITEM = 456;
    
    /**
     * Next view ID to hand out. Every view created here takes one and the counter is never reset,
     * so IDs stay unique within the activity, which the RelativeLayout BELOW rules in LoadData
     * rely on; the four tables get 0 through 3.
     */
    private Integer _lastID = 0; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        SharedPreferences GlobalSettings = Utility.GlobalSettings(this);	
    	
        // Set the action bar title
        getActionBar().setTitle(GlobalSettings.getString("CustomerName", "FMP Mobile"));
        
        //HANDLE LAYOUT SPECIFICS
        setContentView(R.layout.contacts);
        
        TextView txtProject = (TextView) findViewById(R.id.txtProject);
        
        // Asked for up front so the phone contact picker opened by SelectNewContact can read
        // contacts; SelectNewContact checks the permission again before opening it.
        Utility.RequestPermissions(this, new String[]{ android.Manifest.permission.READ_CONTACTS });       
        
        //CHECK FOR INTENT DATA
        Bundle extras = getIntent().getExtras(); 
        
        // Without extras, _project stays null and is passed on as null to ContactDetail.
        if (extras != null) 
        {
        	//REMEMBER AND SHOW THE SELECTED PROJECT
        	_project = extras.getString("project").toString();
        	txtProject.setText(_project);
        }
        
        // One LayoutParams instance is shared by all four tables: full width, and only as tall as
        // their rows.
        LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        _tlProject = new TableLayout(this);
        _tlProject.setId(_lastID++);
        _tlProject.setLayoutParams(params);        
        
    	_tlSub = new TableLayout(this);
    	_tlSub.setId(_lastID++);
    	_tlSub.setLayoutParams(params);
    	
    	_tlSupplier = new TableLayout(this);
    	_tlSupplier.setId(_lastID++);
    	_tlSupplier.setLayoutParams(params);
    	
    	_tlEmployee = new TableLayout(this);
    	_tlEmployee.setId(_lastID++);
    	_tlEmployee.setLayoutParams(params);
    	
    	// The tables carry no tag, so a tap on their empty space reaches onClick and is ignored;
    	// only rows and their labels are tagged.
    	_tlProject.setOnClickListener(this);
    	_tlSub.setOnClickListener(this);
    	_tlSupplier.setOnClickListener(this);
    	_tlEmployee.setOnClickListener(this);
        
        //CONFIGURE VIEW PAGER ADAPTER
        _adapter = new ContactViewPagerAdapter(_tlProject, _tlSub, _tlSupplier, _tlEmployee);
		_pager = (ViewPager) findViewById(R.id.viewpager);
		
		_pager.setAdapter(_adapter);
		_indicator = (TabPageIndicator)findViewById(R.id.indicator);
		_indicator.setViewPager(_pager);
		
        //HANDLE AUTO LOAD
		_txtFilter = ((EditText) findViewById(R.id.txtFilter));
		// Rebuilds all four tabs after every edit from the contacts already loaded, without
		// touching the database; an empty filter matches every record because every string
		// contains "".
		_txtFilter.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) 
			{
				LoadData();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){}
	     });
		
		((Button) findViewById(R.id.btnNewContact)).setOnLongClickListener(new View.OnLongClickListener() 
		{
		    // A long press opens the phone contact picker instead of a blank form; returning true
		    // consumes the press so no plain click follows it.
		    public boolean onLongClick(View v) 
		    {
		    	SelectNewContact();
		        return true;
		    }
		});
		
		// Keeps the keyboard hidden on entry even though the filter field could take focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		RefreshData();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// CALL_PHONE is only asked for on devices that can place calls.
		if (Utility.HasTelephony(this))
		{	
			Utility.RequestPermissions(this, new String[]{ android.Manifest.permission.CALL_PHONE });
		}
	}
	
	/**
	 * Reloads contacts from FMPDatabase off the UI thread, then rebuilds the tabs on the UI thread
	 * through LoadData. The dialog is indeterminate and not cancelable, so the user waits until
	 * LoadData's finally block dismisses it.
	 */
	private void RefreshData()
	{    	
        //SHOW THE LOADING DIALOG UNLESS IT IS ALREADY SHOWING
        if (_pdLoading == null)
		{
			_pdLoading = ProgressDialog.show(this, "Loading..." ,"Loading Project Contacts, Please Wait...",true,false);
		}
		
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					//SINCE WE ARE TRYING TO DO THIS IN A SEPARATE THREAD, TURN ON A LOOPER OTHERWISE WE GET AN ERROR
					Looper.prepare();
	                
	                //POPULATE LATEST DATA 
	            	FMPDatabase db = new FMPDatabase(ContactList.this);
	            	
	            	// Replaces the shared array as a whole; LoadData sees it only after this
	            	// assignment because it is posted afterwards through runOnUiThread.
	            	contacts = db.PopulateContacts();
	            	
	            	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	        
	    	        _display = wm.getDefaultDisplay();
	            
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() 
	                    {                    	
	                    	LoadData();
	                    }
	                 });
				}
				catch (Exception e)
				{
					// Rebuild from the contacts already read; LoadData also dismisses the dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							LoadData();
						}
					});
					Utility.HandleException(ContactList.this, e, "loading contact list", true);
				}
			}
		}).start();
	}

	/**
	 * Handles taps on any contact row or its labels. The tag holds "ID~TYPE" as built in LoadData,
	 * and it is read back with the ID at index 0 and the type at index 1: tag "42~SUB" opens
	 * ContactDetail with ID "42" and vendorType "SUB". Views without a tag, such as the tables and
	 * the empty-message rows, do nothing.
	 */
	public void onClick(View v)
	{
		//ENSURE WE DON'T DOUBLE CLICK
		if (!Utility.AllowClick()){return;}
		
		if (v.getTag() != null)
		{
			String[] split = Utility.SplitString(v.getTag().toString());
			
			Intent ContactDetial = new Intent(this, ContactDetail.class);
			ContactDetial.putExtra("project", _project);
			ContactDetial.putExtra("ID", split[0]);
			ContactDetial.putExtra("vendorType", split[1]);

			// The tables are emptied before leaving; when the detail closes, onActivityResult
			// refreshes the data and rebuilds them.
			RemoveAllViews();
			
			startActivityForResult(ContactDetial, CONTACT_DETAIL);
		}
	}
	
	private void RemoveAllViews()
	{
		_tlProject.removeAllViews();
		_tlSub.removeAllViews();
		_tlSupplier.removeAllViews();
		_tlEmployee.removeAllViews();
	}
	
	/**
	 * Clears all four tables and rebuilds them from contacts, keeping a record when the filter
	 * text appears anywhere in fields 2 to 7, ignoring case. Each match becomes a row of stacked
	 * labels in the table named by its uppercased type; a record whose type is none of PROJECT,
	 * SUB, SUPPLIER or EMPLOYEE is built but added nowhere. Tables left empty get a message row.
	 * It must run on the UI thread because it edits views and dismisses the dialog.
	 */
	private void LoadData()
	{			
		try
		{
			RemoveAllViews();
			
			if (contacts != null && contacts.length >= 0)
			{	
	    		String strShortcut;
	    		
		        for (String c : contacts)
				{	            			            
		        	String[] split = Utility.SplitString(c);
		        	
		        	String value = _txtFilter.getText().toString();
		        	
		        	// Substring test on uppercased values, so the filter "smi" matches the name
		        	// "John Smith"; fields 0 and 1 (ID and type) are not searched.
		        	if (split[2].toUpperCase().contains(value.toUpperCase())
		        		|| split[3].toUpperCase().contains(value.toUpperCase())
		        		|| split[4].toUpperCase().contains(value.toUpperCase())
		        		|| split[5].toUpperCase().contains(value.toUpperCase())    	//PRIMARY NUMBER
		        		|| split[6].toUpperCase().contains(value.toUpperCase())    	//EMAIL
		        		|| split[7].toUpperCase().contains(value.toUpperCase()))    	//SECONDARY NUMBER
		        	{
		        		// Locale.US keeps the uppercasing stable for the type comparisons below
		        		// whatever the device language; "sub" becomes "SUB".
		        		String vendorType = split[1].toUpperCase(Locale.US);
		        		
		        		// The same "ID~TYPE" tag goes on the row and on every child view, so a tap
		        		// anywhere on the entry opens that contact.
		        		strShortcut = split[0] + "~" + vendorType;
		        		
		        		TableRow tableRow = new TableRow(this);
		        		tableRow.setTag(strShortcut);
		        		tableRow.setOnClickListener(this);
						
		        		//START REL LAYOUT
		        		RelativeLayout rel = new RelativeLayout(this);
		        		rel.setId(_lastID++);
		        		rel.setTag(strShortcut);
		        		rel.setOnClickListener(this);
		        		
		        		//CREATE SPACER
		        		TextView brLabel = new TextView(this);
		        		brLabel.setId(_lastID++);
		        		brLabel.setTag(strShortcut);
		        		brLabel.setOnClickListener(this);
		        		
				        // A spacer 10 pixels tall at the top of each entry; the name label sits
				        // BELOW it, which leaves a gap between entries.
				        RelativeLayout.LayoutParams brParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 10);
				        brParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				        
				        brLabel.setLayoutParams(brParam);
				        brLabel.setText("");
				        
				        rel.addView(brLabel);
				        tableRow.addView(rel);
				        
				        /////////
				        
				        TextView nameLabel = new TextView(this);
				        nameLabel.setId(_lastID++);
				        nameLabel.setTag(strShortcut);
				        nameLabel.setOnClickListener(this);
				        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	    	// BELOW needs the anchor's ID, which is why every label takes a fresh
		    	    	// _lastID value. The labels chain top to bottom: name, company, phone,
		    	    	// mobile, email.
		    	    	lp.addRule(RelativeLayout.BELOW, brLabel.getId());
		    	    	nameLabel.setLayoutParams(lp);
		    	    	nameLabel.setText(split[2]);
		    	    	nameLabel.setTextColor(Color.WHITE);
		    	    	rel.addView(nameLabel);
		    	    	
		    	    	//////
		    	    	
		        		TextView companyLabel = new TextView(this);
		        		companyLabel.setId(_lastID++);
		        		companyLabel.setTag(strShortcut);
		        		companyLabel.setOnClickListener(this);
		        		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        		mlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        		mlp.addRule(RelativeLayout.BELOW, nameLabel.getId());
		        		companyLabel.setLayoutParams(mlp);
		        		
						// Employees show only field 3, in white. Other types show fields 3 and 4
						// joined in gray, so fields "A" and "B" give "A - B".
						if (vendorType.equals("EMPLOYEE"))
						{
							companyLabel.setText(split[3]);
							companyLabel.setTextColor(Color.WHITE);
						}
						else
						{
							companyLabel.setText(split[3] + " - " + split[4]);
							companyLabel.setTextColor(Color.GRAY);
						}
						rel.addView(companyLabel);
	                   	
	                   	//////////
	                   	
						TextView primaryNumber = new TextView(this);
						primaryNumber.setId(_lastID++);
						primaryNumber.setTag(strShortcut);
						primaryNumber.setOnClickListener(this);
						
						RelativeLayout.LayoutParams nlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						nlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						nlp.addRule(RelativeLayout.BELOW, companyLabel.getId());
						
						primaryNumber.setLayoutParams(nlp);
						
						// For placeholder values the label shows only "Phone: " rather than the
						// placeholder; the mobile and email labels below follow the same rule.
						if (IsEmptyString(split[5]))
						{
							primaryNumber.setText("Phone: ");
						}
						else
						{
							primaryNumber.setText("Phone: " + split[5]);
						}
						primaryNumber.setTextColor(Color.GRAY);
						rel.addView(primaryNumber);
						
						//////////
						
						TextView cellNumber = new TextView(this);
						cellNumber.setId(_lastID++);
						cellNumber.setTag(strShortcut);
						cellNumber.setOnClickListener(this);
						
						RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						clp.addRule(RelativeLayout.BELOW, primaryNumber.getId());
						
						cellNumber.setLayoutParams(clp);
						
						if (IsEmptyString(split[7]))
						{
							cellNumber.setText("Mobile: ");
						}
						else
						{
							cellNumber.setText("Mobile: " + split[7]);
						}
						cellNumber.setTextColor(Color.GRAY);
						rel.addView(cellNumber);
	                   	
	                   	//////////
	                   	
						TextView emailLabel = new TextView(this);
						emailLabel.setId(_lastID++);
						emailLabel.setTag(strShortcut);
						emailLabel.setOnClickListener(this);
						RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						plp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						plp.addRule(RelativeLayout.BELOW, cellNumber.getId());
						emailLabel.setLayoutParams(plp);
						
						if (IsEmptyString(split[6]))
						{
							emailLabel.setText("Email: ");
						}
						else
						{
							emailLabel.setText("Email: " + split[6]);
						}
						emailLabel.setTextColor(Color.GRAY);
						rel.addView(emailLabel);
						
						//ADD TO APPROPRIATE TABLE LAYOUT
						if (vendorType.equals("PROJECT"))
						{
							_tlProject.addView(tableRow);
						}
						else if (vendorType.equals("SUB"))
						{
							_tlSub.addView(tableRow);
						}
						else if (vendorType.equals("SUPPLIER"))
						{
							_tlSupplier.addView(tableRow);
						}
				        else if (vendorType.equals("EMPLOYEE"))
				        {
				        	_tlEmployee.addView(tableRow);
				        }
		        	}
		        }
			}
	        
	        // Checked after the loop, so a filter that hides every row of a tab also gives that
	        // tab its message.
	        if (_tlProject.getChildCount() == 0)
			{
				_tlProject.addView(GetEmptyRow("No Project Contact Data for this Project"));
			}
        	if (_tlSub.getChildCount() == 0)
        	{
        		_tlSub.addView(GetEmptyRow("No Sub Contact Data for this Project"));
        	}
    		if (_tlSupplier.getChildCount() == 0)
			{
				_tlSupplier.addView(GetEmptyRow("No Supplier Contact Data for this Project"));
			}
    		if (_tlEmployee.getChildCount() == 0)
			{
				_tlEmployee.addView(GetEmptyRow("No Employee Contact Data"));
			}
		}
		catch (Exception e)
		{
			Utility.HandleException(this, e, "loading contact list", true);
		}
		finally
		{
			// Runs even after an exception, so RefreshData's dialog never stays up; the null check
			// covers filter edits, which call LoadData when no dialog exists.
			if (_pdLoading != null)
			{
				_pdLoading.dismiss();
				_pdLoading = null;
			}
		}
	}
	
	/**
	 * Builds a row holding a single label with no tag, so tapping it does nothing in onClick.
	 */
	private TableRow GetEmptyRow(String Text)
	{
		TableRow tr = new TableRow(this);
		
		RelativeLayout rel = new RelativeLayout(this);
		
		TextView emptyLabel = new TextView(this);
		emptyLabel.setId(_lastID++);
		RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		elp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		emptyLabel.setLayoutParams(elp);
		emptyLabel.setText(Text);
		rel.addView(emptyLabel);
    	
    	tr.addView(rel);
    	return tr;    	
	}
	
	/**
	 * Every returning screen triggers RefreshData because the tables were emptied before leaving.
	 * After a successful phone pick, the chosen ContactInfo is passed on to NewContact;
	 * RefreshData still runs here, and runs again when NewContact returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SELECT_PHONE_CONTACT && resultCode == Activity.RESULT_OK)
		{
			Intent NewDetail  = new Intent(this, NewContact.class);
			NewDetail.putExtra("contact", (ContactInfo) data.getParcelableExtra("contact"));
    	    startActivityForResult(NewDetail, NEW_ITEM);
		}
		//CALL REFRESH
		RefreshData();
	}
	
	/**
	 * Treats "", "_" and the digitless phone pattern "(   )    -" as empty; value must be
	 * non-null.
	 */
	private boolean IsEmptyString(String value)
	{
		return value.equals("") || value.equals("_") || value.equals("(   )    -");
	}
	
	/**
	 * Clearing the text fires the TextWatcher, so LoadData rebuilds every tab unfiltered.
	 */
	public void onClickClearFilter(View _View)
	{
		//ENSURE WE DON'T DOUBLE CLICK
		if (!Utility.AllowClick()){return;}
		Utility.Vibrate(this);
		
		_txtFilter.setText("");
	}
	
	/**
	 * Opens a blank NewContact form; the tables are emptied first and rebuilt through
	 * onActivityResult.
	 */
	public void onClickNewContact(View _View)
	{
		//ENSURE WE DON'T DOUBLE CLICK
		if (!Utility.AllowClick()){return;}
		Utility.Vibrate(this);
		
		Intent NewDetail  = new Intent(this, NewContact.class);

		RemoveAllViews();
		
		startActivityForResult(NewDetail, NEW_ITEM);
	}
	
	/**
	 * Without READ_CONTACTS it only shows an alert whose OK asks for the permission again, and
	 * then returns; the user must long-press again after granting it. With the permission it opens
	 * SelectPhoneContact, and onActivityResult forwards that screen's OK result to NewContact.
	 */
	private void SelectNewContact()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{
			Utility.ShowRequiredAlert(this, "Permission Request", "In order to be able to load phone contacts in FMP Mobile, you will need to grant the app permissions to read contacts on your device.", "OK", new DialogInterface.OnClickListener() 	
			{
				public void onClick(DialogInterface dialog, int which) 
				{					
					Utility.RequestPermissions(ContactList.this, new String[]{ android.Manifest.permission.READ_CONTACTS });
				}
			});
			return;
		}
		
		Intent intent = new Intent(this, SelectPhoneContact.class);
		
		RemoveAllViews();
	    startActivityForResult(intent, SELECT_PHONE_CONTACT);
	}
}
