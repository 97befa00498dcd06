package com.welsavio.fmpmobile_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormEntry extends BaseActivity {


    private boolean _isTransferred;

    private boolean _documentsTransmitted;

    private List<String> _fieldEntryIDList;

    private String[] _formFields;

    private ScrollView scrollList;

    private String _project = "";

    private String _projectID = "";

    private String _diaryDate = "";

    private String _foremanID = "";

    private String _selectedFormEntryID = "";

    private boolean _isMissingRequiredFields = false;

    private int _lastID;

    private void CreateImageRow(final RelativeLayout parent, final ImageInfo imageInfo) {

        Resources r = getResources();
        final ImageView img = new ImageView(this);
        img.setId(_lastID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int px5dp = Utility.DpToPx(r, 5);
        int px0dp = Utility.DpToPx(r, 0);
        img.setPadding(px5dp, px0dp, px5dp, px0dp);
        img.setLayoutParams(params);
        img.requestLayout();
        img.setTag(imageInfo.ImageID);
        // The list position doubles as the view ID, so the Edit* methods can map a view back to
        // its entry with _fieldEntryIDList.get(id). List.add(index, value) inserts and shifts
        // later entries rather than overwriting, and it throws IndexOutOfBoundsException unless 0
        // <= _lastID <= size.
        _fieldEntryIDList.add(_lastID, imageInfo.ImageID);

        _lastID += 1;

        try {
            img.setMinimumWidth((int) getResources().getDimension(R.dimen.dip400));
            img.setMaxWidth((int) getResources().getDimension(R.dimen.dip400));
            img.setMinimumHeight((int) getResources().getDimension(R.dimen.dip400));
            img.setMaxHeight((int) getResources().getDimension(R.dimen.dip400));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (true != Utility.AllowClick()) {
                        return;
                    }
                    Utility.Vibrate(FormEntry.this);

                    Intent myIntent = new Intent(FormEntry.this, ViewImage.class);
                    myIntent.putExtra("imageID", v.getTag().toString());
                    myIntent.putExtra("readOnly", _isTransferred);
                    // A transferred form opens read-only. Otherwise, viewing is allowed but
                    // editing is disabled.
                    if (false == _isTransferred)
                        myIntent.putExtra("disableEdit", true);
                    // This remembers which image was opened, for when the result returns.
                    _currentFormFieldEntryID = v.getTag().toString();
                    // Each launch uses its own request code so the returned result can be routed.
                    // 810000 is shared by the number and phone editors.
                    startActivityForResult(myIntent, 700000);
                }
            });

            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    //delete the image
                    if (false == _isTransferred) {
                        Utility.Vibrate(FormEntry.this);
                        AlertDialog.Builder b = new AlertDialog.Builder(FormEntry.this);
                        b.setTitle("Remove Form Image?");
                        b.setMessage("Do you want to delete this Form Image?");
                        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.Vibrate(FormEntry.this);
                                FMPDatabase db = new FMPDatabase(FormEntry.this);
                                db.DeleteImageFormFieldImageEntries(v.getTag().toString());
                                // The screen is rebuilt so the deleted image disappears.
                                RefreshView();
                            }
                        });
                        b.setNegativeButton("No", null);
                        b.show();
                    }
                    // Returning true consumes the long press even when nothing is done, so the
                    // click listener does not also fire.
                    return true;
                }
            });
            // decodeByteArray returns null for bytes it cannot decode, and the ImageView then
            // shows nothing. A null ImageFile throws, and the catch reports it.
            Bitmap b = BitmapFactory.decodeByteArray(imageInfo.ImageFile, 0, imageInfo.ImageFile.length);
            // The field is cleared once the bitmap is built, so imageInfo no longer holds the
            // encoded bytes.
            imageInfo.ImageFile = null;
            img.setImageBitmap(b);

            // If anything above throws, the image is not added, but the description below is still
            // added.
            parent.addView(img);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading images - CreateImageRow - formEntry", true);
        }

        final TextView imagedesc = new TextView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.BELOW, img.getId());
        imagedesc.setGravity(Gravity.TOP);

        imagedesc.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);


        imagedesc.setLayoutParams(params);
        imagedesc.requestLayout();

        // The maximum width is 500 pixels, not dp.
        imagedesc.setMaxWidth(500);
        imagedesc.setLines(3);
        imagedesc.setEllipsize(TextUtils.TruncateAt.END);
        imagedesc.setSingleLine(false);
        imagedesc.setText(imageInfo.ImageDescription);
        imagedesc.setHint("Enter image description");
        imagedesc.setTag("ImageDescription");
        // The description takes the value _lastID has after the image's increment, so its ID
        // follows the image's by one.
        imagedesc.setId(_lastID);

        imagedesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's ID is passed here, not the description's own ID.
                EditDescription(img.getId(),
                        imagedesc.getText().toString());
            }
        });
        imagedesc.setBackgroundResource(android.R.drawable.editbox_background);
        imagedesc.setTextColor(Color.BLACK);
        // A disabled view does not run its click listener, so a transferred form's description
        // cannot be edited.
        imagedesc.setEnabled(!_isTransferred);
        _fieldEntryIDList.add(_lastID, "desc:" + imageInfo.ImageID);
        parent.addView(imagedesc);
    }

    private String _dailyDiaryID = null;

    private void SelectAttendees(String documentEntryID) {

        //save any prior changes
        SaveData();

        Intent myIntent = new Intent(this, SelectDocumentAttendees.class);
        myIntent.putExtra("dailyDiaryID", _dailyDiaryID);
        myIntent.putExtra("documentEntryID", documentEntryID);
        startActivityForResult(myIntent, 200000);
    }

    private void SignDocument(final String formFieldEntryID, final String formFieldDescription,
                              final String employeeID, final String employeeName,
                              final String instructions, final boolean isSigned) {

        SaveData();

        // The signature is read from the database on a new thread after SaveData has run on the
        // calling thread. Looper.prepare may be called only once per thread, and each call here
        // gets a fresh thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //prepare a looper for this background thread
                Looper.prepare();

                Intent myIntent = new Intent(FormEntry.this, SignHere.class);
                myIntent.putExtra("documentEntryID", formFieldEntryID);
                myIntent.putExtra("employeeID", employeeID);
                myIntent.putExtra("employeeName", employeeName);
                myIntent.putExtra("documentDescription", formFieldDescription);
                myIntent.putExtra("signMessage", instructions);
                if (isSigned) {
                    FMPDatabase db = new FMPDatabase(FormEntry.this);
                    // A stored signature is attached only when it is non-empty, so SignHere gets
                    // no "employeeSignature" extra otherwise.
                    byte[] signature = db.GetDocumentSignature(formFieldEntryID, employeeID, _documentsTransmitted);
                    if (null != signature && signature.length > 0)
                        myIntent.putExtra("employeeSignature", signature);
                }

                myIntent.putExtra("readOnly", _isTransferred);
                startActivityForResult(myIntent, 300000);


            }
        }).start();

    }

    private String _currentFormFieldEntryID = null;

    private void EditNumberField(int id) {
        FMPDatabase db = new FMPDatabase(this);
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        // Elements 3 and 4 of the stored entry become the editor's title and description.
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, NumericKeypadEntry.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        myIntent.putExtra("numberToEdit", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("singleZero", true);
        myIntent.putExtra("timeEditType", "NumberField");
        // The view ID is passed as a string so the result can find the same view.
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("hidePrev", true);
        myIntent.putExtra("hideNext", true);

        startActivityForResult(myIntent, 810000);
    }

    private void EditPhoneField(int id) {
        FMPDatabase db = new FMPDatabase(this);
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, NumericKeypadEntry.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        myIntent.putExtra("numberToEdit", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("timeEditType", "PhoneNumber");
        myIntent.putExtra("hideDash", true);
        myIntent.putExtra("hideDot", true);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("hidePrev", true);
        myIntent.putExtra("hideNext", true);
        startActivityForResult(myIntent, 810000);
    }

    private void EditTextField(int id) {
        FMPDatabase db = new FMPDatabase(this);
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        myIntent.putExtra("notes", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("id", Integer.toString(id));
        // Text fields allow up to 10000 characters, and image descriptions allow up to 500.
        myIntent.putExtra("maxLength", 10000);

        startActivityForResult(myIntent, 820000);
    }

    private void EditAdvancedToggleButtonTextField(int id, String description, String notes) {
        FMPDatabase db = new FMPDatabase(this);
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", description);
        myIntent.putExtra("notes", notes);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("maxLength", 10000);

        startActivityForResult(myIntent, 840000);
    }

    /**
     * This recomputes every total field from the current text of its number views, in _formFields
     * order. Results are written straight into the total's EditText, including the "incomplete"
     * and "divide by zero" messages.
     */
    private void CalculateTotalFields() {

        //loop on form fields, load Numbers field values into an ArrayList and do the calculation
        for (String _formField : _formFields) {

            boolean isMissingValue = false;
            ArrayList<BigDecimal> values = new ArrayList<BigDecimal>();
            ArrayList<String> fieldIDs = new ArrayList<String>();
            ArrayList<String> operatorFieldIDs = new ArrayList<String>();

            String[] fieldEntryElements = Utility.SplitString(_formField);


            //is this a total field?
            if ("Total".equalsIgnoreCase(fieldEntryElements[2])) {

                try {

                    // Element 7 holds the total's JSON settings. If "numberformat", "operation",
                    // "operator" or "numberfields" is missing, getString or getJSONArray throws,
                    // and the outer catch skips this total.
                    JSONObject jsonObject = new JSONObject(fieldEntryElements[7]);
                    String numberFormat = jsonObject.getString("numberformat");
                    String operation = jsonObject.getString("operation");
                    String operatorFieldID = jsonObject.getString("operator");
                    JSONArray jsonArray = jsonObject.getJSONArray("numberfields");

                    if (null != operatorFieldID && !"".equals(operatorFieldID)) {
                        operatorFieldIDs.add(operatorFieldID);
                    }

                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++)
                        try {
                            fieldIDs.add(jsonArray.get(i).toString());
                        } catch (JSONException ex) {
                            Utility.HandleException(this, ex, "calculating totals", true);
                        }

                    if (fieldIDs.size() > 0) {
                        for (String fieldID : fieldIDs) {

                            //find the view registered for this field ID
                            String tagKey = String.valueOf(this._fieldEntryIDList.indexOf(fieldID));
                            // The position of the field ID in _fieldEntryIDList is turned into a
                            // resource name and resolved as an "id" resource. indexOf gives -1
                            // when the ID is absent, and getIdentifier gives 0 when no resource
                            // has that name. If no TextView is found, the instanceof test fails
                            // and the field is left out of the total.
                            int id = getResources().getIdentifier(tagKey, "id",
                                    getPackageName());

                            if (findViewById(id) instanceof TextView) {
                                boolean isNumberFieldInCalculation = fieldIDs.contains(findViewById(id)
                                        .getTag()
                                        .toString());
                                if (isNumberFieldInCalculation) {
                                    try {
                                        // An empty field counts as zero, so it still adds to the
                                        // count used by the average.
                                        if ("".equals(((TextView) findViewById(id)).getText().toString())) {
                                            values.add(new BigDecimal(0));
                                        } else {
                                            // Commas are stripped because the formatters below
                                            // write US grouping, for example "1,234.57". Text that
                                            // still will not parse is reported and left out, so an
                                            // average divides only by the count of values that
                                            // parsed.
                                            values.add(new BigDecimal(((TextView) findViewById(id)).getText()
                                                    .toString().replaceAll(",", "")));
                                        }
                                    } catch (NumberFormatException e) {
                                        Utility.HandleException(this, e, "calculating totals", true);
                                    }
                                }
                            }
                        }

                        BigDecimal operatorField = null;

                        for (String fieldID : operatorFieldIDs) {

                            //find the view registered for the operator field ID
                            String tagKey = String.valueOf(this._fieldEntryIDList.indexOf(fieldID));
                            int id = getResources().getIdentifier(tagKey, "id",
                                    getPackageName());

                            if (findViewById(id) instanceof TextView) {
                                boolean isNumberFieldInCalculation = operatorFieldIDs.contains(findViewById(id)
                                        .getTag()
                                        .toString());
                                if (isNumberFieldInCalculation) {
                                    try {
                                        if ("".equals(((TextView) findViewById(id)).getText().toString())) {
                                            operatorField = new BigDecimal(0);
                                        } else {
                                            operatorField = new BigDecimal(((TextView) findViewById(id)).getText()
                                                    .toString().replaceAll(",", ""));
                                        }
                                    } catch (NumberFormatException e) {
                                        Utility.HandleException(this, e, "calculating totals", true);
                                    }
                                }
                            }
                        }

                        //view that shows the total
                        int calculatedViewID = getResources().getIdentifier(String.valueOf(_fieldEntryIDList.indexOf(fieldEntryElements[0])),
                                "id", getPackageName());
                        if (isMissingValue) {
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(R.string.IncompleteNumberFields);
                            continue;
                        }

                        //combine the numbers
                        BigDecimal baseValue = null;
                        // Volume and tonnage start from 1 so the values multiply, and all other
                        // operations start from 0 so they add. baseValue stays null only when no
                        // value was collected.
                        if (values.size() > 0) {
                            //volume and tonnage multiply the values, other operations add them
                            if (operation.toLowerCase().contains("volume") ||
                                    operation.toLowerCase().contains("tonnage")) {
                                baseValue = new BigDecimal(1);
                            } else {
                                baseValue = new BigDecimal(0);
                            }
                        }
                        for (BigDecimal value : values) {
                            if (baseValue != null) {
                                //modify the base value
                                if (operation.toLowerCase().contains("volume") ||
                                        operation.toLowerCase().contains("tonnage")) {
                                    //multiply
                                    baseValue = baseValue.multiply(value);
                                } else {
                                    baseValue = baseValue.add(value);
                                }
                            }
                        }
                        if (null == baseValue) {
                            //this item had no values
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText("");
                            continue;
                        }

                        // These operation names are compared without regard to case.
                        if (operation.toLowerCase().equals("Sum Of Number Fields".toLowerCase())) {
                            //do nothing
                        } else if (operation.toLowerCase().equals("Average of Number Fields".toLowerCase())) {
                            // Scale 10 with HALF_UP keeps the division from throwing on a
                            // repeating result. For example, 2, 3 and 5 give 10 / 3 =
                            // 3.3333333333.
                            baseValue = baseValue.divide(new BigDecimal(values.size()),
                                    10,
                                    RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().equals("Multiply Number Fields by...".toLowerCase()) &&
                                operatorField != null) {
                            baseValue = baseValue.multiply(operatorField);
                        } else if (operation.toLowerCase().equals("Divide Number Fields by...".toLowerCase()) &&
                                operatorField != null) {
                            // compareTo is used instead of equals so that zero at any scale, such
                            // as 0.00, is caught here.
                            if (operatorField.compareTo(BigDecimal.ZERO) == 0) {
                                EditText et = (EditText) findViewById(calculatedViewID);
                                et.setText(R.string.DivideByZero);
                                continue;
                            }
                            baseValue = baseValue.divide(operatorField, 10, RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().contains("volume")) {
                            // Volume is the product of the values divided by 27. For example, 3 ×
                            // 6 × 3 = 54 gives 2.0000000000.
                            baseValue = baseValue.divide(new BigDecimal(27), 10, RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().contains("tonnage")) {
                            // Tonnage is the product divided by 9, multiplied by 110, then divided
                            // by 2000. For example, 18 × 10 = 180, 180 / 9 = 20, 20 × 110 = 2200,
                            // and 2200 / 2000 = 1.1.
                            baseValue = baseValue.divide(new BigDecimal(9), 10, RoundingMode.HALF_UP);
                            baseValue = baseValue.multiply(new BigDecimal(110));
                            baseValue = baseValue.divide(new BigDecimal(2000), 10, RoundingMode.HALF_UP);
                        }

                        //format the total according to the field's number format
                        if (numberFormat.equals("Whole Number")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(0);
                            formatter.setMinimumFractionDigits(0);
                            // HALF_UP rounds 2.5 to "3", where the formatter's default HALF_EVEN
                            // would give "2".
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Percentage")) {
                            //add % symbol
                            NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
                            formatter.setMinimumFractionDigits(2);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            // The percent formatter multiplies by 100, so the value is divided by
                            // 100 first. For example, 12.5 becomes 0.125 and then "12.50%".
                            // Dividing by 100 always terminates, so divide without a scale cannot
                            // throw here.
                            baseValue = baseValue.divide(new BigDecimal(100));
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("U.S. Currency")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setMinimumFractionDigits(2);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            // For example, 1234.5 is shown as "$1,234.50".
                            et.setText(String.format("$%s", formatter.format(baseValue)));
                        } else if (numberFormat.equals("Decimal - 1 place")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(1);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 2 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 3 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(3);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 4 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(4);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        }
                    }

                } catch (JSONException exception) {
                    Utility.HandleException(this, exception, "calculating totals", true);
                }
            }
        }

    }

    private void EditDescription(int id, String description) {
        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", "Edit Image Description");
        myIntent.putExtra("notes", description);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("maxLength", 500);
        startActivityForResult(myIntent, 830000);
    }

    /**
     * The activity is restarted with its current state and scroll position so the reopened screen
     * rebuilds from the database. finish() runs before the new instance starts.
     */
    private void RefreshView() {
        Intent myIntent = new Intent(this, FormEntry.class);
        myIntent.putExtra("project", _project);
        myIntent.putExtra("projectID", _projectID);
        myIntent.putExtra("diaryDate", _diaryDate);
        myIntent.putExtra("foremanID", _foremanID);
        myIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        myIntent.putExtra("formEntryID", _selectedFormEntryID);
        myIntent.putExtra("MissingRequiredFields", _isMissingRequiredFields);
        // FirstWarning is false so the reopened screen knows it is a refresh.
        myIntent.putExtra("FirstWarning", false);
        myIntent.putExtra("lastScrollLocation", scrollList.getScrollY());
        FormEntry.this.finish();
        startActivity(myIntent);
    }

    /**
     * This is like RefreshView, but it always flags missing required fields and returns to the top
     * of the list.
     */
    private void BadTransferRefreshView() {
        Intent myIntent = new Intent(this, FormEntry.class);
        myIntent.putExtra("project", _project);
        myIntent.putExtra("projectID", _projectID);
        myIntent.putExtra("diaryDate", _diaryDate);
        myIntent.putExtra("foremanID", _foremanID);
        myIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        myIntent.putExtra("formEntryID", _selectedFormEntryID);
        myIntent.putExtra("MissingRequiredFields", true);
        myIntent.putExtra("FirstWarning", false);
        myIntent.putExtra("lastScrollLocation", 0);
        FormEntry.this.finish();
        startActivity(myIntent);
    }

}
