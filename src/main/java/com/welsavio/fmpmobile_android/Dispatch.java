/*
 * Shows the scheduled equipment moves as a table of cards and lets the user advance or reset a
 * move's status and sync with the server. RefreshData loads move records on a worker thread.
 * CreateRows and CreateRow turn each record into a card held in _lstMoveRows, and handler then
 * swaps those cards into the table. A Timer started in onResume calls CheckIfSyncNeeded once a
 * minute; that call sets _updatesAvailable, and handlerCheckIfSyncNeeded persists the flag and
 * recolors the refresh button. Sync runs the server exchange off the UI thread, and
 * handlerCheckForUpdates reports the result, clears the flag and reloads the list.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Dispatch extends Activity {

    /**
     * Both come from the same system edit-box drawable. The yellow one is tinted by a multiply
     * color filter and marks moves dated before today. Each view gets its own copy through
     * getConstantState().newDrawable().
     */
    Drawable _editBoxBackgroundWhite;
    Drawable _editBoxBackgroundYellow;

    /**
     * Running counter that gives every generated view its own id, so RelativeLayout rules such as
     * BELOW, LEFT_OF and RIGHT_OF can point at sibling views. It is never reset, so ids keep
     * growing across reloads.
     */
    private int _lastID = 0;
    /**
     * Rows built by CreateRows that are waiting to be attached to the table; handler adds them and
     * then empties the list.
     */
    private Vector<TableRow> _lstMoveRows = new Vector<TableRow>();
    /**
     * Move records from the database, one string per move, split into fields by
     * Utility.SplitString in CreateRows.
     */
    private String[] _lstMoves = null;

    /**
     * Read from global settings. When set, the status button and its long press only show a
     * message and leave the move unchanged.
     */
    private boolean _demoVersion = false;

    /**
     * Number drawn in the white circle of the next card. It is reset to 1 at the start of each
     * CreateRows that has data, so cards are labeled 1, 2, 3 and so on.
     */
    private int _rowNumber = 1;

    /**
     * Request code for the move detail screen. onActivityResult does not check it and reloads on
     * any result.
     */
    private final int VIEW_MOVE_DETAIL = 100;

    /**
     * Loading dialog shown by RefreshData. It stays non-null while a load runs, so a second
     * RefreshData does not open a second dialog; handler dismisses it and sets it back to null.
     */
    ProgressDialog _pd = null;
    /**
     * Sync dialog, created by Sync only when none is showing and dismissed in
     * handlerCheckForUpdates.
     */
    protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;

    /**
     * Result of the last server check, written by the Sync worker and read by
     * handlerCheckForUpdates. Null makes that handler skip everything except closing the dialog;
     * an empty array shows no message but still clears the pending flag.
     */
    private String[] _checkForUpdatesNotifications = null;
    /**
     * True while local changes or server updates are pending. It mirrors the "UpdatesAvailable"
     * company setting and selects the red refresh icon.
     */
    private boolean _updatesAvailable = false;

    /**
     * Periodic sync checker; it exists only between onResume and onPause.
     */
    private Timer _timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = Utility.GlobalSettings(this);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(preferences.getString("CustomerName", "FMP Mobile"));

        // The restored flag shows on the button once the first timer check reaches
        // handlerCheckIfSyncNeeded, and onResume schedules that check with zero delay.
        _updatesAvailable = Utility.CompanySettings(this).getBoolean("UpdatesAvailable", false);

        _demoVersion = preferences.getBoolean("DemoVersion", false);

        _editBoxBackgroundWhite = getResources().getDrawable(android.R.drawable.editbox_background);
        _editBoxBackgroundYellow = getResources().getDrawable(android.R.drawable.editbox_background);
        // Multiply keeps the box's edges and shading while turning its light areas yellow.
        _editBoxBackgroundYellow.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);

        // The layout must be set before RefreshData, because handler later looks up
        // tlEquipmentMoves in it.
        setContentView(R.layout.dispatch);

        RefreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guard keeps at most one timer alive.
        if (_timer == null) {
            _timer = new Timer();
            // A delay of 0 runs the first check at once, then every 60000 ms. run executes on the
            // Timer's own thread, not the UI thread.
            _timer.schedule(new TimerTask() {
                public void run() {
                    CheckIfSyncNeeded();
                }
            }, 0, (long) 60000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops checks while the activity is in the background. onResume builds a new Timer
        // because a cancelled Timer cannot schedule again.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        // Dismissing the dialogs here keeps their windows from outliving the activity.
        if (_pd != null) {
            _pd.dismiss();
            _pd = null;
        }

        if (_pdCheckForUpdates != null) {
            _pdCheckForUpdates.dismiss();
            _pdCheckForUpdates = null;
        }
    }

    private void RefreshData() {

        if (_pd == null) {
            _pd = ProgressDialog
                    .show(this, "Loading..", "Loading Scheduled Moves", true, false);
        }

        // The worker thread keeps database work off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // Gives this worker thread a message loop, which Android requires before a Handler
                // or Toast can be created on that thread.
                Looper.prepare();

                try {
                    FMPDatabase fmpDatabase = new FMPDatabase(Dispatch.this);

                    _lstMoves = fmpDatabase.PopulateEquipmentMoves();

                    CreateRows();
                } catch (Exception ex) {
                    Utility.HandleException(Dispatch.this, ex, "loading dispatch data", true);
                } finally {
                    // Sending in finally means handler always runs, so the loading dialog closes
                    // even when loading fails. Any rows built before the failure are still shown.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Builds one move card into rl: a header strip rl3 holding the number circle, an optional red
     * R marker, the title text and the status button, followed by From, To, Date and optional
     * Notes lines stacked with BELOW rules. Fields used are 0 and 1 for the title, 2 and 3 for
     * From, 4 and 5 for To, 6 for the date, 7 for the status code, 8 for notes, 9 for the tag and
     * 11 for the red marker.
     */
    private void CreateRow(final RelativeLayout rl, String[] moveRow) {

        rl.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                if (!Utility.AllowClick()) {
                    return;
                }

                Utility.Vibrate(Dispatch.this);

                Intent intent = new Intent(Dispatch.this, DispatchMoveDetail.class);
                // rl's tag is field 9, set by CreateRows, and is passed to the detail screen as
                // "uniqueID".
                intent.putExtra("uniqueID", rl.getTag().toString());
                // The result comes back to onActivityResult, which rechecks sync and reloads the
                // list.
                startActivityForResult(intent, VIEW_MOVE_DETAIL);
            }
        });

        Resources r = getResources();
        int intID;

        RelativeLayout rl3 = new RelativeLayout(this);
        rl3.setId(_lastID++);
        RelativeLayout.LayoutParams rl3Layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl3.setLayoutParams(rl3Layout);
        rl3.setTag(moveRow[9]);
        rl.addView(rl3);

        // Add view move acknowledge, pick up, dropoff button
        final Button b = new Button(this);
        b.setId(_lastID++);

        // The status code picks the button label: "0" Acknowledge, "1" Pick Up, "2" Drop Off. Any
        // other code leaves the button without text.
        if (moveRow[7].equals("0")) {
            b.setText("Acknowledge");
        } else if (moveRow[7].equals("1")) {
            b.setText("Pick Up");
        } else if (moveRow[7].equals("2")) {
            b.setText("Drop Off");
        }

        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        RelativeLayout.LayoutParams bLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, Utility.DipToPx(r, 40));
        bLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        b.setLayoutParams(bLayout);
        b.setTag(moveRow[9]);

        rl3.addView(b);

        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!Utility.AllowClick()) {
                    return;
                }

                Utility.Vibrate(Dispatch.this);

                if (_demoVersion) {
                    Utility.ShowError(Dispatch.this, "Move Status Toggle not enabled",
                            "Move Status Toggle is not enabled in the demo version of this application.  Please contact Northwind Software Sales for licensing information.",
                            false);
                } else {

                    FMPDatabase fmpDatabase = new FMPDatabase(Dispatch.this);
                    // The status advances for the move keyed by the card's tag. The flag and the
                    // red icon are set before Sync, so the pending state shows while syncing.
                    fmpDatabase.IncrementMoveStatus(rl.getTag().toString());

                    _updatesAvailable = true;
                    SetCheckForUpdatesIcon();

                    // When the check returns non-null notifications, handlerCheckForUpdates
                    // reloads the list, and that redraws this button with its new label.
                    Sync(false);
                }
            }
        });

        // The long press that resets a move is offered only once the move has left status "0".
        // Returning true consumes the long press.
        if (!moveRow[7].equals("0")) {
            b.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {

                    if (_demoVersion) {
                        Utility.ShowError(Dispatch.this, "Move Status Toggle not enabled",
                                "Move Status Toggle is not enabled in the demo version of this application.  Please contact Northwind Software Sales for licensing information.",
                                false);
                        return false;
                    } else {
                        // The reset runs only from the Yes listener, after the user confirms.
                        Utility.ShowAlert(Dispatch.this, "Reset Move Status?",
                                "Do you want to reset this move back to scheduled?", "Yes", "No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!Utility.AllowClick()) {
                                            return;
                                        }
                                        Utility.Vibrate(Dispatch.this);

                                        FMPDatabase fmpDatabase = new FMPDatabase(Dispatch.this);
                                        fmpDatabase.ResetMoveStatus(rl.getTag().toString());

                                        Sync(false);
                                    }
                                }, null);
                    }

                    return true;
                }
            });
        }

        // Add the header text view left of the button
        TextView tvDate = new TextView(this);
        tvDate.setId(_lastID++);
        // The 80 left padding is in raw pixels, not dip. It leaves room for the circles drawn at
        // the strip's left edge.
        tvDate.setPadding(80, 20, 0, 20);
        tvDate.setText(moveRow[0] + " ~ " + moveRow[1]);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        RelativeLayout.LayoutParams tvDateLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LEFT_OF keeps the title from running under the button. It needs b's id, which is why ids
        // are assigned before any rules are added.
        tvDateLayout.addRule(RelativeLayout.LEFT_OF, b.getId());
        tvDate.setLayoutParams(tvDateLayout);
        tvDate.setGravity(Gravity.CENTER_VERTICAL);
        tvDate.setTag(moveRow[9]);
        rl3.addView(tvDate);

        // Unacknowledged moves get a yellow strip with black text; all others get a green strip
        // with white text.
        if (moveRow[7].equals("0")) {
            rl3.setBackgroundColor(Color.YELLOW);
            tvDate.setTextColor(Color.BLACK);
        } else {
            rl3.setBackgroundColor(Color.argb(255, 18, 115, 18));
            tvDate.setTextColor(Color.WHITE);
        }

        // Add a white circle on the left of the row
        ImageView circleWhite = new ImageView(this);
        circleWhite.setId(_lastID++);
        RelativeLayout.LayoutParams circleWhiteLayout = new RelativeLayout.LayoutParams(
                Utility.DipToPx(r, 16), Utility.DipToPx(r, 16));
        circleWhiteLayout.setMargins(Utility.DipToPx(r, 2), Utility.DipToPx(r, 2), 0, 0);
        circleWhite.setLayoutParams(circleWhiteLayout);
        circleWhite.setImageDrawable(getResources().getDrawable(R.drawable.whitecircle));
        // The circle is added before the number text, so the number, as a later child, draws on
        // top of it.
        rl3.addView(circleWhite);

        // Add a row number text view on top of the white circle
        TextView tvRowNum = new TextView(this);
        tvRowNum.setId(_lastID++);
        // The 20dp text box starts at the origin, so its center is at 10dp. The 16dp circle has a
        // 2dp margin, so its center is at 2 + 8 = 10dp, and the number sits centered on the
        // circle.
        RelativeLayout.LayoutParams tvRowNumLayout = new RelativeLayout.LayoutParams(
                Utility.DipToPx(r, 20), Utility.DipToPx(r, 20));
        tvRowNum.setLayoutParams(tvRowNumLayout);
        tvRowNum.setGravity(Gravity.CENTER);
        tvRowNum.setText(Utility.IntToString(_rowNumber++));
        tvRowNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvRowNum.setTextColor(Color.BLACK);
        rl3.addView(tvRowNum);

        // A field 11 of "1" adds a lower red circle with a white "R". Centers match the same way:
        // circle top 22 + 8 = 30dp, text box top 20 + 10 = 30dp.
        if (moveRow[11].equals("1")) {
            // Add a red circle lower on the left of the row
            ImageView circleRed = new ImageView(this);
            circleRed.setId(_lastID++);
            RelativeLayout.LayoutParams circleRedLayout = new RelativeLayout.LayoutParams(
                    Utility.DipToPx(r, 16), Utility.DipToPx(r, 16));
            circleRedLayout.setMargins(Utility.DipToPx(r, 2), Utility.DipToPx(r, 22), 0, 0);
            circleRed.setLayoutParams(circleRedLayout);
            circleRed.setImageDrawable(getResources().getDrawable(R.drawable.redcircle));
            rl3.addView(circleRed);

            // Add a "R" text view on top of the red circle
            TextView tvRed = new TextView(this);
            tvRed.setId(_lastID++);
            RelativeLayout.LayoutParams tvRedLayout = new RelativeLayout.LayoutParams(
                    Utility.DipToPx(r, 20), Utility.DipToPx(r, 20));
            tvRed.setLayoutParams(tvRedLayout);
            tvRed.setGravity(Gravity.CENTER);
            // The margin is set on the params object after setLayoutParams, but the view holds
            // that same object, so the margin still applies at layout.
            tvRedLayout.setMargins(0, Utility.DipToPx(r, 20), 0, 0);
            tvRed.setText("R");
            tvRed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvRed.setTextColor(Color.WHITE);
            rl3.addView(tvRed);
        }

        // All six views get ids first, because the rules below refer to one another by id.
        final TextView lblFrom = new TextView(this);
        intID = _lastID++;
        lblFrom.setId(intID);

        final TextView txtFrom = new TextView(this);
        intID = _lastID++;
        txtFrom.setId(intID);

        final TextView lblTo = new TextView(this);
        intID = _lastID++;
        lblTo.setId(intID);

        final TextView txtTo = new TextView(this);
        intID = _lastID++;
        txtTo.setId(intID);

        final TextView lblDate = new TextView(this);
        intID = _lastID++;
        lblDate.setId(intID);

        final TextView txtDate = new TextView(this);
        intID = _lastID++;
        txtDate.setId(intID);

        // position the from text box
        RelativeLayout.LayoutParams lblFromLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The params named lblFromLayout go to txtFrom. The value box sits right of the "From:"
        // label and below the header strip.
        lblFromLayout.addRule(RelativeLayout.RIGHT_OF, lblFrom.getId());
        lblFromLayout.addRule(RelativeLayout.BELOW, rl3.getId());
        lblFromLayout.leftMargin = Utility.DipToPx(r, 5);
        txtFrom.setLayoutParams(lblFromLayout);

        txtFrom.setText(moveRow[2] + " ~ " + moveRow[3]);
        txtFrom.setTextColor(Color.BLACK);
        txtFrom.setBackground(_editBoxBackgroundWhite.getConstantState().newDrawable());
        rl.addView(txtFrom);

        // position the from label
        RelativeLayout.LayoutParams txtFromLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label aligns its text baseline with the value box, so label and value read as one
        // line.
        txtFromLayout.addRule(RelativeLayout.ALIGN_BASELINE, txtFrom.getId());
        lblFrom.setLayoutParams(txtFromLayout);
        lblFrom.setText("From:");

        rl.addView(lblFrom);

        // position the to text box
        RelativeLayout.LayoutParams lblToLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // To, Date and Notes boxes are also placed RIGHT_OF lblFrom, so every value box lines up
        // with the From box.
        lblToLayout.addRule(RelativeLayout.RIGHT_OF, lblFrom.getId());
        lblToLayout.addRule(RelativeLayout.BELOW, txtFrom.getId());
        lblToLayout.leftMargin = Utility.DipToPx(r, 5);
        txtTo.setLayoutParams(lblToLayout);

        txtTo.setText(moveRow[4] + " ~ " + moveRow[5]);
        txtTo.setTextColor(Color.BLACK);
        txtTo.setBackground(_editBoxBackgroundWhite.getConstantState().newDrawable());
        rl.addView(txtTo);

        // position the to label
        RelativeLayout.LayoutParams txtToLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtToLayout.addRule(RelativeLayout.ALIGN_BASELINE, txtTo.getId());
        lblTo.setLayoutParams(txtToLayout);
        lblTo.setText("To:");

        rl.addView(lblTo);

        // position the date text box
        RelativeLayout.LayoutParams lblDateLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lblDateLayout.addRule(RelativeLayout.RIGHT_OF, lblFrom.getId());
        lblDateLayout.addRule(RelativeLayout.BELOW, txtTo.getId());
        lblDateLayout.leftMargin = Utility.DipToPx(r, 5);
        // With no notes, the date box is the card's last line and gets the 10dp bottom margin;
        // otherwise the notes box carries that margin.
        if (moveRow[8].equals("")) {
            lblDateLayout.bottomMargin = Utility.DipToPx(r, 10);
        }
        txtDate.setLayoutParams(lblDateLayout);

        try {
            // The stored date is expected as "yyyy-MM-dd HH:mm:ss". A value that fails to parse
            // falls to the catch and is shown unformatted.
            SimpleDateFormat sdfDBDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date dtDBDate = sdfDBDate.parse(moveRow[6]);

            SimpleDateFormat sdfDBDateOnly = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Formatting to "yyyy-MM-dd" and parsing back drops the time, giving midnight of the
            // move's day, so the comparison below is by calendar day only.
            Date dtDBDateOnly = sdfDBDateOnly
                    .parse(android.text.format.DateFormat.format("yyyy-MM-dd", dtDBDate)
                            .toString());

            // Overwrites field 6 of this row's split array with display text: weekday, month name,
            // day, year and 12-hour time with AM/PM.
            moveRow[6] = android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa",
                    dtDBDate).toString();

            Date dtToday = new Date();

            SimpleDateFormat sdfTodayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Today is truncated to midnight the same way.
            Date dtTodayDate = sdfTodayDate.parse(android.text.format.DateFormat.format(
                    "yyyy-MM-dd", dtToday).toString());

            txtDate.setText(moveRow[6]);

            // A move at any hour yesterday gives a midnight earlier than today's, so compareTo is
            // below 0 and the box turns yellow. A move at any hour today gives equal dates,
            // compareTo is 0, and the box stays white.
            if (dtDBDateOnly.compareTo(dtTodayDate) < 0) {
                // mutate gives this copy its own state, so the color filter does not reach other
                // drawables from the same resource.
                Drawable yellow = _editBoxBackgroundYellow.getConstantState().newDrawable().mutate();
                yellow.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                txtDate.setBackground(yellow);
            } else {
                txtDate.setBackground(_editBoxBackgroundWhite.getConstantState().newDrawable());
            }
        } catch (Exception ex) {
            // Shows the stored string as it is. If a step after the reformat threw, field 6
            // already holds the formatted text.
            txtDate.setText(moveRow[6]);
            txtDate.setBackground(_editBoxBackgroundWhite.getConstantState().newDrawable());
        }
        txtDate.setTextColor(Color.BLACK);
        rl.addView(txtDate);

        // position the date label
        RelativeLayout.LayoutParams txtDateLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtDateLayout.addRule(RelativeLayout.ALIGN_BASELINE, txtDate.getId());
        lblDate.setLayoutParams(txtDateLayout);
        lblDate.setText("Date:");

        rl.addView(lblDate);

        // Notes lines are added only for a non-empty notes field.
        if (!moveRow[8].equals("")) {

            final TextView lblNotes = new TextView(this);
            intID = _lastID++;
            lblNotes.setId(intID);

            final TextView txtNotes = new TextView(this);
            intID = _lastID++;
            txtNotes.setId(intID);

            // position the notes label
            RelativeLayout.LayoutParams lblNotesLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lblNotesLayout.addRule(RelativeLayout.ALIGN_BASELINE, txtNotes.getId());
            lblNotes.setLayoutParams(lblNotesLayout);
            lblNotes.setText("Notes:");

            rl.addView(lblNotes);

            // position the notes text box
            String notesFormated = TextUtils.htmlEncode(moveRow[8]).replace("\n", "<br>");
            txtNotes.setText(Html.fromHtml("<i>" + notesFormated + "</i>"));
            RelativeLayout.LayoutParams txtNotesLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtNotesLayout.leftMargin = Utility.DipToPx(r, 10);
            txtNotesLayout.bottomMargin = Utility.DipToPx(r, 10);
            txtNotesLayout.addRule(RelativeLayout.BELOW, txtDate.getId());
            txtNotesLayout.addRule(RelativeLayout.RIGHT_OF, lblFrom.getId());
            txtNotes.setLayoutParams(txtNotesLayout);
            txtNotes.setTag(moveRow[9]);
            rl.addView(txtNotes);
        }
    }

    /**
     * Runs on RefreshData's worker thread. Each record becomes a TableRow wrapping a
     * RelativeLayout tagged with field 9, which CreateRow fills.
     */
    private void CreateRows() {
        try {
            // A null _lstMoves throws here and goes to the catch below.
            if (_lstMoves.length > 0) {
                _rowNumber = 1;

                for (String n : _lstMoves) {
                    final String[] splitString = Utility.SplitString(n);

                    TableRow tr = new TableRow(this);

                    _lstMoveRows.add(tr);

                    final RelativeLayout myRelativeLayout = new RelativeLayout(this);
                    myRelativeLayout.setId(_lastID++);
                    myRelativeLayout.setTag(splitString[9]);
                    tr.addView(myRelativeLayout);

                    tr.setTag(splitString[9]);

                    CreateRow(myRelativeLayout, splitString);
                }
            } else {
                // With no records, a single row holds a centered "No Scheduled Moves" label; its
                // 100 top margin is in raw pixels.
                TableRow tr = new TableRow(this);

                final RelativeLayout myRelativeLayout = new RelativeLayout(this);
                tr.addView(myRelativeLayout);
                myRelativeLayout.setId(_lastID++);

                Resources r = getResources();

                final TextView lblNoRecords = new TextView(this);
                int lblNoRecordsID = _lastID++;
                lblNoRecords.setId(lblNoRecordsID);
                RelativeLayout.LayoutParams lblNoRecordsLayout = new RelativeLayout.LayoutParams(
                        Utility.DipToPx(r, 200), RelativeLayout.LayoutParams.WRAP_CONTENT);
                lblNoRecordsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                lblNoRecordsLayout.setMargins(0, 100, 0, 0);
                lblNoRecords.setLayoutParams(lblNoRecordsLayout);
                lblNoRecords.setGravity(Gravity.CENTER);
                lblNoRecords.setText("No Scheduled Moves");
                lblNoRecords.setTextSize(25.0f);
                myRelativeLayout.addView(lblNoRecords);

                _lstMoveRows.add(tr);
            }
        } catch (Exception ex) {
            // Rows built before a failure stay in _lstMoveRows and are still attached by handler.
            Utility.HandleException(this, ex, "loading dispatch data", true);
        }
    }

    /**
     * Runs when RefreshData's worker posts its message and replaces the table contents with the
     * newly built rows.
     */
    private SafeHandler handler = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {

            TableLayout tl = (TableLayout) findViewById(R.id.tlEquipmentMoves);
            // Clearing first makes a reload replace the cards instead of appending them.
            tl.removeAllViews();
            // Stretching and shrinking every column makes the single column fill the table width
            // and wrap rather than overflow.
            tl.setStretchAllColumns(true);
            tl.setShrinkAllColumns(true);
            for (TableRow tr : _lstMoveRows) {
                tl.addView(tr);
            }
            // Emptying the list lets the next load start fresh.
            _lstMoveRows.clear();

            if (_pd != null) {
                _pd.dismiss();
                _pd = null;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Here CheckIfSyncNeeded runs on the UI thread, unlike the timer path, and it runs before
        // the list is reloaded.
        CheckIfSyncNeeded();

        RefreshData();
    }

    public void onClickBack(View view) {
        if (!Utility.AllowClick()) {
            return;
        }

        Utility.Vibrate(this);

        finish();
    }

    public void onClickCheckForUpdates(View view) {
        if (!Utility.AllowClick()) {
            return;
        }

        Utility.Vibrate(this);

        Utility.CheckVersion(this);

        // The version check comes first, then a full sync.
        Sync(true);
    }

    /**
     * Shows the sync dialog unless one is already up, then runs the server check on a worker. If
     * the check returns non-null and TransferOtherData reports that data moved, it runs
     * CheckForUpdates again with a first argument of true. It always posts to
     * handlerCheckForUpdates.
     */
    private void Sync(final boolean force) {

        if (_pdCheckForUpdates == null) {
            _pdCheckForUpdates = KeepInForegroundProgressDialog.show(Dispatch.this, "Updating...",
                    "Synchronizing Data");
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare();

                    FMPDatabase fmpDatabase = new FMPDatabase(Dispatch.this);

                    // Resetting to null first means a check that throws leaves null, so the
                    // handler skips the report and the reload.
                    _checkForUpdatesNotifications = null;
                    _checkForUpdatesNotifications = fmpDatabase.CheckForUpdates(false, false, false);
                    if (_checkForUpdatesNotifications != null) {
                        if (fmpDatabase.TransferOtherData().DataTransferred()) {
                            // if data was transferred update again
                            fmpDatabase.CheckForUpdates(true, false, false);
                        }
                    }
                } catch (Exception ex) {
                    Utility.HandleException(Dispatch.this,
                            ex, "synchronizing with the server", true);
                } finally {
                    // Posting in finally makes sure the sync dialog is dismissed even on failure.
                    handlerCheckForUpdates.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private SafeHandler handlerCheckForUpdates = new SafeHandler(Dispatch.this) {
        @Override
        public void handleMessage(Message msg) {

            try {
                // The early return still reaches finally, so the dialog closes, but the pending
                // flag and the list stay unchanged.
                if (_checkForUpdatesNotifications == null) {
                    return;
                }

                // Any non-empty set of notifications is shown in one error dialog.
                if (_checkForUpdatesNotifications.length > 0) {
                    Utility.ShowError(Parent(), "Check for Updates",
                            _checkForUpdatesNotifications, false);
                }

                // After a sync that returns results, the flag is cleared and persisted, the list
                // is reloaded and the icon returns to normal.
                _updatesAvailable = false;
                SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
                editor.putBoolean("UpdatesAvailable", _updatesAvailable);
                editor.apply();

                RefreshData();

                SetCheckForUpdatesIcon();
            } catch (Exception ex) {
                Utility.HandleException(Parent(), ex, "checking for updates", true);
            } finally {
                if (_pdCheckForUpdates != null) {
                    _pdCheckForUpdates.dismiss();
                    _pdCheckForUpdates = null;
                }
            }
        }
    };

    private void CheckIfSyncNeeded() {

        // Snapshot of the flag before this check, sent as msg.what: 1 if it was already pending, 0
        // if not. The handler uses it to toast only when the flag first turns on.
        final boolean updatesAvailable = _updatesAvailable;

        FMPDatabase fmpDatabase = new FMPDatabase(Dispatch.this);

        // The checks short-circuit, so once one is true the rest are skipped. Any pending local
        // data counts as needing a sync, and no server call is made.
        if (_updatesAvailable
                || fmpDatabase.CheckForDataToTransferDispatch()
                || fmpDatabase.CheckForDataToTransferHaul()
                || fmpDatabase.CheckForDataToTransferDispatchEquipmentRequests()
                || fmpDatabase.CheckForDataToTransferContacts()) {

            // data to transfer to server
            _updatesAvailable = true;
            handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable ? 1 : 0);

        } else {
            // check server if there is data to download
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Looper.prepare();
                        WebServices ws = new WebServices(Dispatch.this);

                        if (ws.CheckForAvailableUpdates()) {
                            _updatesAvailable = true;
                        }
                    } catch (Exception ex) {
                        Utility.HandleException(Dispatch.this, ex, "", false);
                    } finally {
                        handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable ? 1 : 0);
                    }
                }
            }).start();
        }
    }

    private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(Dispatch.this) {
        @Override
        public void handleMessage(Message msg) {
            // Example: the flag was false when the check started and the server reports updates,
            // so the flag is now true and what is 0, which gives a vibrate and a toast. On the
            // next minute what is 1, so no toast repeats while the flag stays set.
            if (msg.what == 0 && _updatesAvailable) {
                Utility.Vibrate(Dispatch.this);
                Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
            }

            // The flag is persisted so onCreate can restore it on the next launch.
            SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
            editor.putBoolean("UpdatesAvailable", _updatesAvailable);
            editor.apply();
            SetCheckForUpdatesIcon();
        }
    };

    @SuppressWarnings("deprecation")
    private void SetCheckForUpdatesIcon() {
        // Swaps the button's left icon between the normal and red refresh images, following
        // _updatesAvailable.
        Button btn = (Button) findViewById(R.id.btnCheckForUpdates);

        Drawable refresh = getResources().getDrawable(R.drawable.refresh40);

        if (_updatesAvailable) {
            refresh = getResources().getDrawable(R.drawable.refreshred40);
        }

        // setCompoundDrawables uses the drawable's bounds as given, so they must be set first;
        // here they form a square of the dip50 dimension.
        refresh.setBounds(
                0,
                0,
                (int) getResources().getDimension(R.dimen.dip50),
                (int) getResources().getDimension(R.dimen.dip50));

        btn.setCompoundDrawables(refresh, null, null, null);
    }
}
