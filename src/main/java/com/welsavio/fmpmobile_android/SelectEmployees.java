/*
 * Lets the user choose the employees on a time card, a maintenance time card or a work order's
 * additional mechanics, starting from the IDs the caller passes in. onCreate loads the candidates,
 * shows them as "name ~ ID" lines in a multiple-choice list and checks those already chosen. Taps
 * and the filter box keep _selectedEmployeeIDs as the record of choices, capped at _maxEmployees.
 * onClickOK compares that set with the IDs passed in and writes only the removals and additions to
 * the database, in the branch picked by the isMaintenance and isAdditionalMechanics extras.
 */
package com.welsavio.fmpmobile_android;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class SelectEmployees extends ListActivity {
	//Maximum employees on a time card defaults to 50 unless set in the company settings
    private ListView _mainListView = null;
	/**
	 * Cap on selections, replaced in onCreate by the company setting MaxTimeCardEmployees, which
	 * also falls back to 50.
	 */
	int _maxEmployees = 50;  
    /**
     * IDs as passed in by the caller; left unchanged so onClickOK can compare the final choice
     * against them.
     */
    String[] _selectedEmployees = null;
    String _dailyDiaryID = null;
    private String _diaryDate = "";
    String[] _lstEmployeesWithWorkClasses = null;
    String[] _lstEmployees = null;
    ArrayAdapter<String> _adapter = null;
    /**
     * IDs in list order, so index i here matches position i of the unfiltered list; it is used
     * only to check the starting selection.
     */
    Vector<String> _vctEmployees = new Vector<String>();
    Hashtable<String, String> hstEmployeeWorkClasses = new Hashtable<String, String>();
    /**
     * Holds the selection itself: list check marks belong to positions, which shift when the
     * filter changes, while this set does not.
     */
    private HashSet<String> _selectedEmployeeIDs = new HashSet<String>();
    
    private boolean isMaintenance = false;
    private boolean isAdditionalMechanics = false;
    private String mwoID = "";
    private String foremanID = "";
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);		
		 SharedPreferences sp = Utility.GlobalSettings(this);		
		 getActionBar().setTitle(sp.getString("CustomerName","FMP Mobile"));
		 SharedPreferences cp = Utility.CompanySettings(this);
		 _maxEmployees = cp.getInt("MaxTimeCardEmployees", 50);
		    setContentView(R.layout.multiselectionlist);
		
		 Bundle extras = getIntent().getExtras(); 
	        if(extras !=null) 
	        {
	        	_selectedEmployees = extras.getStringArray("selectedEmployees");
	        	
	        	// Expects selectedEmployees to be present whenever extras are supplied.
	        	for (String id : _selectedEmployees) 
	        	{
	        		_selectedEmployeeIDs.add(id);
	        	}
	        	
	        	_dailyDiaryID = extras.getString("dailyDiaryID");
	        	_diaryDate = extras.getString("diaryDate");
	        	
	        	//maintenance stuff
	        	isMaintenance = extras.getBoolean("isMaintenance", false);
	        	isAdditionalMechanics = extras.getBoolean("isAdditionalMechanics", false);
	        	mwoID = extras.getString("mwoID", "");
	        	foremanID = extras.getString("foremanID", "");
	        	
	        	//If it's a maintenance timecard empty on open set the foreman as default
	        	if(isMaintenance && _selectedEmployeeIDs.isEmpty())
        		{
        			_selectedEmployeeIDs.add(foremanID);
        		}
	        }

	        FMPDatabase moDB = new FMPDatabase(this);
	        
	        if(isAdditionalMechanics)
	        {
	        	_lstEmployeesWithWorkClasses = moDB.PopulateMechanicSelectionList();
	        }
	        else
	        {
	        	_lstEmployeesWithWorkClasses = moDB.PopulateEmployeeSelectionList();
	        }
	        
	        _lstEmployees = new String[_lstEmployeesWithWorkClasses.length];
	        
	        for(int counter = 0; counter < _lstEmployeesWithWorkClasses.length; counter++)
			{
	        	// Each record splits into name, ID and work class at indexes 0, 1 and 2; the
	        	// displayed text keeps the name and ID so the click handler can read the ID back
	        	// from the row.
	        	String[] employeeSplit = Utility.SplitString(_lstEmployeesWithWorkClasses[counter]);
	        	_lstEmployees[counter] = employeeSplit[0] + " ~ " + employeeSplit[1];
				_vctEmployees.add(employeeSplit[1]);
				hstEmployeeWorkClasses.put(employeeSplit[1], employeeSplit[2]);
			}
	        // get reference to the ListView
	        _mainListView = getListView();

	        _adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _lstEmployees);
	        // By using setAdapter method, we are connecting listview to our adapter
	        // that is responsible for maintaining list items
	        _mainListView.setAdapter(_adapter);
	      
	        // Sets the list of choice to multiple selection
	        _mainListView.setItemsCanFocus(false);
	        _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	        for(String sEmp: _selectedEmployeeIDs)
	        {
	        	// Positions come from _vctEmployees, which matches the unfiltered adapter; IDs not
	        	// among the candidates are skipped.
	        	int position = _vctEmployees.indexOf(sEmp);
	        	if(position > -1)
	        	{
	        		_mainListView.setItemChecked(position, true);
	        	}	        			        	
	        }
	        
	        _mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	Utility.Vibrate(SelectEmployees.this);
	            			              
	            	TextView selectedView = (TextView)view;	            	
			        // Reads the ID from the row's text rather than by position, so the result
			        // stays correct while the list is filtered.
			        String employeeID = Utility.SplitString(selectedView.getText().toString(), " ~ ")[1];
			        
			        if(!_selectedEmployeeIDs.contains(employeeID))
			        {
			        	// Only additions are capped: with a cap of 50 and 50 already chosen,
			        	// tapping a 51st row unchecks it again and shows a message, while removals
			        	// always go through.
			        	if(_selectedEmployeeIDs.size()>=_maxEmployees)
	            		{
			        		_mainListView.setItemChecked(position, false);
	            			Toast.makeText(SelectEmployees.this, "Reached maximum of " + Utility.IntToString(_maxEmployees) + " employees on a time card.", Toast.LENGTH_LONG).show();            			
	            			return;
	            		}
	            		_selectedEmployeeIDs.add(employeeID);
			        	
			        }
			        else
			        {
			        	_selectedEmployeeIDs.remove(employeeID);
			        }
	            }
	          });
	        
	        final EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
	        
	        txtFilter.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
					_adapter.getFilter().filter(editable.toString(), new Filter.FilterListener() {
						@Override
						public void onFilterComplete(int count) {
							 // Filtering moves items to new positions, so once it completes every
							 // visible row is rechecked from the ID set.
							 for(int counter = 0; counter < _adapter.getCount(); counter++)
						     {
								String itemInfo = _adapter.getItem(counter);
								String[] itemInfoSplit = Utility.SplitString(itemInfo, " ~ ");
						    	 _mainListView.setItemChecked(counter, _selectedEmployeeIDs.contains(itemInfoSplit[1]));
						     }
						}
					});
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
	        
	 }
	 
	 private Vector<String> getSelectedItems()
	 {
		 // Copies the set in its iteration order; onClickOK works on this copy.
		 Vector<String> vctEmployeeIDs = new Vector<String>();
	 		
	 		for (Object id : _selectedEmployeeIDs.toArray()) 
	 		{
	 			vctEmployeeIDs.add(id.toString());
	 		}

		    return vctEmployeeIDs;
	 }
	 
	 public void onClickOK(View v) 				          
	  {
		 if(Utility.AllowClick()==false) return;
		 Utility.Vibrate(this);
		Vector<String> selectedEmployees = getSelectedItems();
		
		//compare selected items with previously selected items.
		//Remove previously selected items which are not in selected items
		//Add selected items which are not in previously selected items
		Vector<String> previouslySelectedItems = new Vector<String>();
		for(String emp: _selectedEmployees)
		{
			previouslySelectedItems.add(emp);
		}
		// The index advances only when nothing is removed, because a removal shifts the next item
		// into the current slot. Example: previously [A, B] and now [B, C]; B leaves both lists,
		// so A is deleted and C is added.
		for(int counter = 0; counter < previouslySelectedItems.size(); )
		{
			String sEmp = previouslySelectedItems.get(counter);
			
			int selectedEmpIndex = selectedEmployees.indexOf(sEmp);
			if(selectedEmpIndex > -1)
			{
				selectedEmployees.remove(selectedEmpIndex);
				previouslySelectedItems.remove(counter);
			}
			else
			{
				counter++;
			}
		}
		
		    FMPDatabase moDB = new FMPDatabase(this);
		    
		    Intent intent = new Intent();
		    
		    if(isMaintenance)
		    {
		    	// Read before the deletions below and handed on to the add call.
		    	ArrayList<String[]> maintenanceTimeCardData = moDB.GetMaintenanceDataTypes(_diaryDate, foremanID);
		    	
		    	for(String selectedEmployee: previouslySelectedItems)
			    {
			    	moDB.DeleteEmployeeFromMaintenanceTimeCard(_diaryDate, foremanID, selectedEmployee);
			    }	    	
		    	//Foreman is required
		    	if(selectedEmployees.isEmpty())
	    		{
		    		// After the comparison this list holds only newly chosen IDs, so the foreman
		    		// is added whenever no new employee was chosen, for example after only
		    		// removals.
		    		selectedEmployees.add(foremanID);
	    		}
	    	    	
				ArrayList<String[]> employeesAndClasses = new ArrayList<String[]>();
		    	
		    	for(String selectedEmployee: selectedEmployees)
			    {
		    		// Each added employee goes on the card with the default work class from the
		    		// database, not the class read in onCreate.
		    		String employeeClass = moDB.EmployeeDefaultWorkClass(selectedEmployee);
		    		
		    		String[] data = {selectedEmployee, employeeClass};
		    		employeesAndClasses.add(data);
			    }
		    	moDB.AddSelectedEmployeesToMaintenanceTimeCard(_diaryDate, foremanID, employeesAndClasses, maintenanceTimeCardData);
		    }
		    else if(isAdditionalMechanics)
		    {
		    	// Mechanics are removed and added by mwoID alone; no foreman is added in this
		    	// branch.
		    	for(String selectedEmployee: previouslySelectedItems)
			    {
		    		Log.d(this.toString(),"previouslySelectedEmployee: " + selectedEmployee);
			    	moDB.DeleteAdditionalMechanicFromWorkOrder(mwoID, selectedEmployee);
			    }
		    	
		    	if(!selectedEmployees.isEmpty())
			    {
		    		for(String selectedEmployee: selectedEmployees)
				    {
		    			Log.d(this.toString(),"selectedEmployee: " + selectedEmployee);
				    	moDB.AddAdditionalMechanicToWorkOrder(mwoID, selectedEmployee);
				    }
			    }
		    }
		    else
		    {
			    // Regular time-card deletions are keyed by _dailyDiaryID alone, while additions
			    // also pass the diary date.
			    for(String selectedEmployee: previouslySelectedItems)
			    {
			    	moDB.DeleteTimeCardEmployee(_dailyDiaryID, selectedEmployee);
			    }    	
		    	for(String selectedEmployee: selectedEmployees)
			    {
			    	moDB.AddEmployeeToTimeCard(_dailyDiaryID, _diaryDate, selectedEmployee);
			    }
		    }
		    // The result intent carries no extras; the caller learns only that the changes were
		    // written.
		    setResult(RESULT_OK, intent);
	        finish();
	  }   
	 
	  public void onClickCancel(View v) 				          
	  {
		if(Utility.AllowClick()==false) return;
		Utility.Vibrate(this);

		setResult(RESULT_CANCELED);
	        finish();       
	  }
	  
	  public void onClickClearFilter(View v) 				          
	  {
		if(Utility.AllowClick()==false) return;
		Utility.Vibrate(this);
		EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
		// Emptying the text fires the filter watcher, which restores the full list and rechecks
		// its rows from the set.
		txtFilter.setText("");
	  }
}
