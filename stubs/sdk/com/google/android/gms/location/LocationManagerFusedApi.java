/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. Implements FusedLocationApi on top of android.location.LocationManager:
 * a request listens to the GPS and network providers (whichever exist) with no time or distance
 * limit, whatever the LocationRequest says, on the calling thread's looper (main looper if it has
 * none). Fixes go to the GMS LocationListener, or are sent to the PendingIntent with the fixes as
 * a LocationResult extra. A new request for the same listener or (equal) PendingIntent replaces the
 * old one. getLastLocation returns the newer of the two providers' last known fixes. The client
 * must be connected, as with the real API. No fusing, throttling or batching is done.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocationManagerFusedApi implements FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Active requests, keyed by the GMS listener or the PendingIntent. */
    private final Map<Object, Registration> registrations = new HashMap<Object, Registration>();

    private static final class Registration {
        final LocationManager locationManager;
        final android.location.LocationListener forwarder;

        Registration(LocationManager locationManager, android.location.LocationListener forwarder) {
            this.locationManager = locationManager;
            this.forwarder = forwarder;
        }
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location;
            // Without permission this gives null here, while the real API throws
            // SecurityException.
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        register(client, listener, new ForwardingListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        if (callbackIntent == null) {
            throw new NullPointerException("callbackIntent must not be null");
        }
        final Context context = client.getContext();
        register(client, callbackIntent, new ForwardingListener() {
            @Override
            public void onLocationChanged(Location location) {
                send(Collections.singletonList(location));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                send(locations);
            }

            private void send(List<Location> locations) {
                Intent fillIn = LocationResult.putInto(new Intent(), locations);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    unregister(callbackIntent);
                }
            }
        });
    }

    @Override
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        unregister(listener);
    }

    @Override
    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        checkConnected(client);
        unregister(callbackIntent);
    }

    private void register(GoogleApiClient client, Object key, android.location.LocationListener forwarder) {
        LocationManager locationManager = locationManager(client);
        unregister(key);
        // A thread without a looper falls back to the main looper here, while the real API throws
        // IllegalStateException for the listener form.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available != null && !available.contains(provider)) {
                continue;
            }
            // A missing location permission is swallowed here, while the real API throws
            // SecurityException.
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, forwarder, looper);
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not usable here; listen to the others
            }
        }
        synchronized (registrations) {
            registrations.put(key, new Registration(locationManager, forwarder));
        }
    }

    private void unregister(Object key) {
        Registration old;
        synchronized (registrations) {
            old = registrations.remove(key);
        }
        if (old != null) {
            old.locationManager.removeUpdates(old.forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        checkConnected(client);
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            throw new IllegalStateException("no LocationManager");
        }
        return locationManager;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** An Android listener that ignores everything but new fixes. */
    private abstract static class ForwardingListener implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
