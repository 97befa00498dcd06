/*
 * Static helpers for an Android app, grouped by task: image bytes are decoded, scaled, rotated and
 * re-encoded as JPEG; document files live under the app's external files directory and are moved
 * in 1,000,000-byte blocks; dialogs and an error activity report problems; login history and
 * version data are kept in SharedPreferences. Several parts work together through shared formats.
 * SplitString is the parser for the "~"- and "|"-joined strings stored in preferences.
 * SetMaxLength strips those two characters from user input. DownloadDocument, SaveFile and
 * LoadFile all address a file by block index times 1,000,000. The one static field is
 * _lastClickTimeStamp, which AllowClick uses to drop taps that come within a second of the last
 * accepted one.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

public class Utility {

  /**
   * Fits an encoded image so its longer side is at most 3072 pixels (largeImage) or 1024, without
   * enlarging it. It then rotates by the given degrees when non-zero and returns JPEG bytes at
   * quality 95. Example: a 4000x3000 photo with largeImage false gives 1024/4000 = 0.256, so the
   * output is 1024x768.
   */
  public static byte[] ResizeAndRotateImage(
          byte[] additionalPhoto, boolean largeImage, int rotation) {
    // This determines the sample size
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight and allocates
    // no pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(additionalPhoto, 0, additionalPhoto.length, options);
    int imageWidth = options.outWidth;
    int imageHeight = options.outHeight;
    int maxDimension;

    if (largeImage) {
      maxDimension = 3072;
    } else {
      maxDimension = 1024;
    }

    int inSampleSize = 1;

    if (imageWidth > imageHeight) {
      if (imageWidth > maxDimension) {
        inSampleSize = Math.round(imageWidth / (float) maxDimension);
      }
    } else if (imageHeight > maxDimension) {
      inSampleSize = Math.round(imageHeight / (float) maxDimension);
    }

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inDither = true;
    opts.inSampleSize = inSampleSize;

    BitmapFactory.Options opts2 = new BitmapFactory.Options();
    opts2.inMutable = true;

    // Full-resolution decode; the sizes read next come from this bitmap.
    Bitmap originalImage =
            BitmapFactory.decodeByteArray(
                    additionalPhoto, 0, additionalPhoto.length, opts2);

    Integer originalImageWidth = originalImage.getWidth();
    Integer originalImageHeight = originalImage.getHeight();
    Double percentToResize = 1.0;

    // The scale factor comes from the longer side; a square image uses the height, which gives the
    // same value.
    if (originalImageWidth > originalImageHeight) {
      percentToResize = maxDimension / (double) originalImageWidth;
    } else {
      percentToResize = maxDimension / (double) originalImageHeight;
    }

    // Capping at 1.0 keeps small images at their own size; an 800x600 image with limit 1024 would
    // give 1.28, which is cut back to 1.0.
    if (percentToResize > 1.0) {
      percentToResize = 1.0;
    }

    // Math.round returns a long here, so the cast to int is needed before boxing back into
    // Integer.
    originalImageHeight =
            (int) (Math.round(originalImageHeight * percentToResize));
    originalImageWidth =
            (int) (Math.round(originalImageWidth * percentToResize));

    // GetResizedBitmap takes height before width, matching the order of these arguments.
    Bitmap resizedImage =
            GetResizedBitmap(originalImage, originalImageHeight, originalImageWidth);

    // RotateImage recycles the bitmap it is given and returns a new one, so resizedImage must be
    // reassigned as done here.
    if (rotation != 0) {
      // Image needs to be rotated
      resizedImage = Utility.RotateImage(resizedImage, rotation);
    }

    // Convert Image to byte array
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The bitmaps are compressed first and only recycled afterwards, because a recycled bitmap can
    // no longer be drawn or compressed.
    resizedImage.compress(Bitmap.CompressFormat.JPEG, 95, stream);
    originalImage.recycle();
    resizedImage.recycle();
    byte[] imageArray = stream.toByteArray();

    return imageArray;
  }

  ///</ResizeAndRotateImage>

  public static byte[] ResizeImage(
          byte[] resize, int maxHeight, int maxWidth) {
    byte[] resizedImage;

    BitmapFactory.Options opts2 = new BitmapFactory.Options();
    opts2.inMutable = true;

    Bitmap originalImage =
            BitmapFactory.decodeByteArray(
                    resize, 0, resize.length, opts2);

    if (originalImage != null) {

      Bitmap resizedBitmap = GetResizedBitmap(originalImage, maxHeight, maxWidth);

      if (resizedBitmap != null) {
        // Convert Image to byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        originalImage.recycle();
        resizedBitmap.recycle();
        resizedImage = stream.toByteArray();
      } else {
        resizedImage = null;
      }
    } else {
      resizedImage = null;
    }
    return resizedImage;
  }

  ///</ResizeImage>

  public static Bitmap GetResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    int width = bm.getWidth();
    int height = bm.getHeight();

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    // Taking the smaller factor means the tighter dimension decides the size, so neither side
    // overshoots its limit.
    if (scaleWidth > scaleHeight) {
      scaleWidth = scaleHeight;
    }

    // CREATE A MATRIX FOR THE MANIPULATION
    Matrix matrix = new Matrix();

    // RESIZE THE BIT MAP
    matrix.postScale(scaleWidth, scaleWidth);

    // "RECREATE" THE NEW BITMAP
    Bitmap resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false);

    // The returned bitmap is a mutable copy; the createBitmap result is recycled once it has been
    // copied.
    Bitmap mutableBitmap = resizedBitmap.copy(resizedBitmap.getConfig(), true);

    resizedBitmap.recycle();

    return mutableBitmap;
  }

  /**
   * Builds the path <internal files dir>/Images/<id>; neither the file nor the folder is checked
   * or created here.
   */
  public static File getImageFile(Activity activity, String imageFileId) {
    File file =
            new File(activity.getFilesDir().getPath().toString() +
                    "/Images/" + imageFileId);

    return file;
  }

  /**
   * Same as getImageFile but under the FormFieldEntries folder.
   */
  public static File getFormFieldEntryImageFile(
          Activity activity, String imageFileId) {
    File file =
            new File(activity.getFilesDir().getPath().toString() +
                    "/FormFieldEntries/" + imageFileId);

    return file;
  }

  /**
   * type 1 asks for a .jpg name and type 2 for a .mp4 name; getOutputMediaFile returns null for
   * other types or when its folder cannot be made.
   */
  public static Uri getOutputMediaFileUri(Activity activity, int type) {

    // create a File object for the output file
    File file = getOutputMediaFile(type);

    return getURIForFile(activity, file);
  }

  public static Uri getURIForFile(Activity activity, File file) {
    // Newer API levels share the file through the FileProvider instead of a raw file URI
    Uri fileUri;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The authority string must match a FileProvider declared in the app manifest, and the file
      // must sit in a path that provider exposes; otherwise getUriForFile throws
      // IllegalArgumentException.
      fileUri = FileProvider.getUriForFile(
              activity,
              "com.welsavio.fmpmobile_android.provider",
              file);
    } else {
      fileUri = Uri.fromFile(file);
    }

    return fileUri;
  }

  /**
   * Create a File for saving an image or video
   */
  public static File getOutputMediaFile(int type) {
    // The folder is FMPMobile inside the shared public Pictures directory, not the app's private
    // storage.
    File mediaStorageDir = new File(
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),
            "FMPMobile");

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        Log.d("MyCameraApp", "failed to create directory");
        return null;
      }
    }

    // Create a media file name
    SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.ENGLISH);
    String timeStamp = sdf.format(new Date());
    File mediaFile;
    // 1 = image, 2 = video
    if (type == 1) {
      mediaFile = new File(
              mediaStorageDir.getPath() + File.separator +
                      "IMG_" + timeStamp + ".jpg");
    } else if (type == 2) {
      mediaFile = new File(
              mediaStorageDir.getPath() + File.separator +
                      "VID_" + timeStamp + ".mp4");
    } else {
      return null;
    }

    return mediaFile;
  }

  /**
   * Uses "~", the delimiter of the stored message and customer-name strings.
   */
  public static String[] SplitString(String str) {
    return SplitString(str, "~");
  }

  /**
   * Returns the pieces between each occurrence of the delimiter, keeping empty pieces at the
   * start, middle and end. Example: "a~~b~" gives ["a", "", "b", ""]. Input without the delimiter,
   * including "", comes back as a one-element array. indexOf matches the delimiter literally, so
   * "." and "|" need no escaping, unlike String.split.
   */
  public static String[] SplitString(String strToSplit, String strDelimiter) {
    String strTemp;
    Vector<String> vector = new Vector<String>();
    int x = 0;

    x = strToSplit.indexOf(strDelimiter);

		/*If only one entry is contained in strToSplit, then just return
		 * the passed in string and don't do anything with it since it didn't
		 * contain the delimiter.
		 * */
    if (x == -1) {
      String[] split = new String[1];
      split[0] = strToSplit;
      return split;
    }

    int lastPosition = 0;

    do {

      strTemp = strToSplit.substring(lastPosition, x);
      vector.add(strTemp);

      // y finds the same delimiter x pointed at, so lastPosition lands just after it and the next
      // search starts past the piece just added.
      int y = strToSplit.indexOf(strDelimiter, lastPosition);
      lastPosition = y + strDelimiter.length();

      x = strToSplit.indexOf(strDelimiter, lastPosition);
    } while (x != -1);

    // The last piece is whatever follows the final delimiter and is empty when the string ends
    // with one.
    x = strToSplit.lastIndexOf(strDelimiter);
    lastPosition = x + strDelimiter.length();
    strTemp = strToSplit.substring(lastPosition);
    vector.add(strTemp);

    String[] split = new String[vector.size()];
    vector.copyInto(split);
    return split;
  }

  /**
   * Drops everything up to the first delimiter, then splits the rest the way SplitString does.
   * Example: "7~a~b" with "~" gives ["a", "b"].
   */
  public static String[] SplitCustomSpinner(
          String strToSplit,
          String strDelimiter) {
    String strTemp;
    Vector<String> vector = new Vector<String>();
    int x = 0;

    // The start is one character past the first delimiter's index; when the delimiter is absent
    // indexOf gives -1, so the start is 0 and the whole string is kept.
    String splitThis = strToSplit.substring(
            strToSplit.indexOf(strDelimiter) + 1,
            strToSplit.length());

    x = splitThis.indexOf(strDelimiter);

		/*If only one entry is left after the first delimiter, then just return
		 * that remaining string since it didn't contain the delimiter.
		 * */
    if (x == -1) {
      String[] split = new String[1];
      split[0] = splitThis;
      return split;
    }

    int lastPosition = 0;

    do {

      strTemp = splitThis.substring(lastPosition, x);
      vector.add(strTemp);

      int y = splitThis.indexOf(strDelimiter, lastPosition);
      int len = strDelimiter.length();
      lastPosition = y + len;

      x = splitThis.indexOf(strDelimiter, lastPosition);
    } while (x != -1);

    x = splitThis.lastIndexOf(strDelimiter);
    lastPosition = x + strDelimiter.length();
    strTemp = splitThis.substring(lastPosition);
    vector.add(strTemp);

    String[] split = new String[vector.size()];
    vector.copyInto(split);
    return split;
  }

  /**
   * Builds 96 labels (24 hours x 4) in 15-minute steps from "12:00 AM" to "11:45 PM". Hours are
   * not zero-padded and minutes always have two digits.
   */
  public static String[] PopulateTimeSpinner() {
    String[] spinnerArray = new String[96];
    int i = 0;
    String time = "AM";
    int currentHour = 12;
    int minutes = 0;

    do {

      spinnerArray[i] = currentHour + ":" +
              String.format("%02d", minutes) + " " + time;
      i++;
      minutes = minutes + 15;

      // At 60 minutes the hour moves on. 12 wraps to 1 and does not change the suffix, but
      // reaching 12 again switches to PM. So 11:45 AM is followed by 12:00 PM, and 12:45 PM by
      // 1:00 PM.
      if (minutes == 60) {
        currentHour = currentHour + 1;
        if (currentHour == 13) {
          currentHour = 1;
        }
        if (currentHour == 12) {
          time = "PM";
        }
        minutes = 0;
      }

    } while (i < 96);

    return spinnerArray;
  }

  /**
   * Removing the key listener stops keyboard input; the TextView overload then disables the view.
   */
  public static void SetReadOnly(EditText editText) {
    editText.setKeyListener(null);
    SetReadOnly((TextView) editText);
  }

  /**
   * A single colour passed to setTextColor replaces the state list, so disabled text shows black
   * instead of the greyed default.
   */
  public static void SetReadOnly(TextView editText) {
    editText.setEnabled(false);
    editText.setTextColor(Color.BLACK);
  }

  /**
   * Disables the spinner and swaps its background for the framework edit-box drawable.
   */
  public static void SetReadOnly(Spinner spinner) {
    spinner.setEnabled(false);
    spinner.setBackgroundResource(
            android.R.drawable.editbox_background);
  }

  /**
   * "###" has no grouping separator, so 12345 becomes "12345" and -5 becomes "-5"; any exception
   * yields "".
   */
  public static String IntToString(int value) {
    String ret = "";
    try {
      DecimalFormat myFormatter = new DecimalFormat("###");

      ret = myFormatter.format(value);
    } catch (Exception e) {
      ret = "";
    }

    return ret;
  }

  /**
   * Same format as IntToString for long values.
   */
  public static String LongToString(long longValue) {
    String ret = "";
    try {
      DecimalFormat myFormatter = new DecimalFormat("###");

      ret = myFormatter.format(longValue);
    } catch (Exception e) {
      ret = "";
    }

    return ret;
  }

  /**
   * At most one decimal, with DecimalFormat's default HALF_EVEN rounding and no trailing zero. For
   * example, 2.0 gives "2", 3.14 gives "3.1" and 2.25 gives "2.2". The decimal separator follows
   * the default locale.
   */
  public static String DoubleToString(double value) {
    String ret = "";
    try {
      DecimalFormat myFormatter = new DecimalFormat(
              "#.#");  // Decimal places
      // are included in
      // this string

      ret = myFormatter.format(value);
    } catch (Exception e) {
      ret = "";
    }

    return ret;
  }

  /**
   * Runs logcat with -d, so it dumps the current buffer and exits rather than streaming. Lines use
   * the time format and are joined with "\n". On IOException it returns "". The finally block
   * closes the reader and destroys the process on both paths.
   */
  public static String GetLog() {

    StringBuilder log = new StringBuilder();
    BufferedReader br = null;
    Process p = null;
    String line;
    try {
      p = Runtime.getRuntime().exec("logcat -d -v time");
      br = new BufferedReader(new InputStreamReader(p.getInputStream()));

      while ((line = br.readLine()) != null) {
        log.append(line + "\n");
      }
    } catch (IOException e) {
      Log.d("Utility", "SendError GetLog IOException: " + e);
      return "";
    } finally {
      try {
        if (br != null) br.close();
      } catch (IOException e) {
      }
      if (p != null) p.destroy();
    }

    return log.toString();
  }

  /**
   * One line per stack frame, ended by CRLF. Only this exception's frames are included, not its
   * message or cause chain.
   */
  public static String GetStackTrace(Exception ex) {
    StackTraceElement[] traceElement = ex.getStackTrace();

    String strTraceElement = "";
    for (StackTraceElement element : traceElement) {
      strTraceElement +=
              "File: " + element.getFileName() +
                      " Method: " + element.getMethodName() +
                      " Line Number: " + element.getLineNumber() + "\r\n";
    }
    return strTraceElement;
  }

  public static void ShowError(
          Activity activity,
          String strActivityName,
          String strErrorMsg,
          boolean sendError) {
    // Request code 1 is the default; LogoutForeman passes 888 so that result can be told apart.
    ShowError(activity, strActivityName, strErrorMsg, 1, sendError);
  }

  /**
   * Opens the ErrorMessage activity with the title, text and sendError flag as extras. The outcome
   * comes back through the calling activity's onActivityResult with requestCode.
   */
  public static void ShowError(
          Activity activity,
          String strActivityName,
          String strErrorMsg,
          int requestCode,
          boolean sendError) {
    Intent i = new Intent(activity, ErrorMessage.class);
    i.putExtra("description", strActivityName);
    i.putExtra("error", strErrorMsg);
    i.putExtra("sendError", sendError);
    activity.startActivityForResult(i, requestCode);
  }

  /**
   * Joins the messages with a blank line (two CRLFs) between them; an empty array shows nothing.
   */
  public static void ShowError(
          Activity activity,
          String strActivityName,
          String[] strErrorMsgArray,
          boolean sendError) {
    String strErrors = "";

    if (strErrorMsgArray.length > 0) {
      strErrors = strErrorMsgArray[0];
      for (int i = 1; i < strErrorMsgArray.length; i++) {
        strErrors += "\r\n\r\n" + strErrorMsgArray[i];
      }
      ShowError(activity, strActivityName, strErrors, sendError);
    }

  }

  public static void ShowAlert(
          Activity activity,
          String alertTitle,
          String alertMessage) {
    // A null listener still lets the OK button close the dialog, since AlertDialog dismisses on
    // any button click.
    ShowAlert(activity, alertTitle, alertMessage, null);
  }

  public static void ShowAlert(
          Activity activity,
          String alertTitle,
          String alertMessage,
          DialogInterface.OnClickListener listener) {
    AlertDialog.Builder alertDialogBuilder;

    alertDialogBuilder = new AlertDialog.Builder(activity);

    alertDialogBuilder.setTitle(alertTitle);
    alertDialogBuilder.setMessage(alertMessage);
    alertDialogBuilder.setPositiveButton("OK", listener);

    AlertDialog alertDialog = alertDialogBuilder.create();

    alertDialog.show();
  }

  /**
   * Two-button variant: the positive button uses okButtonText and okListener, the negative one
   * cancelButtonText and cancelListener.
   */
  public static void ShowAlert(
          Activity activity, String alertTitle, String alertMessage,
          String okButtonText, String cancelButtonText,
          DialogInterface.OnClickListener okListener,
          DialogInterface.OnClickListener cancelListener) {
    AlertDialog.Builder alertDialogBuilder;

    alertDialogBuilder = new AlertDialog.Builder(activity);

    alertDialogBuilder.setTitle(alertTitle);
    alertDialogBuilder.setMessage(alertMessage);
    alertDialogBuilder.setPositiveButton(okButtonText, okListener);
    alertDialogBuilder.setNegativeButton(cancelButtonText, cancelListener);

    AlertDialog alertDialog = alertDialogBuilder.create();

    alertDialog.show();
  }

  /**
   * One-button dialog like ShowAlert, with caller-supplied button text.
   */
  public static void ShowRequiredAlert(
          Activity activity, String alertTitle, String alertMessage,
          String okButtonText, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder alertDialogBuilder = null;

    alertDialogBuilder = new AlertDialog.Builder(activity);

    alertDialogBuilder.setTitle(alertTitle);
    alertDialogBuilder.setMessage(alertMessage);
    alertDialogBuilder.setPositiveButton(okButtonText, listener);

    AlertDialog alertDialog = alertDialogBuilder.create();

    alertDialog.show();
  }

  /**
   * Double.parseDouble also accepts surrounding whitespace, exponents, "NaN", "Infinity" and a
   * trailing d or f. Only NumberFormatException is caught, so null input throws
   * NullPointerException.
   */
  public static boolean isNumeric(String str) {
    try {
      Double.parseDouble(str);
    } catch (NumberFormatException nfe) {
      return false;
    }
    return true;
  }

  /**
   * True for null, "" or text made only of characters that trim removes (spaces and control
   * characters).
   */
  public static boolean IsNullOrEmpty(String testValue) {
    if (testValue == null || testValue.trim().equals("")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rotation is in degrees, positive meaning clockwise on screen. When it is non-zero the input
   * bitmap is recycled and must not be used again; with 0 the same object comes back untouched.
   */
  public static Bitmap RotateImage(Bitmap originalImage, int rotation) {
    if (rotation != 0) {
      // Image needs to be rotated
      Matrix matrix = new Matrix();
      matrix.postRotate(rotation);
      Bitmap rotatedImage =
              Bitmap.createBitmap(
                      originalImage, 0, 0,
                      originalImage.getWidth(),
                      originalImage.getHeight(),
                      matrix, true);
      originalImage.recycle();
      originalImage = rotatedImage;
    }

    return originalImage;
  }

  /**
   * With rotation 0 the input array is returned without re-encoding. Otherwise it decodes, rotates
   * and re-encodes as JPEG at quality 95. Any exception, such as bytes that do not decode, leaves
   * the original array as the result, because imageArray is only replaced on success.
   */
  public static byte[] RotateImage(byte[] imageArray, int rotation) {

    if (rotation != 0) {
      // Image needs to be rotated

      ByteArrayOutputStream stream = null;
      Bitmap originalImage = null;

      try {

        originalImage = BitmapFactory.decodeByteArray(
                imageArray,
                0,
                imageArray.length
        );

        // RotateImage recycles the decoded bitmap, so from here originalImage holds the rotated
        // copy, which the finally block recycles.
        originalImage = RotateImage(originalImage, rotation);

        // Convert Image to byte array
        stream = new ByteArrayOutputStream();
        originalImage.compress(Bitmap.CompressFormat.JPEG, 95, stream);

        imageArray = stream.toByteArray();

      } catch (Exception e) {

      } finally {
        try {
          if (stream != null) stream.close();
        } catch (IOException e) {
        }


        if (originalImage != null) originalImage.recycle();
      }
    }

    return imageArray;
  }

  //<ShowCompanyMessages>
  public static void ShowCompanyMessages(Activity activity) {
    FMPDatabase fmpDatabase = new FMPDatabase(activity);
    String[] messages = fmpDatabase.PopulateMessages();

    for (String allTextOfMessage : messages) {
      String[] textForMessage = Utility.SplitString(allTextOfMessage);

      String title;
      if (textForMessage[1].equals("Tip Of The Day"))
        title = textForMessage[1];
      else
        title = "Company Message";

      ShowAlert(activity, title, textForMessage[2]);

      // The message is marked shown right after its dialog is opened, not when the user dismisses
      // it.
      fmpDatabase.MessageShown(textForMessage[0], textForMessage[1]);
    }
  }

  //<GetDocumentsPath>
  public static String GetDocumentsPath(Activity activity) {
    File outputDirectory = new File(
            activity.getExternalFilesDir(null).getPath(),
            "FMPMobile");

    if (!outputDirectory.exists()) {
      if (!outputDirectory.mkdirs()) return null;
    }

    outputDirectory = new File(outputDirectory.getPath(),
            "Documents");

    if (!outputDirectory.exists()) {
      if (!outputDirectory.mkdirs()) return null;
    }

    return outputDirectory.getPath();
  }
  ///</GetDocumentsPath>

  //<GetDocumentEntriesPath>
  public static String GetDocumentEntriesPath(Activity activity) {
    File outputDirectory = new File(activity.getExternalFilesDir(null).getPath(),
            "FMPMobile");

    if (!outputDirectory.exists()) {
      if (!outputDirectory.mkdirs()) return null;
    }

    outputDirectory = new File(outputDirectory.getPath(),
            "DocumentEntries");

    if (!outputDirectory.exists()) {
      if (!outputDirectory.mkdirs()) return null;
    }

    return outputDirectory.getPath();
  }

  //<DeleteAllDocuments>
  public static void DeleteAllDocuments(
          Activity activity, boolean leaveDocumentEntries) {
    File baseDirectory = new File(activity.getExternalFilesDir(null).getPath(),
            "FMPMobile");

    File outputDirectory = new File(baseDirectory.getPath(),
            "Documents");

    ClearDirectory(outputDirectory);

    if (!leaveDocumentEntries) {
      outputDirectory = new File(baseDirectory.getPath(),
              "DocumentEntries");

      ClearDirectory(outputDirectory);
    }
  }
  ///</DeleteAllDocuments>

  //<ClearDirectory>

  private static void ClearDirectory(File outputDirectory) {
    if (outputDirectory != null &&
            outputDirectory.exists()) {
      File[] fileArray = outputDirectory.listFiles();

      if (fileArray == null) return;

      for (int file = 0; file < fileArray.length; file++) {
        fileArray[file].delete();
      }
    }
  }
  ///</ClearDirectory>

  //<DocumentExists>
  public static boolean DocumentExists(
          Activity activity, String documentID, String fileName) {
    // The name is documentID and fileName joined with no separator, the same form DownloadDocument
    // writes, so fileName carries the extension.
    File file = new File(GetDocumentsPath(activity), documentID + fileName);

    return file.exists();
  }
  ///</DocumentExists>

  //<SaveFile>
  public static void SaveFile(
          Activity activity, String path, String fileName, byte[] fileBytes, int startingMB) {
    long startPos = 0;
    RandomAccessFile randomAccessFile = null;

    File file = new File(path, fileName);

    try {
      randomAccessFile = new RandomAccessFile(file, "rw");

      startPos = startingMB * 1000000;
      randomAccessFile.seek(startPos);

      randomAccessFile.write(fileBytes);
    } catch (Exception ex) {
      Utility.ShowError(activity, "Save Failed",
              "The document failed to save after download with the error: " +
                      ex.getLocalizedMessage(),
              false);
    } finally {

      try {
        if (randomAccessFile != null) randomAccessFile.close();
      } catch (Exception ex) {
      }
    }
  }
  ///</SaveFile>

  //<LoadFile>
  public static byte[] LoadFile(Activity activity, String path, String fileName, int startingMB) {
    RandomAccessFile randomAccessFile = null;
    int bytesRead = 1000000;

    File file = new File(path, fileName);

    try {
      randomAccessFile = new RandomAccessFile(file, "r");

      // Only the final, partial block needs its size cut down; a file of exactly 2,000,000 bytes
      // read at block 2 gets bytesRead 0 and so an empty array.
      if (randomAccessFile.length() < ((startingMB + 1) * 1000000)) {

        bytesRead = (int) (randomAccessFile.length() - (startingMB * 1000000));

        if (bytesRead < 0) return new byte[0];
      }

      byte[] file_byte_stream = new byte[bytesRead];
      randomAccessFile.seek(startingMB * 1000000);
      randomAccessFile.read(file_byte_stream);

      return file_byte_stream;
    } catch (Exception ex) {
      Utility.ShowError(activity, "Load Failed",
              "The document failed to load with the error: " +
                      ex.getLocalizedMessage(),
              false);
    } finally {

      try {
        if (randomAccessFile != null) randomAccessFile.close();
      } catch (Exception ex) {
      }
    }
    return new byte[0];
  }

  /**
   * Copies the whole source through FileChannel.transferTo. FileOutputStream creates or truncates
   * the destination. Errors go to the error activity. Each stream is closed in its own try, so a
   * failure closing one still lets the other close.
   */
  public static void CopyFile(
          Activity activity, String sourcePath, String sourceFileName,
          String destinationPath, String destinationFileName) {

    File sourceFile = new File(sourcePath, sourceFileName);
    File destinationFile = new File(destinationPath, destinationFileName);

    FileInputStream fis = null;
    FileOutputStream fos = null;

    try {
      fis = new FileInputStream(sourceFile);
      fos = new FileOutputStream(destinationFile);
      FileChannel source = fis.getChannel();
      FileChannel destination = fos.getChannel();
      source.transferTo(0, source.size(), destination);
    } catch (Exception ex) {
      Utility.ShowError(activity, "Copy Failed",
              "The document failed to copy with the error: " +
                      ex.getLocalizedMessage(),
              false);
    } finally {
      try {
        if (fis != null) fis.close();
      } catch (Exception ex) {
      }
      try {
        if (fos != null) fos.close();
      } catch (Exception ex) {
      }
    }
  }

  //<DeleteFile>
  public static void DeleteFile(String path, String fileName) {
    File file = new File(path, fileName);

    // The boolean result is ignored, so a missing file or failed delete passes silently.
    file.delete();
  }
  ///</DeleteFile>

  //<DipToPx>
  public static int DipToPx(Resources resources, int dip) {

    // applyDimension multiplies by the display density and the cast truncates: 10 dip at density
    // 2.625 is 26.25, giving 26.
    int px = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            resources.getDisplayMetrics()
    );

    return px;
  }
  ///<DipToPx>

  //<DpToPx>
  public static int DpToPx(Resources resources, int dp) {
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Uses the physical horizontal dpi over DENSITY_DEFAULT (160) and rounds, so 10 dp at xdpi 320
    // gives 20; this can differ from DipToPx, which uses the logical density.
    int rawPixel = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    return rawPixel;
  }
  ///</DpToPx>

  //<SpToPx>
  public static int SpToPx(Resources resources, int sp) {
    // Scales by scaledDensity, which includes the user's font-size setting, and truncates to int.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
  }
  ///</SpToPx>

  public static void EditFile(final Activity activity, File file) {
    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_EDIT);

    Uri uri = getURIForFile(activity, file);

    String uriString = uri.getPath();

    if (uriString.contains(".doc") || uriString.contains(".docx")) {
      // Word document
      intent.setDataAndType(uri, "application/msword");
    } else if (uriString.contains(".pdf")) {
      // PDF file
      intent.setDataAndType(uri, "application/pdf");
    } else if (uriString.contains(".ppt") || uriString.contains(".pptx")) {
      // Powerpoint file
      intent.setDataAndType(
              uri,
              "application/vnd.ms-powerpoint");
    } else if (uriString.contains(".xls") || uriString.contains(".xlsx")) {
      // Excel file
      intent.setDataAndType(uri, "application/vnd.ms-excel");
    } else if (uriString.contains(".rtf")) {
      // RTF file
      intent.setDataAndType(uri, "application/rtf");
    } else if (uriString.contains(".wav") || uriString.contains(".mp3")) {
      // WAV/MP3 audio file
      intent.setDataAndType(uri, "audio/x-wav");
    } else if (uriString.contains(".gif")) {
      // GIF file
      intent.setDataAndType(uri, "image/gif");
    } else if (uriString.contains(".jpg") ||
            uriString.contains(".jpeg") ||
            uriString.contains(".png")) {
      // JPG file
      intent.setDataAndType(uri, "image/*");
    } else if (uriString.contains(".txt")) {
      // Text file
      intent.setDataAndType(uri, "text/plain");
    } else if (uriString.contains(".3gp") ||
            uriString.contains(".mpg") ||
            uriString.contains(".mpeg") ||
            uriString.contains(".mpe") ||
            uriString.contains(".mp4") ||
            uriString.contains(".avi")) {
      // Video files
      intent.setDataAndType(uri, "video/*");
    } else {
      intent.setDataAndType(uri, "*/*");
    }

    // setFlags replaces any flags on the intent and grants the receiving app both read and write
    // access to the URI.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    activity.startActivity(intent);
  }

  /**
   * Same extension-to-MIME mapping as EditFile, but with ACTION_VIEW and "image/jpeg" for all JPEG
   * and PNG files.
   */
  public static void ViewFile(final Activity activity, File file) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);

    Uri uri = getURIForFile(activity, file);

    String uriString = uri.getPath();

    if (uriString.toString().contains(".doc") || uriString.toString().contains(".docx")) {
      // Word document
      intent.setDataAndType(uri, "application/msword");
    } else if (uriString.toString().contains(".pdf")) {
      // PDF file
      intent.setDataAndType(uri, "application/pdf");
    } else if (uriString.toString().contains(".ppt") || uriString.toString().contains(".pptx")) {
      // Powerpoint file
      intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
    } else if (uriString.toString().contains(".xls") || uriString.toString().contains(".xlsx")) {
      // Excel file
      intent.setDataAndType(uri, "application/vnd.ms-excel");
    } else if (uriString.toString().contains(".rtf")) {
      // RTF file
      intent.setDataAndType(uri, "application/rtf");
    } else if (uriString.toString().contains(".wav") || uriString.toString().contains(".mp3")) {
      // WAV/MP3 audio file
      intent.setDataAndType(uri, "audio/x-wav");
    } else if (uriString.toString().contains(".gif")) {
      // GIF file
      intent.setDataAndType(uri, "image/gif");
    } else if (uriString.toString().contains(".jpg") ||
            uriString.toString().contains(".jpeg") ||
            uriString.toString().contains(".png")) {
      // JPG file
      intent.setDataAndType(uri, "image/jpeg");
    } else if (uriString.toString().contains(".txt")) {
      // Text file
      intent.setDataAndType(uri, "text/plain");
    } else if (uriString.toString().contains(".3gp") ||
            uriString.toString().contains(".mpg") ||
            uriString.toString().contains(".mpeg") ||
            uriString.toString().contains(".mpe") ||
            uriString.toString().contains(".mp4") ||
            uriString.toString().contains(".avi")) {
      // Video files
      intent.setDataAndType(uri, "video/*");
    } else {
      intent.setDataAndType(uri, "*/*");
    }

    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    activity.startActivity(intent);
  }

  /**
   * Keeps a most-recent-first login history as four parallel "|"-joined strings. The new login
   * goes first and any older entry with the same customer ID, ignoring case, is dropped. Example:
   * stored IDs "B|A" plus a login as A gives "A|B". The demo customer ID is never recorded. A
   * value holding "|" would split into extra entries and shift the lists out of step.
   */
  public static void AddLoginInfo(
          Activity activity, String customerID, String customerName,
          String serialNumber, String employeeID) {
    if (customerID.equalsIgnoreCase("FMPDEMO"))
      return;

    String customerIDs = customerID;
    String customerNames = customerName;
    String serialNumbers = serialNumber;
    String employeeIDs = employeeID;
    SharedPreferences globalSettings = GlobalSettings(activity);
    String[] previousCustomerIDs = SplitString(
            globalSettings.getString("previousCustomerIDs", ""), "|");
    String[] previousCustomerNames = SplitString(
            globalSettings.getString("previousCustomerNames", ""), "|");
    String[] previousSerialNumbers = SplitString(
            globalSettings.getString("previousSerialNumbers", ""), "|");
    String[] previousEmployeeIDs = SplitString(
            globalSettings.getString("previousEmployeeIDs", ""), "|");

    // An empty stored string splits into [""], so an empty first element means there is no
    // history. The loop reads the same index x from all four lists, which assumes they have equal
    // lengths.
    if (!previousCustomerIDs[0].equals("")) {
      for (int x = 0; x < previousCustomerIDs.length; x++) {
        if (!previousCustomerIDs[x].equalsIgnoreCase(customerID)) {
          customerIDs += "|" + previousCustomerIDs[x];
          customerNames += "|" + previousCustomerNames[x];
          serialNumbers += "|" + previousSerialNumbers[x];
          employeeIDs += "|" + previousEmployeeIDs[x];
        }
      }
    }

    SharedPreferences.Editor editor = globalSettings.edit();

    editor.putString("previousCustomerIDs", customerIDs);
    editor.putString("previousCustomerNames", customerNames);
    editor.putString("previousSerialNumbers", serialNumbers);
    editor.putString("previousEmployeeIDs", employeeIDs);

    // apply writes asynchronously; the in-memory preferences update at once, so an immediate read
    // sees the new lists.
    editor.apply();
  }

  /**
   * The app-wide private preferences file that holds login history, the current CustomerID,
   * versions and the device token.
   */
  public static SharedPreferences GlobalSettings(Context context) {
    return context.getSharedPreferences("FMPSettings", Context.MODE_PRIVATE);
  }

  /**
   * One private preferences file per customer, named after the CustomerID stored in the global
   * settings.
   */
  public static SharedPreferences CompanySettings(Context context) {
    SharedPreferences globalSettings = GlobalSettings(context);
    String customerID = globalSettings.getString("CustomerID", "");

    return context.getSharedPreferences(customerID, Context.MODE_PRIVATE);
  }

  /**
   * Returns "id~name" entries in history order, a form SplitString's default "~" delimiter takes
   * apart. With the demo customer logged in, only the fixed demo entry is returned; blank IDs are
   * skipped.
   */
  public static String[] GetPreviousCustomerIDAndNames(Activity activity) {
    Vector<String> vector = new Vector<String>();

    SharedPreferences globalSettings = Utility.GlobalSettings(activity);
    String customerID = globalSettings.getString("CustomerID", "");

    if (customerID.equalsIgnoreCase("FMPDEMO"))
      vector.add("FMPDEMO~Demo");
    else {
      String[] customerIDs = Utility.SplitString(
              globalSettings.getString("previousCustomerIDs", ""),
              "|");
      String[] customerNames = Utility.SplitString(
              globalSettings.getString("previousCustomerNames", ""),
              "|");

      for (int x = 0; x < customerIDs.length; x++) {
        if (!customerIDs[x].equals(""))
          vector.add(customerIDs[x] + "~" + customerNames[x]);
      }
    }

    String[] split = new String[vector.size()];
    vector.copyInto(split);
    return split;
  }

  /**
   * Returns [customerID, name, serial number, employee ID] for the first case-insensitive ID
   * match, or four empty strings when nothing matches.
   */
  public static String[] GetLoginInfo(
          Activity activity, String customerID) {
    SharedPreferences globalSettings = Utility.GlobalSettings(activity);

    String[] customerIDs = Utility.SplitString(
            globalSettings.getString("previousCustomerIDs", ""),
            "|");
    String[] customerNames = Utility.SplitString(
            globalSettings.getString("previousCustomerNames", ""),
            "|");
    String[] serialNumbers = Utility.SplitString(
            globalSettings.getString("previousSerialNumbers", ""),
            "|");
    String[] employeeIDs = Utility.SplitString(
            globalSettings.getString("previousEmployeeIDs", ""),
            "|");

    for (int x = 0; x < customerIDs.length; x++) {
      if (customerIDs[x].equalsIgnoreCase(customerID))
        return new String[]{
                customerIDs[x],
                customerNames[x],
                serialNumbers[x],
                employeeIDs[x]};
    }

    return new String[]{"", "", "", ""};
  }

  /**
   * Time in milliseconds of the last accepted tap, shared by every caller in the process; it
   * starts at 0, so the first tap passes.
   */
  static long _lastClickTimeStamp;

  /**
   * Accepts at most one tap per second. Rejected taps do not move the window. Example: last 5000
   * ms, now 6000 gives 6000 >= 6000, which is rejected; at 6001 the tap is accepted and becomes
   * the new mark.
   */
  public static boolean AllowClick() {
    long currentTimeStamp = System.currentTimeMillis();

    long minimumTimeStamp = (1000 + _lastClickTimeStamp);

    if (minimumTimeStamp >= currentTimeStamp)
      return false;

    _lastClickTimeStamp = currentTimeStamp;

    return true;
  }

  /**
   * True when any UTF-16 char is above 50000. Surrogate halves start at 55296, so any character
   * outside the Basic Multilingual Plane, such as an emoji, counts.
   */
  public static boolean CheckForSpecialCharacter(String input) {

    char[] chars = input.toCharArray().clone();

    for (char aChar : chars) {
      // Characters above code point 50000
      if (aChar > 50000)
        return true;
    }

    return false;
  }

  public static String EncodeStringForUrl(String val) {
    // Uri.encode percent-encodes everything except letters, digits and "_-!.~'()*", and writes a
    // space as %20, not "+".
    return Uri.encode(val);
  }

  public static String DecodeStringForUrl(String val) {
    return Uri.decode(val);
  }

  public static void SetMaxLength(final EditText txt, int maxLength) {
    // Single quotes are allowed by default.
    SetMaxLength(txt, maxLength, true);
  }

  /**
   * Attaches a watcher that trims the text to max estimated UTF-8 bytes (UTF8Length) by deleting
   * characters before the cursor. It also strips "|" and "~", and "'" when allowSingleQuotes is
   * false. Those two characters are the delimiters SplitString callers in this class rely on.
   */
  public static void SetMaxLength(final EditText txt,
                                  final int max,
                                  final boolean allowSingleQuotes) {
    txt.addTextChangedListener(new TextWatcher() {
      // setText inside afterTextChanged fires the watcher again; this flag makes that nested call
      // return at once.
      boolean mEditing = false;

      @Override
      public void beforeTextChanged(
              CharSequence s,
              int start,
              int count,
              int after) {
      }

      @Override
      public void onTextChanged(
              CharSequence s,
              int start,
              int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (mEditing) return;
        // A max of 0 or 1 turns length trimming off altogether.
        if (UTF8Length(s.toString()) > max && max > 1) {
          mEditing = true;
          int selStart = txt.getSelectionStart();
          // A cursor at 0 is treated as the end, so trimming works backwards from the last
          // character.
          if (selStart == 0) {
            selStart = s.length();
          }
          // Example: max 5, text "abcdef" with the cursor at 6. 'f' is deleted, leaving length 5.
          // Since 6 is now past the end the cursor becomes 5, and 5 bytes meets the limit, so the
          // loop stops.
          while (UTF8Length(s.toString()) > max && max > 1) {
            s.delete(selStart - 1, selStart);
            if (selStart <= s.length()) {
              selStart--;
            } else {
              selStart = s.length();
            }
          }
          txt.setText(s);
          txt.setSelection(selStart);
          mEditing = false;
        }

        if (s.toString().contains("|") ||
                s.toString().contains("~") ||
                (!allowSingleQuotes && s.toString().contains("'"))) {
          mEditing = true;

          int oldLen = s.length();
          int oldSelection = txt.getSelectionStart();
          if (oldSelection == 0) {
            oldSelection = s.length();
          }
          String newStr = s.toString().replace("~", "").replace("|", "");
          if (!allowSingleQuotes && s.toString().contains("'")) {
            newStr = newStr.replace("'", "");
          }
          // The cursor moves left by the number of removed characters, clamped to the old length.
          // Example: "ab~cd" with the cursor at 5 becomes "abcd" with the cursor at 4.
          int newSelection = oldSelection - (oldLen - newStr.length());
          if (newSelection > s.length()) {
            newSelection = s.length();
          }

          txt.setText(newStr);
          txt.setSelection(newSelection);

          mEditing = false;
        }
      }
    });
  }

  /**
   * Estimates UTF-8 size per char: 1 byte up to 0x7F, 2 up to 0x7FF, 4 otherwise. "é" counts 2,
   * "€" counts 4, and each half of a surrogate pair counts 4.
   */
  public static int UTF8Length(CharSequence sequence) {
    int count = 0;
    for (int i = 0, len = sequence.length(); i < len; i++) {
      char ch = sequence.charAt(i);
      if (ch <= 0x7F) {
        count++;
      } else if (ch <= 0x7FF) {
        count += 2;
      } else {
        count += 4;
      }
    }
    return count;
  }

  public static String FormatHours(
          double regularHours,
          double overtimeHours,
          double doubleTimeHours) {
    // "#0.##" keeps at least one integer digit and up to two decimals without trailing zeros.
    String formatStr = "#0.##";
    DecimalFormat df = new DecimalFormat(formatStr);

    // Regular hours alone come back as one number, e.g. "8". When overtime or double time is
    // non-zero all three are joined with "-", e.g. 8, 1.5, 0 gives "8-1.5-0".
    if (overtimeHours + doubleTimeHours == 0) {
      return df.format(regularHours);
    } else {
      return df.format(regularHours) + "-" +
              df.format(overtimeHours) + "-" +
              df.format(doubleTimeHours);
    }
  }

  /**
   * Offers an upgrade when the installed versionName is below the stored ProductionVersion,
   * compared as major.minor.patch. The offer appears at most once per 24 hours after the user
   * picks "Upgrade Later". Example: installed 2.3.1 against 2.4.0 fails on minor 3 < 4, so the
   * user is told. Any exception, such as a non-numeric part or fewer than three production parts,
   * ends the check silently.
   */
  public static void CheckVersion(final Activity activity) {
    String currentVersion = GetCurrentVersion(activity);
    String productionVersion = GetProductionVersion(activity);

    // Identical strings skip parsing; empty strings from either source skip the check entirely.
    if (!currentVersion.equals(productionVersion)
            && currentVersion != null && !"".equals(currentVersion)
            && productionVersion != null && !"".equals(productionVersion)) {

      try {

        String[] current = Utility.SplitString(currentVersion, ".");
        String[] production = Utility.SplitString(productionVersion, ".");

        boolean notifyUser = false;
        // Fewer than three installed parts leaves notifyUser false, so no dialog appears.
        if (current.length > 2) {
          int[] currentVersionInts = {Integer.parseInt(current[0]),
                  Integer.parseInt(current[1]),
                  Integer.parseInt(current[2])};
          int[] productionVersionInts = {Integer.parseInt(production[0]),
                  Integer.parseInt(production[1]),
                  Integer.parseInt(production[2])};

          // If the current version is less than the production version then
          // notify the user
          if (currentVersionInts[0] < productionVersionInts[0])
            notifyUser = true;
          else if (currentVersionInts[0] == productionVersionInts[0] &&
                  currentVersionInts[1] < productionVersionInts[1])
            notifyUser = true;
          else if (currentVersionInts[0] == productionVersionInts[0] &&
                  currentVersionInts[1] == productionVersionInts[1] &&
                  currentVersionInts[2] < productionVersionInts[2]) {
            notifyUser = true;
          }
        }

        if (notifyUser == true) {
          long lastNotification = GetLastUpdateNotification(activity);
          // 86,400,000 ms is 24 hours. The stored time defaults to 0, so the first newer version
          // always prompts.
          if ((lastNotification + 86400000) < System.currentTimeMillis()) {

            Utility.ShowAlert(activity,
                    "New Version Available",
                    "A new version is available.\n\n" +
                            "\tCurrent: \t\t" + currentVersion + "\n" +
                            "\tAvailable: \t\t" + productionVersion +
                            "\n",
                    "Upgrade Now",
                    "Upgrade Later",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        // Drops a second tap within a second so the store is not opened twice.
                        if (!AllowClick()) return;

                        final String appPackageName =
                                activity.getPackageName();
                        try {
                          // Tries the market: URI handled by the store app first, then falls back
                          // to the store's web page when no app takes it.
                          activity.startActivity(new Intent(
                                  Intent.ACTION_VIEW,
                                  Uri.parse("market://details?id=" +
                                          appPackageName)));
                        } catch (ActivityNotFoundException
                                anfe) {
                          activity.startActivity(new Intent(
                                  Intent.ACTION_VIEW,
                                  Uri.parse("https://play.google.com/store/apps/details?id=" +
                                          appPackageName)));
                        }
                      }
                    },
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        // Only "Upgrade Later" records the time; after "Upgrade Now" the dialog
                        // can appear again at the next check.
                        SetLastUpdateNotification(activity);
                      }
                    });
          }
        }
      } catch (Throwable t) {
        return;
      }
    }
  }

  /**
   * Returns false only when the installed version is below MinimumRequiredVersion. Identical
   * strings, an empty value on either side, fewer than three installed parts or a
   * NumberFormatException all give true. Example: installed 3.0.5 against minimum "3.1" fails on
   * minor 0 < 1 and returns false.
   */
  public static boolean CheckMinimumRequiredVersion(final Activity activity) {
    String currentVersion = GetCurrentVersion(activity);
    String minimumRequiredVersion = GetMinimumRequiredVersion(activity);

    Log.d("Utility", "currentVersion: " + currentVersion + " - minimumRequiredVersion: " + minimumRequiredVersion);

    if (!currentVersion.equals(minimumRequiredVersion)
            && currentVersion != null && !"".equals(currentVersion)
            && minimumRequiredVersion != null && !"".equals(minimumRequiredVersion)) {

      try {

        String[] current = Utility.SplitString(currentVersion, ".");
        // Appending ".0.0" makes short minimums comparable: "3" becomes [3, 0, 0] and "3.1"
        // becomes [3, 1, 0, 0], of which the first three parts are used.
        String[] minimumRequired = Utility.SplitString(minimumRequiredVersion + ".0.0", ".");

        if (current.length > 2) {
          int[] currentVersionInts = {Integer.parseInt(current[0]),
                  Integer.parseInt(current[1]),
                  Integer.parseInt(current[2])};
          int[] minimumRequiredVersionInts = {Integer.parseInt(minimumRequired[0]),
                  Integer.parseInt(minimumRequired[1]),
                  Integer.parseInt(minimumRequired[2])};

          // If the current version is less than the minimum required version then
          // the requirement is not met
          if (currentVersionInts[0] < minimumRequiredVersionInts[0])
            return false;
          else if (currentVersionInts[0] > minimumRequiredVersionInts[0])
            return true;
          else if (currentVersionInts[0] == minimumRequiredVersionInts[0] &&
                  currentVersionInts[1] < minimumRequiredVersionInts[1])
            return false;
          else if (currentVersionInts[0] == minimumRequiredVersionInts[0] &&
                  currentVersionInts[1] == minimumRequiredVersionInts[1] &&
                  currentVersionInts[2] < minimumRequiredVersionInts[2]) {
            return false;
          }
        }
      } catch (NumberFormatException nfe) {
        // Non-numeric versions are treated as meeting the requirement
      }
    }
    return true;
  }


  /**
   * One-button dialog listing the installed, minimum and production versions. Its button opens the
   * store the same way CheckVersion does, and no reminder time is recorded.
   */
  public static void ShowMinimumRequiredVersionAlert(final Activity activity) {
    Utility.ShowRequiredAlert(activity,
            "Required Update",
            "You are required to update your application before transferring in data.\n\n" +
                    "\tCurrent: \t\t" + GetCurrentVersion(activity) + "\n" +
                    "\tMinimum: \t\t" + GetMinimumRequiredVersion(activity) + "\n\n" +
                    "\tAvailable: \t\t" + GetProductionVersion(activity) +
                    "\n",
            "Upgrade Now",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

                if (!AllowClick()) return;

                final String appPackageName =
                        activity.getPackageName();
                try {
                  activity.startActivity(new Intent(
                          Intent.ACTION_VIEW,
                          Uri.parse("market://details?id=" +
                                  appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                  activity.startActivity(new Intent(
                          Intent.ACTION_VIEW,
                          Uri.parse("https://play.google.com/store/apps/details?id=" +
                                  appPackageName)));
                }
              }
            });
  }

  /**
   * Returns the installed versionName, or "" when the package lookup fails or anything else is
   * thrown.
   */
  private static String GetCurrentVersion(Activity activity) {

    try {
      String currentVersion = "";

      try {
        currentVersion = activity.getPackageManager().getPackageInfo(
                activity.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        currentVersion = "";
      }

      return currentVersion;
    } catch (Throwable t) {
      return "";
    }
  }

  /**
   * Reads the stored production version; "" when none has been saved.
   */
  private static String GetProductionVersion(Activity activity) {
    SharedPreferences globalSettings = Utility.GlobalSettings(activity);
    String productionVersion = globalSettings.getString("ProductionVersion", "");
    return productionVersion;
  }

  /**
   * Reads the stored minimum required version; "" when none has been saved.
   */
  private static String GetMinimumRequiredVersion(Activity activity) {
    SharedPreferences globalSettings = Utility.GlobalSettings(activity);
    String minimumRequiredVersion = globalSettings.getString("MinimumRequiredVersion", "");
    return minimumRequiredVersion;
  }

  /**
   * Records now as the last "Upgrade Later" choice, which starts CheckVersion's 24-hour quiet
   * period.
   */
  private static void SetLastUpdateNotification(Activity activity) {
    SharedPreferences globalSettings = Utility.GlobalSettings(activity);

    SharedPreferences.Editor editor = globalSettings.edit();

    editor.putLong("LastUpdateNotification", System.currentTimeMillis());

    editor.apply();
  }

  private static long GetLastUpdateNotification(Activity activity) {
    SharedPreferences globalSettings = Utility.GlobalSettings(activity);
    long lastNotification = globalSettings.getLong("LastUpdateNotification", 0);

    return lastNotification;
  }

  /**
   * matches needs the whole string to fit. The pattern allows an optional one- or two-digit
   * country code with optional "+", then three digits optionally in parentheses, then 3+4 digits
   * or 3+4 letters and digits. The unescaped "." in each separator group matches any single
   * character. Example: "(555) 123-4567" matches. Null input throws.
   */
  public static boolean ValidatePhoneNumber(String phoneNo) {
    String regex = "^(\\+?[0-9]{1,2}( |-|.)?)?(\\(?[0-9]{3}\\)?|[0-9]{3})( |-|.)?([0-9]{3}( |-|.)?[0-9]{4}|([a-zA-Z0-9]{3}( |-|.)?[a-zA-Z0-9]{4}))$";
    return phoneNo.matches(regex);
  }

  /**
   * Always logs the exception. The two foreman exception types log the user out and return a fixed
   * tag. Other exceptions are only shown when logError is true: connectivity problems return "No
   * Connection", listed SOAP fault messages return "Web Service Failed", and anything else shows
   * the full text with a stack trace and asks for the error to be sent. Every remaining path
   * returns "".
   */
  public static String HandleException(
          Activity activity, Exception ex,
          String processDescription, boolean logError) {

    Log.e("FMPMobile Error", ex.toString(), ex);

    // Logout foreman
    if (ex instanceof ForemanNotActiveExeption) {
      LogoutForeman(activity,
              "Foreman no longer active",
              "Your user is no longer active in the system. You will be logged out.\r\n\r\n" +
                      "Please contact your administrator.");
      return "Foreman not active";
    } else if (ex instanceof ForemanHasNoProjectsException) {
      LogoutForeman(activity,
              "User has no projects.",
              "Please log in as a different user.");
      return "No Projects";
    } else {

      if (logError) {

        // UnknownHostException or the named network message counts as no connection; the check
        // runs before the SOAP test, so a message matching both is treated as no connection.
        if (ex instanceof UnknownHostException ||
                (ex.getMessage() != null &&
                        ex.getMessage().contains("The specified network name is no longer available."))) {

          Log.d("Utility.java", "Utility No Connection 1 exception: " + ex);

          Utility.ShowError(activity, "No Connection 1",
                  "You are not connected to the internet.  " +
                          "Please connect and try again.",
                  false);

          return "No Connection";
        } else if (ex.getMessage() != null &&
                ex.getMessage().contains("SoapFault") &&
                (ex.getMessage().contains("The network path was not found.") ||
                        ex.getMessage().contains("Server was unable to process request.") ||
                        ex.getMessage().contains("deadlock") ||
                        ex.getMessage().contains("Timeout expired"))) {

          Utility.ShowError(activity, "Operation Failed",
                  "There was an error while " + processDescription +
                          ". Please try again.",
                  false);
          return "Web Service Failed";
        } else {

          // Only this catch-all branch sets sendError to true; connectivity and known service
          // faults are shown without sending.
          Utility.ShowError(activity,
                  "Error " + processDescription + ".",
                  ex.toString() + "\r\n\r\n" + "StackTrace: " + Utility.GetStackTrace(ex),
                  true);

        }
        return "";

      }
    }
    return "";
  }

  /**
   * Inside FMPMobileActivity it sets the logout flag and shows the message with request code 888.
   * In any other activity it clears the customer's UpdatesAvailable flag, then finishes with
   * result code -2, which the starting activity receives in onActivityResult.
   */
  public static void LogoutForeman(Activity activity, String title, String message) {
    if (activity instanceof FMPMobileActivity) {
      ((FMPMobileActivity) activity)._foremanLoggedOut = true;
      Utility.ShowError(activity, title, message, 888, false);
    } else {
      SharedPreferences companySettings =
              Utility.CompanySettings(activity);
      SharedPreferences.Editor editor = companySettings.edit();

      editor.putBoolean("UpdatesAvailable", false);

      editor.apply();

      activity.setResult(-2);
      activity.finish();
    }
  }

  public static void RequestPermissions(
          Activity activity,
          String[] permissions) {

    // Uses request code 1000 for the permission result callback; an empty array sends no request.
    if (permissions.length > 0)
      ActivityCompat.requestPermissions(activity, permissions, 1000);
  }

  public static boolean HasTelephony(Activity context) {
    PackageManager pm = context.getPackageManager();
    // True when the device reports the telephony feature.
    return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
  }

  /**
   * Sends the stored DeviceToken to WebServices on a new background thread. Looper.prepare gives
   * that thread a Looper, which code expecting one needs, but loop is never started. The
   * WebServices object is built from FMPMobileActivity.mainActivity, not from context. The try
   * only covers creating and starting the thread; exceptions inside run are not caught by it.
   */
  public static void RegisterDeviceToken(final Context context) {

    try {
      Thread vibrateThread = new Thread(new Runnable() {

        public void run() {

          Looper.prepare();

          SharedPreferences globalSettings = Utility.GlobalSettings(context);
          WebServices webServices = new WebServices(FMPMobileActivity.mainActivity);
          webServices.RegisterDeviceToken(globalSettings.getString("DeviceToken", ""));
        }
      });

      vibrateThread.start();
    } catch (Exception e) {
      Log.e("RegisterDeviceToken", "Failed to get device token: " + e.toString());
    }
  }

  public static void Vibrate(final Context context) {

    // getSystemService can return null on devices without a vibrator, hence the check before
    // vibrating.
    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // Vibrate for 40 milliseconds
    if (v != null)
      v.vibrate(40);
  }

  public static void DownloadDocument(
          Activity activity, String documentID, String fileExtension)
          throws IOException {
    // Passes no tracking set, so a finished download is not recorded anywhere.
    DownloadDocument(activity, documentID, fileExtension, null);
  }

  /**
   * Streams the document into Documents/<documentID><fileExtension>, asking WebServices for one
   * 1,000,000-byte block per index. It stops after a shorter block or an empty one. Example:
   * 2,500,000 bytes arrive as 1,000,000, 1,000,000 and 500,000 in three calls; exactly 2,000,000
   * bytes needs a third call that returns empty. FileOutputStream truncates any earlier copy, and
   * IOException reaches the caller.
   */
  public static void DownloadDocument(
          Activity activity, String documentID,
          String fileExtension, HashSet<String> _processedDocuments) throws IOException {
    byte[] response = null;
    FileOutputStream fileOutputStream = null;
    File file = new File(GetDocumentsPath(activity), documentID + fileExtension);

    try {
      fileOutputStream = new FileOutputStream(file);

      int startingMB = 0;
      WebServices webServices = new WebServices(activity);

      do {

        response = webServices.GetDocument(documentID + fileExtension, startingMB);

        // An empty first block means nothing was downloaded: the partial file is deleted, an error
        // is shown and the ID is not added to the set. An empty later block just ends a download
        // whose size is a multiple of 1,000,000.
        if (response.length == 0) {
          fileOutputStream.close();
          if (startingMB == 0) {
            Utility.ShowError(activity,
                    "Document Download Failed",
                    "The document may have been deleted. " +
                            "Please check for updates and try again. " +
                            "Deleted DocumentID: " +
                            documentID,
                    false);

            file.delete();
            return;
          }
          break;
        }

        fileOutputStream.write(response);
        startingMB++;
      } while (response.length == 1000000);

      // The ID is added only after the loop finishes normally.
      if (_processedDocuments != null)
        _processedDocuments.add(documentID);
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.flush();
          fileOutputStream.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Exact, case-sensitive match; any other unit, including null-free unknown codes, is shown as
   * "Tons".
   */
  public static String FormattedUnit(String unit) {
    if (unit.equals("C.Y."))
      return "c.y.";
    else if (unit.equals("LOAD"))
      return "Loads";
    else
      return "Tons";
  }

  /**
   * A "1" digit in a DecimalFormat pattern sets a rounding increment, and "0" digits are
   * mandatory. maxDecimalPlaces 0 therefore gives whole numbers with grouping, as in 1234.56
   * giving "1,235". maxDecimalPlaces 2 builds "#,###.01", so 1234.5 gives "1,234.50", always with
   * exactly two decimals.
   */
  public static String FormatDouble(double value, int maxDecimalPlaces) {
    String decimalPattern = "#,##1";

    if (maxDecimalPlaces > 0) {
      // new char[n] is filled with '\0', which replace turns into n zeros; maxDecimalPlaces 3
      // gives "00" and the pattern "#,###.001".
      String decimalPortion = new String(
              new char[maxDecimalPlaces - 1])
              .replace('\0', '0');

      decimalPattern = "#,###." + decimalPortion + "1";
    }

    DecimalFormat decimalFormat = new DecimalFormat(decimalPattern);

    return decimalFormat.format(value);
  }

  /**
   * Uses binary steps of 1024 and two decimals, with the separator from the default locale.
   * Example: 1536 gives "1.50 KB" and 500 gives "500.00 bytes". A negative length matches no
   * branch and returns "".
   */
  public static String GetSizeString(long length) {
    String returnVal = "";
    Double currentLength = BigDecimal.valueOf(length).doubleValue();

    if (currentLength >= Math.pow(1024, 4)) {
      returnVal = String.format(
              "%.2f %s",
              (currentLength / Math.pow(1024, 4)),
              "TB",
              Math.pow(1024, 4));
    } else if (currentLength >= Math.pow(1024, 3) &&
            currentLength < Math.pow(1024, 4)) {
      returnVal = String.format(
              "%.2f %s",
              (currentLength / Math.pow(1024, 3)),
              "GB");
    } else if (currentLength >= Math.pow(1024, 2) &&
            currentLength < Math.pow(1024, 3)) {
      returnVal = String.format(
              "%.2f %s",
              (currentLength / Math.pow(1024, 2)),
              "MB");
    } else if (currentLength >= 1024 &&
            currentLength < Math.pow(1024, 2)) {
      returnVal = String.format(
              "%.2f %s",
              (currentLength / Math.pow(1024, 1)), "KB");
    } else if (currentLength >= 0 && currentLength < 1024) {
      returnVal = String.format("%.2f %s", currentLength, "bytes");
    }

    return returnVal;
  }

  /**
   * Returns Calendar's constant, SUNDAY = 1 through SATURDAY = 7, in the default time zone.
   */
  public static int DayOfWeek(Date date) {

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Day of the month, counting from 1.
   */
  public static int DayOfMonth(Date date) {

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    return calendar.get(Calendar.DATE);
  }

  /**
   * Only the day changes; the time of day and month are kept.
   */
  public static Date FirstDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // Retrieving the first date of the month
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    return calendar.getTime();
  }

  /**
   * Moves a weekend first day to the following Monday: a Sunday 1st gives the 2nd and a Saturday
   * 1st gives the 3rd. Holidays are not considered and the time of day is kept.
   */
  public static Date FirstWorkDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    calendar.set(Calendar.DAY_OF_MONTH, 1);

    // Retrieving the first work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, 2);
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, 3);
    } else {
      calendar.set(Calendar.DAY_OF_MONTH, 1);
    }
    return calendar.getTime();
  }

  /**
   * Applies the same weekend shift as FirstWorkDayOfMonthDate but compares only the day number.
   */
  public static Boolean IsFirstWorkDayOfMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    calendar.set(Calendar.DAY_OF_MONTH, 1);

    // Checking against the first work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      return currentDay == 2;
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      return currentDay == 3;
    } else {
      return currentDay == 1;
    }
  }

  /**
   * Sets the 15th, keeping month and time of day.
   */
  public static Date MiddleDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // Retrieving the middle date of the month
    calendar.set(Calendar.DAY_OF_MONTH, 15);
    return calendar.getTime();
  }

  /**
   * A Sunday 15th moves to Monday the 16th and a Saturday 15th to Monday the 17th.
   */
  public static Date MiddleWorkDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    calendar.set(Calendar.DAY_OF_MONTH, 15);

    // Retrieving the middle work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, 16);
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, 17);
    } else {
      calendar.set(Calendar.DAY_OF_MONTH, 15);
    }
    return calendar.getTime();
  }

  /**
   * Same rule as MiddleWorkDayOfMonthDate, compared by day number only.
   */
  public static Boolean IsMiddleWorkDayOfMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    calendar.set(Calendar.DAY_OF_MONTH, 15);

    // Checking against the middle work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      return currentDay == 16;
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      return currentDay == 17;
    } else {
      return currentDay == 15;
    }
  }

  /**
   * getActualMaximum gives 28 to 31 according to the month and leap year of the given date.
   */
  public static Date LastDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // Retrieving the last date of the month
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    return calendar.getTime();
  }

  /**
   * Moves a weekend last day back to Friday. Example: a 31-day month ending on Sunday gives the
   * 29th, and one ending on Saturday gives the 30th.
   */
  public static Date LastWorkDayOfMonthDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);

    // Retrieving the last work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth - 2);
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth - 1);
    } else {
      calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
    }
    return calendar.getTime();
  }

  /**
   * Same rule as LastWorkDayOfMonthDate, compared by day number only.
   */
  public static Boolean IsLastWorkDayOfMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);

    // Checking against the last work date of the month
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      return currentDay == lastDayOfMonth - 2;
    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
      return currentDay == lastDayOfMonth - 1;
    } else {
      return currentDay == lastDayOfMonth;
    }
  }
}
