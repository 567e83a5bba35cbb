/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. Nothing needs initialising, so initialize always reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always returns {@link ConnectionResult#SUCCESS}. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
