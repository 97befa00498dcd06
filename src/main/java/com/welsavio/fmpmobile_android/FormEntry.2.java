package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import org.json.JSONObject;

public class FormEntry extends BaseActivity {

    /**
     * When true, every entry with instructions opens its notes as soon as it is built.
     */
    private boolean _isAlwaysShowNotes = false;
    /**
     * Set while missing required fields are being reported. It switches icons to red and adds the
     * message in [6] to the notes.
     */
    private boolean _isMissingRequiredFields = false;

    /**
     * Builds one bordered form entry from a field row and returns it, or null for a type not
     * listed here. Indexes read here: [0] id (database key and view tag), [2] field type, [3]
     * label, [4] instructions, [5] "1" when required, [6] message shown when a missing required
     * field is reported, [7] JSON settings, [8] current value. The array must have at least 9
     * entries.
     */
    private RelativeLayout GetFieldType(String[] fieldInfo) {
        if ("CheckBox".equalsIgnoreCase(fieldInfo[2]) ||
                "AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]) ||
                "TextField".equalsIgnoreCase(fieldInfo[2]) ||
                "NumberField".equalsIgnoreCase(fieldInfo[2]) ||
                "Total".equalsIgnoreCase(fieldInfo[2]) ||
                "Phone".equalsIgnoreCase(fieldInfo[2]) ||
                "Spinner".equalsIgnoreCase(fieldInfo[2]) ||
                "Dropdown".equalsIgnoreCase(fieldInfo[2]) ||
                "Date".equalsIgnoreCase(fieldInfo[2]) ||
                "ImageSelector".equalsIgnoreCase(fieldInfo[2]) ||
                "Signature".equalsIgnoreCase(fieldInfo[2]) ||
                "ToggleButton".equalsIgnoreCase(fieldInfo[2]) ||
                "AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            //This is a valid field type.
        }
        else {
            //This is not a field type that we can do anything with.
            return null;
        }

        Resources res = getResources();

        //Setup the master layout for this form entry.  Each entry should be represented discretely.
        //Draw a border around the outside of this layout to help define the start and
        //end of this field.
        RelativeLayout masterFormEntry = new RelativeLayout(this);
        LinearLayout.LayoutParams masterFormEntryParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //Provide some separation between fields by setting a margin.  Similar to padding, but
        //applied to the outside border.
        masterFormEntryParms.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 5),
                Utility.DpToPx(res, 0), Utility.DpToPx(res, 2));

        masterFormEntry.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 5),
                Utility.DpToPx(res, 5), Utility.DpToPx(res, 5)); //This is so the children don't bump the
        //edges of their container.

        //If the form is required, we need to check to see if they already did something.  If they
        //didn't, let's make it red.
        boolean isRequiredFieldEmpty = false;

        // The database is only queried for ImageSelector and Signature. For those two types, a
        // true result from the check marks the field as empty. For the other types, a null value,
        // "" or the text "null" counts as empty. Dropdown placeholder captions count as empty,
        // compared without case. A CheckBox counts as empty only on "0", and a ToggleButton also
        // on "".
        FMPDatabase db = new FMPDatabase(this);

        //Required fields are checked against the data column, except for the field types that keep their data elsewhere.
        if ("1".equalsIgnoreCase(fieldInfo[5]) &&
                (((fieldInfo[8] == null || "".equals(fieldInfo[8]) || "null".equalsIgnoreCase(fieldInfo[8])) &&
                        !"ImageSelector".equalsIgnoreCase(fieldInfo[2]) &&
                        !"Signature".equalsIgnoreCase(fieldInfo[2]) &&
                        !"AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2]) &&
                        !"AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]))
                        ||
                        ("ImageSelector".equalsIgnoreCase(fieldInfo[2]) && db.CheckForFormFieldImageEntries(fieldInfo[0])) ||
                        ("Signature".equalsIgnoreCase(fieldInfo[2]) && db.CheckForSignatureEntries(fieldInfo[0])) ||
                        ("Dropdown".equalsIgnoreCase(fieldInfo[2]) &&
                                ("Select an Employee".equalsIgnoreCase(fieldInfo[8]) ||
                                        "Select Equipment".equalsIgnoreCase(fieldInfo[8]) ||
                                        "Select an Item".equalsIgnoreCase(fieldInfo[8])))
                        ||
                        ("CheckBox".equalsIgnoreCase(fieldInfo[2]) && "0".equals(fieldInfo[8])) ||
                        ("ToggleButton".equalsIgnoreCase(fieldInfo[2]) && "".equals(fieldInfo[8])))) {
            //Field was marked as Required.  We also care about special nonconformities.
            isRequiredFieldEmpty = true;
        }

        //For checkboxes, if this field is marked as required, it also cares about Checked being
        //Selected as well as requiretextifchecked.
        if (!isRequiredFieldEmpty && ("AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]))) {
            // If [7] is not valid JSON, the catch leaves the flag as the general test set it. A
            // required AdvancedCheckBox then shows as filled.
            try {
                JSONObject actualSettings = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    //Let's check if it's been marked as true
                    if (!actualSettings.has("Checked") || !actualSettings.getBoolean("Checked")) {
                        //It's either missing the attribute, or it's been set to false.
                        isRequiredFieldEmpty = true;
                    }
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualSettings.has("Checked") && actualSettings.getBoolean("Checked") &&
                        (actualSettings.has("requiretextifchecked") && "Yes".equalsIgnoreCase(actualSettings.getString("requiretextifchecked")))) {
                    // [8] holds the note text that must accompany a checked box.
                    if (fieldInfo[8] == null)
                        isRequiredFieldEmpty = true;
                    else if ("".equals(fieldInfo[8]))
                        isRequiredFieldEmpty = true;
                    else if ("null".equalsIgnoreCase(fieldInfo[8]))
                        isRequiredFieldEmpty = true;
                    else {
                        // Only reached when Checked is true, so this cannot clear the flag set
                        // above for a required box that was left unchecked.
                        isRequiredFieldEmpty = false;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        // Skipped if the general test already flagged the field. Unparseable settings in [7] leave
        // the field unflagged.
        if (!isRequiredFieldEmpty && "AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            try {
                //For Toggle buttons, see if it's been clicked already, no matter if it's required or not.
                JSONObject actualSettings = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    // Unlike the other types, the text "null" does not count as empty here.
                    if (fieldInfo[8] == null || "".equals(fieldInfo[8])) {
                        isRequiredFieldEmpty = true;
                    }
                    else if (actualSettings.has("requiretextifshown") &&
                            "Yes".equalsIgnoreCase(actualSettings.get("requiretextifshown").toString()) &&
                            actualSettings.has("buttontextoptions") &&
                            actualSettings.get("buttontextoptions").toString().contains(fieldInfo[8]) &&
                            actualSettings.has("textValue") && "".equals(actualSettings.get("textValue").toString())) {
                        //You'd just fail if you didn't enter the text for a required button.
                        isRequiredFieldEmpty = true;
                    }
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualSettings.has("requiretextifshown") &&
                        "Yes".equalsIgnoreCase(actualSettings.get("requiretextifshown").toString()) &&
                        actualSettings.has("buttontextoptions") &&
                        actualSettings.get("buttontextoptions").toString().contains(fieldInfo[8]) &&
                        actualSettings.has("textValue") && "".equals(actualSettings.get("textValue").toString())) {
                    //You'd just fail if you didn't enter the text for a required button.
                    isRequiredFieldEmpty = true;
                }
            }
            catch (Exception ex) {

            }
        }

        // The red icons and the message in [6] only appear when the activity is reporting missing
        // fields. The background colour below depends on isRequiredFieldEmpty alone.
        boolean reportMissingRequired = false;
        if (_isMissingRequiredFields && isRequiredFieldEmpty) {
            reportMissingRequired = true;
        }


        // A required but empty field gets the required background even before missing fields are
        // reported.
        if (isRequiredFieldEmpty)
            masterFormEntry.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark_required));
        else
            masterFormEntry.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark));
        masterFormEntry.setLayoutParams(masterFormEntryParms);
        masterFormEntry.requestLayout();


        LinearLayout masterLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        masterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        masterLinearLayout.setLayoutParams(lp5);
        masterLinearLayout.requestLayout();

        final LinearLayout linearRow = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Children share 10 weight units. The label takes 9 with the 1-unit AdvancedCheckBox
        // beside it. It takes 5 when half the row goes to a number, total, phone or date input. It
        // takes 10 when the input sits on its own line below.
        linearRow.setWeightSum(10);
        linearRow.setOrientation(LinearLayout.HORIZONTAL);
        linearRow.setLayoutParams(lp);
        linearRow.requestLayout();

        masterLinearLayout.addView(linearRow);
        masterFormEntry.addView(masterLinearLayout);

        //This is a LinearLayout so that we can contain an image to represent whether something was
        //done or not, as well as the string describing the field.
        final LinearLayout linearImageIconAndText = new LinearLayout(this);
        LinearLayout.LayoutParams v12LayoutParams = new LinearLayout.LayoutParams(
                Utility.DpToPx(res, 30), Utility.DpToPx(res, 30));
        v12LayoutParams.setMargins(Utility.DpToPx(res, 4), Utility.DpToPx(res, 4),
                Utility.DpToPx(res, 4), Utility.DpToPx(res, 4));
        //Specific icon drawn depends on whether missing required fields are being reported
        final ImageView imgViewLeft = new ImageView(this);
        // The left icon expands the notes and the right one collapses them. Both stay GONE unless
        // there is something to show.
        imgViewLeft.setImageResource((reportMissingRequired) ? R.drawable.productionsummary48_red : R.drawable.productionsummary48_green);
        imgViewLeft.setLayoutParams(v12LayoutParams);
        imgViewLeft.requestLayout();

        final ImageView imgViewRight = new ImageView(this);
        v12LayoutParams = new LinearLayout.LayoutParams(
                Utility.DpToPx(res, 30), Utility.DpToPx(res, 30));
        v12LayoutParams.setMargins(Utility.DpToPx(res, 4), Utility.DpToPx(res, 4),
                Utility.DpToPx(res, 4), Utility.DpToPx(res, 4));
        imgViewRight.setImageResource((reportMissingRequired) ? R.drawable.productionsummary48_darkred : R.drawable.productionsummary48_gray);
        imgViewRight.setLayoutParams(v12LayoutParams);
        imgViewRight.requestLayout();
        imgViewLeft.setVisibility(View.GONE);
        imgViewRight.setVisibility(View.GONE);

        linearImageIconAndText.addView(imgViewLeft);
        linearImageIconAndText.addView(imgViewRight);

        //Setup the textview that describes the field that you're interacting with.
        final TextView textView = new TextView(this);
        TableRow.LayoutParams v1LayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        //Display the proper text.  If we don't find text (which is unexpected), give it an error.
        if (fieldInfo[3] == null || "".equals(fieldInfo[3]))
            textView.setText(getString(R.string.errorNoTextFound));
        else
            textView.setText(fieldInfo[3]);

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setLayoutParams(v1LayoutParams);
        textView.requestLayout();

        linearImageIconAndText.addView(textView);
        linearRow.addView(linearImageIconAndText);

//region Display instructional text if it exists.
        final TextView vertLine = new TextView(this);
        // The notes block exists if there are instructions, or if a missing field is being
        // reported and [6] has a message. Otherwise the icons stay hidden and these two views are
        // never added.
        final TextView instructionalText = new TextView(this);

        // If there are any instructions available, let's display the picture a certain way
        if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
            // So you know instructions exist
            imgViewLeft.setVisibility(View.VISIBLE);

            TableRow.LayoutParams layoutParms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
            layoutParms.setMargins(Utility.DpToPx(res, 10), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine.setGravity(Gravity.CENTER_VERTICAL);
            vertLine.setHeight(Utility.DpToPx(res, 1));
            vertLine.setBackgroundColor(Color.BLACK);
            vertLine.setLayoutParams(layoutParms);
            vertLine.requestLayout();
            vertLine.setVisibility(View.GONE);

            instructionalText.setTextColor(Color.BLACK);
            // When reporting is off, this block was only entered because [4] is non-empty, so
            // length() cannot meet a null. Values go into the HTML as they are. For example,
            // [6]="Required" and [4]="Photo front" gives red bold "Required", a blank line, then
            // "Photo front".
            instructionalText.setText(
                    (reportMissingRequired ?
                            Html.fromHtml("<font color=\"red\"><b>" + fieldInfo[6] + "</b></font>" +
                                    ((fieldInfo[4] != null && fieldInfo[4].length() > 0) ? "<br /><br />" + fieldInfo[4] : ""))
                            : ((fieldInfo[4].length() > 0) ? fieldInfo[4] : ""))
            );
            instructionalText.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 5), Utility.DpToPx(res, 2));

            instructionalText.setTextSize(12);
            instructionalText.setVisibility(View.GONE);

            // ImageSelector and Signature add vertLine and instructionalText to linearRow in their
            // own branch below. A view can have only one parent, so adding them here as well would
            // throw IllegalStateException.
            if (!"ImageSelector".equalsIgnoreCase(fieldInfo[2]) && !"Signature".equalsIgnoreCase(fieldInfo[2])) {
                masterLinearLayout.addView(vertLine);
                masterLinearLayout.addView(instructionalText);
            }

            instructionalText.setY(0);

            //Provide expand instructional text capability.
            imgViewLeft.setOnClickListener(new View.OnClickListener() {
                // This is also triggered by performClick below when reporting missing fields or
                // always showing notes. Without instructions no listener is attached and that
                // click does nothing. translationY(0) does not move the text, so the expand is a
                // fade from alpha 0 to 1.
                @Override
                public void onClick(View view) {
                    instructionalText.clearAnimation();

                    vertLine.setVisibility(View.VISIBLE);
                    imgViewLeft.setVisibility(View.GONE);
                    imgViewRight.setVisibility(View.VISIBLE);

                    instructionalText.setVisibility(View.VISIBLE);
                    instructionalText.setY(0);
                    instructionalText.setAlpha(0);
                    //Fade the text into view.
                    instructionalText.animate().translationY(0)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                }
            });

            // Slides the text up by its current Y while fading it out. Views are hidden and the
            // icons swapped only once the animation ends.
            imgViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instructionalText.clearAnimation();
                    instructionalText.animate().translationY(-instructionalText.getY())
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    instructionalText.setAlpha(0);
                                    vertLine.setVisibility(View.GONE);
                                    imgViewRight.setVisibility(View.GONE);
                                    instructionalText.setVisibility(View.GONE);
                                    imgViewLeft.setVisibility(View.VISIBLE);
                                }
                            });
                }
            });
        }
//endregion
        if (reportMissingRequired || _isAlwaysShowNotes)
            imgViewLeft.performClick();

//region Check if we have to paint anything, and if we do, cool, let's paint it (draw it all).
        //Based on the field type, add in the proper component that can be interacted with.
        //Have to account for the CheckBox being an exception as it's a unique layout.
        if ("CheckBox".equalsIgnoreCase(fieldInfo[2])) {
            // The label takes 9 of the 10 units, and the rest of the row goes to the checkbox.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 9);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetCheckbox(fieldInfo));
        }
        else if ("AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 9);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();

            // Takes the remaining 1 unit and is tagged with the field id.
            RelativeLayout theRelativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams v13LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            v13LayoutParams.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1),
                    Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
            theRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            theRelativeLayout.setLayoutParams(v13LayoutParams);
            theRelativeLayout.requestLayout();
            theRelativeLayout.setTag(fieldInfo[0]);

            final CheckBox checkBoxSectionCheckBox = new CheckBox(this);
            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            checkBoxSectionCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
            checkBoxSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBoxSectionCheckBox.setLayoutParams(v15LayoutParams);
            checkBoxSectionCheckBox.requestLayout();
            theRelativeLayout.addView(checkBoxSectionCheckBox);
            linearRow.addView(theRelativeLayout);

            // The checkbox stays in the row, while the extra part of the field goes on its own
            // line under it.
            masterLinearLayout.addView(GetAdvancedCheckbox(fieldInfo, checkBoxSectionCheckBox));

            //This is to see if there's data and determine if we need to throw the red rectangle highlight around it.
            //So people know that the record still needs to be worked on.
            try {
                // The outline is only corrected after the child views exist. linearRow sits in
                // masterLinearLayout, which sits in masterFormEntry, so two getParent() calls
                // reach the RelativeLayout that the cast expects.
                JSONObject actualText = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    //Let's see if it's been marked as true
                    RelativeLayout parentLayout = (RelativeLayout) linearRow.getParent().getParent();
                    // SetRedOutline receives !showRed, so the outline is on unless the box is
                    // checked and nothing flagged the field.
                    boolean showRed = ((actualText.has("Checked") && actualText.getBoolean("Checked")) && !isRequiredFieldEmpty);

                    SetRedOutline(parentLayout, !showRed);
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualText.has("Checked") && actualText.getBoolean("Checked") &&
                        (actualText.has("requiretextifchecked") && "Yes".equalsIgnoreCase(actualText.getString("requiretextifchecked")))) {
                    // Runs after the required check, so when both apply this call decides the
                    // outline: on only if the note is empty.
                    RelativeLayout parentLayout = (RelativeLayout) linearRow.getParent().getParent();
                    SetRedOutline(parentLayout,
                            (fieldInfo[8] == null || "".equals(fieldInfo[8]) || "null".equalsIgnoreCase(fieldInfo[8])));
                }
            }
            catch (Exception e) {
            }
        }
        else if ("TextField".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            // The label spans the row, and the input is added beneath it in masterLinearLayout.
            masterLinearLayout.addView(GetTextField(fieldInfo));
        }
        else if ("NumberField".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetNumberField(fieldInfo));
        }
        else if ("Total".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetTotalField(fieldInfo));
        }
        else if ("Phone".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetPhoneField(fieldInfo));
        }
        else if ("Spinner".equalsIgnoreCase(fieldInfo[2]) || "Dropdown".equalsIgnoreCase(fieldInfo[2])) {
            // The row turns vertical so the label sits above the spinner.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v14LayoutParams);
            linearRow.requestLayout();

            LinearLayout.LayoutParams textview1Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(textview1Params);
            linearImageIconAndText.requestLayout();

            final TextView vertLine2 = new TextView(this);
            TableRow.LayoutParams layoutparams12 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            layoutparams12.setMargins(Utility.DpToPx(res, 100), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 100), Utility.DpToPx(res, 2));
            vertLine2.setGravity(Gravity.CENTER_VERTICAL);
            vertLine2.setHeight(Utility.DpToPx(res, 1));
            vertLine2.setBackgroundColor(Color.BLACK);
            vertLine2.setLayoutParams(layoutparams12);
            vertLine2.requestLayout();

            // INVISIBLE rather than GONE, so the divider still takes its 1dp height and margins as
            // spacing.
            vertLine2.setVisibility(View.INVISIBLE);
            linearRow.addView(vertLine2);
            linearRow.addView(GetSpinner(fieldInfo));
        }
        else if ("Date".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetDateField(fieldInfo));
        }
        else if ("ImageSelector".equalsIgnoreCase(fieldInfo[2])) {
            //Request the permissions the image field needs.
            String[] permissionString = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
            // Asked for each time an image field is built, before the field is added.
            Utility.RequestPermissions(this, permissionString);

            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v15LayoutParams);
            linearRow.requestLayout();

            //If there are any instructions available, let's display the picture a certain way
            if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                    (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
                linearRow.addView(vertLine);
                linearRow.addView(instructionalText);
            }

            LinearLayout.LayoutParams layoutParms123 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(layoutParms123);
            linearImageIconAndText.requestLayout();

            final TextView vertLine3 = new TextView(this);
            TableRow.LayoutParams layoutParms1234 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            layoutParms1234.setMargins(Utility.DpToPx(res, 10), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine3.setGravity(Gravity.CENTER_VERTICAL);
            vertLine3.setHeight(Utility.DpToPx(res, 1));
            vertLine3.setBackgroundColor(Color.BLACK);
            vertLine3.setLayoutParams(layoutParms1234);
            vertLine3.requestLayout();

            // This divider is always shown for image fields, separate from the notes divider.
            vertLine3.setVisibility(View.VISIBLE);
            linearRow.addView(vertLine3);
            linearRow.addView(GetImageField(fieldInfo));
        }
        else if ("Signature".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v15LayoutParams);
            linearRow.requestLayout();

            //If there are any instructions available, let's display the picture a certain way
            if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                    (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
                linearRow.addView(vertLine);
                linearRow.addView(instructionalText);
            }

            LinearLayout.LayoutParams layoutParms123 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(layoutParms123);
            linearImageIconAndText.requestLayout();

            final TextView vertLine3 = new TextView(this);
            TableRow.LayoutParams layoutParms1234 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            // The left margin is 5dp here, against 10dp for the image field divider.
            layoutParms1234.setMargins(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine3.setGravity(Gravity.CENTER_VERTICAL);
            vertLine3.setHeight(Utility.DpToPx(res, 1));
            vertLine3.setBackgroundColor(Color.BLACK);
            vertLine3.setLayoutParams(layoutParms1234);
            vertLine3.requestLayout();

            vertLine3.setVisibility(View.VISIBLE);
            linearRow.addView(vertLine3);
            linearRow.addView(GetSignatureField(fieldInfo));
        }
        else if ("ToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            // The toggle goes on its own line under the full-width label.
            masterLinearLayout.addView(GetToggleButton(fieldInfo));
        }
        else if ("AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            // The same layout as the plain toggle. The required state was already worked out from
            // [7] and [8] above.
            masterLinearLayout.addView(GetAdvancedToggleButton(fieldInfo));
        }
//endregion
        return masterFormEntry;
    }
}
