/*
 * Builds a scrollable list of rental equipment grouped under company header rows, colours the
 * last-submitted and rental-end dates by age, and filters the rows by text typed in a search box.
 * Draw reads the rentals from FMPDatabase, rebuilds every child of the list layout, and attaches
 * the filter watcher and each row's view button. filter then hides or shows those same children by
 * matching their tags. The view button opens EditEquipmentDetail through a launcher registered in
 * onCreate, and any result redraws the list. onStart always draws, while onResume draws only when
 * hasUpdate says an earlier draw could not find the list layout.
 */
package com.welsavio.fmpmobile_android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding the rentals list. Its layout comes from R.layout.maintenancerentals, while the
 * list and filter views are looked up through the host activity rather than through the fragment's
 * own view.
 */
public class MaintenanceRentals extends Fragment {

    /**
     * Registered once in onCreate and launched by each row's view button; its callback ignores the
     * result and redraws the list.
     */
    ActivityResultLauncher<Intent> woEquipmentViewActivityResultLauncher;
    private LinearLayout maintenanceRentalsLinearLayout;

    /**
     * Header names toggled by tapping a header: a tap adds the name if absent and removes it if
     * present. Draw never clears it, so the state survives redraws.
     */
    ArrayList<String> collapsedList = new ArrayList<>();
    private TextInputEditText maintenanceRentalsFilterTextInputEditText;
    /**
     * Kept so the next Draw can remove it before adding a fresh one. Otherwise every redraw would
     * add another watcher, and each keystroke would run filter once per past draw.
     */
    private TextWatcher filterTextWatcher;
    /**
     * Set when the list could not be drawn yet; the list is redrawn on resume.
     */
    private Boolean hasUpdate = false;

    /**
     * The rentals most recently loaded by Draw, in the order the database returned them; replaced
     * on every load.
     */
    ArrayList<WOEquipment> equipmentRentalList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the rows are added later by Draw, which onStart calls.
        return inflater.inflate(R.layout.maintenancerentals, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to be called before the fragment is started, so the
        // launcher is created here rather than inside a click handler.
        woEquipmentViewActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> Draw()
        );
    }

    /**
     * Rebuilds the whole list from the database. It clears hasUpdate first and reattaches the
     * filter watcher. If the list layout cannot be found, it sets hasUpdate so onResume tries
     * again. Otherwise it removes all children, then for each rental adds a header row whenever
     * the company name changes, and always adds a detail row. Any exception while loading or
     * building goes to Utility.HandleException and stops the remaining rows; rows added before the
     * failure stay on screen.
     */
    public void Draw() {

        hasUpdate = false;
        maintenanceRentalsFilterTextInputEditText = getActivity().findViewById(R.id.maintenanceRentalsFilterTextInputEditText);
        // filterTextWatcher is null only before the first draw; removing the old one keeps a
        // single watcher on the field.
        if (filterTextWatcher != null) {
            maintenanceRentalsFilterTextInputEditText.removeTextChangedListener(filterTextWatcher);
        }
        filterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit with the full current text, so the filter always reflects the
                // whole query rather than just the change.
                filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        maintenanceRentalsFilterTextInputEditText.addTextChangedListener(filterTextWatcher);

        // The layout found here is also kept in the field that filter walks.
        maintenanceRentalsLinearLayout = requireActivity().findViewById(R.id.maintenanceRentalsLinearLayout);

        if (maintenanceRentalsLinearLayout != null) {

            // Clearing first makes repeated draws rebuild headers and rows from scratch instead of
            // appending duplicates.
            maintenanceRentalsLinearLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // company holds the header name used by the previous row, and rl holds the header that
            // row was placed under.
            String
                    company = "",
                    rateName;
            RelativeLayout rl = null;

            try {
                FMPDatabase db = new FMPDatabase(getActivity());
                equipmentRentalList = db.PopulateEquipmentRentals();
                Iterator<WOEquipment> equipmentIterator = equipmentRentalList.iterator();

                while (equipmentIterator.hasNext()) {
                    WOEquipment equipment = equipmentIterator.next();
                    // The header name is the raw rental company value when it is "Unassigned".
                    // Otherwise it is the vendor's first two fields joined with " - ", so fields
                    // "A" and "B" give "A - B".
                    rateName = equipment.getRentalCompany();
                    if (!"Unassigned".equals(equipment.getRentalCompany())) {
                        String[] vendor = db.GetVendor(equipment.getRentalCompany());
                        rateName = String.format("%s - %s", vendor[0], vendor[1]);
                    }

                    // A new header starts whenever the name differs from the previous row's. Rows
                    // of one company therefore share a header only when the database returns them
                    // next to each other; the same company appearing twice, apart, gets two
                    // headers.
                    if (!company.equals(rateName)) {

                        rl = new RelativeLayout(getActivity());
                        maintenanceRentalsLinearLayout.addView(rl);
                        company = rateName;
                        int h = 20;
                        // Copied into a final local so the click lambda captures this header's
                        // name, not later values of rateName.
                        final String tagName = rateName;

                        // Seeds the tag with the header name. Each row below appends its own text,
                        // so the header's tag ends up holding its name plus the text of every row
                        // under it.
                        rl.setTag(tagName);
                        // Toggles this header's name in collapsedList and resets the header text,
                        // which is the header layout's first child.
                        rl.setOnClickListener(view -> {

                            RelativeLayout r = (RelativeLayout) view;
                            TextView t = (TextView) r.getChildAt(0);

                            String s;
                            if (collapsedList.contains(tagName)) {
                                collapsedList.remove(tagName);
                                s = tagName;
                                t.setText(s);
                            } else {
                                collapsedList.add(tagName);
                                s = tagName;
                                t.setText(s);
                            }
                        });
                        TextView textView = new TextView(getActivity());
                        rl.addView(textView);
                        if (collapsedList.contains(rateName)) {
                            textView.setText(rateName);
                        } else {
                            textView.setText(rateName);
                        }

                        // The height is h + 10 = 30 sp converted to pixels, with a 2 dp top margin
                        // and a 5 dp right margin.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                Utility.SpToPx(getResources(), (h + 10)));
                        lp.setMargins(0, Utility.DipToPx(getResources(), 2), Utility.DipToPx(getResources(), 5), 0);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        textView.setLayoutParams(lp);

                        textView.setTextColor(Color.WHITE);
                        // The leading ff is full alpha, so the header background is opaque.
                        textView.setBackgroundColor(0xff127312);
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                        textView.setPadding(Utility.DipToPx(getResources(), 5), 0, 0, 0);


                    }

                    // manually set something to use in the filter.  Set it even if it is
                    // collapsed so the filter always works
                    rl.setTag(String.format("%s %s ", rl.getTag(), equipment.toVisibleString()));

                    // Inflated without a parent, so the explicit layout params below supply its
                    // width and its 25/15 pixel margins.
                    View maintenanceRentalDetailView = inflater.inflate(R.layout.maintenancerental, null, false);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(25, 15, 25, 15);
                    maintenanceRentalDetailView.setLayoutParams(layoutParams1);

                    // The tag is the row's visible text followed by its header name, so a query
                    // matching the company name keeps every row of that company visible.
                    maintenanceRentalDetailView.setTag(String.format("%s %s ", equipment.toVisibleString(), company));

                    RelativeLayout maintenanceRentalRelativeLayout = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalRelativeLayout);
                    RelativeLayout.LayoutParams relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayoutLayoutParams.setMargins(25, 15, 25, 15);
                    maintenanceRentalRelativeLayout.setLayoutParams(relativeLayoutLayoutParams);
                    // Given the same tag as its parent row; filter looks only at direct children
                    // of the list layout, so it does not read this inner tag.
                    maintenanceRentalRelativeLayout.setTag(String.format("%s %s ", equipment.toVisibleString(), company));
                    maintenanceRentalRelativeLayout.setPadding(20, 20, 20, 20);

                    TextView maintenanceRentalEquipmentIDValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalEquipmentIDValueTextView);
                    TextView maintenanceRentalEquipmentDescriptionTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalEquipmentDescriptionTextView);

                    TextView maintenanceRentalEquipmentClassValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalEquipmentClassValueTextView);
                    TextView maintenanceRentalLastLocationValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalLastLocationValueTextView);
                    TextView maintenanceRentalLastSubmittedValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalLastSubmittedValueTextView);

                    TextView maintenanceRentalStartValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalStartValueTextView);
                    TextView maintenanceRentalEndValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalEndValueTextView);
                    TextView maintenanceRentalRateValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalRateValueTextView);
                    TextView maintenanceRentalTermValueTextView = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalTermValueTextView);

                    Button maintenanceRentalViewButton = maintenanceRentalDetailView.findViewById(R.id.maintenanceRentalViewButton);
                    // One extra database lookup per row turns the class id into text.
                    String equipmentClass = db.GetEquipmentClass(equipment.getEquipmentClassID());

                    maintenanceRentalEquipmentIDValueTextView.setText(equipment.getEquipmentID());
                    maintenanceRentalEquipmentDescriptionTextView.setText(equipment.getEquipmentDescription());
                    maintenanceRentalEquipmentClassValueTextView.setText(equipmentClass);
                    maintenanceRentalLastLocationValueTextView.setText(equipment.getLastLocation());

                    // =============
                    // Calculate date coloring
                    // =============
                    String startSplit = equipment.getRentalStart().split("\\s+")[0];
                    // Only the text before the first whitespace is shown, so a date followed by a
                    // time shows just the date. An empty value splits to a single empty string.
                    maintenanceRentalStartValueTextView.setText(startSplit);

                    String endDateSplit = equipment.getLastSubmitted().split("\\s+")[0];
                    // Unlike the start date, the full last-submitted value is shown; only its date
                    // part is used for the colouring below.
                    maintenanceRentalLastSubmittedValueTextView.setText(equipment.getLastSubmitted());
                    // An empty date part skips colouring entirely.
                    if (!"".equals(endDateSplit)) {
                        // compareCalendar is today at midnight. After 30 days are subtracted, a
                        // last submission dated 31 days ago falls before it and turns red. One
                        // dated exactly 30 days ago is equal, not before, so it keeps its default
                        // look.
                        Calendar compareCalendar = Calendar.getInstance();
                        compareCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        compareCalendar.set(Calendar.MINUTE, 0);
                        compareCalendar.set(Calendar.SECOND, 0);
                        compareCalendar.set(Calendar.MILLISECOND, 0);

                        try {
                            Calendar calcCalendar = Calendar.getInstance();
                            // The parsed date carries no time, so it falls at midnight and
                            // compares day for day with compareCalendar.
                            calcCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(endDateSplit));
                            // today minus 30
                            compareCalendar.add(Calendar.DATE, -30);

                            if (calcCalendar.before(compareCalendar)) {
                                maintenanceRentalLastSubmittedValueTextView.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
                                maintenanceRentalLastSubmittedValueTextView.setTextColor(Color.RED);
                            }
                        } catch (Exception ex) {
                            maintenanceRentalEndValueTextView.setText("");
                        }
                    }

                    // Reuses endDateSplit for the rental end date; the rental start gets no
                    // colouring.
                    endDateSplit = equipment.getRentalEnd().split("\\s+")[0];
                    maintenanceRentalEndValueTextView.setText(endDateSplit);

                    if (!"".equals(endDateSplit)) {
                        Calendar compareCalendar = Calendar.getInstance();
                        compareCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        compareCalendar.set(Calendar.MINUTE, 0);
                        compareCalendar.set(Calendar.SECOND, 0);
                        compareCalendar.set(Calendar.MILLISECOND, 0);

                        try {
                            Calendar calcCalendar = Calendar.getInstance();
                            // The whole stored value is parsed. SimpleDateFormat.parse reads only
                            // the leading date and ignores what follows, so the result is midnight
                            // of the end date.
                            calcCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                                    .parse(equipment.getRentalEnd()));

                            // red when already ended, yellow when ending within the next 7 days
                            if (calcCalendar.before(compareCalendar)) {
                                // An end date before today turns red. An end of today is not
                                // before midnight today, so it falls through to the yellow check.
                                maintenanceRentalEndValueTextView.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
                                maintenanceRentalEndValueTextView.setTextColor(Color.RED);
                            } else {
                                // Shifting the end date back 7 days tests whether it falls within
                                // the next week. An end of today becomes 7 days ago, and one 6
                                // days ahead becomes yesterday, so both turn yellow. One 7 days
                                // ahead becomes today, which is not before, so it gets no colour.
                                calcCalendar.add(Calendar.DATE, -7);
                                if (calcCalendar.before(compareCalendar)) {
                                    maintenanceRentalEndValueTextView.setBackgroundResource(R.drawable.maintenance_round_yellow_dark_bg);
                                    // #fdeb29 is the same yellow, (253, 235, 41), that
                                    // MaintenanceRequest uses for a Medium background.
                                    maintenanceRentalEndValueTextView.setTextColor(Color.parseColor("#fdeb29"));
                                }
                            }
                        } catch (Exception ex) {
                            // An end value that does not parse is blanked rather than shown
                            // uncoloured.
                            maintenanceRentalEndValueTextView.setText("");
                        }


                    }
                    // The rate is shown exactly as String.valueOf renders it, with no formatting
                    // or rounding.
                    maintenanceRentalRateValueTextView.setText(String.valueOf(equipment.getRentalRate()));
                    maintenanceRentalTermValueTextView.setText(equipment.getRentalTerm());


                    // Each listener captures its own equipment row and sends it to
                    // EditEquipmentDetail under the extra key "woEquipment"; the launcher's
                    // callback then redraws the whole list.
                    maintenanceRentalViewButton.setOnClickListener(view -> {
                        Intent intent = new Intent(getActivity(), com.welsavio.fmpmobile_android.EditEquipmentDetail.class);
                        intent.putExtra("woEquipment", equipment);
                        woEquipmentViewActivityResultLauncher.launch(intent);
                    });

                    maintenanceRentalsLinearLayout.addView(maintenanceRentalDetailView);

                }
            } catch (Exception ex) {
                Utility.HandleException(getActivity(), ex, "drawing maintenance rentals", true);
            }
        } else {
            hasUpdate = true;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws on every start, so returning to the fragment reloads the rentals from the
        // database.
        Draw();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when an earlier Draw found no list layout or setHasUpdate asked for it. The
        // flag is cleared again after drawing, as Draw itself also does.
        if (hasUpdate) {
            Draw();
            hasUpdate = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Lets other code request a redraw. It takes effect at the next onResume, not immediately.
     */
    public void setHasUpdate(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * Hides every direct child of the list whose tag does not contain the query, ignoring case,
     * and shows the rest. Headers carry their own name plus all their rows' text, so a header
     * stays visible if any of its rows match. An empty query matches every tag and shows
     * everything. Every child Draw adds has a tag, which the toString call relies on.
     */
    private void filter(String query) {
        List<View> allViews = new ArrayList<>();
        for (int x = 0; x < maintenanceRentalsLinearLayout.getChildCount(); x++) {
            allViews.add(maintenanceRentalsLinearLayout.getChildAt(x));
        }
        // if the string doesn't occur within the tag of an element, hide it.  If it does, show it.
        for (View v : allViews) {
            if (v.getTag().toString().toLowerCase().contains(query.toLowerCase())) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

    }
}
