package com.ixnonia.android.rider.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Wrapper for common Google Play Services checks.
 */
public final class PlayServicesHelper {

    private PlayServicesHelper() { }

    /**
     * Checks Google Play services availability.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

}
