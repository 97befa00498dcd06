/*
 * Edits one daily diary, identified by project, date and foreman, across pager pages for general
 * data, four kinds of text entries, images and notes. The general fields and the notes share one
 * '~'-separated detail string cached in _diaryDetail. The Load methods split it into views, and
 * the Save methods rebuild it and write it to FMPDatabase when it differs; this happens on tab
 * changes and in onPause. Entries and images are added, edited and removed through child
 * activities started for a result, and onActivityResult routes each reply by its request code.
 * Weather lookups and image loading run on worker threads and hand their results back to the main
 * thread. For a transmitted diary the Save methods return at once and the fields are made
 * read-only.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.viewpagerindicator.TabPageIndicator;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Activity that owns all diary state. EditDiaryViewPagerAdapter builds the pager pages from the
 * table layouts created here, and it exposes the inflated general and notes page views that this
 * class reads and writes.
 */
public class EditDiary extends Activity
{
    private String _project = "";
    private String _projectID = "";
    /**
     * Parsed from the 'diaryDate' extra. _strDiaryDate formats it again as MM/dd/yyyy and is
     * passed to each database write that takes a date.
     */
    private Date _diaryDate = null;
    private String _strDiaryDate = "";
    private String _foremanID = "";
    /**
     * Key for the diary's database calls, built in onCreate from the project ID, then the date as
     * eight MMddyyyy digits, then the foreman ID.
     */
    private String _dailyDiaryID = null;
    /**
     * When true, entry and image edit listeners aren't attached, the general and notes fields are
     * set read-only, and SaveDataGeneral and SaveDataNotes return without writing.
     */
    private boolean _diaryTransmitted = false;
    /**
     * Cached detail string, null until LoadDiaryDetails runs. Its fields by index are 0 start
     * time, 1 stop time, 2 AM weather, 3 PM weather, 4 low, 5 high, 6 precipitation, 7 ground
     * conditions, 8 day type, 9 inspector and 10 notes. Both Save methods reload it from the
     * database after writing, so change checks compare against what was stored.
     */
    private String _diaryDetail = null;
    /**
     * Cached entry strings, each split into a type at index 0 and text at index 1. Setting it to
     * null makes the next LoadDiaryEntries read the database again.
     */
    private String[] _diaryEntries = null;
    /**
     * Images from the last LoadDiaryImages run, assigned on its worker thread and read by
     * CreateImageRows on the same thread.
     */
    private ImageInfo[] _diaryImages = null;

    /**
     * Staging list for image rows. The image worker thread fills it, and handlerImages moves the
     * rows into _tlDailyDiaryImages on the main thread and then empties it.
     */
    private Vector<TableRow> _lstDiaryImageRows = new Vector<TableRow>();
    /**
     * Bitmaps decoded for the image rows. They are recycled before each reload and in onDestroy,
     * and the code adds only Bitmap objects or null.
     */
    private Vector<Object> _bitmapsToDispose = new Vector<Object>();

    /**
     * File target of a pending camera capture. It is kept in the saved instance state because the
     * activity can be recreated while the camera app is in front.
     */
    private Uri _imageUri = null;
    /**
     * Set by the numeric keypad results so that SaveDataGeneral writes even though its field
     * comparison leaves out temperatures and precipitation. It is cleared after each save attempt
     * and at the end of LoadDataGeneral.
     */
    private boolean _generalDataChanged = false;

    private EditDiaryViewPagerAdapter _adapter;
    private ViewPager _pager;
    private TabPageIndicator _indicator;

    EditText _txtInspector;
    TextView _txtTempLow;
    TextView _txtTempHigh;
    TextView _txtPrecip;
    Spinner _spinDayStartTime;
    Spinner _spinDayStopTime;
    Spinner _spinWeatherAM;
    Spinner _spinWeatherPM;
    Spinner _spinGroundConditions;
    Spinner _spinDayType;
    Button _btnCurrentWeather;
    Button _btnWeatherProjectLocation;
    Button _btnWeatherCurrentLocation;
    Button _btnWeatherCancel;
    CurrentLocation _currentLocation;
    /**
     * Static, so every instance shares these values. The weather worker writes _weatherString, and
     * the main thread reads it in the runnable the worker posts afterwards.
     */
    private static String _locationString;
    private static String _weatherString;
    RelativeLayout _rlWeatherButtons;

    /**
     * Counter for the IDs of views created in code. RelativeLayout rules such as BELOW and
     * RIGHT_OF anchor on these IDs, so each created view takes the next value and the counter only
     * goes up.
     */
    private int _lastID = 1;

    /**
     * Adapters for the general page, created in LoadDataGeneral. SetWeather may replace the AM and
     * PM adapters with ones that hold an extra condition.
     */
    private ArrayAdapter<String> _adpAMWeatherConditions = null;
    private ArrayAdapter<String> _adpPMWeatherConditions = null;
    private ArrayAdapter<String> _adpGroundConditions = null;
    private ArrayAdapter<String> _adpDayTypes = null;
    private ArrayAdapter<String> _adpTimeList = null;

    /**
     * Request codes passed to startActivityForResult. onActivityResult tells replies apart only by
     * these values, so each one must be distinct. TAKE_HIGH_QUALITY_PICTURE and
     * LOAD_HIGH_QUALITY_PICTURE mark the high-quality variants, and the save call receives true
     * for them.
     */
    private final int NEW_ENTRY = 100;
    private final int EDIT_ENTRY = 200;
    private final int LOAD_ENTRIES = 300;
    private final int EDITLOWTEMP = 400;
    private final int EDITHIGHTEMP = 500;
    private final int EDITPRECIP = 600;
    private final int TAKE_PICTURE = 700;
    private final int LOAD_PICTURE = 800;
    private final int TAKE_HIGH_QUALITY_PICTURE = 701;
    private final int LOAD_HIGH_QUALITY_PICTURE = 801;
    private final int VIEW_PICTURE = 900;
    /**
     * The temperature format shows no fraction and no grouping, so a rounded 73 shows as '73'. The
     * precipitation format always shows two decimals and at least one integer digit, so 0.5 shows
     * as '0.50'.
     */
    private DecimalFormat _decTemp = new DecimalFormat("###");
    private DecimalFormat _decPrecip = new DecimalFormat("##0.00");

    /**
     * Created in onCreate and handed to the pager adapter. This class adds, renumbers and removes
     * their rows.
     */
    private TableLayout _tlWorkPerformed = null;
    private TableLayout _tlDelaysToWork = null;
    private TableLayout _tlInstructions = null;
    private TableLayout _tlPeopleVisiting = null;
    private TableLayout _tlDailyDiaryImages = null;

    /**
     * The handler that was the default before onCreate installed exceptionHandler. Uncaught
     * exceptions are passed on to it after they are reported.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private GoogleApiClient client;
    /**
     * Held in a field so that onDestroy can check by identity whether it is still the default
     * handler before putting the previous one back.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The log and send calls are wrapped so that a failure while reporting can't stop the
            // exception from reaching the previous handler.
            try {
                Log.e("Uncaught Ex - EditDiary", "(FMPLOG)" + e.toString());
                WebServices webservice = new WebServices(null);
                webservice.SendError("Uncaught Exception in EditDiary", e.toString());
            } catch (Exception ex) { }
            // The previous handler is called after every report attempt, so the usual crash
            // handling still takes place.
            defaultExceptionHandler.uncaughtException(t, e);
        }
    };

    /**
     * A single progress dialog for a weather lookup. The click handlers create one only when none
     * is open, and the lookup's end paths dismiss it and set it to null.
     */
    KeepInForegroundProgressDialog _pdWeather = null;
    /**
     * Project postal code read from the database. LoadDataGeneral cuts it down to the part that is
     * sent with a weather query.
     */
    private String _projectZipCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports uncaught exceptions before passing them on to the default handler.
        String restart = "null";
        // The reporting handler is installed on every start, and onDestroy puts the one it found
        // back, so instances never chain reports through each other or stay referenced.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        if (savedInstanceState != null)
            restart = "not null";

        Log.d("EditDiary","(FMPLOG)OnCreate:" + restart);

        // Any failure while reading the extras or building the pager is caught here and passed to
        // Utility.HandleException.
        try {
            SharedPreferences settings = Utility.GlobalSettings(this);
            getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));
            setContentView(R.layout.editdiary);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                _project = extras.getString("project");
                _projectID = extras.getString("projectID");
                String diaryDate = extras.getString("diaryDate");
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                // The extra must be in MM/dd/yyyy form. A value that can't be parsed throws
                // ParseException, which the catch below reports.
                _diaryDate = df.parse(diaryDate);
                _strDiaryDate = DateFormat.format("MM/dd/yyyy", _diaryDate).toString();
                _foremanID = extras.getString("foremanID");
                // Example: project '17', foreman '4' and a date give '17', then that date's eight
                // MMddyyyy digits, then '4'. The same three inputs always rebuild the same key.
                _dailyDiaryID = _projectID + DateFormat.format("MMddyyyy", _diaryDate) + _foremanID;
                _diaryTransmitted = extras.getBoolean("diaryTransmitted");

                // A message passed by the caller is shown once on opening, but only when its title
                // is non-empty.
                if (extras.getString("messageTitle") != null && !extras.getString("messageTitle").equals("")) {
                    Utility.ShowAlert(this, extras.getString("messageTitle"), extras.getString("messageBody"));
                }
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            TextView txtProject = (TextView) findViewById(R.id.txtProject);
            txtProject.setText(_project);

            TextView txtDiaryDate = (TextView) findViewById(R.id.txtDiaryDate);
            txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", _diaryDate));

            // handlerImages adds the image rows later. Shrinking and stretching all columns lets
            // the single image column fill the width.
            _tlDailyDiaryImages = new TableLayout(this);
            _tlDailyDiaryImages.setShrinkAllColumns(true);
            _tlDailyDiaryImages.setStretchAllColumns(true);

            _tlWorkPerformed = new TableLayout(this);
            _tlDelaysToWork = new TableLayout(this);
            _tlInstructions = new TableLayout(this);
            _tlPeopleVisiting = new TableLayout(this);

            // Company settings supply the four tab captions, and the listed defaults are used when
            // a setting is missing.
            SharedPreferences prefs = Utility.CompanySettings(this);

            // view page adapter
            _adapter = new EditDiaryViewPagerAdapter(
                    this,
                    _tlDailyDiaryImages,
                    _tlWorkPerformed,
                    _tlDelaysToWork,
                    _tlInstructions,
                    _tlPeopleVisiting,
                    _diaryTransmitted,
                    prefs.getString("UserFieldShort1", "Work"),
                    prefs.getString("UserFieldShort2", "Delays"),
                    prefs.getString("UserFieldShort3", "Instructions"),
                    prefs.getString("UserFieldShort4", "Visitors"));

            _pager = findViewById(R.id.viewpager);
            _pager.setAdapter(_adapter);

            _indicator = findViewById(R.id.indicator);
            _indicator.setViewPager(_pager);
            // The listener is set on the indicator because the indicator takes the pager's
            // page-change callbacks and forwards them.
            _indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    //Hide the keyboard on every page except the notes page
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (position != 6) {
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    // save when changing tabs
                    SaveDataGeneral();
                    SaveDataNotes();

                    //if notes page, focus the textbox
                    if (_adapter._viewEditDiaryNotes != null) {
                        TextView txtNotes = (TextView) _adapter._viewEditDiaryNotes.findViewById(R.id.txtNotes);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //only load keyboard if diary isn't transmitted
                        if (position == 6 && !_diaryTransmitted) {
                            txtNotes.requestFocus();
                        } else {
                            imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                @Override
                public void onPageScrollStateChanged(int arg0) {}

            });

            // Runs after the pager is set up so that a pending camera target survives a recreation
            // of the activity; onSaveInstanceState stores that target.
            RestoreInstanceState(savedInstanceState);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "initializing diary", true);
        }

        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Storage and fine location are requested up front. Location is read for weather lookups
        // and for tagging camera images.
        Utility.RequestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION});
    }//end onCreate

    @Override
    protected void onPause() {
        // Only pages the adapter has inflated are saved. A null view means that page was never
        // built and has nothing to save.
        if (!_diaryTransmitted) {
            if (_adapter._viewEditDiaryGeneral != null) {
                SaveDataGeneral();
            }
            if (_adapter._viewEditDiaryNotes != null) {
                SaveDataNotes();
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the pending capture target, which RestoreInstanceState reads back in onCreate
        // after a recreation.
        savedInstanceState.putParcelable("imageUri", _imageUri);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void RestoreInstanceState(Bundle savedInstanceState) {
        //Need to capture this on restart for after picture taken
        if (_imageUri == null && savedInstanceState != null && savedInstanceState.containsKey("imageUri"))
            _imageUri = savedInstanceState.getParcelable("imageUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard again each time the activity returns to the front, for example after
        // the numeric keypad closes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void onDestroy() {
        super.onDestroy();

        // Saves an image description that is still being typed before the views are torn down.
        SaveCurrentImageDescription();

        if (_pdWeather != null) {
            _pdWeather.dismiss();
            _pdWeather = null;
        }

        Log.d("EditDiary", "(FMPLOG)onDestroy");
        // The previous handler is restored only while this activity's handler is still the
        // default, so a handler installed later by another instance stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        _lstDiaryImageRows.clear();
        _tlDailyDiaryImages.removeAllViews();

        // Recycles every decoded image bitmap now that the image rows are gone. Entries are taken
        // from the front until the vector is empty.
        while (_bitmapsToDispose.size() > 0) {
            if (_bitmapsToDispose.get(0) != null) {
                ((Bitmap) _bitmapsToDispose.get(0)).recycle();
            }
            _bitmapsToDispose.remove(0);
        }

    }

    /**
     * Reads the detail once and caches it. Later calls reuse the cache, which the Save methods
     * replace with the stored string.
     */
    public void LoadDiaryDetails() {
        if (_diaryDetail == null) {
            FMPDatabase database = new FMPDatabase(this);
            _diaryDetail = database.PopulateDailyDiaryDetail(_dailyDiaryID);
            // An empty string means no detail is stored for this diary yet, so a default is built
            // from company settings.
            if (_diaryDetail.equals("")) {
                //set defaults
                SharedPreferences prefs = Utility.CompanySettings(this);
                // Default layout: start and stop times, six empty fields (AM, PM, low, high,
                // precipitation, ground), day type 'Work Day', the default inspector, and a
                // trailing '~' that opens field 10 for notes. With the fallback values it begins
                // '7:00 AM~5:00 PM~~~~~~~Work Day~'.
                _diaryDetail = prefs.getString("ProjectStartTime", "7:00 AM") + "~" + prefs.getString("ProjectStopTime", "5:00 PM") + "~~~~~~~Work Day~" + prefs.getString("ProjectDefaultInspector", "") + "~"; //Add the last ~ for when user adds notes in this case
            }
        }
    }

    public void LoadDataGeneral() {
        try {
            LoadDiaryDetails();
            // Indexes 0 to 9 are read below, so the detail string must hold at least ten fields.
            String[] data = Utility.SplitString(_diaryDetail);

            // The views are looked up in the general page, which the adapter must have inflated
            // first. If the page is null the lookup throws, and the catch reports it.
            _spinDayStartTime = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaystarttime);
            _spinDayStopTime = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaystoptime);
            _spinWeatherAM = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spinweatheram);
            _spinWeatherPM = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spinweatherpm);
            _spinGroundConditions = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spingroundconditons);
            _spinDayType = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaytype);
            _txtTempLow = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txttemplow);
            _txtTempHigh = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txttemphigh);
            _txtPrecip = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txtprecip);
            _txtInspector = (EditText) _adapter._viewEditDiaryGeneral.findViewById(R.id.txtinspector);
            FMPDatabase database = new FMPDatabase(this);

            // Index 5 of the project info is the postal code used for a weather lookup by project
            // location.
            String[] projectInfo = database.PopulateProjectInfo(_projectID);
            _projectZipCode = projectInfo[5];

            // The AM and PM spinners get separate adapters so that SetWeather can replace one
            // without changing the other.
            _adpAMWeatherConditions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, database.PopulateWeatherConditions());
            _adpAMWeatherConditions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _adpPMWeatherConditions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, database.PopulateWeatherConditions());
            _adpPMWeatherConditions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _adpGroundConditions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, database.PopulateGroundConditions());
            _adpGroundConditions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _adpDayTypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, database.PopulateDayTypes());
            _adpDayTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _adpTimeList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Utility.PopulateTimeSpinner());
            _adpTimeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _btnCurrentWeather = (Button) _adapter._viewEditDiaryGeneral.findViewById(R.id.btnCurrentWeather);
            _rlWeatherButtons = (RelativeLayout) _adapter._viewEditDiaryGeneral.findViewById(R.id.rlWeatherButtons);
            _btnWeatherProjectLocation = (Button) _adapter._viewEditDiaryGeneral.findViewById(R.id.btnWeatherProjectLocation);
            _btnWeatherCurrentLocation = (Button) _adapter._viewEditDiaryGeneral.findViewById(R.id.btnWeatherCurrentLocation);
            _btnWeatherCancel = (Button) _adapter._viewEditDiaryGeneral.findViewById(R.id.btnWeatherCancel);

            _spinDayStartTime.setAdapter(_adpTimeList);
            _spinDayStartTime.requestFocus();
            // If the stored time isn't in the list, the spinner stays on its first item.
            int position = _adpTimeList.getPosition(data[0]);
            if (position > -1)
                _spinDayStartTime.setSelection(position);

            _spinDayStopTime.setAdapter(_adpTimeList);
            position = _adpTimeList.getPosition(data[1]);
            if (position > -1)
                _spinDayStopTime.setSelection(position);

            _spinWeatherAM.setAdapter(_adpAMWeatherConditions);
            position = _adpAMWeatherConditions.getPosition(data[2]);
            if (position > -1)
                _spinWeatherAM.setSelection(position);
            else if (data[2] != null && !"".equals(data[2])) {
                // A stored AM condition that isn't in the database list is kept. A one-off adapter
                // is built with that condition first and the usual conditions after it, and the
                // condition is selected at index 0. _adpAMWeatherConditions still holds the plain
                // list.
                _spinWeatherAM.setAdapter(null);
                FMPDatabase database1 = new FMPDatabase(this);
                List<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(data[2]);
                spinnerArray.addAll(Arrays.asList(database1.PopulateWeatherConditions()));
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _spinWeatherAM.setAdapter(spinnerArrayAdapter);
                _spinWeatherAM.setSelection(spinnerArrayAdapter.getPosition(data[2]));
            }

            _spinWeatherPM.setAdapter(_adpPMWeatherConditions);
            position = _adpPMWeatherConditions.getPosition(data[3]);
            if (position > -1)
                _spinWeatherPM.setSelection(position);
            else if (data[3] != null && !"".equals(data[3])) {
                // A stored PM condition that isn't in the list is handled the same way as the AM
                // spinner.
                _spinWeatherPM.setAdapter(null);
                FMPDatabase database1 = new FMPDatabase(this);
                List<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(data[3]);
                spinnerArray.addAll(Arrays.asList(database1.PopulateWeatherConditions()));
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _spinWeatherPM.setAdapter(spinnerArrayAdapter);
                _spinWeatherPM.setSelection(spinnerArrayAdapter.getPosition(data[3]));
            }

            _spinGroundConditions.setAdapter(_adpGroundConditions);
            _spinGroundConditions = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spingroundconditons);
            position = _adpGroundConditions.getPosition(data[7]);
            if (position > -1)
                _spinGroundConditions.setSelection(position);

            // Day type falls back to 'Work Day' when the stored value is empty or unknown.
            // SaveDataGeneral writes an empty field when position 0 is selected.
            _spinDayType.setAdapter(_adpDayTypes);
            position = _adpDayTypes.getPosition(data[8]);
            if (position > -1)
                _spinDayType.setSelection(position);
            else {
                //If no day types, select default, Work Day
                position = _adpDayTypes.getPosition("Work Day");
                if (position > -1)
                    _spinDayType.setSelection(position);
            }

            // A blank field shows as 0. Otherwise the stored value must be an integer string, or
            // Integer.valueOf throws and the catch reports it.
            int val = 0;
            if (!data[4].trim().equals(""))
                val = Integer.valueOf(data[4]);

            int value = val;
            _txtTempLow.setText(String.valueOf(value));
            // Tapping opens the numeric keypad. For low temperature, true is sent as the
            // 'hidePrev' extra and false as 'hideNext'.
            _txtTempLow.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Utility.AllowClick gates repeated taps, and a refused tap does nothing.
                    if (!Utility.AllowClick())
                        return;
                    Utility.Vibrate(EditDiary.this);
                    NumericEntry((TextView) view, "Low Temperature", EDITLOWTEMP, true, false);
                }
            });

            val = 0;
            if (!data[5].trim().equals(""))
                val = Integer.valueOf(data[5]);

            int value2 = val;
            _txtTempHigh.setText(String.valueOf(value2));
            _txtTempHigh.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick())
                        return;
                    Utility.Vibrate(EditDiary.this);
                    NumericEntry((TextView) view, "High Temperature", EDITHIGHTEMP, false, false);
                }
            });

            // Precipitation is parsed as a double and shown with two decimals, so a stored '0.5'
            // shows as '0.50'.
            double dblVal = 0;
            if (!data[6].trim().equals(""))
                dblVal = Double.valueOf(data[6]);

            double value3 = dblVal;
            _txtPrecip.setText(_decPrecip.format(value3));
            _txtPrecip.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick())
                        return;
                    Utility.Vibrate(EditDiary.this);
                    NumericEntry((TextView) view, "Precipitation", EDITPRECIP, false, false);
                }
            });

            // The inspector name is limited to 75 characters.
            Utility.SetMaxLength(_txtInspector, 75);
            _txtInspector.setText(data[9]);

            // The postal code is matched against three forms and cut to the part used in a query.
            // '12345-6789' or '123456789' become '12345'. A three-character code such as 'A1B'
            // keeps its first three characters, and 'A1B 2C3' keeps all seven. A code that matches
            // none of the forms is left as it is.
            if (!"".equals(_projectZipCode)) {
                Log.d(this.toString(), "_projectZipCode: " + _projectZipCode);
                if (_projectZipCode.matches("^\\d{5}(\\-?\\d{4})?$") ) {//zipcode check, with or without zip+4
                    _projectZipCode = _projectZipCode.substring(0, 5);
                    _btnWeatherProjectLocation.setEnabled(true);
                }
                else if (_projectZipCode.matches("^[ABCEGHJ-NPRSTVXY]{1}\\d{1}[A-Z]{1}?$")) {//canadian FSA, the first part of postal code (without space) letter, digit, letter order
                    _projectZipCode = _projectZipCode.substring(0, 3);
                    _btnWeatherProjectLocation.setEnabled(true);
                    }
                else if (_projectZipCode.matches("^[ABCEGHJ-NPRSTVXY]{1}\\d{1}[A-Z]{1}\\s\\d{1}[A-Z]{1}\\d{1}?$")) {//canadian postal code with space
                    _projectZipCode = _projectZipCode.substring(0, 7);
                    _btnWeatherProjectLocation.setEnabled(true);
                    }
                }

            // hides the current weather button unless the diary date is within three days in the past or five days ahead
            Calendar diaryCalendar = Calendar.getInstance(); // creates calendar
            Calendar currentCalendar = Calendar.getInstance();
            // Both calendars are set to midnight so that the difference counts whole days,
            // whatever the time of day.
            diaryCalendar.setTime(_diaryDate);
            currentCalendar.setTime(new Date());
            diaryCalendar.set(Calendar.HOUR_OF_DAY, 0);
            diaryCalendar.set(Calendar.MINUTE, 0);
            diaryCalendar.set(Calendar.SECOND, 0);
            diaryCalendar.set(Calendar.MILLISECOND, 0);
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            // converts to days
            final long daysDifference = TimeUnit.MILLISECONDS.toDays(diaryCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis());

            // Query date in yyyy-MM-dd form. It is captured together with daysDifference by the
            // button handlers below.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            final String weatherDate = sdfDate.format(diaryCalendar.getTime());

            // toDays truncates toward zero. A diary three days back gives -3 and keeps the button,
            // four days back gives -4 and hides it, and tomorrow gives 1. A negative value later
            // selects the historic-weather call.
            if (daysDifference < -3 || daysDifference > 5 || _diaryTransmitted) {
                _btnCurrentWeather.setEnabled(false);
                _btnCurrentWeather.setVisibility(View.GONE);
            }

            //set up weather menu state
            _btnWeatherCancel.setEnabled(true);
            _btnWeatherCurrentLocation.setEnabled(true);
            // Project location starts disabled here, which replaces the enabling done during the
            // postal-code check. The show-menu handler enables it again when the cut code matches
            // one of the forms.
            _btnWeatherProjectLocation.setEnabled(false);
            _rlWeatherButtons.setVisibility(View.GONE);

            //shows the weather location menu
            _btnCurrentWeather.setOnClickListener(new OnClickListener()
              {
                  public void onClick(View v) {
                    // Swaps the single weather button for the location menu and checks the
                    // project-location button again against the cut postal code.
                    _btnCurrentWeather.setVisibility(View.GONE);
                    _rlWeatherButtons.setVisibility(View.VISIBLE);
                      if (!"".equals(_projectZipCode) && _projectZipCode.matches("^\\d{5}(\\-?\\d{4})?$") //has valid project zip code, us
                              || _projectZipCode.matches("^[ABCEGHJ-NPRSTVXY]{1}\\d{1}[A-Z]{1}?$") //has valid project postcode, canada
                              || _projectZipCode.matches("^[ABCEGHJ-NPRSTVXY]{1}\\d{1}[A-Z]{1}\\s\\d{1}[A-Z]{1}\\d{1}?$")) //has valid project zip code, canadian
                      {
                          _btnWeatherProjectLocation.setEnabled(true);
                      } else {
                          _btnWeatherProjectLocation.setEnabled(false);
                      }
                    _btnWeatherCurrentLocation.setEnabled(true);
                    _btnWeatherCancel.setEnabled(true);
                    }
              }
            );

            _btnWeatherCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel only swaps the menu back; nothing is fetched or saved.
                    _rlWeatherButtons.setVisibility(View.GONE);
                    _btnCurrentWeather.setVisibility(View.VISIBLE);
                }
            });

            _btnWeatherProjectLocation.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // An open dialog is reused, so a second tap doesn't stack another one.
                    if (_pdWeather == null) {
                        _pdWeather = KeepInForegroundProgressDialog.show(EditDiary.this, "Please Wait...", "Acquiring Project Location Weather Information");
                    }
                    //allows time to process the progress dialog and update the ui plus it looks like the app did something
                    CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // While the timer runs the menu buttons are disabled, which blocks
                            // repeat taps. GetWeather shows the main button again when it
                            // finishes.
                            _btnWeatherProjectLocation.setEnabled(false);
                            _btnWeatherCurrentLocation.setEnabled(false);
                            _btnWeatherCancel.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            //projectZipCode set and checked in method LoadDataGeneral
                            GetWeather (daysDifference, weatherDate, _projectZipCode);
                        }
                    };
                    countDownTimer.start();
                }
            });

            _btnWeatherCurrentLocation.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (_pdWeather == null) {
                        _pdWeather = KeepInForegroundProgressDialog.show(EditDiary.this, "Please Wait...", "Acquiring Current Location Weather Information");
                    }
                    //allows time to process the progress dialog and update the ui plus it looks like the app did something
                    CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            _btnWeatherCurrentLocation.setEnabled(false);
                            _btnWeatherProjectLocation.setEnabled(false);
                            _btnWeatherCancel.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            //get location
                            _currentLocation = new CurrentLocation(EditDiary.this);

                            // location unavailable: open the location settings
                            if (!_currentLocation.canGetLocation()) {
                                // When no location can be read, the settings are opened and the
                                // menu and dialog are reset, because no request will be made.
                                _currentLocation.Settings();
                                _rlWeatherButtons.setVisibility(View.GONE);
                                _btnCurrentWeather.setVisibility(View.VISIBLE);
                                if (_pdWeather != null) {
                                    _pdWeather.dismiss();
                                    _pdWeather = null;
                                }
                                return;
                            }
                            // Builds 'latitude,longitude' from the two numbers. The check below
                            // rejects empty or zero results, including '0.0,0.0', which is what
                            // two zero doubles give when joined.
                            _locationString = _currentLocation.Latitude() + "," + _currentLocation.Longitude();
                            // checks if the info is empty or null
                            if (_locationString == null || "".equals(_locationString) || ",".equals(_locationString) || "0,0".equals(_locationString) || "0.0,0.0".equals(_locationString)) {
                                Toast.makeText(EditDiary.this, "No GPS information found! Try again!", Toast.LENGTH_SHORT).show();
                                _rlWeatherButtons.setVisibility(View.GONE);
                                _btnCurrentWeather.setVisibility(View.VISIBLE);
                                if (_pdWeather != null) {
                                    _pdWeather.dismiss();
                                    _pdWeather= null;
                                }
                                return;
                            }
                            //weatherDate set in method LoadDataGeneral
                            GetWeather (daysDifference, weatherDate, _locationString);
                        }
                    };
                    countDownTimer.start();
                }
            });

            // For a transmitted diary every general field is set read-only after its value is
            // shown.
            if (_diaryTransmitted) {
                Utility.SetReadOnly(_spinDayStartTime);
                Utility.SetReadOnly(_spinDayStopTime);
                Utility.SetReadOnly(_spinWeatherAM);
                Utility.SetReadOnly(_spinWeatherPM);
                Utility.SetReadOnly(_spinGroundConditions);
                Utility.SetReadOnly(_spinDayType);
                Utility.SetReadOnly(_txtTempLow);
                Utility.SetReadOnly(_txtTempHigh);
                Utility.SetReadOnly(_txtPrecip);
                Utility.SetReadOnly(_txtInspector);
            }

            // Cleared so that a later save compares fields instead of writing regardless of
            // changes.
            _generalDataChanged = false;
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary general data", true);
        }
    }

    /**
     * Fetches weather off the main thread and applies it on the main thread. A difference below
     * zero selects the historic endpoint. location is either a cut postal code or
     * 'latitude,longitude'. Whatever the result, the menu is hidden and _pdWeather is dismissed.
     */
    private void GetWeather(Long difference, String date, String location) {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                // Gives this worker thread a looper, which any code on it that creates a handler
                // needs.
                Looper.prepare();
                try {
                    WebServices webServices = new WebServices(EditDiary.this);
                    // difference less than 0 means a Diary from the past calls a different endpoint
                    if(difference < 0) {
                        _weatherString = webServices.GetHistoricWeather(date, location);
                    }
                    else {
                        _weatherString = webServices.GetWeather(date, location);
                    }
                } catch (Exception ex) {
                    // Any failure, including a missing network, becomes 'No Connection'. That
                    // string and 'No Results' each get a toast below, and any other result is
                    // parsed by SetWeather.
                    _weatherString = "No Connection";
                }
                // The result is shown on the main thread, which does not wait for the request.
                runOnUiThread(() -> {
                    //allows time to process the progress dialog and update the ui plus it looks like the app did something
                    CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {


                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();

                    //checks for results or error
                    if ("No Results".equals(_weatherString)) {
                        Toast.makeText(EditDiary.this, "No weather results! Try again later!", Toast.LENGTH_SHORT).show();
                    }
                    else if ("No Connection".equals(_weatherString)) {
                        Toast.makeText(EditDiary.this, "No internet connection! Try again later!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        SetWeather(_weatherString);
                    }

                    // Runs after every outcome, so the single weather button and an idle dialog
                    // state come back whether or not the weather was applied.
                    _rlWeatherButtons.setVisibility(View.GONE);
                    _btnCurrentWeather.setVisibility(View.VISIBLE);
                    if (_pdWeather != null) {
                        _pdWeather.dismiss();
                        _pdWeather = null;
                    }
                });
            }
        });
        // The request runs on a worker because network calls are not allowed on the main thread.
        thread.start();
    }

    /**
     * Applies a five-field '~' weather string: low, high, precipitation, AM condition, PM
     * condition. Any other field count leaves everything unchanged. Example:
     * '45.6~61.2~0.10~Cloudy~Rain' sets low 46 and high 61 by rounding, sets precipitation to
     * '0.10' as given, and selects both conditions.
     */
    private void SetWeather(String weatherString) {
        String[] weatherInfo = Utility.SplitString(weatherString);

        if (weatherInfo.length != 5) {
            return;
        }
        //checks for information, if not the textfield won't be updated
        if (weatherInfo[0] != null && !"".equals(weatherInfo[0])) {
            // Math.round on the parsed double rounds half up, so 45.5 gives 46 and -3.5 gives -3.
            _txtTempLow.setText(Long.toString(Math.round(Double.parseDouble(weatherInfo[0]))));
        }
        if (weatherInfo[0] != null && !"".equals(weatherInfo[1])) {
            _txtTempHigh.setText(Long.toString(Math.round(Double.parseDouble(weatherInfo[1]))));
        }
        if (weatherInfo[0] != null && !"".equals(weatherInfo[2])) {
            _txtPrecip.setText(weatherInfo[2]);
        }

        //we have to handle the case when the previous value on the spinner is different than any of the existing values
        if (_adpAMWeatherConditions.getPosition(weatherInfo[3]) < 0) {
            FMPDatabase database = new FMPDatabase(this);
            List<String> spinnerArray = new ArrayList<String>();
            if (spinnerArray.size() > 0)
                spinnerArray.clear();
            spinnerArray.add(weatherInfo[3]);
            spinnerArray.addAll(Arrays.asList(database.PopulateWeatherConditions()));
            _spinWeatherAM.setAdapter(null);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinWeatherAM.setAdapter(spinnerArrayAdapter);
            _spinWeatherAM.setSelection(spinnerArrayAdapter.getPosition(weatherInfo[3]));
            // The new adapter replaces the class field, so a later lookup of this condition finds
            // it and doesn't rebuild the adapter again.
            _adpAMWeatherConditions = spinnerArrayAdapter;
        }
        else {
        _spinWeatherAM.setSelection(_adpAMWeatherConditions.getPosition(weatherInfo[3]));
        }

        //we have to handle the case when the previous value on the spinner is different than any of the existing values
        if (_adpPMWeatherConditions.getPosition(weatherInfo[4]) < 0) {
            FMPDatabase database = new FMPDatabase(this);
            List<String> spinnerArray = new ArrayList<String>();
            if (spinnerArray.size() > 0)
                spinnerArray.clear();
            spinnerArray.add(weatherInfo[4]);
            spinnerArray.addAll(Arrays.asList(database.PopulateWeatherConditions()));
            _spinWeatherPM.setAdapter(null);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinWeatherPM.setAdapter(spinnerArrayAdapter);
            _spinWeatherPM.setSelection(spinnerArrayAdapter.getPosition(weatherInfo[4]));
            _adpPMWeatherConditions = spinnerArrayAdapter;
        }
        else {
            _spinWeatherPM.setSelection(_adpPMWeatherConditions.getPosition(weatherInfo[4]));
        }
    }

    /**
     * Starts the numeric keypad with the field's current text. The two booleans are sent as the
     * 'hidePrev' and 'hideNext' extras. The reply arrives in onActivityResult under request, with
     * a 'direction' extra used to move on to the neighbouring field.
     */
    private void NumericEntry(TextView txtNumber, String description, int request, boolean canMovePrev, boolean canMoveNext) {
        Intent intent = new Intent(this, NumericKeypadEntry.class);
        intent.putExtra("formatNumber", false);
        intent.putExtra("title", DateFormat.format("EEEE, MMMM dd, yyyy", _diaryDate).toString());
        intent.putExtra("description", description);
        intent.putExtra("numberToEdit", txtNumber.getText().toString());
        intent.putExtra("id", "");
        intent.putExtra("hidePrev", canMovePrev);
        intent.putExtra("hideNext", canMoveNext);
        startActivityForResult(intent, request);
    }

    /**
     * Rebuilds the eleven-field detail string from the general page. It writes the string when
     * _generalDataChanged is set or any compared field differs.
     */
    public void SaveDataGeneral() {
        if (_diaryTransmitted) {
            return;
        }
        if (_adapter._viewEditDiaryGeneral == null) {
            return;
        }

        try {
            String data;

            Spinner spinnerStartTime = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaystarttime);
            // Each spinner must have a selected item. A spinner with no items gives null here, and
            // the catch reports the resulting exception.
            data = "" + spinnerStartTime.getSelectedItem().toString();

            Spinner spinnerStopTime = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaystoptime);
            data += "~" + spinnerStopTime.getSelectedItem().toString();

            Spinner spinnerWeatherAM = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spinweatheram);
            data += "~" + spinnerWeatherAM.getSelectedItem().toString();

            Spinner spinnerWeatherPM = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spinweatherpm);
            data += "~" + spinnerWeatherPM.getSelectedItem().toString();

            TextView txtTempLow = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txttemplow);
            // A blank numeric field is stored as '0.0'.
            if (txtTempLow.getText().toString().equals(""))
                data += "~0.0";
            else
                data += "~" + txtTempLow.getText().toString();

            TextView txtTempHigh = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txttemphigh);
            if (txtTempHigh.getText().toString().equals(""))
                data += "~0.0";
            else
                data += "~" + txtTempHigh.getText().toString();

            TextView txtPrecip = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txtprecip);
            if (txtPrecip.getText().toString().equals(""))
                data += "~0.0";
            else
                data += "~" + txtPrecip.getText().toString();

            Spinner spinnerGround = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spingroundconditons);
            // Position 0 counts as no selection and stores an empty field. LoadDataGeneral turns
            // an empty day type back into 'Work Day'.
            if (spinnerGround.getSelectedItemPosition() > 0) {
                data += "~" + spinnerGround.getSelectedItem().toString();
            } else {
                data += "~";
            }

            Spinner spinnerDayType = (Spinner) _adapter._viewEditDiaryGeneral.findViewById(R.id.spindaytype);
            if (spinnerDayType.getSelectedItemPosition() > 0) {
                data += "~" + spinnerDayType.getSelectedItem().toString();
            } else {
                data += "~";
            }

            TextView txtInspector = (TextView) _adapter._viewEditDiaryGeneral.findViewById(R.id.txtinspector);
            // A '~' would start a new field in the detail string, so it and '|' are replaced with
            // spaces; 'A~B' is stored as 'A B'.
            data += "~" + txtInspector.getText().toString().replace("|", " ").replace("~", " ");

            //Add the last ~ for when user adds notes in this case
            data += "~";

            if (_generalDataChanged) {
                FMPDatabase database = new FMPDatabase(this);
                database.SaveDailyDiaryDetailGeneral(_dailyDiaryID, data, _strDiaryDate);
                // Reloads from the database so that _diaryDetail matches what was stored, which
                // the next comparison relies on.
                _diaryDetail = database.PopulateDailyDiaryDetail(_dailyDiaryID);
            } else {
                // Fields 4 to 6 (temperatures and precipitation) are not compared here. Edits to
                // them are only saved because onActivityResult sets _generalDataChanged. The
                // comparison is against _diaryDetail as last loaded or saved.
                String[] currentData = Utility.SplitString(_diaryDetail);
                String[] newData = Utility.SplitString(data);
                //if data is different, update
                if (!currentData[0].equals(newData[0]) ||
                        !currentData[1].equals(newData[1]) ||
                        !currentData[2].equals(newData[2]) ||
                        !currentData[3].equals(newData[3]) ||
                        !currentData[7].equals(newData[7]) ||
                        !currentData[8].equals(newData[8]) ||
                        !currentData[9].equals(newData[9]) ||
                        !currentData[10].equals(newData[10])) {

                    FMPDatabase database = new FMPDatabase(this);
                    database.SaveDailyDiaryDetailGeneral(_dailyDiaryID, data, _strDiaryDate);
                    _diaryDetail = database.PopulateDailyDiaryDetail(_dailyDiaryID);
                }
            }

        } catch (Exception ex) {
            Utility.HandleException(this, ex, "saving diary general data", true);
        }

        // Cleared after every attempt, including one whose write threw.
        _generalDataChanged = false;
    }

    /**
     * Fills the notes box from field 10, limits it to 2500 characters and puts the cursor at the
     * end of the text.
     */
    public void LoadDataNotes() {
        try {
            LoadDiaryDetails();

            EditText txtNotes = (EditText) _adapter._viewEditDiaryNotes.findViewById(R.id.txtNotes);
            Utility.SetMaxLength(txtNotes, 2500);

            if (!_diaryDetail.equals("")) {
                String[] data = Utility.SplitString(_diaryDetail);
                txtNotes.setText(data[10]);
                //show cursor and go to end of text
                txtNotes.requestFocus();
                txtNotes.setSelection(txtNotes.getText().toString().length());
                if (_diaryTransmitted) {
                    Utility.SetReadOnly(txtNotes);
                    if (data[10].equals(""))
                        txtNotes.setHint("No notes");
                }
            } else {
                txtNotes.setHint("No notes");
                if (_diaryTransmitted) {
                    Utility.SetReadOnly(txtNotes);
                }
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary notes", true);
        }
    }

    public void SaveDataNotes() {
        if (_diaryTransmitted) {
            return;
        }
        if (_adapter._viewEditDiaryNotes == null) {
            return;
        }
        try {
            TextView txtNotes = (TextView) _adapter._viewEditDiaryNotes.findViewById(R.id.txtNotes);

            //Only save when the notes differ from the diary detail as last loaded or saved
            if (!txtNotes.getText().toString().equals(Utility.SplitString(_diaryDetail)[10])) {
                FMPDatabase database = new FMPDatabase(this);
                database.SaveDailyDiaryDetailNotes(_dailyDiaryID, txtNotes.getText().toString(), _strDiaryDate);
                _diaryDetail = database.PopulateDailyDiaryDetail(_dailyDiaryID);
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "saving diary notes", true);
        }
    }

    /**
     * Entries are read once. Setting _diaryEntries to null forces a reload, which the deletion
     * branch in onActivityResult does.
     */
    public void LoadDiaryEntries() {
        if (_diaryEntries == null) {
            FMPDatabase database = new FMPDatabase(this);
            _diaryEntries = database.PopulateDailyDiaryEntries(_dailyDiaryID);
        }
    }

    /**
     * Clears tl and rebuilds it from the cache. It keeps only entries of entryType with non-empty
     * text, in cache order. AddDiaryEntry numbers the rows from 0, and those numbers are what the
     * edit and delete calls later send to the database.
     */
    public void LoadDataEntries(String entryType, TableLayout tl) {
        if (_diaryEntries != null) {
            tl.setShrinkAllColumns(true);
            tl.setStretchAllColumns(true);
            tl.removeAllViews();
            for (String entry : _diaryEntries) {
                String[] data = Utility.SplitString(entry);
                if (data[0].equals(entryType) && !data[1].equals("")) {
                    AddDiaryEntry(tl, entryType, data[1]);
                }
            }
        }
    }

    /**
     * Each tab loader fills the cache if needed and then its own table. The same type string also
     * selects the table in GetTableLayout.
     */
    public void LoadDataEntriesWork() {
        try {
            LoadDiaryEntries();
            LoadDataEntries("Work Performed", _tlWorkPerformed);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading work performed", true);
        }
    }

    public void LoadDataEntriesDelays() {
        try {
            LoadDiaryEntries();
            LoadDataEntries("Delays To Work", _tlDelaysToWork);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading delays to work", true);
        }
    }

    public void LoadDataEntriesInstructions() {
        try {
            LoadDiaryEntries();
            LoadDataEntries("Instructions", _tlInstructions);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary instructions", true);
        }
    }

    public void LoadDataEntriesVisitors() {
        try {
            LoadDiaryEntries();
            LoadDataEntries("Visitors", _tlPeopleVisiting);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading visitors data", true);
        }
    }

    /**
     * Sends row -1 for a new entry, which has no row yet.
     */
    private void EditDiaryEntry(String type, String text, int request) {
        EditDiaryEntry(-1, type, text, request);
    }

    private void EditDiaryEntry(int row, String type, String text, int request) {
        Intent intent = new Intent(this, EditDiaryEntry.class);
        intent.putExtra("row", row);
        intent.putExtra("entryType", type);
        intent.putExtra("entry", text);
        startActivityForResult(intent, request);
    }

    /**
     * Opens the picker of earlier entries. Its reply adds each chosen entry under LOAD_ENTRIES.
     */
    private void LoadDiaryEntries(String type) {
        Intent intent = new Intent(this, LoadDiaryEntries.class);
        intent.putExtra("entryType", type);
        startActivityForResult(intent, LOAD_ENTRIES);
    }

    //adds a diary entry row to the table
    private void AddDiaryEntry(TableLayout tl, String entryType, String text) {
        // new row
        TableRow newRow = new TableRow(this);
        // Each entry is a row that holds a RelativeLayout with the text and a one-pixel divider
        // below it.
        tl.addView(newRow);

        // new layout
        RelativeLayout rl = new RelativeLayout(this);
        newRow.addView(rl);

        // textview
        TextView txtEntry = new TextView(this);
        //very important adding id, otherwise, last textview will hide
        //above ones. ID is used as anchor when adding another textview
        txtEntry.setId(_lastID++);
        // The row was added above, so getChildCount() - 1 is this row's index. The first Work
        // Performed row gets the tag '0~Work Performed'.
        txtEntry.setTag(String.format("%01d", (tl.getChildCount() - 1)) + "~" + entryType);
        rl.addView(txtEntry);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getResources().getDimension(R.dimen.dip5);
        params.topMargin = (int) getResources().getDimension(R.dimen.dip5);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.dip5);
        txtEntry.setLayoutParams(params);
        txtEntry.setText(text);

        if (!_diaryTransmitted) {
            // A long press deletes and a tap edits. Both read the row index and type from the tag.
            // A transmitted diary gets neither listener.
            txtEntry.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    Utility.Vibrate(EditDiary.this);
                    String[] data = Utility.SplitString((String) v.getTag());
                    RemoveDiaryEntry(Integer.parseInt(data[0]), data[1]);
                    return true;
                }
            });
            txtEntry.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!Utility.AllowClick())
                        return;
                    Utility.Vibrate(EditDiary.this);
                    String[] data = Utility.SplitString((String) v.getTag());
                    EditDiaryEntry(Integer.parseInt(data[0]), data[1], ((TextView) v).getText().toString(), EDIT_ENTRY);
                }
            });
        }

        // divider
        TextView txtLine = new TextView(this);
        rl.addView(txtLine);
        //add divider, need to define exact height (not match_parent)
        //match_parent won't show the line
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // _lastID - 1 is the text view's ID because the counter was raised once after it. With
        // _lastID at 5, the text gets 5, the divider sits below 5 and takes 6, and the counter is
        // left at 7.
        params.addRule(RelativeLayout.BELOW, _lastID - 1);
        txtLine.setLayoutParams(params);
        //very important adding id, otherwise, last textview will hide
        //above ones. ID is used as anchor when adding another textview
        txtLine.setId(_lastID++);
        txtLine.setBackgroundColor(Color.rgb(0, 170, 0));
    }

    /**
     * Asks for confirmation, then deletes the row from the database and from the table. It then
     * renumbers the remaining tags to match their new positions. Example: deleting row 1 of three
     * turns the old row 2's tag into '1~type'.
     */
    private void RemoveDiaryEntry(int row, final String entryType) {
        final TableLayout deleteFromThisLayout = GetTableLayout(entryType);

        //make a confirm dialog with a yes-no option
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Remove Diary Entry?");
        dialog.setMessage("Do you want to delete this Diary Entry?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.Vibrate(EditDiary.this);
                FMPDatabase database = new FMPDatabase(EditDiary.this);
                database.DeleteDailyDiaryEntry(_dailyDiaryID, entryType, row);
                deleteFromThisLayout.removeViewAt(row);
                // reset tag for each view
                for (int i = 0; i < deleteFromThisLayout.getChildCount(); i++) {
                    // Walks from the row to its RelativeLayout to that layout's first child, which
                    // is the entry text view created by AddDiaryEntry.
                    TextView tv = (TextView) ((RelativeLayout) ((TableRow) deleteFromThisLayout.getChildAt(i)).getChildAt(0)).getChildAt(0);

                    String[] data = Utility.SplitString(tv.getTag().toString());
                    tv.setTag(Utility.IntToString(i) + "~" + data[1]);
                }
            }
        });

        dialog.setNegativeButton("No", null);
        dialog.show();
    }

    /**
     * Uses the same view path as the renumbering loop; row must be a current index in the table.
     */
    private void UpdateDiaryEntry(TableLayout deleteFromThisLayout, int row, String text) {
        TextView tv = (TextView) ((RelativeLayout) ((TableRow) deleteFromThisLayout.getChildAt(row)).getChildAt(0)).getChildAt(0);
        tv.setText(text);
    }

    /**
     * Maps the four type strings to their tables; any other string gives null.
     */
    private TableLayout GetTableLayout(String entryType) {
        if (entryType.equals("Work Performed"))
            return _tlWorkPerformed;
        else if (entryType.equals("Delays To Work"))
            return _tlDelaysToWork;
        else if (entryType.equals("Instructions"))
            return _tlInstructions;
        else if (entryType.equals("Visitors"))
            return _tlPeopleVisiting;
        else
            return null;
    }

    /**
     * Every branch runs only for RESULT_OK, so a cancelled child activity changes nothing. The
     * request code picks the branch.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("EditDiary", "(FMPLOG)onActivityResult");

        if (resultCode == RESULT_OK) {
            if (requestCode == NEW_ENTRY) {
                // The reply carries 'entryType' and 'entry'. The entry is stored first and then
                // appended to the table, so its row index matches the new last position.
                TableLayout deleteFromThisLayout = GetTableLayout(data.getExtras().getString("entryType"));

                // add new diaryentry to database
                FMPDatabase database = new FMPDatabase(this);
                database.AddDailyDiaryEntry(_dailyDiaryID, data.getExtras().getString("entryType"), data.getExtras().getString("entry"), _strDiaryDate);
                // add new diaryentry to the view
                AddDiaryEntry(deleteFromThisLayout, data.getExtras().getString("entryType"), data.getExtras().getString("entry"));
            } else if (requestCode == EDIT_ENTRY) {
                TableLayout deleteFromThisLayout = GetTableLayout(data.getExtras().getString("entryType"));

                // update diary entry
                FMPDatabase database = new FMPDatabase(this);
                // Saving an edit as empty text deletes the entry. The cache is dropped and the
                // whole table reloaded, so the row numbers close the gap.
                if (data.getExtras().getString("entry").equals("")) {
                    database.DeleteDailyDiaryEntry(_dailyDiaryID, data.getExtras().getString("entryType"), data.getExtras().getInt("row"));
                    _diaryEntries = null;
                    if (data.getExtras().getString("entryType").equals("Work Performed"))
                        LoadDataEntriesWork();
                    else if (data.getExtras().getString("entryType").equals("Delays To Work"))
                        LoadDataEntriesDelays();
                    else if (data.getExtras().getString("entryType").equals("Instructions"))
                        LoadDataEntriesInstructions();
                    else if (data.getExtras().getString("entryType").equals("Visitors"))
                        LoadDataEntriesVisitors();
                } else {
                    database.UpdateDailyDiaryEntry(_dailyDiaryID, data.getExtras().getString("entryType"), data.getExtras().getInt("row"), data.getExtras().getString("entry"));
                    UpdateDiaryEntry(deleteFromThisLayout, data.getExtras().getInt("row"), data.getExtras().getString("entry"));
                }
            } else if (requestCode == LOAD_ENTRIES) {
                TableLayout deleteFromThisLayout = GetTableLayout(data.getExtras().getString("entryType"));

                // add new diaryentry to database
                FMPDatabase database = new FMPDatabase(this);
                // Each chosen entry is stored and appended in turn, so the rows keep the order the
                // picker returned.
                String[] newEntries = data.getExtras().getStringArray("entries");
                for (String newEntry : newEntries) {
                    // add new diaryentry to database
                    database.AddDailyDiaryEntry(_dailyDiaryID, data.getExtras().getString("entryType"), newEntry, _strDiaryDate);
                    // add diary entry to the view
                    AddDiaryEntry(deleteFromThisLayout, data.getExtras().getString("entryType"), newEntry);
                }
            } else if (requestCode == EDITLOWTEMP) {
                TextView txtTempLow = (TextView) findViewById(R.id.txttemplow);
                // The keypad's text is rounded and formatted, so '72.6' becomes '73'. A 'Next'
                // direction opens the keypad for high temperature straight away.
                txtTempLow.setText(_decTemp.format(Math.round(Double.valueOf(data.getExtras().getString("numberToEdit")))));
                if (data.getExtras().getString("direction").equals("Next")) {
                    TextView txtTempHigh = (TextView) findViewById(R.id.txttemphigh);
                    NumericEntry(txtTempHigh, "High Temperature", EDITHIGHTEMP, false, false);
                }
                // Makes the next SaveDataGeneral write the new value.
                _generalDataChanged = true;
            } else if (requestCode == EDITHIGHTEMP) {
                TextView txtTempHigh = (TextView) findViewById(R.id.txttemphigh);
                txtTempHigh.setText(_decTemp.format(Math.round(Double.valueOf(data.getExtras().getString("numberToEdit")))));
                // 'Prev' goes back to low temperature and 'Next' on to precipitation, so the
                // keypad steps through the three numeric fields in order.
                if (data.getExtras().getString("direction").equals("Prev")) {
                    TextView txtTempLow = (TextView) findViewById(R.id.txttemplow);
                    NumericEntry(txtTempLow, "Low Temperature", EDITLOWTEMP, true, false);
                }
                if (data.getExtras().getString("direction").equals("Next")) {
                    TextView txtPrecip = (TextView) findViewById(R.id.txtprecip);
                    NumericEntry(txtPrecip, "Precipitation", EDITPRECIP, false, false);
                }
                _generalDataChanged = true;
            } else if (requestCode == EDITPRECIP) {
                TextView txtPrecip = (TextView) findViewById(R.id.txtprecip);
                // Precipitation keeps two decimals, so '0.5' becomes '0.50'. 'Next' moves focus to
                // the inspector box instead of opening another keypad.
                txtPrecip.setText(_decPrecip.format(Double.valueOf(data.getExtras().getString("numberToEdit"))));
                if (data.getExtras().getString("direction").equals("Prev")) {
                    TextView txtTempHigh = (TextView) findViewById(R.id.txttemphigh);
                    NumericEntry(txtTempHigh, "High Temperature", EDITHIGHTEMP, false, false);
                }
                if (data.getExtras().getString("direction").equals("Next")) {
                    TextView txtInspector = (TextView) findViewById(R.id.txtinspector);
                    txtInspector.requestFocus();
                }
                _generalDataChanged = true;
            } else if ((requestCode == TAKE_PICTURE) || (requestCode == TAKE_HIGH_QUALITY_PICTURE)) {
                if (resultCode == RESULT_OK) {
                    // _imageUri is the target set by TakePicture, or the one RestoreInstanceState
                    // read back if the activity was recreated.
                    Log.d("Images", "imageUri: " + _imageUri.toString());
                    CurrentLocation _currentLocation = new CurrentLocation(this);
                    Location location = null;
                    // A location is attached only when it can be read and neither coordinate is
                    // exactly 0.0; otherwise the image is saved with null.
                    if (_currentLocation.canGetLocation() && _currentLocation.Latitude() != 0.0 && _currentLocation.Longitude() != 0.0)
                            location = _currentLocation.location;

                    // Saving and then reloading rebuilds the whole image table, so the new picture
                    // appears with the others.
                    SaveDiaryImage(_imageUri, (requestCode == TAKE_HIGH_QUALITY_PICTURE) ? true : false, location);
                    LoadDiaryImages();
                } else
                    Toast.makeText(this, "nothing returned", Toast.LENGTH_SHORT).show();
            } else if ((requestCode == LOAD_PICTURE) || (requestCode == LOAD_HIGH_QUALITY_PICTURE)) {
                if (resultCode == RESULT_OK) {
                    // The chosen image's URI is saved without a location.
                    Uri selectedImage = data.getData();

                    //Save the selected image to the diary
                    SaveDiaryImage(selectedImage, (requestCode == LOAD_HIGH_QUALITY_PICTURE) ? true : false, null);
                    LoadDiaryImages();
                }
            } else if (requestCode == VIEW_PICTURE) {
                if (resultCode == RESULT_OK) {
                    LoadDiaryImages();
                }
            }
        }

    }

    /**
     * The button's tag must hold the entry type string, so one handler serves all four entry
     * pages.
     */
    public void onClickNewEntry(View v) {
        if (!Utility.AllowClick())
            return;
        Utility.Vibrate(this);
        EditDiaryEntry((String) v.getTag(), "", NEW_ENTRY);
    }

    public void onClickPrevEntry(View v) {
        if (!Utility.AllowClick())
            return;
        Utility.Vibrate(this);
        LoadDiaryEntries((String) v.getTag());
    }

    /**
     * A null URI is ignored without a message.
     */
    private void SaveDiaryImage(Uri imageURI, boolean highQuality, Location location) {
        if (imageURI == null)
            return;

        try {
            FMPDatabase database = new FMPDatabase(this);
            database.AddDiaryImage(_dailyDiaryID, imageURI, _strDiaryDate, highQuality, location);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "saving diary image", true);
        }
    }

    /**
     * Builds one image row: a 200dip thumbnail and a description box to its right. Tapping the
     * thumbnail opens the image viewer, and a long press offers deletion. Both views are tagged
     * with the image ID.
     */
    private void CreateImageRow(RelativeLayout rlImageHolder, ImageInfo image) {
        Log.i("EditDiary", "(FMPLOG)CreateImageRow:" + image.ImageID);

        ImageView imageView = new ImageView(this);
        imageView.setId(_lastID++);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(lp);
        imageView.setTag(image.ImageID);
        try {
            imageView.setMinimumWidth((int) getResources().getDimension(R.dimen.dip200));
            imageView.setMaxWidth((int) getResources().getDimension(R.dimen.dip200));
            imageView.setMinimumHeight((int) getResources().getDimension(R.dimen.dip200));
            imageView.setMaxHeight((int) getResources().getDimension(R.dimen.dip200));
            imageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!Utility.AllowClick())
                        return;
                    Utility.Vibrate(EditDiary.this);
                    // Saves a description that is still being edited before the viewer opens. An
                    // OK result from the viewer reloads all images.
                    SaveCurrentImageDescription();
                    Intent intent = new Intent(EditDiary.this, ViewImage.class);
                    intent.putExtra("imageID", v.getTag().toString());
                    intent.putExtra("diaryImage", true);
                    intent.putExtra("readOnly", _diaryTransmitted);
                    startActivityForResult(intent, VIEW_PICTURE);
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View v)
                {
                    if (!_diaryTransmitted) { //to avoid a 'delete'
                        Utility.Vibrate(EditDiary.this);
                        // Deletion is confirmed first; DeleteImage then removes the database
                        // record and the table row.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(EditDiary.this);
                        dialog.setTitle("Remove Diary Image?");
                        dialog.setMessage("Do you want to delete this Diary Image?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utility.Vibrate(EditDiary.this);
                                DeleteImage(v.getTag().toString());
                            }
                        });

                        dialog.setNegativeButton("No", null);
                        dialog.show();
                    }
                    return true;
                }
            });

            // The decoded bitmap is recorded for recycling, and the byte array is dropped so that
            // only the bitmap holds the image data.
            Bitmap b = BitmapFactory.decodeByteArray(image.ImageFile, 0, image.ImageFile.length);
            _bitmapsToDispose.add(b);
            image.ImageFile = null;
            imageView.setImageBitmap(b);
            rlImageHolder.addView(imageView);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary images", true);
        }

        EditText editText = new EditText(this);
        editText.setId(_lastID++);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the description to the right of the thumbnail through the ID given to the
        // thumbnail above.
        lp2.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        editText.setGravity(Gravity.TOP);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setLayoutParams(lp2);
        // This minimum height is in raw pixels, unlike the dimension resources used for the
        // thumbnail size.
        editText.setMinimumHeight(200);
        Utility.SetMaxLength(editText, 2000);
        editText.setSingleLine(false);
        editText.setText(image.ImageDescription);
        editText.setHint("Enter image description");

        if (_diaryTransmitted) {
            editText.setEnabled(false);
        } else {
            // Saves the description when the box loses focus. SaveCurrentImageDescription covers
            // leaving the screen while the box still has focus.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        SaveDiaryImageDescription(v);
                    }
                }
            });
        }
        editText.setTag(image.ImageID);
        editText.setBackgroundResource(android.R.drawable.editbox_background);
        editText.setTextColor(Color.BLACK);

        rlImageHolder.addView(editText);
    }

    /**
     * Deletes the record in the database, then removes the first table row whose tag equals
     * imageID; CreateImageRows tags rows for this lookup.
     */
    private void DeleteImage(String imageID) {
        FMPDatabase fmpDatabase = new FMPDatabase(this);
        fmpDatabase.DeleteDailyDiaryImage(imageID, _strDiaryDate);
        for (int i = 0; i < _tlDailyDiaryImages.getChildCount(); i++) {
            if (_tlDailyDiaryImages.getChildAt(i).getTag().toString().equals(imageID)) {
                _tlDailyDiaryImages.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Runs on the image worker thread and only builds views into _lstDiaryImageRows; handlerImages
     * attaches them on the main thread. An image with no data stops the loop with an alert, and
     * the rows built before it are kept. With no images, a single 'No Images selected' row is
     * built.
     */
    private void CreateImageRows() {
        try {
            if (_diaryImages.length > 0) {
                for (int i = 0; i < _diaryImages.length; i++) {

                    if (_diaryImages[i].ImageFile == null) {
                        Utility.ShowAlert(this, "Missing Diary Image", "A Diary Image was missing or invalid.");
                        return;
                    }

                    Log.d("EditDiary", "(FMPLOG)CreateImageRows");

                    //Create table row
                    TableRow tr = new TableRow(this);
                    _lstDiaryImageRows.add(tr);

                    RelativeLayout rl = new RelativeLayout(this);
                    rl.setId(_lastID++);
                    rl.setTag(_diaryImages[i].ImageID);
                    tr.addView(rl);

                    //the row tag lets DeleteImage find this row
                    tr.setTag(_diaryImages[i].ImageID);
                    CreateImageRow(rl, _diaryImages[i]);
                }
            } else {
                //if no images, nothing to display, so display message
                TableRow tr = new TableRow(this);

                RelativeLayout rl = new RelativeLayout(this);
                tr.addView(rl);
                rl.setId(_lastID++);

                TextView tv = new TextView(this);
                tv.setId(_lastID++);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(lp);
                tv.setText("No Images selected");
                rl.addView(tv);

                _lstDiaryImageRows.add(tr);
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary images", true);
        }
    }

    /**
     * Guards against overlapping loads. It is set before the worker starts and cleared only by
     * handlerImages.
     */
    private boolean _loadDiaryImages = false;
    public void LoadDiaryImages()
    {
        Log.d("EditDiary", "(FMPLOG)LoadDiaryImages");
        if (_loadDiaryImages) {
            Log.d("EditDiary", "(FMPLOG)LoadDiaryImages aborted");
            return;
        }

        try
        {
            _loadDiaryImages = true;

            // The table is emptied on the main thread before the worker starts rebuilding it.
            _tlDailyDiaryImages.removeAllViews();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        // Old bitmaps are recycled here, since their rows were just removed from
                        // the table.
                        _diaryImages = new ImageInfo[0];
                        while (_bitmapsToDispose.size() > 0) {
                            if (_bitmapsToDispose.get(0) != null) {
                                ((Bitmap) _bitmapsToDispose.get(0)).recycle();
                            }
                            _bitmapsToDispose.remove(0);
                        }
                        FMPDatabase fmpDatabase = new FMPDatabase(EditDiary.this);
                        _diaryImages = fmpDatabase.PopulateDailyDiaryImages(_dailyDiaryID, 200, 200);
                        CreateImageRows();
                    } catch (UnknownHostException e) {
                        // An unknown host shows a no-connection error instead of the general
                        // exception report.
                        Utility.ShowError(EditDiary.this, "No Connection", "You are not connected to the internet.  The images for this Daily Diary cannot be shown.  Please connect and try again.", false);
                    } catch (Exception ex) {
                        Utility.HandleException(EditDiary.this, ex, "downloading diary images", true);
                    } finally {
                        // Sent in finally so that the handler runs after every outcome. It
                        // attaches whatever rows were built and clears _loadDiaryImages.
                        handlerImages.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading diary images", true);
        }
    }

    /**
     * Receives the message sent in the worker's finally block. It drains the staging list into the
     * images table and clears the load guard, so the next LoadDiaryImages call can run.
     */
    @SuppressLint("HandlerLeak") private SafeHandler handlerImages = new SafeHandler(this) {
        public void handleMessage(Message msg) {
            Log.d("EditDiary", "(FMPLOG)handlerImages");
            for (TableRow tr : _lstDiaryImageRows) {
                _tlDailyDiaryImages.addView(tr);
            }
            _lstDiaryImageRows.clear();
            _loadDiaryImages = false;
        }
    };

    /**
     * A long press on the camera button asks for the quality first. The plain tap handler below
     * always takes a normal-quality picture.
     */
    public OnLongClickListener onLongClickTakePicture = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!Utility.AllowClick())
                return false;


            Utility.ShowAlert(EditDiary.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to take a high quality or normal quality picture?", "High Quality", "Normal Quality", newFCPlusListener, newPlusYakListener);
            return true;
        }

        // The first listener takes a high-quality picture and the second a normal one. Both are
        // fields of this listener and are built with it.
        DialogInterface.OnClickListener newFCPlusListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.Vibrate(EditDiary.this);
                TakePicture(true);
            } };

        DialogInterface.OnClickListener newPlusYakListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.Vibrate(EditDiary.this);
                TakePicture(false);
            } };
    };

    public void onClickTakePicture(View v) {
        if (!Utility.AllowClick())
            return;

        TakePicture(false);
    }

    /**
     * Saves any description being typed, then launches the camera to write into a new file whose
     * URI is kept in _imageUri. Without camera permission it only shows an alert whose OK requests
     * permissions, and the user has to tap again.
     */
    private void TakePicture(boolean highQuality) {
        try {
            Utility.Vibrate(EditDiary.this);
            SaveCurrentImageDescription();

            if(ContextCompat.checkSelfPermission(EditDiary.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                Utility.ShowRequiredAlert(EditDiary.this, "Permission Request", "In order to be able to take pictures in FMP Mobile, you will need to grant the app permissions to access photos, media, and files on your device.", "OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Utility.RequestPermissions(EditDiary.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
                            }
                        });

                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            _imageUri = Utility.getOutputMediaFileUri(EditDiary.this, 1); // create a file to save the image
            intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
            // start the image capture Intent
            if (highQuality) {
                startActivityForResult(intent, TAKE_HIGH_QUALITY_PICTURE);
            } else {
                startActivityForResult(intent, TAKE_PICTURE);
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "taking picture", true);
        }
    }

    /**
     * Works the same way as onLongClickTakePicture, but for loading from the gallery.
     */
    public OnLongClickListener onLongClickLoadFromGallery = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!Utility.AllowClick())
                return false;

            Utility.ShowAlert(EditDiary.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to load a high quality or normal quality image from the gallery?", "High Quality", "Normal Quality", fcListener, yakListener);
            return true;
        }

        DialogInterface.OnClickListener fcListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.Vibrate(EditDiary.this);
                LoadFromGallery(true);
            } };

        DialogInterface.OnClickListener yakListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.Vibrate(EditDiary.this);
                LoadFromGallery(false);
            } };
    };

    public void onClickLoadFromGallery(View v) {
        if (!Utility.AllowClick())
            return;

        LoadFromGallery(false);
    }

    /**
     * Opens a chooser for any image content. The chosen URI comes back in onActivityResult under
     * the load request codes.
     */
    private void LoadFromGallery(boolean highQuality) {
        Utility.Vibrate(EditDiary.this);
        SaveCurrentImageDescription();
        Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent1.setType("image/*");
        if (highQuality) {
            startActivityForResult(Intent.createChooser(intent1, "Select Picture"), LOAD_HIGH_QUALITY_PICTURE);
        } else {
            startActivityForResult(Intent.createChooser(intent1, "Select Picture"), LOAD_PICTURE);
        }
    }

    /**
     * Writes the box text to the database under the image ID held in the tag. A view without a tag
     * is ignored.
     */
    private void SaveDiaryImageDescription(View v) {
        FMPDatabase fmpDatabase = new FMPDatabase(this);
        if ((v != null) && (v.getTag() != null)) {
            EditText editText = (EditText) v;
            if (editText.getText() != null) {
                fmpDatabase.UpdateDailyDiaryImageDescription(v.getTag().toString(), editText.getText().toString());
                fmpDatabase.UpdateDailyDiaryImageDescription(v.getTag().toString(), editText.getText().toString());
                //strip the separator characters from the displayed text
                editText.setText(editText.getText().toString().replace("|", " ").replace("~", " "));
            }
        }
    }

    /**
     * Acts only when the pager is on page index 1 and the focused view is an EditText, which on
     * that page is an image description box.
     */
    private void SaveCurrentImageDescription() {
        if (_pager.getCurrentItem() == 1) { // images are on the second page
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                SaveDiaryImageDescription(v);
            }
        }
    }

    /**
     * Builds the App Indexing action for this page.
     */
    public Action getIndexApiAction() {
        // Describes this screen as a viewed page for the App Indexing API.
        Thing object = new Thing.Builder()
                .setName("EditDiary Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before starting the view so that the start call has a connected client. onStop
        // ends the view before it disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
