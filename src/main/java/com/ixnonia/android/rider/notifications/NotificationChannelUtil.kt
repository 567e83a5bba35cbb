/*
 * Registers the stop-alert notification channel with the system on Android O and later. On older
 * versions, where channels do not exist, it does nothing. The channel id constant is also used by
 * FirebaseNotificationHandler when it posts alerts, so both always refer to this same channel.
 */
package com.ixnonia.android.rider.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import com.ixnonia.android.rider.R
import com.ixnonia.android.rider.modules.ForApplication
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationChannelUtil @Inject constructor(
        @param:ForApplication
        private val context: Context
) {

    fun initNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            val resources = context.resources
            // Creating a channel whose id already exists updates its name and description rather
            // than adding a second channel, so this can run on every start.
            notificationManager.createNotificationChannel(getStopAlertChannel(resources))
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getStopAlertChannel(resources: Resources): NotificationChannel {
        val id = STOP_ALERT_NOTIFICATION_CHANNEL_ID
        val name = resources.getString(R.string.stop_alert_notification_channel_title)
        val description = resources.getString(R.string.stop_alert_notification_channel_description)
        return createChannel(id, name, description)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(id: String,
                              name: String,
                              description: String): NotificationChannel {
        // On O and later, this high importance lets alerts sound and appear as heads-up
        // notifications; the channel importance, not the builder priority, decides this.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        channel.description = description
        // Public visibility shows the full alert text on the lock screen.
        channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        channel.enableVibration(true)
        return channel
    }

    companion object {
        const val STOP_ALERT_NOTIFICATION_CHANNEL_ID: String = "STOP_ALERT"
    }
}
