/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. Entry point: API is the token for GoogleApiClient.Builder.addApi and
 * FusedLocationApi hands requests on to Android's LocationManager (GPS and network providers), so
 * positions can be fed through Robolectric's ShadowLocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedApi();

    private LocationServices() {
    }
}
