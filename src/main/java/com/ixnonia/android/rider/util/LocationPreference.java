/*
 * Stores whether location use is enabled as a boolean in shared preferences. The preferences file
 * and the key inside it share the name use_location. isLocationPreferenceKey lets callers match
 * change notifications against that key.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnonia.android.rider.modules.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationPreference {
    private static final String LOCATION_PREFERENCE = "use_location";

    private Context context;

    @Inject
    public LocationPreference(@ForApplication Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREFERENCE, Context.MODE_MULTI_PROCESS);
        // Defaults to true when nothing has been stored yet.
        return sharedPreferences.getBoolean(LOCATION_PREFERENCE, true);
    }

    public boolean isLocationPreferenceKey(String key) {
        return LOCATION_PREFERENCE.equals(key);
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREFERENCE, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so a read right after setEnabled sees the new value.
        sharedPreferences.edit()
                .putBoolean(LOCATION_PREFERENCE, enabled)
                .commit();
    }
}
