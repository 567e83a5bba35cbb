/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics).
 * The SDK is not available from any package registry, so the app gets this small class instead.
 * It sends nothing anywhere: every call is written to android.util.Log under the tag "Crashlytics".
 * Only the static methods the app calls are here: log, logException and setString.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Writes a breadcrumb message to the log. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Writes a caught (non-fatal) exception and its stack trace to the log. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception: " + throwable, throwable);
    }

    /** Writes a key/value pair (a crash-report key in the real SDK) to the log. */
    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
