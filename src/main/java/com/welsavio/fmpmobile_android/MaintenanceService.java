/*
 * Runs as a foreground service that keeps an ongoing notification up while started; tapping it
 * opens the Maintenance activity. Each start command creates the notification channel, enters the
 * foreground, swaps any earlier timer for a new repeating one and asks to be restarted if killed.
 * onDestroy cancels the timer and leaves the foreground, removing the notification.
 */
package com.welsavio.fmpmobile_android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class MaintenanceService extends Service {
    private String name = "MaintenanceServiceNotification";
    private String channelID = "MaintenanceService-1";
    final int SELECT_MAINTENANCE = 1111111;
    private Timer timer;

    public MaintenanceService() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, Maintenance.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, SELECT_MAINTENANCE, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("FMP Maintenance")
                .setContentText("Attempting to remain Synced with Maintenance Data")
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);
        // Cancelling the old timer first keeps repeated start commands from stacking several
        // 60-second timers on one service.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            }
        };
        // The first run comes after 1 second, then one every 60 seconds.
        timer.schedule(task, 1000, 60000);

        // START_STICKY asks the system to recreate the service after killing it for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel () {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the
        // channel ID given to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }
}
