/*
 * Shows the equipment from PopulateAvailableEquipmentSelectionList as a filterable multiple-choice
 * list of "id ~ name" rows, with temporarily out-of-service items drawn in yellow. Chosen IDs are
 * kept in a set rather than by list position, because filtering renumbers the rows. Each click
 * toggles an ID, and each filter pass re-checks the visible rows from that set. OK marks every
 * chosen ID available in the database and returns RESULT_OK, while Cancel writes nothing.
 */
package com.welsavio.fmpmobile_android;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Vector;

public class SelectAvailableEquipment extends ListActivity 
{
	private ListView _mainListView = null; 
	String[] _lstEquipment = null;
	ArrayAdapter<String> _adapter = null;
	private HashSet<String> _selectedEquipmentIDs = new HashSet<String>();
	/**
	 * Holds display strings, not IDs, because getView matches against the shown row text.
	 */
	private HashSet<String> _lstEquipmentOutOfService = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

        SharedPreferences settings = Utility.GlobalSettings(this);
		getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

		setContentView(R.layout.multiselectionlist);

	    FMPDatabase db = new FMPDatabase(this);
	    _lstEquipment = db.PopulateAvailableEquipmentSelectionList();
	    String[] sTemp = null;
	    // Rewrites each record in place to its first two fields; the third field is compared
	    // case-insensitively with the out-of-service status text.
	    for (int i=0; i < _lstEquipment.length; i++)
	    {
	    	sTemp = Utility.SplitString(_lstEquipment[i]);
	    	_lstEquipment[i] = sTemp[0] + " ~ " + sTemp[1];
	    	if (sTemp[2].equalsIgnoreCase("Temporarily Out Of Service"))
	    	{
	    		_lstEquipmentOutOfService.add(_lstEquipment[i]);
	    	}
	    }
	    
        // we have multi-selection, we need to use our own list adapter to set the colors
        _mainListView = getListView();
	    _adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _lstEquipment) 
	    {
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            // Get the Item from the ListView
	            View view = super.getView(position, convertView, parent);
	            // Get the text view
	            CheckedTextView cv = (CheckedTextView) view;  
	            // Row views are recycled, so the colour is set on both branches; otherwise a
	            // reused yellow row could keep its colour for an in-service item.
	            if (_lstEquipmentOutOfService.contains(cv.getText()))
	            {
					cv.setTextColor(Color.YELLOW);
				}
				else
				{
					cv.setTextColor(Color.WHITE);
				}
	            return cv;
	        }
	    };
        _mainListView.setAdapter(_adapter);
        _mainListView.setItemsCanFocus(false); 
        // Multiple-choice mode lets the list draw check marks, but _selectedEquipmentIDs remains
        // the record of what is chosen.
        _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Vector<String> myListItems = new Vector<String>();
        for (String item : _lstEquipment)
        {
        	myListItems.add(item.split(" ~ ")[0]);
        }
        
        AdapterView.OnItemClickListener adapterClickHandler = new AdapterView.OnItemClickListener()
        {
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
           		Utility.Vibrate(SelectAvailableEquipment.this);
    	            		
           		// get the data selected and save any changes
           		TextView tv = (TextView) view;
           		String item = tv.getText().toString();
           		// The ID is the part before " ~ ", so "E12 ~ Lift" gives E12; a second click on
           		// the same row removes it again.
           		String[] sTemp = Utility.SplitString(item,  " ~ ");

           		if (!_selectedEquipmentIDs.contains(sTemp[0]))
           		{
           			_selectedEquipmentIDs.add(sTemp[0]);
           		}
           		else
           		{
           			_selectedEquipmentIDs.remove(sTemp[0]);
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
							// After a filter, position ii refers to the filtered rows, so every
							// visible row is re-checked from the set of IDs; selections hidden by
							// the filter stay in the set.
							for (int ii = 0; ii < _adapter.getCount(); ii++)
							{
                        		String item = _adapter.getItem(ii);
                        		item = Utility.SplitString(item,  " ~ ")[0];
                        		_mainListView.setItemChecked(ii, _selectedEquipmentIDs.contains(item));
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
		for (Object connect : _selectedEquipmentIDs.toArray())
			selected.add(connect.toString());		
		return selected;
	}
	
	public void onClickOK(View v)
	{
		if (!Utility.AllowClick()) return;				

		Utility.Vibrate(this);
		// With nothing selected the loop makes no database calls, but the result is still
		// RESULT_OK.
		Vector<String> equipmentIDs = getSelectedItems();

		FMPDatabase db = new FMPDatabase(this);
		for (String equipmentID : equipmentIDs)
		{
			db.SetEquipmentAvailable(equipmentID, true);
		}
		
		setResult(RESULT_OK, new Intent());
		finish();
	}

	public void onClickCancel(View v)
	{
		if (!Utility.AllowClick()) return;				
		
		Utility.Vibrate(this);
		
		// No database writes happen on cancel.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onClickClearFilter(View v)
	{
		if (!Utility.AllowClick()) return;				

		Utility.Vibrate(this);
		
        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
        // Clearing the text fires afterTextChanged, which filters with an empty string, restoring
        // the full list and its checks.
        txtFilter.setText("");
	}
}
