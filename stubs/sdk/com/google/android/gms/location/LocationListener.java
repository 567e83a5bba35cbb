/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. Receives the fixes that the stand-in FusedLocationApi hands on from
 * Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
