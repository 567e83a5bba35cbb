/*
 * Turns an incoming push message that carries an alert text, a stop id and a route id into a
 * stop-alert notification, then marks the matching stored stop alerts as inactive. handleMessage
 * parses the three data fields and shows the notification through NotificationUtil only when the
 * user preference allows it. Tapping the notification opens RouteDetailActivity for that route and
 * stop. Whether or not the notification is shown, removeAlertFromDatabase then queries the
 * stop-alert content provider and updates each matching row through its own row URI.
 */
package com.ixnonia.android.rider.notifications

import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.RemoteMessage
import com.ixnonia.android.rider.ArgumentKeys
import com.ixnonia.android.rider.R
import com.ixnonia.android.rider.ui.activity.RouteDetailActivity
import com.ixnonia.android.rider.util.PreferenceHelper
import com.ixnonia.android.transdata.model.StopAlert
import com.ixnonia.android.transdata.provider.TransDataContract
import java.util.Date

class FirebaseNotificationHandler(
        private val context: Context,
        private val notificationUtil: NotificationUtil
) {

    /**
     * A message missing any of the three fields is dropped without action. An id that is not an
     * integer, for example "12a", throws NumberFormatException; the catch below swallows it, so
     * nothing is shown or updated.
     */
    fun handleMessage(message: RemoteMessage) {
        message.data?.let { data ->
            try {
                val alertText = data[FCM_BUNDLE_ALERT]
                // toInt is only reached when the key is present, so a missing key gives null
                // rather than an exception.
                val stopId = data[FCM_BUNDLE_STOP_ID]?.toInt()
                val routeId = data[FCM_BUNDLE_ROUTE_ID]?.toInt()

                if (alertText != null && stopId != null && routeId != null) {
                    val alertsEnabled = PreferenceHelper.getBooleanPreference(context, "notify_user")
                    // The preference gates only the notification; the database update further down
                    // runs either way.
                    if (alertsEnabled) {
                        val alertBundle = Bundle().apply {
                            putInt(ArgumentKeys.RouteDetailActivity.ROUTE_ID, routeId)
                            putInt(ArgumentKeys.RouteDetailActivity.STOP_ID, stopId)
                        }

                        val intent = Intent(context, RouteDetailActivity::class.java).apply {
                            `package` = context.packageName
                            putExtras(alertBundle)
                            // CLEAR_TOP brings an existing RouteDetailActivity forward and clears
                            // the activities above it. NEW_TASK is needed because the start comes
                            // from a non-activity context.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT
                        // With the fixed request code 0 and FLAG_UPDATE_CURRENT, a later alert
                        // rewrites the extras of the pending intent an earlier one holds.
                        // FLAG_ONE_SHOT lets the intent fire only once.
                        val pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags)


                        // Because the notification id is fixed, each new stop alert replaces the
                        // one already on screen instead of stacking.
                        notificationUtil.showNotification(
                                notificationId = STOP_ALERT_NOTIFICATION_ID,
                                channelId = NotificationChannelUtil.STOP_ALERT_NOTIFICATION_CHANNEL_ID,
                                title = context.resources.getString(R.string.stop_alert_notification_title),
                                description = alertText,
                                useBigTextStyle = true,
                                highPriority = true,
                                intent = pendingIntent
                        )
                    }
                    removeAlertFromDatabase(stopId, routeId)
                }
            } catch (nfe: NumberFormatException) {
                // malformed ids: ignore the message
            }
        }
    }

    /**
     * Stamps every stored alert for this stop and route pair as inactive with the current time in
     * milliseconds. Rows are found by a query first and then updated one at a time by row id.
     */
    private fun removeAlertFromDatabase(stopId: Int, routeId: Int) {
        val now = Date()
        val alertUpdate = ContentValues().apply {
            put("is_active", 0)
            put("received_timestamp", now.time)
        }
        val cursor = context.contentResolver.query(
                TransDataContract.StopAlert.CONTENT_URI,
                TransDataContract.StopAlert.StopAlertProjections.PROJECTION_LIST,
                "stop_id = ? and route_id = ?",
                arrayOf(stopId.toString(), routeId.toString()),
                null)

        // When the query returns no cursor, no row is updated.
        cursor?.let { cursor ->
            try {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val stopAlert = StopAlert(cursor)
                        context.contentResolver.update(
                                TransDataContract.StopAlert.buildStopAlertUri(stopAlert.rowId.toString()),
                                alertUpdate, null, null)
                    } while (cursor.moveToNext())
                }
            } catch (e: RuntimeException) {
                // Runtime failures while reading or updating rows are logged and reported, not
                // rethrown, so handling of the push message ends normally.
                e.printStackTrace()
                Crashlytics.log("Error loading stop alerts from database")
                Crashlytics.logException(e)
            } finally {
                // The cursor is closed on success and on failure alike.
                cursor.close()
            }
        }
    }

    companion object {
        // FCM bundle keys
        private const val FCM_BUNDLE_ALERT = "alert"
        private const val FCM_BUNDLE_STOP_ID = "stop_id"
        private const val FCM_BUNDLE_ROUTE_ID = "route_id"

        // Notification IDs
        private const val STOP_ALERT_NOTIFICATION_ID = 1
    }
}
