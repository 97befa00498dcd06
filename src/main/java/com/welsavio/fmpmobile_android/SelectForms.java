/*
 * Lets the user pick forms from a list grouped under collapsible type headers, then adds entries
 * for the chosen forms to the daily diary named in the launching intent. RefreshData builds one
 * table row per form, plus a header row whenever the form type changes, and tags each row with
 * text that setVisibility matches against the filter box and the collapsed-type list. Checkbox
 * listeners keep _selectedFormIDs current, and onClickOK saves one entry per selected ID. A long
 * press on a form name instead opens a dialog that adds several copies, or one per listed item, on
 * a background thread and then closes the screen, with _pd and addHandler managing the progress
 * dialog across that thread.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

public class SelectForms extends Activity {
	private TableLayout _tlForms = null;
	/**
	 * Counter for generated view IDs, where each new view takes the next value so RelativeLayout
	 * rules such as LEFT_OF and BELOW, and findViewById inside a row, can refer to it.
	 */
	private int _lastID = 1;
	ProgressDialog _pd = null;
	String _dailyDiaryID = null;
	private String _diaryDate = null;
	String[] _lstForms = null;
    ArrayAdapter<String> _adapter = null;
    /**
     * Header row of the section now being built; RefreshData appends each following form's name to
     * its tag so that filtering by a form name keeps that header visible.
     */
    RelativeLayout lastHeader;
    /**
     * Form types whose sections are collapsed; header clicks add or remove a type here, and
     * setVisibility hides form rows whose type is listed.
     */
    Vector<String> lstCollapsed = new Vector<String>();
	
    //Contains the ids of the currently selected forms
	private HashSet<String> _selectedFormIDs = new HashSet<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences _company = Utility.GlobalSettings(SelectForms.this);
		this.getActionBar().setTitle(_company.getString("CustomerName", "FMP Mobile"));
		this.setContentView(R.layout.documentselectionlist);
		// Keeps the soft keyboard from opening for the filter box when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	_dailyDiaryID = extras.getString("dailyDiaryID");
	    	_diaryDate = extras.getString("diaryDate");
	    }
	    
	    _tlForms = (TableLayout)findViewById(R.id.tblDocuments);
        
	    RefreshData();
	    
	    EditText txtFilter = (EditText)findViewById(R.id.txtFilter);
	    txtFilter.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	// Runs after every edit, including the clear done by onClickClearFilter, so an
		    	// empty string shows every row outside collapsed sections.
		    	setVisibility(s.toString()); 
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Dismisses a progress dialog still showing from a long-press add so it is not left on a
	    // destroyed window; addHandler null-checks because it may run after this.
	    if (_pd != null) {
    		_pd.dismiss();
    		_pd = null;
    	}
	}
	

    /**
     * Copies the selected form IDs into a Vector; HashSet order is unspecified, so they come back
     * in no particular order.
     */
    private Vector<String> getSelectedItems() {
    	Vector<String> selItems = new Vector<String>();
    	
    	for (Object obj : _selectedFormIDs.toArray()) {
			selItems.add(obj.toString());
		}
		
		return selItems;
    }
	
    public void onClickOK(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectForms.this);
    	
		//Get the list of selected items
		Vector<String> selectedItems = getSelectedItems();
	
		// With nothing ticked, the screen closes as cancelled and nothing is written to the
		// database.
		if (selectedItems.size() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		//If some are selected, save them
		FMPDatabase fmpDB = new FMPDatabase(this);
		// Each selected form ID gets one new blank entry for this diary and date; the selection
		// set starts empty on each launch, so only forms ticked here are added.
		for (String newDeviceID : selectedItems) {
			fmpDB.AddFormEntry(_dailyDiaryID, _diaryDate, newDeviceID, "", true);
		}
    
    	setResult(RESULT_OK, new Intent());
    	finish();
    }
    
    public void onClickCancel(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectForms.this);
    
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    /**
     * Rebuilds the table from PopulateFormSelectionList, where each entry splits into index 0
     * shown as the row text, index 1 saved as the form ID, and index 2 the type. A header is
     * inserted only when the type differs from the previous entry, so entries must arrive grouped
     * by type or a type gets more than one header.
     */
    private void RefreshData() {
    	try {
    		final FMPDatabase fmpDB = new FMPDatabase(SelectForms.this);    		
        	_lstForms = fmpDB.PopulateFormSelectionList();
        	
            _tlForms.removeAllViews();
        	
        	Resources r = getResources();
        	
        	//Loop through the available forms, adding a header row for each new form type
        	String lastFormType = "";
    		for (final String tmpDoc : _lstForms) {
    			final String[] formInfo = Utility.SplitString(tmpDoc);
    			
    			final RelativeLayout rlField = new RelativeLayout(SelectForms.this);
    			
				// An empty type is shown and grouped as BLANK FORM TYPE; only this local array
				// changes, while the row tag keeps the raw entry.
				if ("".equals(formInfo[2]))
					formInfo[2] = "BLANK FORM TYPE";
    			
				if (!lastFormType.equals(formInfo[2])) {
    				lastFormType = formInfo[2];
    				final RelativeLayout rlHeader = new RelativeLayout(SelectForms.this);
    				// The header is added before the current form's row, so it sits directly above
    				// the first form of its type.
    				_tlForms.addView(rlHeader);
    				
    				//Keep track of the different form types
    				rlHeader.setTag(formInfo[2]);
    				lastHeader = rlHeader;
    				
    				rlHeader.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Utility.Vibrate(SelectForms.this);
							RelativeLayout rlHeader = (RelativeLayout)view;
							TextView tvName = (TextView)rlHeader.getChildAt(0);
							
							// formInfo is captured from the entry that opened this section, so the
							// click toggles that type in lstCollapsed and flips the +/- prefix;
							// the current filter is then reapplied so the section's rows hide or
							// reappear.
							if (lstCollapsed.contains(formInfo[2])) {
								lstCollapsed.remove(formInfo[2]);
								tvName.setText("- " + formInfo[2]);
							}
							else {
								lstCollapsed.add(formInfo[2]);
								tvName.setText("+ " + formInfo[2]);
							}
							
							EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
							setVisibility(txtFilter.getText().toString());
						}
					});
    				
    				TextView tvTypeName = new TextView(SelectForms.this);
					rlHeader.addView(tvTypeName);
					tvTypeName.setId(_lastID++);
					tvTypeName.setTag(formInfo[1]);
					// A leading + marks a collapsed section and - an open one; lstCollapsed is
					// checked so a rebuild keeps any collapsed state already set.
					if (lstCollapsed.contains(formInfo[2]))
						tvTypeName.setText("+ " + formInfo[2]);
					else
						tvTypeName.setText("- " + formInfo[2]);
					
					RelativeLayout.LayoutParams loTypeName = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.SpToPx(r, 30));
					loTypeName.setMargins(0, Utility.DipToPx(r, 2), Utility.DipToPx(r, 5), 0);
					loTypeName.addRule(RelativeLayout.CENTER_VERTICAL);
					tvTypeName.setLayoutParams(loTypeName);
					tvTypeName.setTextColor(Color.WHITE);
					tvTypeName.setBackgroundColor(0XFF127312);
					tvTypeName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					tvTypeName.setPadding(Utility.DipToPx(r, 5), 0, 0, 0);
    			}
    			else {
	    			// The first form under a header gets no divider; each later one gets a
	    			// one-pixel light-gray line along the top of its row.
	    			TextView tvLine = new TextView(SelectForms.this);
					rlField.addView(tvLine);
	    			tvLine.setId(_lastID++);
	    			tvLine.setBackgroundColor(Color.LTGRAY);
	    			
	    			RelativeLayout.LayoutParams loLine = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
	    			loLine.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    			loLine.rightMargin = Utility.DipToPx(r, 5);
	    			tvLine.setLayoutParams(loLine);
    			}
    			
    			_tlForms.addView(rlField);
    			
    			// The raw entry becomes the row tag, so the filter matches against every field of
    			// the entry, not just the visible name.
    			rlField.setTag(tmpDoc);
    			// Example: for type Safety with forms A and B, the header tag ends as Safety~A~B,
    			// so typing B in the filter keeps the header shown.
    			lastHeader.setTag(lastHeader.getTag() + "~" + formInfo[0]);
    			
    			rlField.setMinimumHeight(Utility.DipToPx(r, 40));
    			
    			TextView tvDocName = new TextView(SelectForms.this);
				rlField.addView(tvDocName);
    			tvDocName.setId(_lastID++);
    			tvDocName.setTag(formInfo[1]);
    			tvDocName.setText(formInfo[0]);
    			RelativeLayout.LayoutParams loDocName = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			loDocName.bottomMargin = Utility.DipToPx(r, 5);
    			loDocName.topMargin = Utility.DipToPx(r, 5);
    			loDocName.addRule(RelativeLayout.CENTER_VERTICAL);
    			tvDocName.setLayoutParams(loDocName);
    			tvDocName.setTextColor(Color.WHITE);
    			tvDocName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    			tvDocName.setGravity(Gravity.CENTER_VERTICAL);
    			tvDocName.setPadding(Utility.DipToPx(r, 5), 0, 0, 0);
    			
    			final CheckBox cbVisible = new CheckBox(SelectForms.this);
    			rlField.addView(cbVisible);
    			cbVisible.setId(_lastID++);
    			cbVisible.setTag(formInfo[1]);
    			// Set before the change listener is attached, so restoring the state neither
    			// vibrates nor touches the selection set.
    			cbVisible.setChecked(_selectedFormIDs.contains(cbVisible.getTag().toString()));
    			final int chkID = cbVisible.getId();
    			
    			// Tapping the name toggles the row's checkbox, which fires its change listener and
    			// so updates _selectedFormIDs.
    			tvDocName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox tmpChkBox = (CheckBox)((RelativeLayout) v.getParent()).findViewById(chkID);
						tmpChkBox.setChecked(!tmpChkBox.isChecked());
					}
				});
    			
    			//Long click lets the user add several copies of the form at once
    			tvDocName.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						// Count of copies to add, from 1 to 20; wrap is off so scrolling stops at
						// the ends, and blocking descendant focus keeps its text field from taking
						// keyboard input.
						final NumberPicker picker = new NumberPicker(SelectForms.this);
						picker.setId(_lastID++);
						picker.setMinValue(1);
						picker.setMaxValue(20);
						picker.setWrapSelectorWheel(false);
						picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
						
						final RelativeLayout rl = new RelativeLayout(SelectForms.this);
						rl.addView(picker);
						RelativeLayout.LayoutParams loMain = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						loMain.addRule(RelativeLayout.CENTER_HORIZONTAL);
						picker.setLayoutParams(loMain);
						
						int showCheck = 1;
						String hint = "";
						String countTable = "";
						FMPDatabase fmpDB = new FMPDatabase(SelectForms.this);
						// The type of the form's first field decides whether a one-per-item option
						// is offered and which table supplies the items; any other type gets only
						// the picker.
						String type = fmpDB.FormFirstLineType(formInfo[1]);
						
						//Time Card Employee
						if (type.equalsIgnoreCase("employeelist")) {
							hint = "Add 1 per Employee on your time card.";
							countTable = "TimeCardEmployees";
						}
						
						//Time Card Equipment
						else if (type.equalsIgnoreCase("equipmentlist")) {
							hint = "Add 1 per peice of equipment on your time card.";
							countTable = "TimeCardEquipment";
						}
						
						//Daily Unit - Work Completed
						else if (type.equalsIgnoreCase("costcodelist")) {
							hint = "Add 1 per Cost Code in your Units Placed.";
							countTable = "QuantityEntries";
						}
						
						//Daily Material forms
						else if (type.equalsIgnoreCase("materiallist")) {
							hint = "Add 1 per Material you have selected.";
							countTable = "MaterialEntries";
						}
						
						//Other Form Types
						else  {
							//Will not display a checkbox
							showCheck = 0;
						}
						
						// The option is also dropped when the diary has no rows in that table.
						// Example: an equipmentlist form with zero TimeCardEquipment rows shows
						// only the picker.
						if (showCheck != 0 && fmpDB.GetSelectedCount(_dailyDiaryID, countTable) == 0) {
							showCheck = 0;
						}
						
						// Created even when not shown; left off the layout, it stays unchecked, so
						// the Add handler falls back to the picker count.
						final CheckBox chk = new CheckBox(SelectForms.this);
						chk.setId(_lastID++);
						
						//Only display the checkbox for list types that have items selected
						if (showCheck != 0) {
							chk.setText(hint);
							chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton checkbox, boolean state) {
									// While one-per-item is ticked the picker count is ignored, so
									// the picker is disabled.
									picker.setEnabled(!state);
								}
							});
							
							rl.addView(chk);
							RelativeLayout.LayoutParams loHint = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							loHint.addRule(RelativeLayout.CENTER_HORIZONTAL);
							loHint.addRule(RelativeLayout.BELOW, picker.getId());
							chk.setLayoutParams(loHint);
						}
						
						final String firstFieldListType = type;
						
						//Display a dialog to allow the user to select how many forms to add
						AlertDialog.Builder ad = new AlertDialog.Builder(SelectForms.this)
							.setTitle("Add Multiple " + formInfo[0] + " forms?")
							.setView(rl)
							.setPositiveButton("Add", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This indeterminate dialog stays up until addHandler or
									// onDestroy dismisses it.
									_pd = ProgressDialog.show(SelectForms.this, "Adding Forms", "Adding Forms, Please Wait...", true);
									
									//Add the forms in the background
									new Thread() {
										// Database writes run off the UI thread, and the activity
										// closes when they end whether or not they succeeded.
										public void run() {
											try {
												FMPDatabase fmpDB = new FMPDatabase(SelectForms.this);
												
												//Will auto add a form for each item on the list
												if (chk.isChecked()) {
													// Stays empty if the type matches none of the
													// branches below, in which case no forms are added.
													String[] filteredData = new String[0];
													
													//Time Card Employee
													if (firstFieldListType.equalsIgnoreCase("employeelist")) {
														filteredData = fmpDB.PopulateSelectedEmployees(_dailyDiaryID, true);
													}
													
													//Time Card Equipment
													else if (firstFieldListType.equalsIgnoreCase("equipmentlist")) {
														filteredData = fmpDB.PopulateSelectedEquipment(_dailyDiaryID, true);
													}
													
													//Daily Unit - Work Completed
													else if (firstFieldListType.equalsIgnoreCase("costcodelist")) {
														filteredData = fmpDB.PopulateSelectedCostCodes(_dailyDiaryID, true);
													}
													
													//Daily Material forms
													else if (firstFieldListType.equalsIgnoreCase("materiallist")) {
														filteredData = fmpDB.PopulateSelectedMaterials(_dailyDiaryID, true);
													}
													
													//Create a form for each selection in the list
													for (String listItem : filteredData) {
														// One entry per returned item, with the item passed
														// along; three items yield three forms.
														fmpDB.AddFormEntry(_dailyDiaryID, _diaryDate, formInfo[1], listItem, true);
													}
												}
												
												//Just add X number of forms based on the picker. This is the default behavior
												else {
													// Adds the picked number of blank entries; a picker
													// value of 4 gives four AddFormEntry calls.
													for (int xx = 0; xx < picker.getValue(); xx++) {
														fmpDB.AddFormEntry(_dailyDiaryID, _diaryDate, formInfo[1], "", true);
													}
												}
												
												// Reached only if every write succeeded; after an
												// exception, which the catch ignores, the activity
												// finishes with its default result.
												Intent intent = new Intent();
												setResult(RESULT_OK, intent);
											}
											catch (Exception ex) { }
											finally {
												// The dialog is dismissed through addHandler, on the
												// thread that created the handler, rather than from
												// this worker thread; finish() then closes the
												// screen.
												addHandler.sendEmptyMessage(0);
												finish();
											}
										}
									}.start();
								}
							})
							.setNegativeButton("Cancel", null);	
						ad.show();
						
						return true;
					}
				});
    			
    			RelativeLayout.LayoutParams loVisible = new RelativeLayout.LayoutParams(
    					RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			loVisible.rightMargin = Utility.DipToPx(r, 5);
    			loVisible.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    			loVisible.addRule(RelativeLayout.CENTER_VERTICAL);
    			// loDocName is already set on tvDocName, so adding the rule to the same object
    			// keeps the name left of the checkbox; this needs cbVisible's ID assigned above.
    			loDocName.addRule(RelativeLayout.LEFT_OF, cbVisible.getId());
    			cbVisible.setLayoutParams(loVisible);
    			
    			// Keeps _selectedFormIDs in step with the checkbox, whose tag holds the form ID;
    			// the set ignores repeated adds.
    			cbVisible.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Utility.Vibrate(SelectForms.this);
						
						String formID = buttonView.getTag().toString();
						
						if (isChecked)
							_selectedFormIDs.add(formID);
						else 
							_selectedFormIDs.remove(formID);
					}
				});
    		}
        	
    		// Clears any progress dialog left showing before this load.
    		if (_pd != null) {
        		_pd.dismiss();
        		_pd = null;
        	}
    	} catch(Exception ex) {
    		// Any failure while building the list goes to HandleException with a description of
    		// the step.
    		Utility.HandleException(SelectForms.this, ex, "loading form selection list", true);
    	}
    }
    
    //Sets the visibility of each row based on a string
    //Used specifically this function to allow collapsible sections
    public void setVisibility(String visibility) {
    	String[] tagInfo;
    	String tmpTag;
    	
    	// Each child's tag is split the same way as in RefreshData, so for a form row index 2 is
    	// its raw type.
    	for (int i = 0; i < _tlForms.getChildCount(); i++) {
    		tmpTag = _tlForms.getChildAt(i).getTag().toString();
    		tagInfo = Utility.SplitString(tmpTag);
    		
    		// A row shows only when its tag contains the filter text, ignoring case, and it either
    		// has at most two fields or its index 2 is not a collapsed type. Example: with filter
    		// "ins" and Safety collapsed, a Safety form named Inspection stays hidden.
    		if (tmpTag.toLowerCase(Locale.US).contains(visibility.toLowerCase(Locale.US)) && 
    				(tagInfo.length <= 2 || !lstCollapsed.contains(tagInfo[2]))) {
    			_tlForms.getChildAt(i).setVisibility(View.VISIBLE);
    		}
    		else
    			_tlForms.getChildAt(i).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Clearing the text fires afterTextChanged, which reruns setVisibility with an empty filter.
     */
    public void onClickClearFilter(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectForms.this);
    	
    	EditText txtFilter = (EditText)findViewById(R.id.txtFilter);
    	txtFilter.setText("");
    }
    
    // Add handler
  	private Handler addHandler = new Handler() {
  		// Created with the activity on the UI thread, so it runs there; the null check covers
  		// onDestroy having dismissed the dialog already.
  		public void handleMessage(Message msg) {
  			if (_pd != null) {
  	    		_pd.dismiss();
  	    		_pd = null;
  	    	}
  		}
  	};
}
