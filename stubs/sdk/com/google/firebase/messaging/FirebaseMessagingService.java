/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging).
 * Push messages come from Google's servers, which can't be reached here, so nothing ever delivers
 * messages on its own. This is a plain android.app.Service: subclasses override
 * onMessageReceived, and a run or a test calls it directly with a RemoteMessage it built.
 * The parameter carries no nullability annotation because a Kotlin subclass overrides it as
 * "RemoteMessage?".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each incoming message; does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Nothing binds to this service. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
