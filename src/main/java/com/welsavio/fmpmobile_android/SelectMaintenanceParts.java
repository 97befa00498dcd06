/*
 * Shows every maintenance part as a row under a coloured header for its group, with the current
 * work order's quantity filled in for parts already on it, and lets the user change that quantity,
 * narrow the rows by text or a scanned barcode, or add a new part. Draw rebuilds the whole list
 * from the database, then reapplies the current filter text. The filter matches against each row's
 * tag. Quantity edits either write to the database at once (the Add button) or go through
 * NumericKeypadEntry and come back through onActivityResult, which writes the value and calls Draw
 * again. The work order extra must be present before onCreate reaches Draw, since Draw reads its
 * ids and number.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMaintenanceParts extends Activity {

    //region > Variables
    private String _foremanID = "";
    /**
     * Database id looked up from the foreman's EmployeeID in Draw; every quantity write is stamped
     * with it.
     */
    private String foremanUniqueID = "";
    private ArrayList<WOPart> woPartsList;
    /**
     * Group names toggled by tapping a group header; Draw reads it when it builds each header.
     */
    ArrayList<String> collapsedList = new ArrayList<String>();
    private ArrayList<MaintenancePart> maintenancePartsList;
    private WorkOrder workOrder;
    private ScrollView selectMaintenancePartsScrollView;
    private LinearLayout selectMaintenancePartsLinearLayout;
    private TextInputEditText selectMaintenancePartsFilterTextInputEditText;
    private Uri imageUri;
    //endregion

    //region > Constants
    private final int BARCODESCANNING = 1111111;
    private final int ADDNEWMAINTENANCEPART = 2222222;
    private final int UPDATEPARTQUANTITY = 3333333;
    private final int CREATEPARTQUANTITY = 4444444;
    //endregion

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.selectmaintenanceparts);
        SharedPreferences GSP = Utility.GlobalSettings(this);
        Utility.CompanySettings(this);
        _foremanID = GSP.getString("EmployeeID", "");

        //region > Work Order
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            workOrder = (WorkOrder) extras.get("workOrder");
        }
        //endregion

        selectMaintenancePartsFilterTextInputEditText = (TextInputEditText) findViewById(R.id.selectMaintenancePartsFilterTextInputEditText);
        //region > OnTextChangedListener on the selectMaintenancePartsFilterTextInputEditText
        selectMaintenancePartsFilterTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Filter the selectMaintenanceParts by anything contained in the Maintenance Part
                filter(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //endregion

        Draw();
    }

    /**
     * Both group headers and part rows are direct children of the layout, so they are all filtered
     * alike. A row is tested case-insensitively against its own tag, and an empty text matches
     * every row. A header's tag also holds all of its parts' text, so it stays visible while any
     * of its parts match.
     */
    private void filter(String text) {
        List<View> matches = new ArrayList<>();
        // Collect all the rows
        for (int i = 0; i < selectMaintenancePartsLinearLayout.getChildCount(); i++) {
            matches.add(selectMaintenancePartsLinearLayout.getChildAt(i));
        }

        // Hide those that don't contain the text entered
        for (View nonMatch : matches) {
            // The tag is set on every child in Draw; a child added without a tag would make this
            // call throw.
            if (nonMatch.getTag().toString().toLowerCase().contains(text.toLowerCase())) {
                nonMatch.setVisibility(View.VISIBLE);
            } else {
                nonMatch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the work order's parts and the full part catalogue on every call, then discards and
     * rebuilds every row, so quantities shown always come from the database.
     */
    private void Draw() {
        FMPDatabase db = new FMPDatabase(this);
        foremanUniqueID = db.GetUniqueIDFromEmployeeID(_foremanID);

        //region > Get the Parts
        woPartsList = db.PopulateWorkOrderParts(workOrder.getMwo_id());
        maintenancePartsList = db.PopulateMaintenaceParts();
        //endregion

        TextView selectMaintenancePartsNumberTextView = (TextView) findViewById(R.id.selectMaintenancePartsNumberTextView);
        // A work order number of 0 is treated as not yet assigned.
        if (workOrder.getWorkOrderNumber() == 0) {
            selectMaintenancePartsNumberTextView.setText("Pending...");
        } else {
            selectMaintenancePartsNumberTextView.setText(String.valueOf(workOrder.getWorkOrderNumber()));
        }

        selectMaintenancePartsScrollView = (ScrollView) findViewById(R.id.selectMaintenancePartsScrollView);
        selectMaintenancePartsLinearLayout = (LinearLayout) findViewById(R.id.selectMaintenancePartsLinearLayout);
        selectMaintenancePartsLinearLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        // Indexes the parts already on this work order by catalogue id, so each catalogue row can
        // find its quantity. If two entries share an id, the later one wins.
        HashMap<String, WOPart> myPartSet = new HashMap<>();
        for (WOPart wp : woPartsList) {
            myPartSet.put(wp.getMpm_id(), wp);
        }

        String currentGroup = "";

        RelativeLayout rl = null;

        for (final MaintenancePart mp : maintenancePartsList) {

            //region > Group Headers
            if (!currentGroup.equals(mp.getGroupName())) {
                currentGroup = mp.getGroupName();

                //region > Startup templates

                //region > rl
                rl = new RelativeLayout(this);
                rl.setTag(currentGroup);
                selectMaintenancePartsLinearLayout.addView(rl);
                final String vtg = currentGroup;
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        TextView tv = (TextView) relativeLayout.getChildAt(0);
                        if (collapsedList.contains(vtg)) {
                            collapsedList.remove(vtg);
                            tv.setText(vtg);
                        } else {
                            collapsedList.add(vtg);
                            tv.setText(vtg);
                        }
                    }
                });
                //endregion

                //region > tv
                TextView tv_ = new TextView(this);
                rl.addView(tv_);
                if (collapsedList.contains(currentGroup)) {
                    tv_.setText(currentGroup);
                } else {
                    tv_.setText(currentGroup);
                }
                Resources r = this.getResources();
                RelativeLayout.LayoutParams tvlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.SpToPx(r, 30));
                tvlayoutParams.setMargins(0, Utility.DipToPx(r, 2), Utility.DipToPx(r, 5), 0);
                tvlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_.setLayoutParams(tvlayoutParams);
                tv_.setTextColor(Color.WHITE);
                tv_.setBackgroundColor(0xff127312);
                tv_.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv_.setPadding(Utility.DipToPx(r, 5), 0, 0, 0);
                //endregion

                //endregion
            }
            // Appends each part's visible text to its group header's tag so filtering keeps the
            // header shown when any child matches. For example, group "Filters" with parts "A" and
            // "B" ends with the tag "Filters A B".
            rl.setTag(String.format("%s %s", rl.getTag(), mp.toVisibleString()));
            //endregion

            //region > Item Rows
            View v = inflater.inflate(R.layout.maintenancepart, null, false);

            // Null when this part is not yet on the work order; this choice decides between
            // updating an existing entry and creating a new one below.
            final WOPart p = myPartSet.get(mp.getMpm_id());

            //region > View
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(25, 15, 25, 15);
            v.setLayoutParams(layoutParams);
            v.setTag(mp.toVisibleString());
            //endregion

            //region > Wrap
            final RelativeLayout a = (RelativeLayout) v.findViewById(R.id.maintenancePartRelativeLayout);
            RelativeLayout.LayoutParams alayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            alayoutParams.setMargins(25, 15, 25, 15);
            a.setLayoutParams(alayoutParams);
            a.setTag(mp.toVisibleString());
            a.setPadding(20, 20, 20, 20);
            //endregion

            //region > Part ID
            TextView tv = (TextView) v.findViewById(R.id.maintenancePartPartIDTextView);
            tv.setText(String.format("Part ID: %s", mp.getPartID()));
            //endregion

            //region > Part Description
            tv = (TextView) v.findViewById(R.id.maintenancePartDescriptionTextView);
            tv.setText(String.valueOf(mp.getDescription()));
            //endregion

            //region > Unit
            tv = (TextView) v.findViewById(R.id.maintenancePartUnitValueTextView);
            tv.setText(String.valueOf(mp.getUnitOfMeasure()));
            //endregion

            //region > Quantity
            final TextView quantityTv = (TextView) v.findViewById(R.id.maintenancePartQuantityValueTextView);
            // For a part already on the order, the keypad gets the work order entry id (mpe_id)
            // and the UPDATEPARTQUANTITY code. Otherwise it gets the catalogue id (mpm_id) and the
            // CREATEPARTQUANTITY code. onActivityResult reads that id back and treats it to match
            // the code.
            if (p != null) {
                quantityTv.setText(String.valueOf(p.getQuantity()));
                quantityTv.setOnClickListener(view -> {
                    Utility.Vibrate(SelectMaintenanceParts.this);
                    final String title = String.format("Part ID: %s", mp.getPartID());
                    Intent i = new Intent(SelectMaintenanceParts.this, NumericKeypadEntry.class);
                    if (workOrder.getWorkOrderNumber() == 0) {
                        i.putExtra("title", "Pending WO#");
                    } else {
                        i.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                    }
                    i.putExtra("description", String.format("Quantity for %s", title));
                    // The keypad starts from whatever the quantity view shows now, which is empty
                    // for a part not yet on the order.
                    i.putExtra("numberToEdit", ((TextView) view).getText());
                    i.putExtra("id", p.getMpe_id());
                    i.putExtra("formatNumber", false);
                    i.putExtra("hidePrev", true);
                    i.putExtra("hideNext", true);
                    i.putExtra("hideDot", false);
                    i.putExtra("hideDash", true);
                    i.putExtra("isMaintenance", true);
                    startActivityForResult(i, UPDATEPARTQUANTITY);
                });
            } else {
                quantityTv.setOnClickListener(view -> {
                    Utility.Vibrate(SelectMaintenanceParts.this);
                    final String title = String.format("Part ID: %s", mp.getPartID());
                    Intent i = new Intent(SelectMaintenanceParts.this, NumericKeypadEntry.class);
                    if (workOrder.getWorkOrderNumber() == 0) {
                        i.putExtra("title", "Pending WO#");
                    } else {
                        i.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                    }
                    i.putExtra("description", String.format("Quantity for %s", title));
                    i.putExtra("numberToEdit", ((TextView) view).getText());
                    i.putExtra("id", mp.getMpm_id());
                    i.putExtra("formatNumber", false);
                    i.putExtra("hidePrev", true);
                    i.putExtra("hideNext", true);
                    i.putExtra("hideDot", false);
                    i.putExtra("hideDash", true);
                    i.putExtra("isMaintenance", true);
                    startActivityForResult(i, CREATEPARTQUANTITY);
                });
            }
            //endregion

            //region > Vendor
            tv = (TextView) v.findViewById(R.id.maintenancePartVendorValueTextView);
            tv.setText(String.valueOf(mp.getVendorID()));
            //endregion

            //region > Default Unit Price
            tv = (TextView) v.findViewById(R.id.maintenancePartDefaultUnitPriceValueTextView);
            tv.setText(String.valueOf(mp.getDefaultUnitPrice()));
            //endregion

            //region > Notes
            tv = (TextView) v.findViewById(R.id.maintenancePartNotesValueTextView);
            tv.setText(String.valueOf(mp.getNotes()));
            //endregion

            final FMPDatabase maintenanceDb = db;

            //region > Add Button
            Button addBtn = (Button) v.findViewById(R.id.maintenancePartAddButton);
            addBtn.setOnClickListener(view -> {

                Utility.Vibrate(SelectMaintenanceParts.this);

                //region > New value
                try {
                    // Adds one to the shown quantity, so "2.0" becomes "3.0". An empty or
                    // unparsable value, as on a part not yet on the order, falls to the catch and
                    // becomes "1.0".
                    quantityTv.setText(Double.toString(Double.parseDouble(String.valueOf(quantityTv.getText())) + 1));
                } catch (Exception ex) {
                    quantityTv.setText(String.valueOf(1.0));
                }
                //endregion

                //region > Animation
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(50); //You can manage the blinking time with this parameter
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(3);
                quantityTv.startAnimation(anim);
                //endregion

                if (p != null) {
                    maintenanceDb.SetWorkOrderPartQuantity(foremanUniqueID, p.getMpe_id(), String.valueOf(quantityTv.getText()));
                } else {
                    // The row captured p as null when it was drawn. Redrawing gives it the newly
                    // created entry, so the next press updates that entry instead of creating
                    // another one.
                    maintenanceDb.CreateWorkOrderPartQuantity(foremanUniqueID, mp.getMpm_id(), workOrder.getMwo_id(), String.valueOf(quantityTv.getText()));
                    runOnUiThread(SelectMaintenanceParts.this::Draw);
                }
            });
            //endregion

            selectMaintenancePartsLinearLayout.addView(v);
            //endregion
        }
        // Keeps the user's filter in force after a rebuild; without this every new row would be
        // visible regardless of the typed text.
        filter(String.valueOf(selectMaintenancePartsFilterTextInputEditText.getText()));
    }

    public void onClickBack(View view) {

        // Ignores the tap when Utility.AllowClick refuses it.
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(this);

        finish();
    }

    public void onClickScanner(View view) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in a field because the camera writes the photo to this uri and onActivityResult
        // reads it back from there later.
        imageUri = Utility.getOutputMediaFileUri(this, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, BARCODESCANNING);
    }

    public void onClickCreateNewMaintenancePart(View view) {
        Intent intent = new Intent(this, MaintenanceCreateNewPart.class);
        startActivityForResult(intent, ADDNEWMAINTENANCEPART);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == BARCODESCANNING) {
            if (resultCode == RESULT_OK) {
                Criteria myCriteria = new Criteria();
                myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                myCriteria.setPowerRequirement(Criteria.POWER_HIGH);

                try {
                    // Decodes the saved photo and scans it for any barcode format; the listeners
                    // run after scanning finishes.
                    InputImage image = InputImage.fromFilePath(SelectMaintenanceParts.this, imageUri);

                    BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                            .build();

                    BarcodeScanner scanner = BarcodeScanning.getClient(options);
                    scanner.process(image)
                            .addOnSuccessListener(barcodes -> {
                                if (barcodes.isEmpty()) {
                                    Toast.makeText(SelectMaintenanceParts.this, "No Barcode Detected! Please try again...", Toast.LENGTH_LONG).show();
                                } else {
                                    // Task completed successfully
                                    for (Barcode barcode : barcodes) {
                                        selectMaintenancePartsFilterTextInputEditText.setText(barcode.getRawValue());
                                        selectMaintenancePartsFilterTextInputEditText.setSelection(selectMaintenancePartsFilterTextInputEditText.getText().length());
                                        selectMaintenancePartsFilterTextInputEditText.requestFocus();
                                    }
                                }
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(SelectMaintenanceParts.this, "Barcode Scanning Failed! Please try again...", Toast.LENGTH_LONG).show();
                            })
                            .addOnCompleteListener(task -> scanner.close());

                } catch (Exception ex) {
                    Utility.HandleException(this, ex, "select maintenance parts barcode scanning", true);
                }
            }
        } else if (requestCode == UPDATEPARTQUANTITY) {
            if (resultCode == RESULT_OK) {
                // The keypad returns the id it was given (here a work order entry id) and the
                // edited number as extras.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    FMPDatabase db = new FMPDatabase(SelectMaintenanceParts.this);
                    final String mpe_id = extras.getString("id");
                    final String numberToEdit = extras.getString("numberToEdit");
                    db.SetWorkOrderPartQuantity(foremanUniqueID, mpe_id, numberToEdit);
                    Draw();
                }
            }
        } else if (requestCode == CREATEPARTQUANTITY) {
            if (resultCode == RESULT_OK) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    FMPDatabase db = new FMPDatabase(SelectMaintenanceParts.this);
                    final String mp_id = extras.getString("id");
                    final String numberToEdit = extras.getString("numberToEdit");
                    // Here the returned id is a catalogue id, and the new entry is attached to the
                    // current work order.
                    db.CreateWorkOrderPartQuantity(foremanUniqueID, mp_id, workOrder.getMwo_id(), numberToEdit);
                    Draw();
                }
            }
        } else if (requestCode == ADDNEWMAINTENANCEPART) {
            if (resultCode == RESULT_OK) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    final String partID = extras.getString("id");

                    FMPDatabase db = new FMPDatabase(SelectMaintenanceParts.this);

                    //region > Get the Parts
                    woPartsList = db.PopulateWorkOrderParts(workOrder.getMwo_id());
                    maintenancePartsList = db.PopulateMaintenaceParts();
                    //endregion

                    Draw();

                    // Putting the new part's id in the filter fires the text watcher, so the list
                    // narrows to the part just created. The cursor moves to the end of the text.
                    selectMaintenancePartsFilterTextInputEditText.setText(partID);
                    selectMaintenancePartsFilterTextInputEditText.setSelection(selectMaintenancePartsFilterTextInputEditText.getText().length());
                    selectMaintenancePartsFilterTextInputEditText.requestFocus();
                }
            }
        }
    }
}
