/*
 * Shows a form for requesting equipment. The user picks an equipment class from the locally stored
 * list, a needed-by date and time, and optional notes, and OK writes the request to the local
 * database. The date field starts at the current time. Tapping it opens a date picker seeded from
 * the field's text, then a time picker, and each writes its result back in the MM/dd/yyyy hh:mm
 * aaa form that the other handlers read by fixed character offsets. Notes are edited in a separate
 * EditNotes activity launched for a result, and the returned text is shown back in the notes
 * field, with an italic placeholder when empty.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class NewEquipmentRequest extends Activity {
    /**
     * Equipment class entries loaded from the database in onCreate and bound to the class spinner;
     * onClickOK later splits the selected entry on " ~ " and keeps the second part.
     */
    String[] _lstEquipmentClasses;
    /**
     * Matches a month/day/year date with a one- or two-digit month and day and a year from 1900 to
     * 2099; it only decides whether the field's text can seed the date picker.
     */
    Pattern datePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
    /**
     * The same date followed by a 12-hour time and an AM/PM marker, which is the shape every
     * formatter in this class writes; a match lets the handlers read the hour and minute back out
     * of the text.
     */
    Pattern datetimePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d) (0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences globalSettings = Utility.GlobalSettings(this);
            // The action bar title comes from the stored customer name, falling back to the app
            // name when none is saved.
            getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));

            setContentView(R.layout.newequipmentrequest);

            NewEquipmentRequest.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            FMPDatabase mydb = new FMPDatabase(this);
            _lstEquipmentClasses = mydb.PopulateEquipmentClasses();
            Spinner spinEquipmentClasses = (Spinner) findViewById(R.id.cboEquipmentClass);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, _lstEquipmentClasses);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinEquipmentClasses.setAdapter(adapter);

            final TextView dateNeeded = (TextView) findViewById(R.id.txtDateNeeded);
            // Pre-fills the date field with the current local time in the display format; the US
            // locale keeps the AM/PM markers as the English letters the click handler compares
            // against.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM/dd/yyyy hh:mm aaa", Locale.US);
            String currentDateAndTime = sdf.format(new Date());
            dateNeeded.setText(currentDateAndTime);

            dateNeeded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean hasTime = (dateNeeded.getText() != null && !"".equals(dateNeeded.getText()));
                    // A fresh calendar at the current time on each tap; it carries the chosen date
                    // into the time picker and then holds the final date and time.
                    final Calendar myCalendar = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // The date is applied and the time picker opened only while the picker
                            // view is shown; a callback arriving when it is not visible changes
                            // nothing.
                            if (view.isShown()) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                // When the field holds a full date-time, its existing time is
                                // copied into the calendar so the time picker opens on it. Offsets
                                // 11-13, 14-16 and 17-18 hold hour, minute and the A/P letter in
                                // the zero-padded format; a time part of 02:30 PM gives hour 2,
                                // which becomes 14, while 12 PM stays 12.
                                if (datetimePattern.matcher(dateNeeded.getText().toString()).matches()) {
                                    int hour = Integer.parseInt(dateNeeded.getText().toString().substring(11, 13));
                                    int minute = Integer.parseInt(dateNeeded.getText().toString().substring(14, 16));
                                    if (hour != 12 && "P".equals(dateNeeded.getText().toString().substring(17, 18))) {
                                        hour += 12;
                                    }
                                    // 12 AM is midnight
                                    if (hour == 12 && "A".equals(dateNeeded.getText().toString().substring(17, 18))) {
                                        hour = 0;
                                    }

                                    myCalendar.set(Calendar.HOUR_OF_DAY, hour);
                                    myCalendar.set(Calendar.MINUTE, minute);
                                }

                                // Writes the chosen date back at once, so the field keeps the new
                                // date even if the time picker is then dismissed without a choice.
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);
                                Date newDate = myCalendar.getTime();
                                dateNeeded.setText(sdf.format(newDate));

                                // The time picker opens in 12-hour mode on the calendar's hour and
                                // minute, which are the field's previous time when it parsed and
                                // otherwise the current time; setting a time replaces the whole
                                // field text.
                                new TimePickerDialog(NewEquipmentRequest.this,
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(android.widget.TimePicker view, int hourOfDay,
                                                                  int minute) {
                                                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                myCalendar.set(Calendar.MINUTE, minute);

                                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);
                                                Date newDate = myCalendar.getTime();
                                                dateNeeded.setText(sdf.format(newDate));
                                            }
                                        }, myCalendar
                                        .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
                            }
                        }
                    };

                    // Seeds the picker from the field's date when either pattern matches. Month,
                    // day and year are read at fixed offsets, which assumes the two-digit month
                    // and day the formatter writes, and the month is reduced by one because picker
                    // months count from zero.
                    if (datetimePattern.matcher(dateNeeded.getText().toString()).matches()
                            || datePattern.matcher(dateNeeded.getText().toString()).matches()) {
                        int month = Integer.parseInt(dateNeeded.getText().toString().substring(0, 2)) - 1;
                        int day = Integer.parseInt(dateNeeded.getText().toString().substring(3, 5));
                        int year = Integer.parseInt(dateNeeded.getText().toString().substring(6, 10));

                        new DatePickerDialog(NewEquipmentRequest.this, date, year, month, day).show();
                    } else {
                        // Text that matches neither pattern falls back to today's date.
                        new DatePickerDialog(NewEquipmentRequest.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                }
            });

            final TextView txtNotes = (TextView) findViewById(R.id.txtNotes);
            // Placeholder shown in italics while no notes exist; Html.fromHtml drops the tags, so
            // the handlers below recognise it by its plain text.
            String notesTitle = "<i>Click Here To Enter Notes</i>";
            txtNotes.setText(Html.fromHtml(notesTitle));

            txtNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utility.AllowClick()) {
                        return;
                    }
                    Utility.Vibrate(NewEquipmentRequest.this);

                    TextView txtNotes = (TextView) v;
                    String notes = txtNotes.getText().toString();
                    // The placeholder is passed on as empty text so the editor does not open with
                    // it as content.
                    if (notes.equals("Click Here To Enter Notes")) {
                        EditNotes(txtNotes, "");
                    } else {
                        EditNotes(txtNotes, notes);
                    }
                }
            });
        } catch (Exception ex) {
            String moreInfo = "initializing new equipment request screen";
            Utility.HandleException(this, ex, moreInfo, true);
        }
    }

    /**
     * Request code for the notes editor; onActivityResult handles only results carrying this code.
     */
    private final int EDIT_NOTES = 400;

    /**
     * Launches the notes editor with a title, a field label and the current notes; the edited text
     * comes back in onActivityResult under the notes extra.
     */
    private void EditNotes(TextView txtNotes, String notes) {
        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", "New Equipment Request");
        myIntent.putExtra("description", "Notes");
        myIntent.putExtra("notes", notes);

        startActivityForResult(myIntent, EDIT_NOTES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit leaves the notes field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_NOTES) {
                Bundle extras = data.getExtras();
                String notes = extras.getString("notes");
                TextView txtNotes = (TextView) findViewById(R.id.txtNotes);
                // Empty notes restore the placeholder. Otherwise the text is HTML-escaped and its
                // newlines become <br>, so fromHtml shows it literally, in italics, with its line
                // breaks.
                if (notes.equals("")) {
                    String notesTitle = "<i>Click Here To Enter Notes</i>";
                    txtNotes.setText(Html.fromHtml(notesTitle));
                } else {
                    String notesTitle = "<i>" + TextUtils.htmlEncode(notes).replace("\n", "<br>") + "</i>";
                    txtNotes.setText(Html.fromHtml(notesTitle));
                }
            }
        }
    }

    public void onClickOK(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        try {
            String equipmentClass = "";
            // With no selection, for example when the class list is empty, the class stays blank
            // and the method stops with an error.
            if (((Spinner) findViewById(R.id.cboEquipmentClass)).getSelectedItem() != null)
                equipmentClass = ((Spinner) findViewById(R.id.cboEquipmentClass)).getSelectedItem().toString();
            if (equipmentClass.trim().equals("")) {
                Utility.ShowError(this, "Equipment Class cannot be blank", "Please select an equipment class", false);
                return;
            }

            // Spinner entries are split on " ~ ", and only the second part is stored with the
            // request.
            String[] parts = Utility.SplitString(equipmentClass, " ~ ");
            equipmentClass = parts[1];

            String dateNeeded = ((TextView) findViewById(R.id.txtDateNeeded)).getText().toString();
            // Converts the displayed 12-hour text into a 24-hour yyyy-MM-dd HH:mm:ss string for
            // storage, so a time part of 02:30 PM is stored as 14:30:00. Text that cannot be
            // parsed throws, and the catch below reports it.
            SimpleDateFormat df = new SimpleDateFormat(
                    "MM/dd/yyyy hh:mm aaa", Locale.US);
            dateNeeded = DateFormat.format(
                    "yyyy-MM-dd HH:mm:ss",
                    df.parse(dateNeeded)).toString();

            String notes = ((TextView) findViewById(R.id.txtNotes)).getText().toString();
            // The placeholder counts as no notes.
            if(notes.equals("Click Here To Enter Notes"))
                notes = "";

            if (dateNeeded.trim().equals("")) {
                Utility.ShowError(this, "Date Needed cannot be blank.", "Please select a date.", false);
                return;
            }

            FMPDatabase mydb = new FMPDatabase(this);
            mydb.AddEquipmentRequest(equipmentClass, dateNeeded, notes);

            Toast.makeText(NewEquipmentRequest.this, "Equipment Request Saved", Toast.LENGTH_SHORT).show();

            // RESULT_OK tells the launching screen that a request was added; no data is returned
            // with it.
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            String moreInfo = "adding new equipment request";
            Utility.HandleException(this, ex, moreInfo, true);
        }
    }

    public void onClickCancel(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
        // Closes without saving or setting a result, so the caller receives the default cancelled
        // result.
        finish();
    }
}
