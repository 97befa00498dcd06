package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Single-choice list of the foreman's projects. Rows read "ID ~ Name"; the current project (extra
 * "selectedProject", an ID) starts checked. A tap returns RESULT_OK with "selectedProject" set to
 * the project's row as the database gives it, "ID~Name", which callers store with SetProjectInfo
 * or split at "~" for the ID.
 */
public class SelectProject extends ListActivity {

  private ListView _mainListView = null;
  private ArrayAdapter<String> _adapter = null;
  /**
   * Rows from PopulateProjects, "ID~Name".
   */
  private String[] _lstProjects = null;
  /**
   * The same rows as shown, "ID ~ Name", at the same index.
   */
  private String[] _lstDisplay = null;
  /**
   * Shown row of the checked project, or null.
   */
  private String _selectedValue = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      getActionBar().setTitle(new Settings(this).getCustomerName());

      // Keeps the keyboard from popping up for the filter field when the list opens.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      setContentView(R.layout.singleselectionlist);

      String selectedProjectID = "";
      Bundle extras = getIntent().getExtras();
      if (extras != null)
        selectedProjectID = extras.getString("selectedProject", "");

      _lstProjects = new FMPDatabase(this).PopulateProjects();
      if (_lstProjects == null)
        _lstProjects = new String[0];

      _lstDisplay = new String[_lstProjects.length];
      for (int i = 0; i < _lstProjects.length; i++)
        _lstDisplay[i] = _lstProjects[i].replace("~", " ~ ");

      _mainListView = getListView();
      _adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, _lstDisplay);
      _mainListView.setAdapter(_adapter);
      _mainListView.setItemsCanFocus(false);
      _mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

      TextView txtTitle = findViewById(R.id.selectionListTitle);
      txtTitle.setText("Select a Project");
      txtTitle.setVisibility(View.VISIBLE);

      for (int i = 0; i < _lstProjects.length; i++) {
        if (Utility.SplitString(_lstProjects[i])[0].equals(selectedProjectID)) {
          _selectedValue = _lstDisplay[i];
          _mainListView.setItemChecked(i, true);
          _mainListView.setSelection(i);
        }
      }

      // A tap returns at once.
      _mainListView.setOnItemClickListener((parent, view, position, id) -> {
        Utility.Vibrate(SelectProject.this);
        _mainListView.setItemChecked(position, true);
        _selectedValue = ((TextView) view).getText().toString();
        ReturnSelectedProject();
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
          // Filtering changes row positions, so the check is reapplied by value.
          _adapter.getFilter().filter(arg0.toString(), (count) -> {
            for (int index = 0; index < _adapter.getCount(); index++)
              _mainListView.setItemChecked(index, _adapter.getItem(index).equals(_selectedValue));
          });
        }
      });
    }
    catch (Exception ex) {
      Utility.HandleException(this, ex, "initializing select project screen", true);
    }
  }

  /**
   * Returns the database row of the checked project. With none checked it cancels.
   */
  private void ReturnSelectedProject() {
    List<String> display = Arrays.asList(_lstDisplay);
    int index = (_selectedValue == null) ? -1 : display.indexOf(_selectedValue);

    if (index < 0) {
      setResult(Activity.RESULT_CANCELED);
    }
    else {
      Intent intent = new Intent();
      intent.putExtra("selectedProject", _lstProjects[index]);
      setResult(Activity.RESULT_OK, intent);
    }
    finish();
  }

  public void onClickOK(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(SelectProject.this);
    ReturnSelectedProject();
  }

  public void onClickCancel(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(SelectProject.this);
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public void onClickClearFilter(View v) {

    if (!Utility.AllowClick())
      return;

    Utility.Vibrate(SelectProject.this);
    EditText inputSearch = findViewById(R.id.txtFilter);
    inputSearch.setText("");
  }
}
