/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. A camera change made by CameraUpdateFactory; the stand-in GoogleMap
 * applies it to its current camera in moveCamera/animateCamera. Nothing is animated.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Computes the new camera from the map and its current camera. */
    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(GoogleMap map, CameraPosition current) {
        return change.apply(map, current);
    }
}
