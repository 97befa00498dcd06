package com.welsavio.fmpmobile_android;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormEntry extends BaseActivity
{
    private String _project = "";
    private String _projectID = "";
    private String _diaryDate = "";
    private String _foremanID = "";
    private String _selectedFormEntryID = "";
    private boolean _documentsTransmitted;
    private boolean _isTransferred;
    private boolean _isTouched = false;
    private boolean _isMissingRequiredFields = false;
    private List<String> _fieldEntryIDList;
    private GoogleApiClient client;
    private ScrollView scrollList;
    private Uri _imageUri = null;
    private String _currentFormFieldEntryID = null;
    private ProgressDialog _pdAddImage;

    /**
     * Restarts this screen with the same project, diary date and form entry so the views are
     * rebuilt from stored data. The scroll offset travels along so the new instance can return to
     * the same spot, and FirstWarning is always false here.
     */
    private void RefreshView(boolean isAddingImage, String id)
    {
        Intent formEntryIntent = new Intent(FormEntry.this, FormEntry.class);
        formEntryIntent.putExtra("project", _project);
        formEntryIntent.putExtra("projectID", _projectID);
        formEntryIntent.putExtra("diaryDate", _diaryDate);
        formEntryIntent.putExtra("foremanID", _foremanID);
        formEntryIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        formEntryIntent.putExtra("formEntryID", _selectedFormEntryID);
        formEntryIntent.putExtra("MissingRequiredFields", _isMissingRequiredFields);
        formEntryIntent.putExtra("FirstWarning", false);
        formEntryIntent.putExtra("lastScrollLocation", scrollList.getScrollY());
        formEntryIntent.putExtra("addImage", isAddingImage);
        formEntryIntent.putExtra("iD", id);
        // finish() runs onStop, which calls SaveData, before the new instance is started.
        finish();
        startActivity(formEntryIntent);
    }

    /**
     * Writes every on-screen field back to the database, unless the entry has been transferred.
     * Each view's id is the resource named after its index in _fieldEntryIDList.
     */
    private void SaveData()
    {
        if (_fieldEntryIDList != null && _fieldEntryIDList.size() > 0)
        {
            if (!_isTransferred)
            {
                FMPDatabase fMPDatabase = new FMPDatabase(this);
                String textToSave;
                int fieldEntryPosition = 0;
                Resources resources = getResources();

                for (String fieldEntryID : _fieldEntryIDList)
                {
                    textToSave = "";

                    if (!fieldEntryID.equals(""))
                    {
                        // indexOf returns the first match, so an ID listed twice resolves to the
                        // view at its first position.
                        String fieldID = String.valueOf(_fieldEntryIDList.indexOf(fieldEntryID));
                        int checkboxResID = resources.getIdentifier(fieldID, "id", getPackageName());

                        // CheckBox, EditText and ToggleButton all extend TextView, so the CheckBox
                        // and EditText tests must come before the TextView test. Otherwise they
                        // would be saved as plain text.
                        if (findViewById(checkboxResID) instanceof CheckBox)
                        {
                            // A checkbox is stored as "1" or "0".
                            fMPDatabase.SaveFormFieldEntries(fieldEntryID, String.valueOf(((CheckBox) findViewById(checkboxResID)).isChecked() ? "1" : "0"));
                        }
                        else if (findViewById(checkboxResID) instanceof RadioGroup)
                        {
                            RadioGroup radiogroup = (RadioGroup) findViewById(checkboxResID);

                            // Here a resource id is compared with the raw list position. When they
                            // match, the checked button's text is saved. If nothing is checked, ""
                            // is saved, because textToSave is reset on every pass.
                            if (checkboxResID == fieldEntryPosition)
                            {

                                for (int count = 0; count < radiogroup.getChildCount(); count++)
                                {
                                    ToggleButton toggle = (ToggleButton) radiogroup.getChildAt(count);
                                    if (toggle.isChecked())
                                    {
                                        textToSave = toggle.getText().toString();
                                        break;
                                    }
                                }

                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, textToSave);
                            }
                            else
                            {
                                // Clears the attribute first, so it stays empty unless a checked
                                // button's text matches one of the options.
                                fMPDatabase.SaveFormFieldEntriesFieldAttributes(fieldEntryID, "");

                                try
                                {
                                    String[] formFieldEntry = fMPDatabase.PopulateFormFieldEntry(fieldEntryID);
                                    if (formFieldEntry.length > 0)
                                    {
                                        String[] formFields = Utility.SplitString(formFieldEntry[0]);

                                        // Column 7 of the field definition holds JSON whose
                                        // "buttontextoptions" array lists the button texts.
                                        JSONObject jsonObject = new JSONObject(formFields[7]);
                                        JSONArray jArray = jsonObject.getJSONArray("buttontextoptions");

                                        for (int count = 0; count < radiogroup.getChildCount(); count++)
                                        {
                                            ToggleButton tb = (ToggleButton) radiogroup.getChildAt(count);
                                            if (tb.isChecked())
                                            {
                                                for (int i = 0; i < jArray.length(); i++)
                                                {

                                                    if (tb.getText().equals(jArray.getString(i)))
                                                    {
                                                        // The attribute text is read from the view whose id
                                                        // is the raw position, not a resource id.
                                                        fMPDatabase.SaveFormFieldEntriesFieldAttributes(fieldEntryID, ((TextView) findViewById(fieldEntryPosition)).getText().toString().replace("|", " ").replace("~", " "));
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                catch (Exception ex)
                                {
                                    // A parse or lookup failure is reported, and the loop moves on
                                    // to the remaining fields.
                                    Utility.HandleException(FormEntry.this, ex, "saving form field entries field attributes", true);
                                }

                            }

                        }
                        else if (findViewById(checkboxResID) instanceof EditText)
                        {
                            if (findViewById(checkboxResID).getTag() != null && "AdvancedCheckBox".equals(findViewById(checkboxResID).getTag().toString()))
                            {
                                // The companion CheckBox has the id just below this EditText.
                                // While it is unchecked, "" is stored instead of the typed text.
                                if (((CheckBox) findViewById(checkboxResID - 1)).isChecked())
                                {
                                    fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                                }
                                else
                                {
                                    fMPDatabase.SaveFormFieldEntries(fieldEntryID, "");
                                }
                            }
                            else if (findViewById(checkboxResID).getTag() != null && "ImageDescription".equals(findViewById(checkboxResID).getTag().toString()))
                            {
                                // The key is the part of fieldEntryID after the first ":". For
                                // example, "abc:42" gives "42". With no ":", indexOf gives -1, so
                                // the whole ID is used.
                                fMPDatabase.UpdateImageDescriptionFormFieldImageEntries(fieldEntryID.substring(fieldEntryID.indexOf(":") + 1, fieldEntryID.length()).replace("|", " ").replace("~", " "), ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                            }
                            else
                            {
                                // Every stored text has "|" and "~" turned into spaces, so saved
                                // values never contain them.
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                            }
                        }
                        else if (findViewById(checkboxResID) instanceof TextView)
                        {
                            fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((TextView) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                        }
                        else if (findViewById(checkboxResID) instanceof Spinner)
                        {
                            // Child 0 is the displayed item view. It can be null before layout,
                            // leaving textToSave as "".
                            TextView spinnerTextView = (TextView) ((Spinner) findViewById(checkboxResID)).getChildAt(0);

                            if (spinnerTextView != null)
                                textToSave = spinnerTextView.getText().toString();

                            // Text equal to the prompt (ignoring case) means nothing was chosen.
                            // Nothing is written then, so any earlier stored value stays.
                            if (!((Spinner) findViewById(checkboxResID)).getPrompt().toString().toLowerCase().equals(textToSave.toLowerCase()))
                            {
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, textToSave.replace("|", " ").replace("~", " "));
                            }
                        }
                    }
                    // The position advances for empty IDs too, so it stays aligned with the list
                    // index.
                    fieldEntryPosition++;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Result from the item selector. The spinner whose resource id equals "selectorID" is
            // set to the item whose text equals "selectedItem", then saved.
            case 100000:
                if (resultCode == RESULT_OK)
                {
                    Bundle selectorBundle = data.getExtras();

                    for (String fieldEntryID : _fieldEntryIDList)
                    {
                        String fieldID = String.valueOf(_fieldEntryIDList.indexOf(fieldEntryID));
                        int checkboxResID = getResources().getIdentifier(fieldID, "id", getPackageName());

                        if (checkboxResID == selectorBundle.getInt("selectorID"))
                        {
                            for (int i = 0; i < ((Spinner) findViewById(checkboxResID)).getAdapter().getCount(); i++)
                            {
                                if (((Spinner) findViewById(checkboxResID)).getAdapter().getItem(i).toString().equals(selectorBundle.getString("selectedItem")))
                                {
                                    ((Spinner) findViewById(checkboxResID)).setSelection(i);
                                    ((TextView) ((Spinner) findViewById(checkboxResID)).getChildAt(0)).setText(((Spinner) findViewById(checkboxResID)).getSelectedItem().toString());
                                    SaveData();
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reset whatever the result code was.
                _isTouched = false;
                break;
            case 200000:
                SaveData();
                RefreshView();
                break;
            case 300000:
                // The signature is stored only when both documentEntryID and employeeID came back.
                if (data != null)
                    if (data.getExtras().getString("documentEntryID") != null && data.getExtras().getString("employeeID") != null)
                    {
                        String documentEntryID = data.getExtras().getString("documentEntryID");
                        String employeeID = data.getExtras().getString("employeeID");
                        FMPDatabase fMPDatabase = new FMPDatabase(this);

                        byte[] signature = data.getExtras().getByteArray("signature");

                        fMPDatabase.SaveDocumentSignature(documentEntryID, employeeID, signature);
                    }

                SaveData();
                RefreshView();
                break;
            // Camera result. The second code sets AddImage's boolean argument.
            case 510000: //Take Image
            case 520000:
                if (resultCode == RESULT_OK)
                {
                    // Only one progress dialog is created, even across repeated results.
                    if (_pdAddImage == null)
                    {
                        _pdAddImage = ProgressDialog.show(this, "Loading..", "Loading Image", true, false);
                    }
                    CurrentLocation currentLocation = new CurrentLocation(this);

                    Location location = null;

                    // A fix with latitude or longitude of exactly 0 is treated as no location, and
                    // the image is added with null.
                    if (currentLocation.canGetLocation() && currentLocation.Latitude() != 0 && currentLocation.Longitude() != 0)
                    {
                        location = currentLocation.location;
                    }

                    AddImage(_imageUri, (requestCode == 520000), location, _currentFormFieldEntryID);

                    RefreshView(true, _currentFormFieldEntryID);

                    break;
                }
                else
                {
                    Toast.makeText(FormEntry.this, "No Picture Taken", Toast.LENGTH_SHORT).show();
                }
                break;

            // Gallery result. The image comes from the returned data URI, and no location is
            // attached.
            case 610000: //Load Image
            case 620000:
                if (resultCode == RESULT_OK)
                {
                    Uri imageUri = data.getData();
                    SaveData();
                    AddImage(imageUri, (requestCode == 620000), null, _currentFormFieldEntryID);

                    RefreshView(true, _currentFormFieldEntryID);
                    break;
                }
                else
                {
                    Toast.makeText(FormEntry.this, "No Picture Loaded", Toast.LENGTH_SHORT).show();
                }
                break;
            case 700000:
                if (resultCode == RESULT_OK)
                {
                    Bundle imageDataBundle = data.getExtras();

                    SaveData();

                    // Without "imageID", an empty id is passed on.
                    RefreshView(true, imageDataBundle.getString("imageID", ""));
                }
                break;
            case 830000:

                if (resultCode == RESULT_OK)
                {
                    int ID = Integer.parseInt(data.getExtras().getString("id"));
                    FMPDatabase fmpdb = new FMPDatabase(FormEntry.this);
                    // The tag of the view named by "id" is the key for the image description.
                    fmpdb.UpdateImageDescriptionFormFieldImageEntries(findViewById(ID).getTag().toString(), data.getExtras().getString("notes"));

                    SaveData();
                    RefreshView();
                }
                break;
            case 840000:
                if (resultCode == RESULT_OK)
                {
                    int ID = Integer.parseInt(data.getExtras().getString("id"));
                    TextView et = findViewById(ID);
                    et.setText(data.getExtras().getString("notes"));
                    Log.d("EDIT_ATBTF", "Do Stuff: " + Integer.toString(ID) + "-" + et.getText());
                    SaveData();
                    RefreshView();
                }
                break;
            case 810000:
                if (resultCode == RESULT_OK)
                {
                    TextView tv = findViewById(Integer.parseInt(data.getExtras().getString("id")));
                    tv.setText(data.getExtras().getString("numberToEdit"));
                    // Totals are recalculated before saving, so the stored totals include the new
                    // number.
                    CalculateTotalFields();
                    SaveData();
                    RefreshView();
                }
                break;
            case 820000:
                if (resultCode == RESULT_OK)
                {
                    TextView tv = findViewById(Integer.parseInt(data.getExtras().getString("id")));
                    tv.setText(data.getExtras().getString("notes"));
                    SaveData();
                    RefreshView();
                }
                break;

        }
    }

    /**
     * App indexing action reported while the screen is visible.
     */
    public Action getIndexApiAction()
    {
        Thing object = new Thing.Builder().setName("FormEntry Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        // Saves before the activity stops. This covers leaving the screen as well as the restart
        // in RefreshView.
        SaveData();

        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * A NULL column is returned as "" rather than null.
     */
    public String GetString(Cursor cursor, String columnName)
    {
        if (cursor.isNull(cursor.getColumnIndex(columnName)))
        {
            return "";
        }
        else
            return cursor.getString(cursor.getColumnIndex(columnName));
    }
}
