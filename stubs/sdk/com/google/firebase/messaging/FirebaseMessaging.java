/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging),
 * used only as the source of the device's push token.
 * Real tokens are issued by Google's servers, which can't be reached here. On purpose this is NOT
 * the real API (whose getToken() returns an asynchronous Task): getToken() returns a String at
 * once. The token is a random UUID made the first time it is asked for and kept in the
 * SharedPreferences file "firebase_messaging_standin", so it stays the same across runs of the
 * same installation.
 * getInstance(Context) takes the context to use; getInstance() without arguments uses the running
 * Application, found through android.app.ActivityThread.currentApplication() (a hidden framework
 * method that Robolectric supports), for callers that have no Context at hand.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS_NAME = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Returns an instance that keeps its token with the given context's application. */
    public static FirebaseMessaging getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context app = context.getApplicationContext();
        // Each call makes a new instance, unlike the real getInstance(), which gives back one
        // shared instance; here only the stored token is shared.
        return new FirebaseMessaging(app != null ? app : context);
    }

    /** Returns an instance for the running Application; throws if there is none. */
    public static FirebaseMessaging getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the running Application", e);
        }
        if (app == null) {
            throw new IllegalStateException("No running Application; use getInstance(Context)");
        }
        return new FirebaseMessaging(app);
    }

    /** The installation's push token: made once, then read back from SharedPreferences. */
    public String getToken() {
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
