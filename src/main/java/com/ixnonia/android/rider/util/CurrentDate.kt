/*
 * Returns a new Date for the current moment on every read of now.
 */
package com.ixnonia.android.rider.util

import java.util.Date
import javax.inject.Inject

open class CurrentDate @Inject constructor() {
    open val now: Date
        get() {
            return Date()
        }
}
