/*
 * Lists previous diary entries of one entry type, read from FMPDatabase, and lets the user pick
 * several of them to return. Selections are held as entry text in _selectedDiaryEntries rather
 * than list positions, so rows can be re-checked after the list is reloaded or filtered. A long
 * press hides an entry, or unhides it when the show-hidden box is checked, and then reloads. OK
 * returns the entry type with the selected texts.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

public class LoadDiaryEntries extends ListActivity {

  //Data
  String _entryType = "";
  private ListView _mainListView = null;
  String[] _prevEntries = null;
  ArrayAdapter<String> _adapter = null;
  private CheckBox _chkShowHidden = null;
  /**
   * Selected entry texts; equal texts collapse into one entry.
   */
  private HashSet<String> _selectedDiaryEntries = new HashSet<>();

  //process

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SharedPreferences prefs = Utility.GlobalSettings(this);
    getActionBar().setTitle(prefs.getString("CustomerName", "FMP Mobile"));

    setContentView(R.layout.diaryentryselectionlist);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Stays "" without extras, but Bundle.getString gives null when the key is absent.
      _entryType = extras.getString("entryType");
    }
    _chkShowHidden = findViewById(R.id.chkShowHidden);
    // Toggling reloads the list from the database with or without hidden entries.
    _chkShowHidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RefreshData();
      }
    });


    _mainListView = getListView();
    RefreshData();
    _mainListView.setItemsCanFocus(false);
    _mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    _mainListView.setOnItemClickListener((parent, view, position, id) -> {
      Utility.Vibrate(LoadDiaryEntries.this);

      // Toggles the entry's text in the set, mirroring the check state the ListView flips itself
      // in multiple-choice mode.
      String diaryEntry = ((TextView) view).getText().toString();

      if (!_selectedDiaryEntries.contains(diaryEntry)) {
        _selectedDiaryEntries.add(diaryEntry);
      }
      else {
        _selectedDiaryEntries.remove(diaryEntry);
      }

    });

    _mainListView.setOnItemLongClickListener((parent, view, position, id) -> {
      Utility.Vibrate(LoadDiaryEntries.this);

      String strTitle = "Hide Entry?";
      String strPrompt = "Do you want to hide this entry?";
      // With hidden entries shown, the long press offers to unhide instead of hide.
      if (_chkShowHidden.isChecked()) {
        strTitle = "Unhide Entry?";
        strPrompt = "Do you want to unhide this entry?";
      }

      Utility.ShowAlert(LoadDiaryEntries.this, strTitle, strPrompt, "Yes", "No",
              (dialog, which) -> {

                if (!Utility.AllowClick())
                  return;

                Utility.Vibrate(LoadDiaryEntries.this);
                String diaryEntry = ((TextView) view).getText().toString();

                FMPDatabase db = new FMPDatabase(LoadDiaryEntries.this);
                // The flag is true (hide) when visible entries are listed and false (unhide) when
                // hidden ones are.
                db.HideDiaryEntry(_entryType, diaryEntry, !_chkShowHidden.isChecked());
                RefreshData();
              }, null);

      return true;
    });
  }

  private String[] getSelectedItems() {
    // Order follows HashSet iteration, not the order of the list.
    String[] selections = new String[_selectedDiaryEntries.size()];
    Object[] list = _selectedDiaryEntries.toArray();
    for (int i = 0; i < list.length; i++)
      selections[i] = list[i].toString();
    return selections;
  }

  public void onClickOK(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(LoadDiaryEntries.this);
    Intent intent = new Intent();

    String[] selectedValues = getSelectedItems();
    intent.putExtra("entryType", _entryType);
    intent.putExtra("entries", selectedValues);

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public void onClickCancel(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(LoadDiaryEntries.this);
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  private void RefreshData() {
    try {
      FMPDatabase db = new FMPDatabase(LoadDiaryEntries.this);
      // The second argument selects whether hidden entries are listed.
      _prevEntries = db.PopulatePreviousDiaryEntries(_entryType, _chkShowHidden.isChecked());

      // A fresh adapter resets all check states, so the loop below restores them from the stored
      // texts.
      _adapter = new ArrayAdapter<>(LoadDiaryEntries.this, android.R.layout.simple_list_item_multiple_choice, _prevEntries);

      _mainListView.setAdapter(_adapter);
      for (int index = 0; index < _adapter.getCount(); index++) {
        _mainListView.setItemChecked(index, _selectedDiaryEntries.contains(_adapter.getItem(index)));
      }

      EditText inputSearch = findViewById(R.id.txtFilter);
      // The watcher reads the _adapter field when text changes, so it filters whichever adapter
      // the last reload set.
      inputSearch.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
          _adapter.getFilter().filter(arg0.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int i) {

              // Filtering moves rows between positions, so checks are reapplied by text once
              // filtering completes.
              for (int index = 0; index < _adapter.getCount(); index++) {
                String val = _adapter.getItem(index);
                _mainListView.setItemChecked(index, _selectedDiaryEntries.contains(val));
              }
            }
          });
        }
      });
    }
    catch (Exception ex) {
      // Load failures are reported through Utility.HandleException under this label, leaving the
      // previous list in place.
      Utility.HandleException(LoadDiaryEntries.this, ex, "loading diary entries data", true);
    }
  }

  public void onClickClearFilter(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(LoadDiaryEntries.this);
    EditText inputSearch = findViewById(R.id.txtFilter);
    // Emptying the text fires the watcher, which refilters to all rows and re-checks them.
    inputSearch.setText("");
  }
}
