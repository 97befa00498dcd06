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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * Multi-select list of cost codes, for a day's quantity entries (extras dailyDiaryID, diaryDate)
 * or, with isMaintenance, for the project cost codes on a maintenance time card (extras
 * projectID, foremanID, diaryDate). Rows read "ID ~ rest". OK writes only the differences to the
 * database, like SelectTimeCardCostCodes does for time cards.
 */
public class SelectQuantityEntryCostCodes extends ListActivity
{
    private ListView _mainListView = null;
    private String[] _selectedCostCodes = new String[0];
    private String _dailyDiaryID = null;
    private String _diaryDate = null;
    private String _projectID = null;
    private String _foremanID = null;
    private boolean _isMaintenance = false;
    private String[] _lstCostCodes = null;
    private ArrayAdapter<String> _adapter = null;

    /**
     * Holds the current selection by ID. It starts as the incoming selection, and IDs not present
     * in the list stay in it.
     */
    private HashSet<String> _selectedCostCodeIDs = new HashSet<String>();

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
            if (bundle.getStringArray("selectedCostCodes") != null)
                _selectedCostCodes = bundle.getStringArray("selectedCostCodes");
            for(String id : _selectedCostCodes)
                _selectedCostCodeIDs.add(id);

            _dailyDiaryID = bundle.getString("dailyDiaryID");
            _diaryDate = bundle.getString("diaryDate");
            _projectID = bundle.getString("projectID");
            _foremanID = bundle.getString("foremanID");
            _isMaintenance = bundle.getBoolean("isMaintenance", false);
        }

        FMPDatabase fmpDB = new FMPDatabase(this);
        // Quantity entries belong to the diary's project, which is the current project. A
        // maintenance time card can book to any project, so its codes come from the one chosen.
        if (_isMaintenance)
            _lstCostCodes = fmpDB.PopulateProjectCostCodeSelectionList(_projectID);
        else
            _lstCostCodes = fmpDB.PopulateCostCodeSelectionList();

        for(int i = 0; i < _lstCostCodes.length; i++)
        {
            // "100~Labor" is shown as "100 ~ Labor", whose ID is "100".
            _lstCostCodes[i] = _lstCostCodes[i].replace("~", " ~ ");
        }

        _mainListView = getListView();

        _adapter =
            new ArrayAdapter<String> (this,
                android.R.layout.simple_list_item_multiple_choice, _lstCostCodes);

        this._mainListView.setAdapter(_adapter);
        this._mainListView.setItemsCanFocus(false);
        this._mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // IDs in the order of the unfiltered adapter, so indexOf gives a row position.
        Vector<String> lstIDs = new Vector<String>();
        for(String code : _lstCostCodes)
        {
            lstIDs.add(Utility.SplitString(code, " ~ ")[0]);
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
                Utility.Vibrate(SelectQuantityEntryCostCodes.this);

                // The ID comes from the row text, because position counts rows in the filtered
                // list. The ListView has already toggled the row; the set follows it.
                String costCodeID = Utility.SplitString(((TextView) row).getText().toString(), " ~ ")[0];

                if (!_selectedCostCodeIDs.contains(costCodeID))
                    _selectedCostCodeIDs.add(costCodeID);
                else
                    _selectedCostCodeIDs.remove(costCodeID);
            }
        });

        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);

        txtFilter.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Filtering rebuilds the visible rows and loses the checks, so each visible row is
                // rechecked from the set.
                _adapter.getFilter().filter(s.toString(), new Filter.FilterListener()
                {
                    public void onFilterComplete(int count)
                    {
                        for(int i = 0; i < _adapter.getCount(); i++)
                        {
                            String costCodeID = Utility.SplitString(_adapter.getItem(i), " ~ ")[0];

                            _mainListView.setItemChecked(i, _selectedCostCodeIDs.contains(costCodeID));
                        }
                    }
                });
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void  onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    public void onClickOK(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectQuantityEntryCostCodes.this);

        Vector<String> newCostCodes = new Vector<String>(_selectedCostCodeIDs);
        Vector<String> oldCostCodes = new Vector<String>();
        for(String costCode : _selectedCostCodes)
        {
            oldCostCodes.add(costCode);
        }

        // Removes every ID present in both lists, so only removals stay in old and only additions
        // stay in new. The index advances only on a miss, because a removal shifts the next
        // element into the same slot.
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

        try
        {
            FMPDatabase fmpDB = new FMPDatabase(this);

            if (_isMaintenance)
            {
                for(String costCode : oldCostCodes)
                {
                    fmpDB.DeleteProjectCostCodeFromMaintenanceTimeCard(_diaryDate, _projectID, costCode);
                }

                if (!newCostCodes.isEmpty())
                {
                    // As for work orders (MaintenanceTime), new cost codes go to every employee
                    // already on the card, or to the foreman alone, each with their default work
                    // class.
                    ArrayList<String[]> employees = new ArrayList<>();
                    ArrayList<String[]> employeesOnCard = fmpDB.GetMaintenanceTimeCardEmployees(_diaryDate, _foremanID);
                    if (employeesOnCard == null || employeesOnCard.isEmpty())
                    {
                        employees.add(new String[]{_foremanID, fmpDB.EmployeeDefaultWorkClass(_foremanID)});
                    }
                    else
                    {
                        for (String[] employee : employeesOnCard)
                            employees.add(new String[]{employee[0], fmpDB.EmployeeDefaultWorkClass(employee[0])});
                    }

                    fmpDB.AddSelectedProjectCostCodesToMaintenanceTimeCard(_diaryDate, _foremanID, _projectID, employees, new ArrayList<String>(newCostCodes));
                }
            }
            else
            {
                for(String costCode : oldCostCodes)
                {
                    fmpDB.DeleteQuantityEntry(_dailyDiaryID, costCode);
                }

                // A new cost code starts with no quantity, notes or meter hours, as a new change
                // order's does.
                for(String costCode : newCostCodes)
                {
                    fmpDB.SaveQuantityEntry(_dailyDiaryID, _diaryDate, costCode, "0.0", "", "0.0");
                }
            }
        }
        catch(Exception ex)
        {
            Utility.HandleException(this, ex, "saving selected cost codes", true);
            return;
        }

        // The result carries no extras. The caller only redraws from the database.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    public void  onClickCancel(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectQuantityEntryCostCodes.this);

        // Cancel writes nothing.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void  onClickClearFilter(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(SelectQuantityEntryCostCodes.this);

        EditText txtFilter = (EditText) findViewById(R.id.txtFilter);
        // Clearing the text fires afterTextChanged with an empty filter, which restores the full
        // list and its checks.
        txtFilter.setText("");
    }
}
