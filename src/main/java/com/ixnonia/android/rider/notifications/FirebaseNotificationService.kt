/*
 * Receives Firebase Cloud Messaging pushes and passes each non-null message to a
 * FirebaseNotificationHandler. The handler is created in onCreate, which must run before
 * onMessageReceived because the field is lateinit.
 */
package com.ixnonia.android.rider.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseNotificationService : FirebaseMessagingService() {

    lateinit var notificationHandler: FirebaseNotificationHandler

    override fun onCreate() {
        super.onCreate()
        notificationHandler = FirebaseNotificationHandler(this, NotificationUtil(this))
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        if (message != null) {
            notificationHandler.handleMessage(message)
        }
    }
}
