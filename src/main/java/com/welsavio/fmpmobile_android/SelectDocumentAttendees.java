/*
 * Edits the attendee list of one document entry. The entry's saved attendee IDs and the employee
 * list are loaded, the employees are shown as a filterable multiple-choice list of two-field rows,
 * and saved attendees are pre-checked. Selection is tracked in a set by the second field of each
 * row, so it survives filtering. On OK the saved and selected IDs are compared, attendees no
 * longer chosen are deleted, new ones are saved, and the documentEntryID is returned with
 * RESULT_OK.
 */
package com.welsavio.fmpmobile_android;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Vector;

public class SelectDocumentAttendees extends ListActivity 
{
	private ListView _mainListView = null; 
	String _documentEntryID = "";
	/**
	 * Attendee IDs as stored when the screen opened; onClickOK compares against these to decide
	 * what to delete.
	 */
	String[] _selectedEmployees = null;
	String _dailyDiaryID = null;
	String[] _lstEmployees = null;
	/**
	 * Second field of each employee, at the same index as its row in the unfiltered adapter, used
	 * to find the positions to pre-check.
	 */
	Vector<String> _vctEmployees = new Vector<String>();
	ArrayAdapter<String> _adapter = null;
	private HashSet<String> _selectedEmployeeIDs = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

        SharedPreferences settings = Utility.GlobalSettings(this);
		getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

		setContentView(R.layout.multiselectionlist);
				
		// don't show the keyboard until needed
		getWindow().setSoftInputMode(2);
				
		Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	_dailyDiaryID = extras.getString("dailyDiaryID");
	    	_documentEntryID = extras.getString("documentEntryID");
        }
        
	    FMPDatabase db = new FMPDatabase(this);
	    _selectedEmployees = db.PopulateDocumentAttendees(_documentEntryID);
	    // Seeding the set means untouched attendees still count as selected when OK is pressed.
	    for (String employee : _selectedEmployees)
	    {
	    	_selectedEmployeeIDs.add(employee);
	    }
	    
	    String[] employees = db.PopulateEmployeeSelectionList();
	    _lstEmployees = new String[employees.length];
	    String[] sTemp = null;
	    for (int i=0; i < employees.length; i++)
	    {
	    	sTemp = Utility.SplitString(employees[i]);
	    	_lstEmployees[i] = sTemp[0] + " ~ " + sTemp[1];
	    	_vctEmployees.add(sTemp[1]);
	    }
	    
	    _mainListView = getListView();

	    _adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _lstEmployees);
	    
	    _mainListView.setAdapter(_adapter);
        _mainListView.setItemsCanFocus(false); 
        _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        int n = 0;
        for (String employeeID : _selectedEmployees)
        {
        	// Positions from _vctEmployees are valid here only because no filter has run yet; an
        	// attendee missing from the employee list gives -1 and is skipped.
        	n = _vctEmployees.indexOf(employeeID);
        	if (n > -1)
        	{
        		_mainListView.setItemChecked(n, true);
        	}
        }
        
        AdapterView.OnItemClickListener adapterClickHandler = new AdapterView.OnItemClickListener()
        {
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
           		Utility.Vibrate(SelectDocumentAttendees.this);
    	            		
           		// get the data selected and save any changes
           		TextView tv = (TextView) view;
           		String item = tv.getText().toString();
           		String[] sTemp = Utility.SplitString(item,  " ~ ");

           		// Toggles the second field, so "Smith ~ 42" toggles 42; this matches the values
           		// stored in _vctEmployees and the attendee IDs.
           		if (!_selectedEmployeeIDs.contains(sTemp[1]))
           		{
           			_selectedEmployeeIDs.add(sTemp[1]);
           		}
           		else
           		{
           			_selectedEmployeeIDs.remove(sTemp[1]);
           		}
            }
        };
        
        _mainListView.setOnItemClickListener(adapterClickHandler);    

        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
        txtFilter.addTextChangedListener(new TextWatcher()
        {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int end, int after) 
                {
                }

                @Override
                public void afterTextChanged(Editable s) 
                {
                	// when the adapter filters, we need to reset the previously selected items
                	_adapter.getFilter().filter(s.toString(), new Filter.FilterListener() 
                    {
						@Override
						public void onFilterComplete(int count) 
						{
							// Positions now refer to the filtered rows, so each visible row is
							// re-checked from the set; selections hidden by the filter stay in it.
							for (int ii = 0; ii < _adapter.getCount(); ii++)
							{
                        		String item = _adapter.getItem(ii);
                        		item = Utility.SplitString(item,  " ~ ")[1];
                        		_mainListView.setItemChecked(ii, _selectedEmployeeIDs.contains(item));
                        	}
						}
					});
                }
    	});    
	}		
	
	/**
	 * Copies the set into a Vector, in no defined order.
	 */
	private Vector<String> getSelectedItems()
	{
		Vector<String> selected = new Vector<String>();
		for (Object connect : _selectedEmployeeIDs.toArray())
			selected.add(connect.toString());		
		return selected;
	}
	
	public void onClickOK(View v)
	{
		if (!Utility.AllowClick()) return;				

		Utility.Vibrate(this);

		Vector<String> employeeIDs = getSelectedItems();
		// A separate copy, because matched entries are removed from it below.
		Vector<String> savedEmployeeIDs = new Vector<String>();
		for (String employeeID : _selectedEmployees)
		{
			savedEmployeeIDs.add(employeeID);
		}
		
		// drop employees that are both saved and selected, leaving the ones to remove and the ones to add
		
		int ii = 0;
		int ix = 0;
		// ii advances only when there is no match, because remove shifts the next element into
		// position ii. For example, saved A,B and selected B,C leave saved A and selected C, so A
		// is deleted and C is saved.
		while (ii < savedEmployeeIDs.size())
		{
			ix = employeeIDs.indexOf(savedEmployeeIDs.get(ii));
			if (ix > -1)
			{
				employeeIDs.remove(ix);
				savedEmployeeIDs.remove(ii);
			}
			else
			{
				ii++;
			}
		}

		FMPDatabase db = new FMPDatabase(this);
		for (String employeeID : savedEmployeeIDs)
		{
			// Deletes run before saves; an employee both saved and selected was dropped above, so
			// no attendee is written twice.
			db.DeleteDocumentAttendee(_documentEntryID, employeeID);
		}
		
		for (String employeeID : employeeIDs)
		{
			db.SaveDocumentAttendee(_documentEntryID, employeeID);
		}
		
		Intent myIntent = new Intent();
		
		// The document entry ID goes back to the caller with RESULT_OK.
		myIntent.putExtra("documentEntryID", _documentEntryID);
		
		setResult(RESULT_OK, myIntent);
		finish();
	}

	public void onClickCancel(View v)
	{
		if (!Utility.AllowClick()) return;				
		
		Utility.Vibrate(this);
		
		// Cancel leaves the stored attendees unchanged.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onClickClearFilter(View v)
	{
		if (!Utility.AllowClick()) return;				

		Utility.Vibrate(this);
		
        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
        // Clearing the text fires afterTextChanged, which filters with an empty string and
        // re-checks the full list from the set.
        txtFilter.setText("");
	}
}
