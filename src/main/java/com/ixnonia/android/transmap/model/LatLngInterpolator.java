package com.ixnonia.android.transmap.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Computes the position between two points for a marker animation.
 */
public interface LatLngInterpolator {

    /**
     * @param fraction 0 gives {@code from}, 1 gives {@code to}
     */
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    /**
     * Moves along the great circle between the two points.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            // SphericalUtil takes the points first and the fraction last.
            return SphericalUtil.interpolate(from, to, fraction);
        }
    }
}
