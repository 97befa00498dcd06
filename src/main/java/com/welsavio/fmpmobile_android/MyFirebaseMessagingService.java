/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * FMPMobileActivity. onMessageReceived picks the title and body, preferring the data payload over
 * the notification payload, and hands them to sendNotification. sendNotification creates the
 * channel on first use, builds the notification and chooses its ID. The ID counter and the channel
 * flag are fields of the service instance, so both start over whenever a new instance is created.
 */
package com.welsavio.fmpmobile_android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Next ID for ordinary notifications; it starts at 1 because ID 0 is kept for Move Priorities.
     */
    private int lastNotificationID = 1;

    private boolean notificationChannelCreated = false;

    public MyFirebaseMessagingService() { }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map data = remoteMessage.getData();

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Example: data with no title plus a notification titled Alert gives Alert. If both are
        // missing the title is an empty string, so strTitle is never null in sendNotification.
        String title = valueOrFallback(data.get("title"), notification != null ? notification.getTitle() : null);
        String body = valueOrFallback(data.get("body"), notification != null ? notification.getBody() : null);

        Log.d("FMPPushNotifications", "Notification Received: " + title + " - " + body);

        sendNotification(title, body);

    }

    private static String valueOrFallback(Object value, String fallback) {
        if (value != null) {
            return value.toString();
        }
        return fallback != null ? fallback : "";
    }

    private void sendNotification(String strTitle, String strBodyText) {

        // Before Android 8.0 the flag stays false and this check runs on every call without doing
        // anything.
        if (!notificationChannelCreated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("FMPMobile", "FMPMobile", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("FMPMobile Notifications");

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);

                notificationChannelCreated = true;
            }
        }

        Intent intent = new Intent(this, FMPMobileActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent has the same action and category as a launcher tap on the app; request code
        // 0, immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FMPMobile")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(strTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strBodyText))
                .setContentText(strBodyText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // "Move Priorities" notifications share ID 0 and replace each other; others get a new ID and clear ID 0
        int notificationID;
        // Example: three ordinary messages get IDs 1, 2 and 3, and each one clears any Move
        // Priorities notification. A Move Priorities title reuses 0 and leaves the counter
        // unchanged.
        if (strTitle.contains("Move Priorities")) {
            notificationID = 0;
        } else {
            notificationID = lastNotificationID;
            lastNotificationID = notificationID + 1;
            notificationManager.cancel(0);
        }

        notificationManager.notify(notificationID, builder.build());
    }
}
