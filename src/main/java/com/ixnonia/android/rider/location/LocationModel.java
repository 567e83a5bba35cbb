/*
 * Wraps the fused location provider behind a subscribe and unsubscribe pair plus a one-shot
 * last-location lookup. Subscribing connects one API client; once it connects, it requests
 * high-accuracy updates, and each update is turned into a UserLocation and sent to the current
 * LocationModelListener. A second client is used only for getLastKnownLocation and disconnects
 * after each lookup, so that lookup never disturbs the continuous subscription. The isSubscribed
 * flag is shared between the connection callbacks and the public methods.
 */
package com.ixnonia.android.rider.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.util.LocationPreference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationModel {
    /**
     * Updates are requested about every 5000 ms, but may arrive as often as every 1000 ms when
     * other requests already produce fixes.
     */
    private static final long FOREGROUND_UPDATE_INTERVAL_MS = 5 * 1000;
    private static final long FASTEST_FOREGROUND_UPDATE_INTERVAL_MS = 1000;

    private final GoogleApiClient apiClient;
    private final GoogleApiClient lastLocationApiClient;
    private final LocationPreference locationPreference;
    private LocationModelListener modelListener;

    /**
     * Set only once onConnected has requested updates, not when connect is called, and cleared on
     * suspension or unsubscribe.
     */
    private boolean isSubscribed;

    private UserLocation userLocation = new UserLocation(0, 0, 0, 0f);

    @Inject
    public LocationModel(
            @ForApplication Context context,
            LocationPreference locationPreference,
            LocationModelListener locationModelListener) {
        this.locationPreference = locationPreference;
        this.modelListener = locationModelListener;

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        // Checked again because unsubscribe may already have disconnected the
                        // client by the time this callback runs.
                        if (apiClient.isConnected()) {
                            isSubscribed  = true;
                            LocationRequest foregroundRequest = LocationRequest.create()
                                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    .setInterval(FOREGROUND_UPDATE_INTERVAL_MS)
                                    .setFastestInterval(FASTEST_FOREGROUND_UPDATE_INTERVAL_MS);
                            // The listener field is already set here, because field initializers
                            // run before the constructor body, whatever their order in the source.
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, foregroundRequest, listener);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Only the flag is cleared; this callback requests no updates again, so a
                        // later subscribe connects and subscribes anew.
                        isSubscribed = false;
                    }
                })
                .build();

        lastLocationApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Does nothing when the location preference is off or a subscription is active, and in that
     * case the passed listener is not stored.
     */
    public void subscribe(LocationModelListener listener) {
        if (locationPreference.isEnabled() && !isSubscribed) {
            modelListener = listener;
            apiClient.connect();
        }
    }

    /**
     * If updates were requested, they are removed before disconnecting; if a connect is still
     * pending, disconnecting cancels it so onConnected never requests updates.
     */
    public void unsubscribe() {
        if (isSubscribed) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
            apiClient.disconnect();
            isSubscribed = false;
        } else if (apiClient.isConnecting()) {
            apiClient.disconnect();
        }
    }

    /**
     * Throws IllegalArgumentException for a null callback; when the provider has no last location,
     * the callback is simply never invoked.
     */
    public void getLastKnownLocation(final OnLastLocationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("OnLastLocationCallback is required to get last location.");
        }

        lastLocationApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Location lastLocation =
                        LocationServices.FusedLocationApi.getLastLocation(lastLocationApiClient);

                if (lastLocation != null) {
                    UserLocation userLocation = new UserLocation(lastLocation.getLatitude(),
                            lastLocation.getLongitude(), lastLocation.getTime(), lastLocation.getAccuracy());
                    callback.onLastLocation(userLocation);
                }

                // The callback removes itself and disconnects, so each call registers a one-shot
                // handler and leaves the client idle for the next lookup.
                lastLocationApiClient.unregisterConnectionCallbacks(this);
                lastLocationApiClient.disconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
                // no-op
            }
        });

        lastLocationApiClient.connect();
    }

    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            notifyListenerWithLocation(location);
        }
    };

    /**
     * Stores the converted location, then forwards it only if a listener is set; for example a fix
     * at latitude 1.5 becomes UserLocation(1.5, longitude, time, accuracy).
     */
    private void notifyListenerWithLocation(Location location) {
        userLocation = new UserLocation(location.getLatitude(), location.getLongitude(), location.getTime(),
                location.getAccuracy());
        if (modelListener != null) {
            modelListener.onLocation(userLocation);
        }
    }

    /**
     * Receives the single last-known location result of getLastKnownLocation.
     */
    public interface OnLastLocationCallback {
        void onLastLocation(UserLocation lastLocation);
    }
}
