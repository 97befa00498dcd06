/*
 * Multi-select list of materials for one daily diary, where each list line holds a material id
 * before " ~ ". Choices are tracked by id in a set rather than by list position, so they survive
 * filtering, which changes positions. On OK the final set is compared with the ids passed in.
 * Materials no longer chosen are deleted, and newly chosen ones are saved with zero values.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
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

public class SelectMaterials extends ListActivity {

    //region > Variables
    private ListView _mainListView = null;
    String[] _selectedMaterials = null;
    String _dailyDiaryID = null;
    private String _diaryDate = null;
    String [] _lstMaterials = null;
    ArrayAdapter<String> _adapter = null;
    /**
     * The current choice by material id. It starts from the passed-in selection and is toggled by
     * taps, and filtering uses it to restore check marks.
     */
    private HashSet<String> _selectedMaterialIDs = new HashSet<>();
    //endregion

    //region > OnCreate
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SharedPreferences GSP = Utility.GlobalSettings(this);
        ActionBar actionBar = this.getActionBar();
        actionBar.setTitle(GSP.getString("CustomerName", "FMP Mobile"));
        setContentView(R.layout.multiselectionlist);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The code expects the "selectedMaterials" extra; its ids are kept both as the
            // original list and as the working set.
            String[] materials = extras.getStringArray("selectedMaterials");
            _selectedMaterials = materials;
            for (String material : materials) {
                _selectedMaterialIDs.add(material);
            }
            _dailyDiaryID = extras.getString("dailyDiaryID");
            _diaryDate = extras.getString("diaryDate");
        }

        FMPDatabase myDB = new FMPDatabase(SelectMaterials.this);
        _lstMaterials = myDB.PopulateMaterialSelectionList();

        //region > Padding of the ~'s
        for (int i=0; i < _lstMaterials.length; i++) {
            // Pads the separator so the id can be split off on " ~ ". For example, "M12~Gravel"
            // becomes "M12 ~ Gravel" with id "M12".
            _lstMaterials[i] = _lstMaterials[i].replace("~", " ~ ");
        }
        //endregion

        _mainListView = getListView();
        _adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice,
                _lstMaterials);

        _mainListView.setAdapter(_adapter);
        _mainListView.setItemsCanFocus(false);
        _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        // Material ids held at the same positions as the unfiltered adapter rows, used only to
        // check the initially chosen materials.
        Vector<String> materialIDS = new Vector<>();
        for(String s : _lstMaterials)
        {
	        materialIDS.add(s.split(" ~ ")[0]);
        }

        for (String material : _selectedMaterials) {
            int index = materialIDS.indexOf(material);
            // Passed-in ids not in the current catalogue are skipped.
            if (index > -1) {
                _mainListView.setItemChecked(index, true);
            }
        }

        //region > ListView_onItemClick
        _mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int i, long l) {
                Utility.Vibrate(SelectMaterials.this);
                TextView materialValue = ((TextView) view1);
                // Takes the id from the tapped row's text because a position would point at a
                // different material once the list is filtered.
                String materialID = Utility.SplitString(materialValue.getText().toString(), " ~ ")[0];
                if (!_selectedMaterialIDs.contains(materialID)) {
                    _selectedMaterialIDs.add(materialID);
                } else {
                    _selectedMaterialIDs.remove(materialID);
                }
            }
        });
        //endregion

        //region > Material Filter EditText
        EditText editText = (EditText) findViewById(R.id.txtFilter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                _adapter.getFilter().filter(editable.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int i) {
                        // Filtering shifts rows to new positions, so every visible row's check
                        // mark is reset from the id set. Otherwise the marks would stay on the old
                        // positions.
                        for(int x = 0; x<_adapter.getCount(); x++){
                            String item = _adapter.getItem(x);
                            String[] split = Utility.SplitString(item, " ~ ");
                            String material = split[0];
                            _mainListView.setItemChecked(x, _selectedMaterialIDs.contains(material));
                        }
                    }
                });
            }
        });
        //endregion
    }
    //endregion

    //region > getSelectedItems()
    private Vector<String> getSelectedItems()
    {
        // Copies the chosen ids out of the set; the order follows the HashSet's iteration order.
        Vector<String> materials = new Vector<>();

        Object[] vals = _selectedMaterialIDs.toArray();
        for (Object o : vals) {
            materials.add(o.toString());
        }

        return materials;
    }
    //endregion

    //region > OnClicks
    public void onClickOK(View view) {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectMaterials.this);

        Vector<String> vec_Selected = getSelectedItems();
        Vector<String> vec_Deletes = new Vector<>();
        for (String s : _selectedMaterials) {
         vec_Deletes.add(s);
        }

        // Removes every id found in both lists. What is left in vec_Deletes was chosen originally
        // but is now unchosen, and what is left in vec_Selected is new. For example, original
        // {A,B} and final {B,C} leave A to delete and C to save.
        for (int i=0; i < vec_Deletes.size(); )
        {
	        int loc = vec_Selected.indexOf(vec_Deletes.get(i));
	        if (loc > -1)
	        {
		        vec_Selected.remove(loc);
		        vec_Deletes.remove(i);
	        }
	        else
	        {
		        i++;//only advance when nothing was removed at this index
	        }
        }

        FMPDatabase myDB = new FMPDatabase(this);

        for (String material : vec_Deletes) {
            myDB.DeleteMaterialEntry(_dailyDiaryID, material);
        }

        for (String material : vec_Selected) {
            // New entries start with quantities "0.0", "0.0" and an empty text field.
            myDB.SaveMaterialEntry(_dailyDiaryID, _diaryDate, material, "0.0", "0.0", "");
        }

        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    public void onClickCancel(View view) {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectMaterials.this);

        // Cancel returns without writing anything to the database.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickClearFilter(View view) {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectMaterials.this);

        EditText editText = (EditText) findViewById(R.id.txtFilter);
        // Clearing the text fires afterTextChanged, which restores the full list and its check
        // marks from the id set.
        editText.setText("");
    }
    //endregion
}
