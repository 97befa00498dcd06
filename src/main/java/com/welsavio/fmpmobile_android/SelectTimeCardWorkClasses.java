/*
 * Lets the user pick work classes for one employee on a daily diary's time card from a filterable
 * multi-select list, then writes only the additions and removals to the database. Unlike the cost
 * code screen, the ID is the second " ~ "-separated field of each row, and no limit is placed on
 * how many can be selected. _selectedWorkClassIDs holds the real selection. Check marks are
 * rebuilt from it after each filter because they are kept by row position.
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

import java.util.HashSet;
import java.util.Vector;

public class SelectTimeCardWorkClasses extends ListActivity
{
	private ListView _mainListView = null;
	/**
	 * Work class IDs passed in at start, kept unchanged so onClickOK can diff them against the
	 * final set.
	 */
	String[] _selectedWorkClasses = null;
	String _employeeID = "";
	String _dailyDiaryID = "";
	private String _diaryDate = null;
	String[] _lstWorkClasses = null;
	ArrayAdapter<String> _adapter = null;

	private HashSet<String> _selectedWorkClassIDs = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences settings = Utility.GlobalSettings(this);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(settings.getString("CustomerName", "FMP Mobile"));

		setContentView(R.layout.multiselectionlist);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			_selectedWorkClasses = bundle.getStringArray("selectedWorkClasses");
			for(String id : _selectedWorkClasses)
				_selectedWorkClassIDs.add(id);
			
			_employeeID = bundle.getString("employeeID");
			_dailyDiaryID = bundle.getString("dailyDiaryID");
			_diaryDate = bundle.getString("diaryDate");
		}

		FMPDatabase fmpDB = new FMPDatabase(this);
		_lstWorkClasses = fmpDB.PopulateWorkClassSelectionList();

		for(int i = 0; i < _lstWorkClasses.length; i++)
		{
			// Pads separators so rows can be split on " ~ ". The ID is read from index 1, so each
			// row needs at least one separator or the split lookups below throw.
			_lstWorkClasses[i] = _lstWorkClasses[i].replace("~", " ~ ");   
		}

		_mainListView = getListView();

		_adapter = 
				new ArrayAdapter<String> (this, 
						android.R.layout.simple_list_item_multiple_choice, _lstWorkClasses);

		this._mainListView.setAdapter(_adapter);
        this._mainListView.setItemsCanFocus(false);
		this._mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Row-aligned IDs from the unfiltered list, used only to pre-check the incoming selection.
		Vector<String> lstIDs = new Vector<String>();
		for(String wc : _lstWorkClasses)
		{
			String[] parts = wc.split(" ~ ");
			lstIDs.add(parts[1]);
		}

		for(String id : _selectedWorkClasses)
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
				Utility.Vibrate(SelectTimeCardWorkClasses.this);

				TextView text = (TextView) row;
				// The ListView has already toggled this row's check mark, so the set is toggled to
				// match. Reading the ID from the row text keeps it correct while the list is
				// filtered.
				String workClassID = Utility.SplitString(text.getText().toString(), " ~ ")[1];

				if (!_selectedWorkClassIDs.contains(workClassID))
				{
					_selectedWorkClassIDs.add(workClassID);
				}
				else
				{
					_selectedWorkClassIDs.remove(workClassID);
				}
			}
		});

		EditText txtFilter = (EditText) findViewById(R.id.txtFilter);

		txtFilter.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) 
			{
				// Once the asynchronous filter has replaced the visible rows, each one is
				// rechecked from the ID set, since check state stays with positions, not work
				// classes.
				_adapter.getFilter().filter(s.toString(), new Filter.FilterListener() 
				{
					public void onFilterComplete(int count) 
					{
						for(int i = 0; i < _adapter.getCount(); i++)
						{
							String[] arrVal = Utility.SplitString(_adapter.getItem(i), " ~ ");
							String workClassID = arrVal[1];

							_mainListView.setItemChecked(i,
									_selectedWorkClassIDs.contains(workClassID));
						}
					}
				});
			}

			public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void  onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	private Vector<String> getSelectedItems()
	{
		Vector<String> selectedItems = new Vector<String>();

		for(Object workClassID : _selectedWorkClassIDs.toArray())
		{
			selectedItems.add(workClassID.toString());
		}

		return selectedItems;
	}

	public void onClickOK(View v)
	{
		if (!Utility.AllowClick())
			return;
		
		Utility.Vibrate(SelectTimeCardWorkClasses.this);

		Vector<String> newWorkClasses = getSelectedItems();
		Vector<String> oldWorkClasses = new Vector<String>();
		for(String wc : _selectedWorkClasses)
		{
			oldWorkClasses.add(wc);
		}

		// Strips entries present in both lists; position advances only when nothing was removed,
		// because a removal shifts the next entry down. Old [X, Y] against new {Y, Z} leaves X to
		// delete and Z to save.
		int position = 0;
		while(position < oldWorkClasses.size())
		{
			int pos = newWorkClasses.indexOf(oldWorkClasses.get(position));
			if (pos > -1)
			{
				newWorkClasses.remove(pos);
				oldWorkClasses.remove(position);
			}
			else
			{
				position++;
			}
		}

		FMPDatabase fmpDB = new FMPDatabase(this);

		for(String wc : oldWorkClasses)
		{   
			// Both writes are keyed by diary and employee, and the save also records the diary
			// date.
			fmpDB.DeleteTimeCardWorkClass(_dailyDiaryID, _employeeID, wc);
		}

		for(String wc : newWorkClasses)
		{   
			fmpDB.SaveTimeCardWorkClass(_dailyDiaryID, _employeeID, wc, _diaryDate);
		}

		Intent iSelectTimeCardWorkClasses = new Intent();
		setResult(Activity.RESULT_OK, iSelectTimeCardWorkClasses);
		finish();
	}

	public void  onClickCancel(View v)
	{
		if (!Utility.AllowClick())
			return;
		
		Utility.Vibrate(SelectTimeCardWorkClasses.this);

		setResult(Activity.RESULT_CANCELED);
		// The database is left untouched; only onClickOK writes.
		finish();
	}

	public void  onClickClearFilter(View v)
	{
		if (!Utility.AllowClick())
			return;
		
		Utility.Vibrate(SelectTimeCardWorkClasses.this);

		EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
		// Clearing the text re-runs the filter with an empty string, which restores all rows and
		// their check marks.
		txtFilter.setText("");
	}
}
