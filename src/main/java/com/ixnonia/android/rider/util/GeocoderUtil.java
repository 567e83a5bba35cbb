/*
 * Turns a UserLocation into one Address off the main thread and reports the outcome to a listener.
 * getAddress builds an AsyncTask whose background step asks the Geocoder for at most one result
 * and whose post step calls back on the main thread. Only one lookup runs at a time: geocodeTask
 * holds the latest task, and a new request is ignored while that task is unfinished.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.modules.ForApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utilities for Geocoding
 */
@Singleton
public class GeocoderUtil {
    // Geocoder to convert latitude/longitudes into addresses
    private Geocoder geocoder;
    /**
     * Latest lookup, kept so getAddress can tell whether one is still pending.
     */
    private AsyncTask<Void, Void, Address> geocodeTask;

    @Inject
    GeocoderUtil(@ForApplication Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    void getAddress(final UserLocation location, final GeocoderListener listener) {
        if (listener == null) return;
        // A request that arrives while the previous task is pending or running is dropped, and its
        // listener is never called.
        if (geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) return;

        geocodeTask = new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... voids) {
                Address address = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException ignored) {}

                // An IOException leaves address null, so the listener gets onReverseGeocodeFailed.
                return address;
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null) {
                    listener.onReverseGeocode(location, address);
                } else {
                    listener.onReverseGeocodeFailed(location);
                }
            }
        };

        // Run on the thread pool rather than the default serial executor
        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    interface GeocoderListener {
        void onReverseGeocode(UserLocation location, Address address);
        void onReverseGeocodeFailed(UserLocation location);
    }
}
