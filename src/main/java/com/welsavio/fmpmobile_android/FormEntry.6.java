package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for filling in one form entry of a daily diary. It builds field views, attaches photos
 * and sends the form. _isTransferred makes the fields read-only.
 */
public class FormEntry extends BaseActivity {

    private List<String> _fieldEntryIDList; // This is here so we can convert the android ids back to the database diaryfield entry id

    private boolean _isTransferred;

    private String _diaryDate = "";
    private String _dailyDiaryID = null;
    private String _selectedFormEntryID = "";

    private Uri _imageUri = null;

    private String _currentFormFieldEntryID = null;

    private Vector<TableRow> _lstDiaryImageRows = new Vector<>();

    private int _lastID;
    private KeepInForegroundProgressDialog _pdTransfer;
    private String[] _formTransferErrors;
    private Handler transferHandler;

    //region -- Advanced ToggleButton --

    private RelativeLayout GetAdvancedToggleButton(final String[] fieldInfo) {
        // Builds a row of up to three toggle buttons for one field, with an optional text box
        // below it. fieldInfo[0] is the entry ID recorded against the view IDs, [1] is the group
        // tag, [5] is the required flag ("1" or "0"), [7] is the JSON config and [8] is the stored
        // selection. Any JSONException abandons the build, and the layout is returned as it stands
        // at that point.
        Resources r = getResources();
        final RelativeLayout advancedToggleButtonRelativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
        advancedToggleButtonRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        advancedToggleButtonRelativeLayout.setLayoutParams(p);
        advancedToggleButtonRelativeLayout.requestLayout();
        try {
            final RadioGroup advancedToggleButtonRadioGroup = new RadioGroup(this);
            advancedToggleButtonRadioGroup.setTag(fieldInfo[1]);
            advancedToggleButtonRadioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            advancedToggleButtonRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            final ToggleButton tb1 = new ToggleButton(this);
            final ToggleButton tb2 = new ToggleButton(this);
            final ToggleButton tb3 = new ToggleButton(this);

            advancedToggleButtonRadioGroup.addView(tb1);
            advancedToggleButtonRadioGroup.addView(tb2);
            advancedToggleButtonRadioGroup.addView(tb3);

            // The keys buttoncount, buttonoptions, buttontextoptions, requiretextifshown and
            // textboxlabel must all be present, or getInt/getString throws. Only textValue is
            // optional. If the throw happens here, the radio group has not been added yet, so an
            // empty layout is returned.
            final JSONObject advancedToggleButtonJSON = new JSONObject(fieldInfo[7]);
            Integer buttonCount = advancedToggleButtonJSON.getInt("buttoncount");
            JSONArray buttonOptions = advancedToggleButtonJSON.getJSONArray("buttonoptions");
            JSONArray buttonTextOptions = advancedToggleButtonJSON.getJSONArray("buttontextoptions");
            // The match ignores case, so "yes", "Yes" and "YES" all turn the text requirement on.
            Boolean requireTextIfShown = "Yes".toLowerCase().equals(advancedToggleButtonJSON.getString("requiretextifshown").toLowerCase());
            final String textBoxLabel = advancedToggleButtonJSON.getString("textboxlabel");
            final String textValue = advancedToggleButtonJSON.has("textValue") ? advancedToggleButtonJSON.getString("textValue") : "";

            // One LayoutParams object is shared by all three buttons, so the last weight assigned
            // wins. That gives 1 for one button, 0.5 for two and 0.33 for three. Width 0 plus
            // equal weights splits the row evenly among the visible buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Utility.DipToPx(r, 35));
            lp.setMargins(0, 0, 0, 0);

            Boolean tb1HasText = false;
            Boolean tb2HasText = false;
            Boolean tb3HasText = false;

            if (buttonCount >= 1) {
                tb1.setText(buttonOptions.getString(0));
                tb1.setTextOn(buttonOptions.getString(0));
                tb1.setTextOff(buttonOptions.getString(0));
                tb1.setBackgroundResource(R.drawable.togglebutton_left);
                lp.weight = 1;
            } else {
                tb1.setVisibility(View.GONE);
            }

            if (buttonCount >= 2) {
                tb2.setText(buttonOptions.getString(1));
                tb2.setTextOn(buttonOptions.getString(1));
                tb2.setTextOff(buttonOptions.getString(1));
                tb2.setBackgroundResource(R.drawable.togglebutton_right);
                lp.weight = 0.5f;
            } else {
                tb1.setBackgroundResource(R.drawable.togglebutton_middle);
                tb2.setVisibility(View.GONE);
            }

            if (buttonCount >= 3) {
                tb3.setText(buttonOptions.getString(2));
                tb3.setTextOn(buttonOptions.getString(2));
                tb3.setTextOff(buttonOptions.getString(2));
                tb2.setBackgroundResource(R.drawable.togglebutton_middle);
                tb3.setBackgroundResource(R.drawable.togglebutton_right);
                lp.weight = 0.33f;
            } else {
                tb3.setVisibility(View.GONE);
            }

            // A button whose label also appears in buttontextoptions reveals the text box when it
            // is checked.
            for (int i = 0; i < buttonTextOptions.length(); i++) {
                if (tb1.getText().equals(buttonTextOptions.getString(i))) {
                    tb1HasText = true;
                }

                if (tb2.getText().equals(buttonTextOptions.getString(i))) {
                    tb2HasText = true;
                }

                if (tb3.getText().equals(buttonTextOptions.getString(i))) {
                    tb3HasText = true;
                }
            }

            tb1.setLayoutParams(lp);
            tb2.setLayoutParams(lp);
            tb3.setLayoutParams(lp);

            tb1.setMaxLines(1);
            tb2.setMaxLines(1);
            tb3.setMaxLines(1);

            tb1.setEllipsize(TextUtils.TruncateAt.END);
            tb2.setEllipsize(TextUtils.TruncateAt.END);
            tb3.setEllipsize(TextUtils.TruncateAt.END);

            tb1.setTextSize(12);
            tb2.setTextSize(12);
            tb3.setTextSize(12);

            // _lastID is both the view ID and the insert position in _fieldEntryIDList. It must
            // not be larger than the list's size, or add throws IndexOutOfBoundsException.
            advancedToggleButtonRadioGroup.setId(_lastID);
            _fieldEntryIDList.add(_lastID, fieldInfo[0]);
            _lastID++;

            final Boolean finalButton1TextOption = tb1HasText;
            final Boolean finalButton2TextOption = tb2HasText;
            final Boolean finalButton3TextOption = tb3HasText;

            // text box for other info
            final TextView advancedToggleButtonTextBox = new TextView(this);
            advancedToggleButtonTextBox.setBackgroundResource(android.R.drawable.editbox_background);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p2.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
            Log.d("getId", Integer.toString(advancedToggleButtonRadioGroup.getId()));
            p2.addRule(RelativeLayout.BELOW, advancedToggleButtonRadioGroup.getId());
            advancedToggleButtonTextBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            advancedToggleButtonTextBox.setTextColor(Color.BLACK);
            advancedToggleButtonTextBox.setTextSize(12);
            advancedToggleButtonTextBox.setSingleLine(false);
            advancedToggleButtonTextBox.setLayoutParams(p2);
            advancedToggleButtonTextBox.setVisibility(View.GONE);
            advancedToggleButtonTextBox.setTag("AdvancedToggleButton");
            advancedToggleButtonTextBox.setHint(textBoxLabel);
            advancedToggleButtonRadioGroup.requestLayout();
            advancedToggleButtonTextBox.setId(_lastID);
            _fieldEntryIDList.add(_lastID, fieldInfo[0]);

            advancedToggleButtonRelativeLayout.addView(advancedToggleButtonRadioGroup);
            advancedToggleButtonTextBox.setText(textValue);
            advancedToggleButtonTextBox.requestLayout();

            advancedToggleButtonTextBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!_isTransferred) {
                        EditAdvancedToggleButtonTextField(advancedToggleButtonTextBox.getId(), textBoxLabel, textValue);
                    }
                }
            });

            // For a transferred form the buttons ignore taps. The text box click handler checks
            // the same flag.
            if (_isTransferred) {
                advancedToggleButtonRadioGroup.setClickable(false);
                tb1.setClickable(false);
                tb2.setClickable(false);
                tb3.setClickable(false);
            }

            advancedToggleButtonRelativeLayout.addView(advancedToggleButtonTextBox);

            // A null value, "null" in any case, or an empty string means nothing is selected. Any
            // other value must equal a button label exactly. A value that matches no label leaves
            // every button unchecked. The listeners are attached only after this block, so this
            // initial check does not run them. That is why the text colour and text box are set
            // here by hand.
            if (fieldInfo[8] == null || "null".equalsIgnoreCase(fieldInfo[8]) || "".equals(fieldInfo[8])) {
                tb1.setSelected(false);
                tb2.setSelected(false);
                tb3.setSelected(false);
            } else if (tb1.getText().equals(fieldInfo[8])) {
                tb1.setChecked(true);
                tb1.setTextColor(Color.BLACK);
                if (tb1HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            } else if (tb2.getText().equals(fieldInfo[8])) {
                tb2.setChecked(true);
                tb2.setTextColor(Color.BLACK);
                if (tb2HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            } else if (tb3.getText().equals(fieldInfo[8])) {
                tb3.setChecked(true);
                tb3.setTextColor(Color.BLACK);
                if (tb3HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            }

            // The three listeners mirror each other. The RadioGroup does not enforce one choice
            // among ToggleButtons, so each listener unchecks the other two itself.
            tb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box is hidden first. Unchecking the other buttons runs their listeners,
                    // which also hide it. The visibility set below, after those nested calls, is
                    // therefore the one that sticks.
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    // getParent().getParent() must be a RelativeLayout, so this view has to be
                    // nested two levels inside one once it is attached. Otherwise the cast or the
                    // null parent throws.
                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb2.setChecked(false);
                        tb3.setChecked(false);
                        tb1.setTextColor(Color.BLACK);
                        tb2.setTextColor(Color.WHITE);
                        tb3.setTextColor(Color.WHITE);
                        if (finalButton1TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb1.setTextColor(Color.WHITE);
                    }

                    // The outline turns red when the field is required ("1") and nothing is
                    // checked. It also turns red when a shown text box requires text and has none.
                    // The second case applies even when fieldInfo[5] is "0".
                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

            tb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb1.setChecked(false);
                        tb3.setChecked(false);
                        tb1.setTextColor(Color.WHITE);
                        tb2.setTextColor(Color.BLACK);
                        tb3.setTextColor(Color.WHITE);
                        if (finalButton2TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb2.setTextColor(Color.WHITE);
                    }

                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

            tb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb1.setChecked(false);
                        tb2.setChecked(false);
                        tb1.setTextColor(Color.WHITE);
                        tb2.setTextColor(Color.WHITE);
                        tb3.setTextColor(Color.BLACK);
                        if (finalButton3TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb3.setTextColor(Color.WHITE);
                    }

                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

        } catch (JSONException ignored) {
        }
        return advancedToggleButtonRelativeLayout;
    }

    /**
     * true applies the required-field highlight, and false restores the normal border.
     */
    private void SetRedOutline(RelativeLayout r, boolean b) {
        // visually highlight empty required field
        if (b) {
            r.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark_required));
        } else {
            r.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark));
        }
    }

    //endregion -- Advanced ToggleButton --

    public void onClickTransferForm(View v) {
        // Saving first means the required-field check below reads the values just entered.
        SaveData();
        FMPDatabase db = new FMPDatabase(FormEntry.this);
        String[] rfields = db.CheckFormMissingRequiredFields(_dailyDiaryID, _selectedFormEntryID);
        // If any required field is missing, the transfer is blocked. "Show Errors" refreshes the
        // view so those fields can be marked.
        if (rfields.length > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Unabled to Transmit Form");
            alert.setMessage("There are required fields that must first be completed before you can transmit this form!");
            alert.setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Utility.Vibrate(FormEntry.this);
                    BadTransferRefreshView();
                }
            });
            alert.show();
        } else {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FormEntry.this);
            alert_confirm.setTitle("Transfer Form?");
            alert_confirm.setMessage("Are you sure you want to transfer this form?");
            alert_confirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    Utility.Vibrate(FormEntry.this);
                    _pdTransfer = KeepInForegroundProgressDialog.show(FormEntry.this, "Transferring...", "Transferring Form, Please Wait...");
                    // The transfer runs on a worker thread so the UI stays responsive. Success is
                    // reported through transferHandler with message 0, and _formTransferErrors is
                    // filled in before that message is sent.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                FMPDatabase db = new FMPDatabase(FormEntry.this);
                                _formTransferErrors = db.TransferFormEntry(_diaryDate, _selectedFormEntryID);
                                // Updates are fetched after the transfer and before the handler is
                                // told it finished.
                                db.CheckForUpdates(true, false, false);
                                transferHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                // On failure the progress dialog is closed here, because the
                                // handler message is never sent.
                                if (_pdTransfer != null) {
                                    _pdTransfer.dismiss();
                                    _pdTransfer = null;
                                }
                                Utility.HandleException(FormEntry.this, e, "transferring form", true);
                            }
                        }
                    }).start();
                }
            });
            alert_confirm.setNegativeButton("No", null);
            alert_confirm.show();
        }
    }

    /**
     * Returns RESULT_OK with an empty intent and closes the screen.
     */
    public void onClickSaveForm(View v) {
        Intent output = new Intent();
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    //region -- Images --

    private void TakePicture(boolean applyStamp, String formFieldEntryID, Button btnCam1, Button btnCam2) {
        // The current field values are saved before the camera activity takes the foreground.
        SaveData();
        try {
            Utility.Vibrate(FormEntry.this);
            // the permission request is only shown when neither permission has been granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                btnCam1.setEnabled(false);
                btnCam2.setEnabled(false);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target URI and the field entry ID are kept in fields. The result arrives in
                // a later callback that needs both of them.
                _imageUri = Utility.getOutputMediaFileUri(this, 1);
                _currentFormFieldEntryID = formFieldEntryID;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
                // The request code tells the result handler the source and stamping. 52xxxx means
                // camera with a stamp and 51xxxx means camera without one. The gallery uses 62xxxx
                // and 61xxxx.
                if (applyStamp) {
                    startActivityForResult(intent, 520000);
                    // startActivityForResult returns at once, so the buttons are re-enabled right
                    // away. Disabling them only covers the launch itself.
                    btnCam1.setEnabled(true);
                    btnCam2.setEnabled(true);
                } else {
                    startActivityForResult(intent, 510000);
                    btnCam1.setEnabled(true);
                    btnCam2.setEnabled(true);
                }
            } else {
                Utility.ShowRequiredAlert(this, "Permission Request", "In order to be able to take pictures in FMP Mobile, you will need to grant the app permissions to access photos, media, and files on your device.", "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.RequestPermissions(FormEntry.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA});
                    }
                });
            }
        } catch (Exception e) {
            Utility.HandleException(this, e, "taking picture", true);
        }
    }

    /**
     * Gallery counterpart of TakePicture. _currentFormFieldEntryID is what ties the returned image
     * to its field.
     */
    private void LoadFromGallery(boolean applyStamp, String formFieldEntryID, Button btnGallery1, Button btnGallery2) {
        SaveData();
        Utility.Vibrate(FormEntry.this);
        btnGallery1.setEnabled(false);
        btnGallery2.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("formFieldEntryID", formFieldEntryID);
        _currentFormFieldEntryID = formFieldEntryID;

        if (applyStamp) {
            // 620000 means a gallery pick with a stamp, and 610000 means one without.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 620000);
            btnGallery1.setEnabled(true);
            btnGallery2.setEnabled(true);
        } else {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 610000);
            btnGallery1.setEnabled(true);
            btnGallery2.setEnabled(true);
        }
    }

    /**
     * Failures are reported to the user and are not rethrown to the caller.
     */
    private void AddImage(Uri uri, boolean applyTimeStamp, Location location, String CurrentLocaction) {
        try {
            FMPDatabase db = new FMPDatabase(this);
            db.AddImageFormFieldImageEntries(uri, applyTimeStamp, location, CurrentLocaction);
        } catch (Exception e) {
            Utility.HandleException(this, e, "adding image", true);
        }
    }

    /**
     * Appends one row per image to _lstDiaryImageRows, with a separator row between images but not
     * after the last one. An empty array gives a single "no images selected" row. A null array
     * throws, and the exception is reported by the catch.
     */
    private void CreateImageRows(ImageInfo[] formImages) {
        try {
            if (formImages.length > 0) {
                Boolean isMissingImages = false;
                for (ImageInfo diaryImage : formImages) {
                    // The loop stops at the first image with no file. Rows built before it stay,
                    // and an alert is shown after the loop.
                    if (diaryImage.ImageFile == null) {
                        isMissingImages = true;
                        break;
                    }

                    TableRow imageRow = new TableRow(this);
                    _lstDiaryImageRows.add(imageRow);
                    RelativeLayout rl = new RelativeLayout(this);
                    rl.setTag(diaryImage.ImageID);
                    imageRow.addView(rl);
                    imageRow.setTag(diaryImage.ImageID);
                    _lastID++;

                    CreateImageRow(rl, diaryImage);

                    // A separator is added unless this image equals the last element.
                    if (!formImages[formImages.length - 1].equals(diaryImage)) {
                        // add separator if there is another image
                        TableRow imageTrs = new TableRow(this);
                        _lstDiaryImageRows.add(imageTrs);

                        RelativeLayout rlsp = new RelativeLayout(this);
                        rlsp.setTag(diaryImage.ImageID);
                        imageTrs.addView(rlsp);
                        TextView t = new TextView(this);
                        rlsp.addView(t);
                        t.setId(_lastID);
                        // The separator has no form field, but an empty entry keeps the
                        // ID-to-index mapping aligned.
                        _fieldEntryIDList.add(_lastID, "");
                        _lastID++;

                        t.setBackgroundColor(Color.BLACK);
                        Resources r = getResources();
                        // A width of 1 pixel draws a thin vertical black line between images.
                        RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                        paramst.setMargins(Utility.DpToPx(r, 5), Utility.DpToPx(r, 2), Utility.DpToPx(r, 5), Utility.DpToPx(r, 2));
                        t.setLayoutParams(paramst);
                        t.requestLayout();
                    }
                }
                if (isMissingImages) {
                    Utility.ShowAlert(this, "Missing Diary Image", "A Diary Image was missing or invalid.");
                    return;

                }
            } else {
                TableRow tr = new TableRow(this);
                RelativeLayout rl = new RelativeLayout(this);
                tr.addView(rl);
                TextView tv = new TextView(this);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(p);
                tv.setText(R.string.noimagesselected);
                rl.addView(tv);
                _lstDiaryImageRows.add(tr);
            }
        } catch (Exception e) {
            Utility.HandleException(this, e, "loading images - CreateImageRows - formEntry", true);
        }
    }

    //endregion -- Images --
}
