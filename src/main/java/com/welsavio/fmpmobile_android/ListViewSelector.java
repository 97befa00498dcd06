/*
 * Lets the user pick one or several values from a string list passed in the launching intent, and
 * returns the choice as the activity result. onCreate reads the extras, picks a single- or
 * multiple-choice layout, pre-checks rows matching the incoming selection, and wires item clicks
 * and a text filter. When an ID list is given, selections are kept and returned as the parallel
 * _listID entries rather than display text, so sourceIndex maps a filtered row back to its source
 * index. Single selection finishes on the first click; multiple selection returns _selectedValues
 * when OK is pressed.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class ListViewSelector extends ListActivity {

  //Data

  private ListView _mainListView = null;
  private ArrayAdapter<String> _adapter = null;
  /**
   * Echoed back unchanged in the result so the caller can tell which request answered.
   */
  private String _id = null;
  /**
   * -1 means no selector; single-selection mode finishes at once without one.
   */
  private int _selectorID = -1;
  private String _selectedValue = null;
  /**
   * Display texts; when _hasIDList is set, _listID must match it in length and order because both
   * are read with the same index.
   */
  private String[] _listValue = null;
  private String[] _listID = null;
  private boolean _multiselectionlist = false;
  /**
   * Current multi-selection, as IDs or texts; the filter callback re-checks rows from it after
   * each refilter.
   */
  private String[] _selectedValues = null;
  private boolean _hasIDList = false;

  //process

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getActionBar().setTitle(new Settings(this).getCustomerName());

    // Keeps the keyboard closed at start even though the filter field is on screen.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    Bundle extras = getIntent().getExtras();
    // No extras means nothing to show; finishing without setResult yields RESULT_CANCELED.
    if (extras == null) {
      finish();
      return;
    }
    else {
      _id = extras.getString("id", "");
      _selectorID = extras.getInt("selectorID", -1);
      _selectedValue = extras.getString("selectedValue", null);
      _selectedValues = extras.getStringArray("selectedValues");
      _listValue = extras.getStringArray("listValue");
      String promptText = extras.getString("promptText", "Select a Value");
      _multiselectionlist = extras.getBoolean("multiselectionlist", false);
      _hasIDList = extras.getBoolean("hasIDList", false);
      if (_hasIDList)
        _listID = extras.getStringArray("listID");

      if (_multiselectionlist) {
        setContentView(R.layout.multiselectionlist);
        _mainListView = getListView();
        if (_hasIDList)
          _adapter = new ArrayAdapter<>(this, R.layout.selectmultiplechoice, _listValue);
        else
          _adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, _listValue);
        _mainListView.setAdapter(_adapter);
        _mainListView.setItemsCanFocus(false);
        _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      }
      else if (!_multiselectionlist && _selectorID == -1) {
        finish();
        return;
      }
      else {
        setContentView(R.layout.singleselectionlist);
        _mainListView = getListView();
        if (_hasIDList)
          _adapter = new ArrayAdapter<>(this, R.layout.selectsinglechoice, _listValue);
        else
          _adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, _listValue);
        _mainListView.setAdapter(_adapter);
        _mainListView.setItemsCanFocus(false);
        _mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      }
      TextView txtTitle = findViewById(R.id.selectionListTitle);
      txtTitle.setText(promptText);
      txtTitle.setVisibility(View.VISIBLE);
    }

    // Pre-checks rows by comparing the incoming selection with _listID[i] in ID mode or with the
    // display text otherwise. Example: listValue {"Red","Blue"}, listID {"1","2"}, selectedValue
    // "2" checks row 1.
    for (int i = 0; i < _listValue.length; i++) {
      if (_multiselectionlist) {
        for (String strCurrVal : _selectedValues) {
          if (_hasIDList) {
            if (strCurrVal != null) {
              if (_listID[i].equals(strCurrVal)) {
                _mainListView.setItemChecked(i, true);
                _mainListView.setSelection(i);
              }
            }
          }
          else {
            if (_listValue[i].equals(strCurrVal)) {
              _mainListView.setItemChecked(i, true);
              _mainListView.setSelection(i);
            }
          }

        }
      }
      else {
        if (_hasIDList) {
          if (_selectedValue != null) {
            if (_listID[i].equals(_selectedValue)) {
              _mainListView.setItemChecked(i, true);
              _mainListView.setSelection(i);
            }
          }
        }
        else {
          if (_listValue[i].equals(_selectedValue)) {
            _mainListView.setItemChecked(i, true);
            _mainListView.setSelection(i);
          }
        }
      }
    }

    _mainListView.setOnItemClickListener((parent, view, position, id) -> {

      Utility.Vibrate(ListViewSelector.this);
      if (_multiselectionlist) {
        ArrayList<String> selections = new ArrayList<>();
        // Selections are rebuilt from the checked positions among the adapter's current rows,
        // keeping earlier selections of rows that the filter hides.
        SparseBooleanArray checkedIds = _mainListView.getCheckedItemPositions();
        // Marks source indexes shown by the current filter, so selections on hidden rows can be
        // told apart.
        boolean[] visible = new boolean[_listValue.length];

        // Adapter positions are filtered positions; sourceIndex converts each to its index in
        // _listValue.
        for (int index = 0; index < _mainListView.getAdapter().getCount(); index++) {
          int i = sourceIndex(index);
          visible[i] = true;
          if (checkedIds.get(index)) {
            if (_hasIDList)
              selections.add(_listID[i]);
            else
              selections.add(_mainListView.getAdapter().getItem(index).toString());
          }
        }
        // A previously selected key whose row is filtered out keeps its place, because its check
        // state cannot be read from the list.
        for (int i = 0; i < _listValue.length; i++) {
          String key = _hasIDList ? _listID[i] : _listValue[i];
          if (!visible[i] && Arrays.asList(_selectedValues).contains(key) && !selections.contains(key))
            selections.add(key);
        }
        _selectedValues = selections.toArray(new String[0]);
      }
      else {
        _mainListView.setItemChecked(position, true);
        if (_hasIDList) {
          // In ID mode the clicked text is looked up in _listValue; if several rows share that
          // text, the last match's ID wins.
          String val = ((TextView) view).getText().toString();
          for (int i = 0; i < _listValue.length; i++) {
            if (_listValue[i].equals(val))
              _selectedValue = _listID[i];
          }
        }
        else
          _selectedValue = ((TextView) view).getText().toString();

        // The single-selection result carries "selectedItem"; onClickOK uses the same keys.
        Intent intent = new Intent();
        intent.putExtra("id", _id);
        intent.putExtra("selectorID", _selectorID);
        intent.putExtra("selectedItem", _selectedValue);

        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

    EditText inputSearch = findViewById(R.id.txtFilter);
    inputSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
      }

      @Override
      public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
        // Filtering runs asynchronously and changes which row sits at each position, so check
        // states are reapplied in the completion callback from the stored selection.
        _adapter.getFilter().filter(arg0.toString(), (i) -> {

          for (int index = 0; index < _adapter.getCount(); index++) {
            // In ID mode rows are compared by ID, since the stored selection holds IDs.
            String val = _hasIDList ? _listID[sourceIndex(index)] : _adapter.getItem(index);
            if (_multiselectionlist)
              _mainListView.setItemChecked(index, Arrays.asList(_selectedValues).contains(val));
            else
              _mainListView.setItemChecked(index, val.equals(_selectedValue));
          }
        });
      }
    });
  }

  //get-set

  private String getSelectedItem() {
    return _selectedValue;
  }

  /**
   * Counts how many equal strings precede the row in the filtered adapter, then returns the
   * matching occurrence in _listValue. Example: listValue {"A","B","A"} filtered to {"A","A"}:
   * position 1 has occurrence 1, giving source index 2. If no match is found, the position itself
   * is returned.
   */
  private int sourceIndex(int position) {
    String val = _adapter.getItem(position);
    int occurrence = 0;
    for (int index = 0; index < position; index++)
      if (_adapter.getItem(index).equals(val))
        occurrence++;
    for (int i = 0; i < _listValue.length; i++)
      if (_listValue[i].equals(val) && occurrence-- == 0)
        return i;
    return position;
  }

  private String[] getSelectedItems() {
    return _selectedValues;
  }

  /**
   * Emptying the text fires afterTextChanged, which refilters to all rows and restores their
   * checks.
   */
  public void onClickClearFilter(View v) {

    // Returns early when Utility.AllowClick() refuses the click.
    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(ListViewSelector.this);
    EditText inputSearch = findViewById(R.id.txtFilter);
    inputSearch.setText("");
  }

  public void onClickCancel(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(ListViewSelector.this);
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public void onClickOK(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(ListViewSelector.this);
    Intent intent = new Intent();
    // Multi mode returns the array under "selectedItems"; single mode returns "selectedItem",
    // which is still the incoming value if no row was clicked.
    if (_multiselectionlist) {
      String[] selectedValues = getSelectedItems();
      intent.putExtra("id", _id);
      intent.putExtra("selectorID", _selectorID);
      intent.putExtra("selectedItems", selectedValues);
    }
    else {
      String selectedValue = getSelectedItem();
      intent.putExtra("id", _id);
      intent.putExtra("selectorID", _selectorID);
      intent.putExtra("selectedItem", selectedValue);
    }
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
