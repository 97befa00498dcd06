package com.welsavio.fmpmobile_android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that keeps the app alive while a KeepInForegroundProgressDialog shows a sync
 * or transfer. Its notification shows the dialog's title (extra "message"). The dialog stops it
 * on dismiss.
 */
public class TransferDataService extends Service {
    private String name = "TransferDataServiceNotification";
    private String channelID = "TransferDataService-1";

    public TransferDataService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();

        String message = (intent == null) ? null : intent.getStringExtra("message");

        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("FMP Mobile")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
                .build();
        // The notification id must be non-zero, or startForeground rejects it.
        startForeground(1, notification);
        // Not restarted after being killed: the transfer it kept alive is gone with the process.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; re-creating an existing channel is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
