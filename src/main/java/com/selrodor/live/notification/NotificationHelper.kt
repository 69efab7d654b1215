/*
 * Posts the SDK's single notification: a title and optional body that open the given activity
 * intent when tapped. Each call registers the channel first on Android O and later, then builds a
 * pending intent, and finally posts under one fixed id.
 */
package com.selrodor.live.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selrodor.live.R

/**
 * Shows the SDK's notifications: a title and body that open the given activity intent when tapped.
 */
object NotificationHelper {
    /**
     * One channel id for every notification, so they all share the user's settings for that
     * channel.
     */
    private const val CHANNEL_ID = "cue_triggers"
    /**
     * A fixed id makes each new notification replace the one before it rather than stack.
     */
    private const val NOTIFICATION_ID = 1

    @JvmStatic
    fun show(context: Context, title: String, body: String?, activityIntent: Intent) {
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name and importance, so this
            // call is repeated harmlessly on every show.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.cue_notification_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras with the new intent's. FLAG_IMMUTABLE is required when targeting Android 12
        // or later.
        val contentIntent = PendingIntent.getActivity(context, 0, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.cue_demo_ic_message)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
