package com.ixnonia.android.rider.util

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Hands the push token of this installation to a function.
 */
class FirebaseUtil {

    fun callFunWithToken(f: (String) -> Unit) {
        // f runs at once, on the caller's thread.
        f(FirebaseMessaging.getInstance().token)
    }
}
