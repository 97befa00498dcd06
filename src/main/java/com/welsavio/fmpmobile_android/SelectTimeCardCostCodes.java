/*
 * Lets the user pick cost codes for one daily diary's time card from a filterable multi-select
 * list, then writes only the differences to the database. onCreate loads every cost code row,
 * checks the rows passed in, and wires a click listener and a filter watcher. Both of these share
 * _selectedCostCodeIDs, which holds the real selection because ListView check marks are kept by
 * row position and shift when the filter changes the visible rows. onClickOK compares that set
 * with the starting list, deletes dropped codes, saves new ones and returns RESULT_OK;
 * onClickCancel writes nothing.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.Toast;

import java.util.HashSet;
import java.util.Vector;

public class SelectTimeCardCostCodes extends ListActivity
{
    private ListView _mainListView = null;
    private int _maxCostCodes = 50;
    /**
     * Codes selected when the screen opened, as passed by the caller; kept unchanged so onClickOK
     * can tell which codes were added or removed.
     */
    private String[] _selectedCostCodes = null;
    private String _dailyDiaryID = null;
    private String _diaryDate = null;
    private String[] _lstCostCodes = null;
    private ArrayAdapter<String> _adapter = null;

    /**
     * Current selection as cost code IDs, the text before the first " ~ " of each row; being a
     * set, duplicates in the incoming array collapse into one entry.
     */
    private HashSet<String> _selectedCostCodeIDs = new HashSet<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = Utility.GlobalSettings(this);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(settings.getString("CustomerName", "FMP Mobile"));

        SharedPreferences companySettings = Utility.CompanySettings(this);
        this._maxCostCodes = companySettings.getInt("MaxTimeCardCostCodes", 50);

        setContentView(R.layout.multiselectionlist);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            _selectedCostCodes = bundle.getStringArray("selectedCostCodes");
            for(String id : _selectedCostCodes)
                _selectedCostCodeIDs.add(id);

            _dailyDiaryID = bundle.getString("dailyDiaryID");
            _diaryDate = bundle.getString("diaryDate");
        }

        FMPDatabase fmpDB = new FMPDatabase(this);
        _lstCostCodes = fmpDB.PopulateCostCodeSelectionList();
        
        for(int i = 0; i < _lstCostCodes.length; i++)
        {
	        // Pads every "~" with spaces, so a row like 100~Excavation becomes 100 ~ Excavation;
	        // later lookups split on the padded form and take field 0 as the ID.
	        _lstCostCodes[i] = _lstCostCodes[i].replace("~", " ~ ");
        }
        
        _mainListView = getListView();

        _adapter = 
            new ArrayAdapter<String> (this, 
                android.R.layout.simple_list_item_multiple_choice, _lstCostCodes);

        this._mainListView.setAdapter(_adapter);
        this._mainListView.setItemsCanFocus(false);
        this._mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // IDs at the same indexes as the unfiltered adapter rows, used only to pre-check the
        // incoming selection.
        Vector<String> lstIDs = new Vector<String>();
        for(String code : _lstCostCodes)
        {
	        String[] parts = code.split(" ~ ");
	        lstIDs.add(parts[0]);
        }

        for(String id : _selectedCostCodes)
        {
            int position = lstIDs.indexOf(id);

            if (position > -1)
                _mainListView.setItemChecked(position, true);
        }

        _mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View row,
                    int position, long id) 
            {
                // In multiple-choice mode the ListView has already toggled this row's check mark,
                // so the handler mirrors that toggle into the ID set. The ID comes from the row
                // text rather than the position so it stays right while the list is filtered.
                Utility.Vibrate(SelectTimeCardCostCodes.this);

                TextView text = (TextView) row;
    	        String costCodeID = Utility.SplitString(text.getText().toString(), " ~ ")[0];

    	        if (!_selectedCostCodeIDs.contains(costCodeID))
                {
    	            // Adding past the limit is refused: with a limit of 50 and 50 IDs held, a 51st
    	            // tap undoes the check the ListView just made, shows a message and leaves the
    	            // set unchanged. Removing is never blocked.
    	            if (_selectedCostCodeIDs.size() >= _maxCostCodes)
    	            {
    	                _mainListView.setItemChecked(position, false);

    	                Toast.makeText(SelectTimeCardCostCodes.this,
    	                    "Reached maximum of " + Utility.IntToString(_maxCostCodes) + 
    	                    " cost codes on a time card.", Toast.LENGTH_LONG).show();
    	                
    	                return;
    	            }
    	        	
    	            _selectedCostCodeIDs.add(costCodeID);
                }
                else
                {
                    _selectedCostCodeIDs.remove(costCodeID);
                }
            }
        });

        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);

        txtFilter.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) 
            {
    	        // The filter runs asynchronously and replaces the visible rows, so check marks
    	        // left at old positions would sit on the wrong codes; the completion callback
    	        // rechecks each visible row from the ID set.
    	        _adapter.getFilter().filter(s.toString(), new Filter.FilterListener() 
    	        {
    	            public void onFilterComplete(int count) 
    	            {
    	                for(int i = 0; i < _adapter.getCount(); i++)
    	                {
    	                    String[] arrVal = Utility.SplitString(_adapter.getItem(i), " ~ ");
    	                    String costCodeID = arrVal[0];

    	                    _mainListView.setItemChecked(i,
    	                        _selectedCostCodeIDs.contains(costCodeID));
    	                }
    	            }
    	        });
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void  onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Copies the ID set into a Vector so onClickOK can remove entries by index; the order follows
     * HashSet iteration and carries no meaning.
     */
    private Vector<String> getSelectedItems()
    {
        Vector<String> selectedItems = new Vector<String>();

        for(Object costCodeID : _selectedCostCodeIDs.toArray())
        {
            selectedItems.add(costCodeID.toString());
        }

        return selectedItems;
    }

    public void onClickOK(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectTimeCardCostCodes.this);

        Vector<String> newCostCodes = getSelectedItems();
        Vector<String> oldCostCodes = new Vector<String>();
        for(String costCode : _selectedCostCodes)
        {
            oldCostCodes.add(costCode);
        }

        // Removes every code present in both lists, leaving old as codes to delete and new as
        // codes to add. Example: started with [A, B] and the set is now {B, C}. A is not found, so
        // position moves on; B is found and removed from both; the result is old [A] and new [C].
        // Position advances only when nothing was removed, because a removal shifts the next entry
        // into the same index.
        int position = 0;
        while(position < oldCostCodes.size())
        {
            int pos = newCostCodes.indexOf(oldCostCodes.get(position));
            if (pos > -1)
            {
                newCostCodes.remove(pos);
                oldCostCodes.remove(position);
            }
            else
            {
                position++;
            }
        }

        FMPDatabase fmpDB = new FMPDatabase(this);

        // Unchanged codes are neither deleted nor re-saved.
        for(String costCode : oldCostCodes)
        {   
            fmpDB.DeleteTimeCardCostCode(_dailyDiaryID, costCode);
        }

        for(String costCode : newCostCodes)
        {   
            fmpDB.SaveTimeCardCostCode(_dailyDiaryID, costCode, _diaryDate);
        }

        Intent iSelectTimeCardCostCodes = new Intent();
        setResult(Activity.RESULT_OK, iSelectTimeCardCostCodes);
        finish();
    }

    public void  onClickCancel(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectTimeCardCostCodes.this);

        // Nothing on this screen has been written to the database before OK, so cancelling simply
        // drops the in-memory selection.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

	public void  onClickClearFilter(View v)
	{
        if (!Utility.AllowClick())
            return;
        
        Utility.Vibrate(SelectTimeCardCostCodes.this);

		EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
		// Emptying the field fires afterTextChanged, which filters with an empty string to show
		// every row again and restores their check marks.
		txtFilter.setText("");
	}
}
