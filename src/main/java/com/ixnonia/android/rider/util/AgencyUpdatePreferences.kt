/*
 * Persists, in a private SharedPreferences file, the time of the last agency update check and the
 * package name of a pending required update. Both properties read and write straight through to
 * the preferences on every access, and writes use apply, which saves asynchronously.
 */
package com.ixnonia.android.rider.util

import android.content.Context
import android.content.SharedPreferences
import com.ixnonia.android.rider.modules.ForActivity
import javax.inject.Inject

open class AgencyUpdatePreferences @Inject constructor(@ForActivity context: Context) {

    companion object {
        private const val PREFERENCES_NAME = "UPDATE_FREQUENCY"
        private const val PREFERENCES_KEY_LAST_CHECKED = "LAST_CHECKED"
        private const val PREFERENCES_KEY_REQUIRED_UPDATE_PACKAGE_NAME = "REQUIRED_UPDATE_PACKAGE_NAME"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    open var lastCheckedTimeMs: Long
        get() {
            // Defaults to 0 when never written, which makes the first update check run
            // immediately.
            return preferences.getLong(PREFERENCES_KEY_LAST_CHECKED, 0)
        }
        set(value) {
            preferences.edit().putLong(PREFERENCES_KEY_LAST_CHECKED, value).apply()
        }

    open var requiredUpdatePackageName: String?
        get() {
            return preferences.getString(PREFERENCES_KEY_REQUIRED_UPDATE_PACKAGE_NAME, null)
        }
        set(value) {
            // Writing null removes the stored name, because SharedPreferences treats a null string
            // as removal.
            preferences.edit().putString(PREFERENCES_KEY_REQUIRED_UPDATE_PACKAGE_NAME, value).apply()
        }
}
