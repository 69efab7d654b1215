/*
 * Posts a notification with a given title and text that disappears when tapped. On Android 8 and
 * later it first creates the "experience" channel. Each call uses a new id, so earlier
 * notifications stay shown.
 */
package com.zenritor.android.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Shows a local notification. */
public class NotificationModule {

    /**
     * Used as both the channel id and its visible name.
     */
    private static final String CHANNEL_ID = "experience";

    private final Context context;
    /**
     * Starts at 0 and counts up once per notification within this instance; a new instance starts
     * again at 0.
     */
    private int nextId;

    public NotificationModule(Context context) {
        this.context = context;
    }

    public void sendLocalNotification(String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so calling this on every
            // send does no harm.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId++, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
