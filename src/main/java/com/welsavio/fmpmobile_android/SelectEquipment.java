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
import android.widget.Toast;

import java.util.HashSet;
import java.util.Vector;

/**
 * Multi-select list of equipment for one daily diary time card. On OK, only the difference between
 * the incoming selection and the final one is written to the database.
 */
public class SelectEquipment extends ListActivity {
	private ListView _mainListView = null;
    int _maxEquipment = 50;
	String[] _selectedEquipment = null;
	String _dailyDiaryID = null;
	private String _diaryDate = "";
	String[] _lstEquipment = null;
	ArrayAdapter<String> _adapter = null;
	
	//Contains the ids of the currently selected equipment
	private HashSet<String> _selectedEquipmentIDs = new HashSet<String>();
	/**
	 * Holds full "id ~ name" display strings, not bare IDs, because getView matches against the
	 * row text.
	 */
	private HashSet<String> _lstEquipmentOutOfService = new HashSet<String>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences _company = Utility.GlobalSettings(SelectEquipment.this);
		this.getActionBar().setTitle(_company.getString("CustomerName", "FMP Mobile"));
		
    	//Maximum Equipment Allowed on a Time Card
		_maxEquipment = Utility.CompanySettings(SelectEquipment.this).getInt("MaxTimeCardEquipment", 50);
		
		this.setContentView(R.layout.multiselectionlist);
        
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_selectedEquipment = extras.getStringArray("selectedEquipment");
			for (String eid : _selectedEquipment)
        		 _selectedEquipmentIDs.add(eid);
			_dailyDiaryID = extras.getString("dailyDiaryID");
			_diaryDate = extras.getString("diaryDate");
		}
		
		//Populate array of available equipment as "id ~ name" and note the ones that are out of service
		FMPDatabase fmpDB = new FMPDatabase(SelectEquipment.this);
		
		_lstEquipment = fmpDB.PopulateEquipmentSelectionList();
		// Entries are rewritten in place to the display form. For example, ID 12 and name Loader
		// become "12 ~ Loader".
		for (int xx = 0; xx < _lstEquipment.length; xx++){
			String[] tmpEquip = Utility.SplitString(_lstEquipment[xx]); //0-device ID, 1-Device Name, 2-Service Status
			_lstEquipment[xx] = tmpEquip[0] + " ~ " + tmpEquip[1];
			if (tmpEquip[2].equalsIgnoreCase("Temporarily Out Of Service"))
				_lstEquipmentOutOfService.add(_lstEquipment[xx]);
		}
		
        //Set and configure a new adapter for the ListView
    	_mainListView = getListView();
    	_adapter = new ArrayAdapter<String>(SelectEquipment.this, android.R.layout.simple_list_item_multiple_choice, _lstEquipment) {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View view = super.getView(position, convertView, parent);
        		CheckedTextView textView = (CheckedTextView) view;
        		
        		if (_lstEquipmentOutOfService.contains(textView.getText())) { 
        			textView.setTextColor(Color.YELLOW);
        		}
        		else {
        			// The colour is reset explicitly because recycled row views keep whatever
        			// colour they were last given.
        			textView.setTextColor(Color.WHITE);
    			}
        		return textView;
        	};
        };
    	_mainListView.setAdapter(_adapter);
    	
    	_mainListView.setItemsCanFocus(false); 
    	_mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	
    	//Go through selected equipment and check any that is found in the list of available equipment
		Vector<String> tmpLstEquipment = new Vector<String>();
		// Each ID sits at the same position as its row in the unfiltered adapter, so an index here
		// is a list position.
		for (String s : _lstEquipment) {
			tmpLstEquipment.add(s.split(" ~ ")[0]);
		}
		// Incoming IDs missing from the available list get no check mark, but they stay in
		// _selectedEquipmentIDs, count toward the maximum and survive OK.
		for (String s : _selectedEquipment) {
			int tmpIdx = tmpLstEquipment.indexOf(s);
			if (tmpIdx > -1)
				_mainListView.setItemChecked(tmpIdx, true);
		}
        
    	//Set OnItemClick event on ListView items to toggle the selection, limited to the maximum equipment count
    	_mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
	        	Utility.Vibrate(SelectEquipment.this);
     		   
     		   //Get the device id and see if it is in the list of selected devices
     		   TextView selectedText = (TextView) myView;
     		   String deviceID = Utility.SplitString(selectedText.getText().toString(), " ~ ")[0];
     		   // The ListView has already flipped the check mark by now. The ID set is the real
     		   // selection, because check positions shift whenever the filter changes.
     		   if (!_selectedEquipmentIDs.contains(deviceID)) {
	     		   //If needed, check if adding this device would result in too many devices
	     		   if (_selectedEquipmentIDs.size() >= _maxEquipment) {
		        	   _mainListView.setItemChecked(myItemInt, false);
		        	   Toast.makeText(SelectEquipment.this, "Reached maximum of " + Utility.IntToString(_maxEquipment) + " pieces of equipment on a time card.", Toast.LENGTH_LONG).show();
		        	   return;
		           }
     		   
	     		   //Add device to the selected equipment hashset
	     		   _selectedEquipmentIDs.add(deviceID);
     		   }
     		   else {
     			   //Remove device from the selected equipment hashset
     			   _selectedEquipmentIDs.remove(deviceID);
     		   }
	        }
        });
    	
		EditText txtFilter = (EditText)findViewById(R.id.txtFilter);
		txtFilter.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	_adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
					@Override
				    public void onFilterComplete(int count) {
						// Filtering changes which item sits at each position, so every visible
						// check mark is rebuilt from the ID set.
						for (int xx = 0; xx < _adapter.getCount(); xx++){
							String itemID = Utility.SplitString(_adapter.getItem(xx), " ~ ")[0];
							_mainListView.setItemChecked(xx, _selectedEquipmentIDs.contains(itemID));
						}
				    }
				});
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
    }
    
    private Vector<String> getSelectedItems() {
    	Vector<String> selItems = new Vector<String>();
    	
    	for (Object obj : _selectedEquipmentIDs.toArray()) {
			selItems.add(obj.toString());
		}
		
		return selItems;
    }
    
    public void onClickOK(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectEquipment.this);
    	
		//Get the list of selected items
		Vector<String> selectedItems = getSelectedItems();
		//Get the list of previously selected items
		Vector<String> previousItems = new Vector<String>();
		for(String selectedItem : _selectedEquipment)
			previousItems.add(selectedItem);
		
		//Drop items found in both lists; the previous items left over are removed, the selected items left over are new
		int tmpIndex = 0;
		// The index advances only on a miss, because remove shifts later items down. For example,
		// previous [A,B] and selected [B,C] leave A to delete and C to save.
		while (tmpIndex < previousItems.size()) {
			int tmpIndex2 = selectedItems.indexOf(previousItems.get(tmpIndex));
			if (tmpIndex2 > -1) {
				selectedItems.remove(tmpIndex2);
				previousItems.remove(tmpIndex);
			}
			else {
				tmpIndex++;
			}
		}
		
		//Remove the deleted items from the database
		FMPDatabase fmpDB = new FMPDatabase(SelectEquipment.this);
		// Removals run before additions for the same diary.
		for (String removeID : previousItems)
			fmpDB.DeleteTimeCardEquipment(_dailyDiaryID, removeID);
		
		//Add the new items to the database
		for (String newDeviceID : selectedItems)
			fmpDB.SaveTimeCardEquipmentNotes(_dailyDiaryID, _diaryDate, newDeviceID, "");
    
    	setResult(RESULT_OK, new Intent());
    	finish();
    }
    
    public void onClickCancel(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectEquipment.this);
    
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    public void onClickClearFilter(View view) {
    	if (!Utility.AllowClick()) return;
    	Utility.Vibrate(SelectEquipment.this);
    	
    	EditText tmpEditText = (EditText)findViewById(R.id.txtFilter);
    	tmpEditText.setText("");
    }
}
