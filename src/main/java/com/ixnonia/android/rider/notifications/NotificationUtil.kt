/*
 * Builds one auto-cancelling notification from the given title, text, icon and tap target and
 * posts it under notificationId. Posting again with the same id replaces the notification already
 * shown.
 */
package com.ixnonia.android.rider.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.app.NotificationCompat
import com.ixnonia.android.rider.R

class NotificationUtil(private val context: Context) {

    fun showNotification(
            notificationId: Int,
            channelId: String,
            title: String,
            description: String,
            highPriority: Boolean,
            intent: PendingIntent,
            @DrawableRes iconResId: Int = R.drawable.rider_logo,
            useBigTextStyle: Boolean = false
    ) {
        val builder = NotificationCompat.Builder(context, channelId)
                .setContentIntent(intent)
                .setSmallIcon(iconResId)
                .setAutoCancel(true)
                .setDefaults(-1)

        // The priority only takes effect below Android O; from O on, the channel importance
        // governs how the notification is shown.
        if (highPriority) builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setContentTitle(title)
        builder.setContentText(description)
        if (useBigTextStyle) {
            // The big-text style repeats the description, so a long alert is shown in full when
            // expanded instead of being cut to one line.
            val bigTextStyle = NotificationCompat.BigTextStyle().bigText(description)
            builder.setStyle(bigTextStyle)
        }

        val notification = builder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }
}
