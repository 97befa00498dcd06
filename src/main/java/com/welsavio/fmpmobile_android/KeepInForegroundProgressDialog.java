/*
 * Shows an indeterminate progress dialog that the user cannot cancel, and runs TransferDataService
 * while it is up so the app stays in the foreground. show() starts the service only when no
 * service intent is held, and dismiss() stops it and clears the intent. The intent and context are
 * static and shared by all instances, so whichever dialog is dismissed first stops the service.
 */
package com.welsavio.fmpmobile_android;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class KeepInForegroundProgressDialog extends ProgressDialog {

  private static Context _context = null;
  private static Intent _serviceIntent = null;

  public KeepInForegroundProgressDialog(Context context) {
    super(context);
    _context = context;
  }

  public static KeepInForegroundProgressDialog show(Context context, String title, String message) {

    //start a service to keep the app in the foreground while ProgressDialog is active!
    if (_serviceIntent == null) {
      _serviceIntent = new Intent(context, TransferDataService.class);
      _serviceIntent.putExtra("message", title);
      // From Android 12 (S) startForegroundService can throw
      // ForegroundServiceStartNotAllowedException; it is swallowed so the dialog still shows, and
      // _serviceIntent stays set.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try {
          context.startForegroundService(_serviceIntent);
        } catch (ForegroundServiceStartNotAllowedException ignored) {
        }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        context.startForegroundService(_serviceIntent);
      else
        context.startService(_serviceIntent);
    }
    KeepInForegroundProgressDialog dialog = new KeepInForegroundProgressDialog(context);

    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);

    dialog.show();
    return dialog;
  }


  @Override
  public void dismiss() {

    //stop foreground service because ProgressDialog is going away ...
    if (_serviceIntent != null) {
      _context.stopService(_serviceIntent);
      _serviceIntent = null;
    }
    super.dismiss();
  }

}
