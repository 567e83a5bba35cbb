/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. The calls the app makes on LocationServices.FusedLocationApi; see
 * LocationManagerFusedApi for how they are handed on to Android's LocationManager. Unlike the real
 * API the calls return nothing (no PendingResult).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
