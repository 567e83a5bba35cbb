/*
 * Wraps GoogleMap.animateCamera for four camera moves: to a target at a zoom, to fitted bounds,
 * and one zoom step in or out. Each public method builds a CameraUpdate and hands it to animate.
 * animate skips a null map and raises a zero or negative duration to at least 1 ms.
 */
package com.ixnonia.android.transmap.util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Animated camera moves. Every method does nothing while the map is not ready (null).
 */
public class MapAnimationHelper {

    private MapAnimationHelper() {
    }

    public static void panAndZoomMap(GoogleMap map, LatLng position, float zoom, int durationMs,
            GoogleMap.CancelableCallback callback) {
        // A null target skips the move entirely, and the callback is then not called either.
        if (position != null) {
            animate(map, CameraUpdateFactory.newLatLngZoom(position, zoom), durationMs, callback);
        }
    }

    /**
     * @param padding space in pixels kept free around the bounds
     */
    public static void panToMapBounds(GoogleMap map, LatLngBounds bounds, int durationMs, int padding,
            GoogleMap.CancelableCallback callback) {
        if (bounds != null) {
            animate(map, CameraUpdateFactory.newLatLngBounds(bounds, padding), durationMs, callback);
        }
    }

    public static void ZoomInMap(GoogleMap map, int durationMs, GoogleMap.CancelableCallback callback) {
        animate(map, CameraUpdateFactory.zoomIn(), durationMs, callback);
    }

    public static void ZoomOutMap(GoogleMap map, int durationMs, GoogleMap.CancelableCallback callback) {
        animate(map, CameraUpdateFactory.zoomOut(), durationMs, callback);
    }

    private static void animate(GoogleMap map, CameraUpdate update, int durationMs,
            GoogleMap.CancelableCallback callback) {
        // With a null map nothing is animated and the callback is not called, so a caller waiting
        // on it gets no signal. Example: a duration of 0 becomes 1 ms, a near-instant move instead
        // of an invalid call.
        if (map != null) {
            // the map requires a strictly positive duration
            map.animateCamera(update, Math.max(1, durationMs), callback);
        }
    }
}
