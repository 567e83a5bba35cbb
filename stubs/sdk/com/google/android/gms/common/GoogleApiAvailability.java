/*
 * Stand-in for Google Play services (common) used when the app runs under Robolectric, where the
 * real library is absent. The stand-in plays the role of an installed, up-to-date Play services,
 * so every check reports ConnectionResult.SUCCESS; no dialogs or notifications are offered.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always {@link ConnectionResult#SUCCESS}. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
