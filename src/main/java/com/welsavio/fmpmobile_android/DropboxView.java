/*
 * Shows the files in one Dropbox folder for the current project, and keeps a local copy of each
 * under the public Documents directory, so the user can download, open and re-upload them.
 * onCreate builds the Dropbox folder path from the company setting and the launch extras, and
 * onResume schedules RefreshData. RefreshData lists that folder on a worker thread, then hands off
 * to GetFileList on the UI thread, which builds one row per file. Row icons lead to OpenFile,
 * DownloadFile or UploadFile. The file chooser also leads to UploadFile, which turns the picked
 * Uri into a File with GetFileForUri. The methods share the progress dialog, the Dropbox client,
 * the latest listing and a transfer flag. dbxClient is assigned only inside RefreshData, so every
 * transfer method relies on a listing having been loaded first.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.common.PathRoot;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Takes optional extras: changeFolder, folder, label and name. Every Dropbox path it touches lies
 * under baseFolder, and the same path, placed under Documents, is the local mirror folder.
 */
public class DropboxView extends Activity {

    // Dropbox
    private Dropbox dropbox = new Dropbox();
    /**
     * Single progress dialog shared by every step. Each step creates it only while it is null.
     * Each dismissal sets it back to null, so the next step can show a fresh dialog instead of
     * reusing a closed one.
     */
    ProgressDialog _pdLoading = null;
    /**
     * Set on the worker thread in RefreshData from Dropbox.getDbxClient(). The download, upload
     * and re-download paths reuse it without fetching it again.
     */
    private DbxClientV2 dbxClient;
    /**
     * Root of every Dropbox and local mirror path. It is joined to the project part with "/",
     * giving for example "/WelsaVio/123".
     */
    private String baseFolder = "/WelsaVio";
    /**
     * project keeps the whole setting string, such as "123~Main St", for display. projectID keeps
     * only the id used in the folder path.
     */
    private String project = "", projectID = "";
    /**
     * When true, the caller's "folder" extra names the sub-folder instead of projectID.
     */
    private boolean changeFolder = false;
    /**
     * folder is the full Dropbox path, such as "/WelsaVio/123", and is reused to build the local
     * mirror directory. label and name, when not empty, replace the two header texts.
     */
    private String folder = "", label = "", name = "";

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;    // Storage Permissions
    /**
     * Request code passed to startActivityForResult. onActivityResult only uploads when the
     * returned code equals this value.
     */
    private final int SELECT_FILE = 100000;

    // Storage Permissions
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };

    /**
     * The system creates activities through a public no-argument constructor, so one must exist.
     */
    public DropboxView() {
        // required default constructor
    }

    // Overridden Activity Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireNonNull throws NullPointerException when the theme has no action bar, so this
        // screen needs a theme that provides one.
        ActionBar actionBar = getActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setBackgroundDrawable(null);
        setContentView(R.layout.dropboxview);

        // Permission prompts are asynchronous. onCreate goes on at once, and later transfers check
        // the grants again for themselves.
        VerifyStoragePermissions(this);

        // Gather project info
        project = Utility.CompanySettings(this).getString("ProjectID", "");
        if (project != null) {
            // The setting holds the id before the first "~"; "123~Main St" gives "123". A value
            // without "~" is used whole. An empty setting gives an empty id and the folder
            // "/WelsaVio/".
            String[] s = project.split("~");
            projectID = s[0];
        }

        // Gather passed variables
        Bundle b = getIntent().getExtras();
        // Without extras the folder comes from projectID, and label and name stay empty, so the
        // header falls back to the layout text and the project setting.
        if (b != null) {
            changeFolder = b.getBoolean("changeFolder", false);
            if (changeFolder) {
                // With the extra "Shared" this gives "/WelsaVio/Shared". Bundle.getString returns
                // null for a missing key, and String.format then writes "/WelsaVio/null".
                folder =  String.format("%s/%s", baseFolder, b.getString("folder"));
            } else {
                // trim drops spaces left around the id by the "~" split, so "123 ~Main St" still
                // gives "/WelsaVio/123".
                folder =  String.format("%s/%s", baseFolder, projectID.trim());
            }
            label = b.getString("label", "");
            name = b.getString("name", "");
        } else {
            folder =  String.format("%s/%s", baseFolder, projectID.trim());
        }
        TextView projectLabel = findViewById(R.id.projectLabel);
        TextView projectTextView = findViewById(R.id.projectTextView);

        // An empty label keeps whatever text the layout defines for projectLabel.
        if (!"".equals(label)) {
            projectLabel.setText(label);
        }
        // The name extra wins. Otherwise the whole setting string is shown, for example "123~Main
        // St" rather than just "123".
        if (!"".equals(name)) {
            projectTextView.setText(name);
        } else {
            projectTextView.setText(project);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A no-argument Handler binds to the calling thread's Looper, here the main thread. The
        // list therefore reloads 500 ms after every resume, including the return from the file
        // chooser or from an app that opened a file.
        new Handler().postDelayed(
                this::RefreshData, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity. Setting the field
        // to null makes later background callbacks skip their own dismiss.
        if (_pdLoading != null) {
            _pdLoading.dismiss();
            _pdLoading = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the screen directly, with no result returned to the caller.
        finish();
    }

    /**
     * The first request fires only when any of the five checked permissions is missing. The
     * request at the end runs every time and targets this activity rather than the parameter. Both
     * requests send the PERMISSIONS_STORAGE array, which lists INTERNET but not
     * READ_EXTERNAL_STORAGE, under code REQUEST_EXTERNAL_STORAGE.
     */
    public void VerifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Any message delivered to this handler closes the shared dialog. The work is posted with
     * runOnUiThread because dialogs must be dismissed on the UI thread.
     */
    private final SafeHandler progressDialogHandler = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            runOnUiThread(() -> {
                if (_pdLoading != null) {
                    _pdLoading.dismiss();
                    _pdLoading = null;
                }
            });
        }

    };

    /**
     * Latest folder listing. RefreshData, UploadFile and DownloadUploadedFile each overwrite it,
     * and GetFileList draws whichever listing was written last.
     */
    private ListFolderResult listFolderResult;
    private void RefreshData() {
        try {
            if (_pdLoading == null) {
                // ProgressDialog.show can throw, for example when the activity window is already
                // gone. The catch then clears the field so that later steps start clean.
                _pdLoading = ProgressDialog.show(this, "Loading...", "Loading Dropbox Files, Please Wait...");
            }
        } catch (Exception ignored) {
            if (_pdLoading != null) {
                _pdLoading.dismiss();
                _pdLoading = null;
            }
        }

        // Fire off new thread
        Thread thread;
        // Network calls cannot run on the main thread on Android, because they throw
        // NetworkOnMainThreadException there, so the listing runs on its own thread.
        thread = new Thread(() -> {
            try {
                // Prepare a Looper for this background thread
                Looper.prepare();
                dbxClient = Dropbox.getDbxClient();
                // The client is scoped to the account's root namespace, so paths like
                // "/WelsaVio/123" resolve against the team root rather than the member's home
                // folder.
                listFolderResult = dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                        .files().listFolder(folder);
                // Row building touches views, so it is posted to the UI thread. It reads
                // listFolderResult, which was just assigned above.
                runOnUiThread(this::GetFileList);
            } catch (DbxException exception) {
                // Matching on the exception text also catches the token error when it arrives as a
                // subclass or as a wrapped cause.
                if (exception.toString().contains("InvalidAccessTokenException")) {
                    // Clears the stored Dropbox token, so the next visit has to sign in again.
                    dropbox.removeToken(this);
                    // The dialog cannot be dismissed with back. Its only exits are the button and
                    // a programmatic cancel, and both close the screen.
                    runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                            .setTitle("Dropbox user disconnected")
                            .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                            .setPositiveButton("Okay", (dialog, which) -> {
                                finish();
                            })
                            .setCancelable(false)
                            .setOnCancelListener(dialog -> {
                                finish();
                            })
                            .show()
                    );
                } else if (exception.getMessage() != null && exception.getMessage().contains("path") && exception.getMessage().contains("not_found")) {
                    try {
                        dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                                .files().createFolderV2(folder);
                        // The retry starts a new worker thread. _pdLoading is still set from the
                        // first attempt, so no second dialog is opened.
                        RefreshData();
                    } catch (DbxException e1) {
                        if (e1.toString().contains("InvalidAccessTokenException")) {
                            dropbox.removeToken(this);
                            runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                                    .setTitle("Dropbox user disconnected")
                                    .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                                    .setPositiveButton("Okay", (dialog, which) -> {
                                        finish();
                                    })
                                    .setCancelable(false)
                                    .setOnCancelListener(dialog -> {
                                        finish();
                                    })
                                    .show()
                            );
                        }
                        Utility.HandleException(this, e1, "unable to create folder on Dropbox server", false);
                    }
                } else {
                    Utility.HandleException(this, exception, "unable to connect to Dropbox", false);
                }
            } catch (Exception e) {
                if (e.toString().contains("InvalidAccessTokenException")) {
                    dropbox.removeToken(this);
                    runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                            .setTitle("Dropbox user disconnected")
                            .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                            .setPositiveButton("Okay", (dialog, which) -> {
                                finish();
                            })
                            .setCancelable(false)
                            .setOnCancelListener(dialog -> {
                                finish();
                            })
                            .show()
                    );
                }
                // The runtime's null-pointer message names the method that was invoked on null. A
                // message mentioning "users" therefore means dbxClient was null, which is treated
                // as a signed-out account.
                if (e.toString().contains("NullPointerException") && e.toString().contains("users")) {
                    runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                            .setTitle("Dropbox user disconnected")
                            .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                            .setPositiveButton("Okay", (dialog, which) -> {
                                finish();
                            })
                            .setCancelable(false)
                            .setOnCancelListener(dialog -> {
                                finish();
                            })
                            .show()
                    );
                }
                Utility.HandleException(this, e, "unable to start up Dropbox", false);
                // This catch ends the load without reaching GetFileList, so the dialog is closed
                // here instead.
                runOnUiThread(() -> {
                    if (_pdLoading != null) {
                        _pdLoading.dismiss();
                        _pdLoading = null;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Runs on the UI thread after RefreshData and rebuilds the whole list from listFolderResult.
     * The dialog-creation block repeats the guard from RefreshData in case the dialog was already
     * closed.
     */
    public void GetFileList() {
        try {
            if (_pdLoading == null) {
                _pdLoading = ProgressDialog.show(this, "Loading...", "Loading Dropbox Files, Please Wait...");
            }
        } catch (Exception ignored) {
            if (_pdLoading != null) {
                _pdLoading.dismiss();
                _pdLoading = null;
            }
        }

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // Populate Dropbox page with file icons
                LinearLayout linearLayout = findViewById(R.id.dropboxScrollViewLinearLayout);
                // Clears the old rows first, so repeated refreshes do not stack duplicates.
                linearLayout.removeAllViews();

                // Only FileMetadata entries get a row. Sub-folders and any other metadata kind in
                // the listing are skipped.
                for (Metadata item : listFolderResult.getEntries()) {
                    if (item instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) item;

                        // The folder starts with "/", so the raw string holds "//". File collapses
                        // it: "/storage/emulated/0/Documents" plus "/WelsaVio/123" gives
                        // ".../Documents/WelsaVio/123". This local mirror path must stay
                        // the same here and in DownloadUploadedFile, or existing copies are not
                        // found.
                        File dir = new File(String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), folder));
                        // The local copy is looked up by the exact Dropbox name inside the mirror
                        // directory.
                        File checkLocalFile = new File(dir, fileMetadata.getName());

                        // Inflate the row layout for this file
                        LinearLayout linearLayoutForScrollView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dropboxfile, null, false);
                        ImageView iconImageView = linearLayoutForScrollView.findViewById(R.id.iconImageView);
                        TextView nameTextView = linearLayoutForScrollView.findViewById(R.id.nameTextView);
                        TextView statusTextView = linearLayoutForScrollView.findViewById(R.id.statusTextView);
                        ImageView uploadImageView = linearLayoutForScrollView.findViewById(R.id.uploadImageView);
                        ImageView downloadImageView = linearLayoutForScrollView.findViewById(R.id.downloadImageView);

                        // Names are matched with contains, not endsWith, and in this order.
                        // "notes.docx" fails the image, pdf, xls and txt tests and gets the doc
                        // icon. "scan.jpg.pdf" gets the image icon because images are tested
                        // first. ".xlsx" and ".docx" are already caught by ".xls" and ".doc".
                        if (fileMetadata.getName().toLowerCase().contains(".png") || fileMetadata.getName().toLowerCase().contains(".jpg") || fileMetadata.getName().toLowerCase().contains(".jpeg") || fileMetadata.getName().toLowerCase().contains(".bmp") || fileMetadata.getName().toLowerCase().contains(".gif")) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.fileimage));
                        } else if (fileMetadata.getName().toLowerCase().contains(".pdf")) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.filepdf));
                        } else if (fileMetadata.getName().toLowerCase().contains(".xls") || fileMetadata.getName().toLowerCase().contains(".xlsx")) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.filexls));
                        } else if (fileMetadata.getName().toLowerCase().contains(".txt")) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.filetxt));
                        } else if (fileMetadata.getName().toLowerCase().contains(".doc") || fileMetadata.getName().toLowerCase().contains(".docx")) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.filedoc));
                        } else {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.fileetc));
                        }
                        // View padding is given in pixels: left 5, top 10, right 10, bottom 5.
                        iconImageView.setPadding(5, 10, 10, 5);
                        nameTextView.setText(fileMetadata.getName());
                        nameTextView.setTextSize(20);
                        nameTextView.setMaxLines(1);
                        statusTextView.setText(Utility.GetSizeString(fileMetadata.getSize()));
                        statusTextView.setTextSize(16);
                        statusTextView.setMaxLines(1);
                        // The upload icon only appears when a local copy exists, since that copy
                        // is what gets uploaded.
                        if (checkLocalFile.exists()) {
                            if (Build.VERSION.SDK_INT >= 19) {
                                // The scan yields a content Uri for the local file. The click
                                // handler is attached only when the scan callback fires, so the
                                // icon can be visible for a moment before it responds. The
                                // callback arrives off the UI thread, hence runOnUiThread.
                                MediaScannerConnection.scanFile(this, new String[]{checkLocalFile.toString() }, null,
                                        (path, uri) -> runOnUiThread(() -> uploadImageView.setOnClickListener(view -> UploadFile(uri))));
                                uploadImageView.setVisibility(View.VISIBLE);
                            } else {
                                uploadImageView.setVisibility(View.INVISIBLE);
                            }
                            // Only the sizes are compared. A Dropbox size of 2048 against a local
                            // length of 1024 marks the row red, while an edit that keeps the same
                            // size goes unnoticed.
                            if (fileMetadata.getSize() != checkLocalFile.length()) {
                                statusTextView.setText(String.format("%s - Local copy differs from Dropbox", Utility.GetSizeString(fileMetadata.getSize())));
                                statusTextView.setTextColor(Color.RED);
                            }
                        } else {
                            uploadImageView.setVisibility(View.INVISIBLE);
                        }
                        // Download is always offered, whether or not a local copy exists.
                        downloadImageView.setVisibility(View.VISIBLE);
                        linearLayout.addView(linearLayoutForScrollView);

                        // The file icon opens an existing local copy, and otherwise downloads it
                        // first.
                        iconImageView.setOnClickListener(v -> {
                            Utility.Vibrate(this);
                            try {
                                if (checkLocalFile.exists()) {
                                    OpenFile(checkLocalFile, fileMetadata.getName().toLowerCase());
                                } else {
                                    DownloadFile(fileMetadata, checkLocalFile);
                                }
                            } catch (Exception e) {
                                Utility.HandleException(this, e, "error clicking dropbox view left icon", false);
                            }
                        });
                        downloadImageView.setOnClickListener(v -> {
                            Utility.Vibrate(this);
                            try {
                                // Creates the mirror directory, for example
                                // Documents/WelsaVio/123, before the first download. The download
                                // is refused if that path exists as a plain file.
                                if (!dir.exists()) {
                                    if (!dir.mkdirs()) {
                                        throw new RuntimeException("Unable to create directory: " + dir);
                                    }
                                } else if (!dir.isDirectory()) {
                                    throw new IllegalStateException("Download path is not a directory: " + dir);
                                }
                                // An existing local copy is only replaced after the user confirms.
                                if (checkLocalFile.exists()) {
                                    android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                                    TextView myMsg = new TextView(this);
                                    myMsg.setTextSize(20);
                                    myMsg.setGravity(Gravity.CENTER);
                                    // White bold title with smaller hint lines, built from HTML
                                    // and shown as the dialog's custom title.
                                    myMsg.setText(Html.fromHtml("<font color='#ffffff'><b>Overwrite Local File?</b><br /><br /><small>Are you sure you want to overwrite the local file?</small><br /><small>(Hint: To open, click the file icon on the left hand side instead)</small></font>"));
                                    alertDialog.setCustomTitle(myMsg);
                                    alertDialog.setPositiveButton("Yes", (dialog, which) -> {
                                        Utility.Vibrate(this);
                                        DownloadFile(fileMetadata, checkLocalFile);
                                    });
                                    // Declining reloads the list, which also closes a leftover
                                    // progress dialog.
                                    alertDialog.setNegativeButton("No", (dialog, which) -> {
                                        RefreshData();
                                    });
                                    alertDialog.create().show();
                                } else {
                                    DownloadFile(fileMetadata, checkLocalFile);
                                }
                            } catch (Exception e) {
                                // A "no activity found to handle intent" message becomes a toast
                                // naming the file. Any other failure goes to the shared handler.
                                if (e.getMessage().toLowerCase().contains("no activity found to handle intent")) {
                                    runOnUiThread(() -> Toast.makeText(this, String.format("No application available to open %s", fileMetadata.getName()), Toast.LENGTH_LONG).show());
                                } else {
                                    Utility.HandleException(this, e, "downloading Dropbox file via download icon", false);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Failures while building rows, such as a null listing, are reported through the
                // shared handler. Rows already added stay on screen.
                Utility.HandleException(this, e, "loading Dropbox list", true);
            } finally {
                // The dialog stays open while a transfer is running. A list refresh that finishes
                // in the middle of an upload, such as the one scheduled by onResume, must not
                // close the upload's progress display.
                if (!isTransferring) {
                    if (_pdLoading != null) {
                        _pdLoading.dismiss();
                        _pdLoading = null;
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore row whose _data column equals the file's absolute path and deletes
     * it through the content resolver. The second delete runs only if the file still exists. The
     * result is true exactly when the file is gone afterwards, whether or not a row matched.
     */
    public boolean DeleteFile(File fileToDelete) {
        // Match on the file path
        final String selection = MediaStore.Images.Media.DATA + "=?";
        final String[] selectionArgs = new String[]{
                fileToDelete.getAbsolutePath()
        };

        // Delete the media store entry matching the file path
        Uri queryUri = MediaStore.Files.getContentUri("external");
        ContentResolver contentResolver = getContentResolver();
        contentResolver.delete(queryUri, selection, selectionArgs);
        if (fileToDelete.exists()) {
            contentResolver.delete(queryUri, selection, selectionArgs);
        }
        return !fileToDelete.exists();
    }

    /**
     * Counts downloads that failed with FileNotFoundException. It goes back to 0 after a success
     * or once the third attempt has failed.
     */
    private int downloadAttemptCount = 0;
    /**
     * True while a download or upload stream is running. GetFileList reads it to decide whether to
     * close the dialog.
     */
    private boolean isTransferring = false;
    /**
     * Unlike RefreshData, this returns without downloading when the dialog cannot be shown.
     */
    public void DownloadFile(FileMetadata fileMetadata, File checkLocalFile) {
        try {
            if (_pdLoading == null) {
                _pdLoading = ProgressDialog.show(this, "Downloading...", "Downloading Dropbox Files, Please Wait...");
            }
        } catch (Exception ignored) {
            if (_pdLoading != null) {
                _pdLoading.dismiss();
                _pdLoading = null;
            }
            return;
        }

        Thread thread;
        thread = new Thread(() -> {
            // Prepare a Looper for this background thread
            Looper.prepare();
            // Removes the old copy and its media entry before writing. Opening the
            // FileOutputStream truncates the file in any case, so a copy with no media entry is
            // also fully replaced.
            DeleteFile(checkLocalFile);
            // Trace: attempts start with the counter at 0, 1 and 2. A third FileNotFoundException
            // raises it to 3, and the next call skips the download and resets it to 0. That makes
            // three tries in total.
            if (downloadAttemptCount < 3) {
                // Opening the stream throws FileNotFoundException when the mirror directory is
                // missing or the file cannot be created. That is the case the retry branch below
                // counts.
                try (FileOutputStream fos = new FileOutputStream(checkLocalFile)) {
                    isTransferring = true;
                    // The download asks for the listed path and revision, so the bytes match the
                    // version whose size the row showed.
                    dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                            .files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).download(fos);
                    fos.close();
                    downloadAttemptCount = 0;
                    isTransferring = false;
                    RefreshData();
                } catch (Exception e) {
                    isTransferring = false;
                    // Removes the partly written file, so a failed download does not leave a copy
                    // that looks complete.
                    checkLocalFile.delete();
                    if (e.toString().contains("InvalidAccessTokenException")) {
                        dropbox.removeToken(this);
                        runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                                .setTitle("Dropbox user disconnected")
                                .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                                .setPositiveButton("Okay", (dialog, which) -> {
                                    finish();
                                })
                                .setCancelable(false)
                                .setOnCancelListener(dialog -> {
                                    finish();
                                })
                                .show()
                        );
                    } else if (e.toString().contains("FileNotFoundException")) {
                        // Each retry runs on a fresh thread through a new call. The dialog from
                        // the first attempt is still set and is reused.
                        downloadAttemptCount = downloadAttemptCount + 1;
                        DownloadFile(fileMetadata, checkLocalFile);
                    } else {
                        Utility.HandleException(this, e, "downloading Dropbox file", false);
                    }
                    isTransferring = false;
                    // The list reloads after every failed attempt, which redraws the rows and
                    // their size checks.
                    RefreshData();
                }
            } else {
                downloadAttemptCount = 0;
            }
        });
        thread.start();
    }

    /**
     * Handles the picked or scanned Uri. It re-lists the folder to look for a same-named file,
     * asks before overwriting, then streams the Uri's content to folder/name in overwrite mode.
     * The list is reloaded afterwards.
     */
    public void UploadFile(Uri fileuri) {
        try {
            if (_pdLoading == null) {
                _pdLoading = ProgressDialog.show(this, "Uploading...", "Uploading Dropbox Files, Please Wait...");
            }
        } catch (Exception ignored) {
            if (_pdLoading != null) {
                _pdLoading.dismiss();
                _pdLoading = null;
            }
            return;
        }

        // Fire off new thread
        Thread thread;
        thread = new Thread(() -> {
            // Prepare a Looper for this background thread
            Looper.prepare();

            // Resolved before the try, so any exception it throws is not caught by this method's
            // handlers. Only the file's name is used later; the bytes are read from the Uri
            // itself.
            File file = GetFileForUri(fileuri);
            try {
                // Get current folder contents
                listFolderResult = dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                        .files().listFolder(folder);
                Boolean uploadFileExists = false;
                for (Metadata item : listFolderResult.getEntries()) {
                    if (item instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) item;
                        // The comparison ignores case, so "Photo.JPG" collides with "photo.jpg". A
                        // null file never collides.
                        if (file != null && fileMetadata.getName().equalsIgnoreCase(file.getName())) {
                            uploadFileExists = true;
                            break;
                        }
                    }
                }

                if (uploadFileExists) {
                    // The confirmation needs the UI thread, while this code is running on the
                    // worker.
                    runOnUiThread(() -> {
                        android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        TextView myMsg = new TextView(this);
                        myMsg.setTextSize(20);
                        myMsg.setGravity(Gravity.CENTER);
                        myMsg.setText(Html.fromHtml("<font color='#ffffff'><b>Overwrite Dropbox server File?</b><br /><br /><small>Are you sure you want to overwrite the file on Dropbox?</small></font>"));
                        alertDialog.setCustomTitle(myMsg);
                        alertDialog.setPositiveButton("Yes", (dialog, which) -> {
                            Utility.Vibrate(this);
                            // Show the progress display for the upload
                            try {
                                // A refresh may have closed the dialog while the user was
                                // deciding, so it is reopened for the upload.
                                if (_pdLoading == null) {
                                    _pdLoading = ProgressDialog.show(this, "Uploading...", "Uploading Dropbox Files, Please Wait...");
                                }
                            } catch (Exception ignored) {
                                if (_pdLoading != null) {
                                    _pdLoading.dismiss();
                                    _pdLoading = null;
                                }
                                return;
                            }
                            // The Yes handler runs on the UI thread, so the network upload needs
                            // its own thread.
                            Thread uploadThread = new Thread(() -> {
                                Looper.prepare();
                                try {
                                    InputStream inputStream = null;
                                    // On API 23 and above permissions are granted at runtime and
                                    // are checked before reading the Uri.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // Because && binds tighter than ||, this reads as
                                        // READ_EXTERNAL_STORAGE granted, or all three READ_MEDIA
                                        // permissions granted together. If neither holds, no
                                        // upload runs and the list is only refreshed.
                                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                                || checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                                                && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
                                                && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                                            // Content is read through the resolver from the
                                            // original Uri. The File is only used for its name.
                                            inputStream = getContentResolver().openInputStream(fileuri);
                                            isTransferring = true;
                                            try {
                                                // Target path example: folder "/WelsaVio/123" and
                                                // name "photo.jpg" give "/WelsaVio/123/photo.jpg".
                                                // OVERWRITE replaces any existing file with that
                                                // path.
                                                dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                                                        .files().uploadBuilder(folder + "/" + file.getName())
                                                        .withMode(WriteMode.OVERWRITE)
                                                        .uploadAndFinish(inputStream);
                                            } finally {
                                                // The stream is closed even if the upload throws.
                                                if (inputStream != null) {
                                                    inputStream.close();
                                                }
                                            }
                                            isTransferring = false;
                                            RefreshData();
                                        } else {
                                            RefreshData();
                                        }
                                    } else {
                                        // Below API 23, permissions come from the manifest at
                                        // install time, so the upload goes ahead without waiting
                                        // for the request.
                                        ActivityCompat.requestPermissions(
                                                this,
                                                PERMISSIONS_STORAGE,
                                                REQUEST_EXTERNAL_STORAGE
                                        );
                                        inputStream = getContentResolver().openInputStream(fileuri);

                                        isTransferring = true;
                                        dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                                                .files().uploadBuilder(folder + "/" + file.getName())
                                                .withMode(WriteMode.OVERWRITE)
                                                .uploadAndFinish(inputStream);
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                        isTransferring = false;
                                        RefreshData();
                                    }
                                } catch (Exception e) {
                                    Utility.HandleException(this, e, "uploading Dropbox file after dialog", true);
                                }
                            });
                            uploadThread.start();
                        });
                        // Declining skips the upload and only reloads the list.
                        alertDialog.setNegativeButton("No", (dialog, which) -> {
                            RefreshData();
                        });
                        alertDialog.create().show();
                    });
                } else {
                    // Upload file to Dropbox
                    Thread uploadThread = new Thread(() -> {
                        Looper.prepare();
                        try {
                            InputStream inputStream = null;
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        || checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                                        && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
                                        && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                                    inputStream = getContentResolver().openInputStream(fileuri);
                                    // When the Uri could not be resolved to a File there is no
                                    // name to upload under. Only the stream is opened and closed,
                                    // and the list reloads.
                                    if (file != null) {
                                        isTransferring = true;
                                        dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                                                .files().uploadBuilder(folder + "/" + file.getName())
                                                .withMode(WriteMode.OVERWRITE)
                                                .uploadAndFinish(inputStream);
                                    }
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    isTransferring = false;
                                    RefreshData();
                                } else {
                                    RefreshData();
                                }
                            } else {
                                ActivityCompat.requestPermissions(
                                        this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_EXTERNAL_STORAGE
                                );
                                inputStream = getContentResolver().openInputStream(fileuri);
                                if (file != null) {
                                    isTransferring = true;
                                    dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                                            .files().uploadBuilder(folder + "/" + file.getName())
                                            .withMode(WriteMode.OVERWRITE)
                                            .uploadAndFinish(inputStream);
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                isTransferring = false;
                                RefreshData();
                            }
                        } catch (Exception e) {
                            Utility.HandleException(this, e, "uploading Dropbox file after dialog", true);
                        }
                    });
                    uploadThread.start();
                }
            } catch (Exception e) {
                // Catches failures of the listing and collision check, such as an expired token or
                // an unreadable Uri.
                Log.d(this.toString(), "Dropbox exception: " + e.toString());
                if (e.toString().contains("InvalidAccessTokenException")) {
                    dropbox.removeToken(this);
                    runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                            .setTitle("Dropbox user disconnected")
                            .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                            .setPositiveButton("Okay", (dialog, which) -> {
                                finish();
                            })
                            .setCancelable(false)
                            .setOnCancelListener(dialog -> {
                                finish();
                            })
                            .show()
                    );
                } else if (e.getMessage().toLowerCase().contains("open failed") && e.getMessage().toLowerCase().contains("permission denied")) {
                    runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                            .setTitle("Read/Write Permissions Required")
                            .setMessage("For proper use of Dropbox inside of FMP Mobile, read and write permissions are required.")
                            .setPositiveButton("View Settings", (dialog, which) -> {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The "package:" Uri points the settings screen at
                                            // this app's details page.
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.welsavio.fmpmobile_android"));
                                            DropboxView.this.startActivity(intent);
                                        } catch (Exception ex) {
                                            Utility.HandleException(DropboxView.this, ex, "view app settings in Dropbox", false);
                                        }
                                    }
                                }.start();
                            })
                            .setNegativeButton("Ignore", null)
                            .show()
                    );
                } else {
                    // Puts the Uri, its authority and its path in the error text, so the user can
                    // see which source could not be uploaded.
                    Utility.ShowError(this, "Error uploading Dropbox file", e + "\r\n\r\nuri: " + fileuri.toString() + "\r\n\r\nauth: " + fileuri.getAuthority() + "\r\n\r\npath: " + fileuri.getPath(), true);
                }
                RefreshData();
            }
        });
        thread.start();
    }

    /**
     * Finds the file with the same name, ignoring case, in a fresh listing and downloads that
     * revision into the mirror directory, replacing the local copy. Its network calls run on the
     * calling thread. The fileMetadata argument is overwritten by the loop, so the revision always
     * comes from the new listing.
     */
    private void DownloadUploadedFile(File file, FileMetadata fileMetadata) {
        try {
            boolean uploadFileExists = false;
            listFolderResult = dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                    .files().listFolder(folder);
            for (Metadata item : listFolderResult.getEntries()) {
                if (item instanceof FileMetadata) {
                    fileMetadata = (FileMetadata) item;
                    if (fileMetadata.getName().equalsIgnoreCase(file.getName())) {
                        uploadFileExists = true;
                        break;
                    }
                }
            }
            if (uploadFileExists) {
                File dir = new File(String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), folder));
                File checkLocalFile = new File(dir, file.getName());
                // Clears the old copy and its media entry before the new bytes are written.
                DeleteFile(checkLocalFile);

                FileOutputStream fos = new FileOutputStream(checkLocalFile);
                isTransferring = true;
                dbxClient.withPathRoot(PathRoot.root(dbxClient.users().getCurrentAccount().getRootInfo().getRootNamespaceId()))
                        .files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).download(fos);
                fos.close();
                isTransferring = false;
                RefreshData();
            }
        } catch (Exception e) {
            if (e.toString().contains("InvalidAccessTokenException")) {
                dropbox.removeToken(this);
                runOnUiThread(() -> new android.app.AlertDialog.Builder(this)
                        .setTitle("Dropbox user disconnected")
                        .setMessage("Dropbox has been disconnected. Please log back on and try again!")
                        .setPositiveButton("Okay", (dialog, which) -> {
                            finish();
                        })
                        .setCancelable(false)
                        .setOnCancelListener(dialog -> {
                            finish();
                        })
                        .show()
                );
            }
            Utility.HandleException(this, e, "downloading newly uploaded Dropbox file", false);
            RefreshData();
        }
    }

    /**
     * Exact, lowercase, dot-prefixed extensions. Files with these types go to Utility.ViewFile and
     * all others to Utility.EditFile.
     */
    String[] openFileExtensions = new String[]{ "", ".apng", ".avif", ".jpg", ".jpeg", ".jfif", ".pjpeg", ".pjp", ".png", ".svg", ".webp",
                                                ".bmp", ".ico", ".cur", ".tif", ".tiff",
                                                ".gif", ".webm", ".mkv", ".flv", ".vob", ".ogv", ".ogg", ".gifv", ".avi", ".mov", ".qt", ".wmv", ".rm", ".asf", ".amv", ".mp4", ".m4p", ".m4v", ".3gp", ".2g2", ".mpg", ".mp2", ".mpeg", ".mpe", ".mpv",
                                                ".html"};
    private void OpenFile(File checkLocalFile, String filename) {
        try {
            // Check the extension type
            String extension = filename.substring(filename.lastIndexOf("."));
            List<String> extList = Arrays.asList(openFileExtensions);
            if (extList.contains(extension)) {
                Utility.ViewFile(this, checkLocalFile);
            } else {
                Utility.EditFile(this, checkLocalFile);
            }
        } catch (Exception e) {
            Log.d(this.toString(), "OpenFile Exception: " + e);
            // A name with no extension, or an edit call that throws ActivityNotFoundException,
            // falls back to viewing. Any other exception is only logged.
            if (e.toString().contains("StringIndexOutOfBoundsException") || e.toString().contains("ActivityNotFoundException")) {
                Utility.ViewFile(this, checkLocalFile);
            }
        }
    }

    /**
     * Turns a picker or MediaStore Uri into a filesystem File, based on the document provider's
     * authority or the Uri scheme. It returns null when no branch produces a path.
     */
    private File GetFileForUri(Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(this, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // External-storage document ids look like "primary:Documents/a.pdf", which gives
                // "<external storage>/Documents/a.pdf". Ids from other volumes leave the path
                // null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For the downloads provider the display name is placed under the Download folder,
                // so "a.pdf" becomes "<external storage>/Download/a.pdf".
                String fileName = GetFilePath(uri);
                if (fileName != null) {
                    path = String.format("%s/Download/%s", Environment.getExternalStorageDirectory().toString(), fileName);
                }
                String id = DocumentsContract.getDocumentId(uri);
                // Ids of the form "raw:/storage/.../a.pdf" already hold a path, which is used when
                // that file exists.
                if (path == null && id.startsWith("raw:")) {
                    id = id.replaceFirst("raw:", "");
                    File file = new File(id);
                    if (file.exists()) {
                        path = id;
                    }
                }
                if (path == null){
                    // Every non-digit is stripped to get a numeric id, so "msf:42" gives 42. An id
                    // with no digits makes Long.parseLong throw.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id.replaceAll("\\D+","")));
                    path = GetDataColumn(contentUri, null, null);
                }
            }
            else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:1234". The part before ":" picks the table
                // and the part after it becomes the _id filter.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");

                String selection = null;
                String[] selectionArgs = null;

                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // "document" ids have no media table here, so the display name is placed under a
                // Document folder instead.
                if ("document".equals(split[0])) {
                    String fileName = GetFilePath(uri);
                    path = String.format("%s/Document/%s", Environment.getExternalStorageDirectory().toString(), fileName);
                } else {
                    selection = "_id=?";
                    selectionArgs = new String[]{ split[1] };
                    path = GetDataColumn(contentUri, selection, selectionArgs);
                }
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri outside the document providers is resolved through its _data
            // column.
            path = GetDataColumn(uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            path = uri.getPath();
        }

        // The File is built from the path string without checking that it exists.
        if (path != null) {
            return(new File(path));
        }

        return(null);
    }

    /**
     * Despite the name, this returns the display name, for example "a.pdf", not a path. It returns
     * null when the query fails or finds no row.
     */
    public String GetFilePath(final Uri uri) {
        Cursor cursor = null;
        final String[] projection = {
                MediaStore.Files.FileColumns.DISPLAY_NAME,
        };

        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is read. An empty cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.e(this.toString(), "Dropbox getFilePath Exception: " + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the MediaStore _data path of the first row that matches. It returns null when no row
     * matches or the query throws, for example on a null Uri. The cursor is always closed.
     */
    private String GetDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.e(this.toString(), "Dropbox getDataColumn Exception: " + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Click handler for the refresh button, which reloads the folder listing.
     */
    public void onClickDropboxRefresh(View v) {
        RefreshData();
    }

    /**
     * Opens a picker for any openable file type. The chosen Uri comes back through
     * onActivityResult under SELECT_FILE.
     */
    public void onClickDropboxUploadFile(View v) {
        Intent uploadintent = new Intent(Intent.ACTION_GET_CONTENT);
        uploadintent.addCategory(Intent.CATEGORY_OPENABLE);
        uploadintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        uploadintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        uploadintent.setType("*/*");
        startActivityForResult(uploadintent, SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent i) {
        super.onActivityResult(request_code, result_code, i);

        // This is called after the file chooser completes
        if (request_code == SELECT_FILE && result_code == Activity.RESULT_OK) {
            UploadFile(i.getData());
        }
    }
}
