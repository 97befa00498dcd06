/*
 * Runs as a started foreground service whose only visible work is an ongoing notification that
 * reopens the Haul activity when tapped. onStartCommand makes sure the channel exists, builds the
 * notification on that channel ID and moves the service to the foreground. onDestroy removes the
 * notification again.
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

public class HaulService extends Service {
    private String name = "HaulServiceNotification";
    private String channelID = "HaulService-1";
    /**
     * Request code for the notification's PendingIntent, which keeps it apart from other
     * PendingIntents for the same activity.
     */
    final int SELECT_HAUL = 4444;

    public HaulService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later a notification needs an existing channel, so the channel is created
        // before the notification is built.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, Haul.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, SELECT_HAUL, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("FMP Haul")
                .setContentText("Location is being shared with the Haul Dispatcher")
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .build();
        // Uses notification ID 1, because startForeground does not accept ID 0.
        startForeground(1, notification);
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
