package com.ixnonia.android.rider.util;

import android.location.Address;

import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.rider.model.UserLocation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Callback for geocoder completed and passes the the args into SegmentUtil.
 * Compares the values previously send into SegmentUtil to prevent updating if they didn't change significantly
 */
@Singleton
public class SegmentLocationUtil implements GeocoderUtil.GeocoderListener{
    /**
     * Moves shorter than this, in meters, do not trigger a new reverse geocode.
     */
    private static final double SIGNIFICANT_CHANGE_METERS = 50;
    UserLocation lastUserLocation;
    private SegmentUtil segmentUtil;
    private GeocoderUtil geocoderUtil;

    @Inject
    SegmentLocationUtil(SegmentUtil segmentUtil, GeocoderUtil geocoderUtil){
        this.segmentUtil = segmentUtil;
        this.geocoderUtil = geocoderUtil;
    }

    @Override
    public void onReverseGeocode(UserLocation location, Address address) {
        // The last location is recorded on success and on failure alike, so a failed lookup still
        // resets the baseline for the 50 m check.
        this.lastUserLocation = location;
        segmentUtil.setLocationAndAddress(location, address);
    }

    @Override
    public void onReverseGeocodeFailed(UserLocation location) {
        this.lastUserLocation = location;
        segmentUtil.setLocation(location);
    }

    // New location from location provider. If it's a significant update asks for reverse goecode
    public void updateUserLocation(UserLocation location){
        // Null locations are ignored. The first location always passes because there is no
        // previous one yet.
        if (location == null || !isSignificantChange(location)) return;
        geocoderUtil.getAddress(location, this);
    }

    /**
     * Distance is measured from the last geocoded location, not the last location offered, so slow
     * drift adds up until it reaches 50 m.
     */
    private boolean isSignificantChange(UserLocation location){
        return lastUserLocation == null
                ||
                Math.abs(SphericalUtil.computeDistanceBetween(lastUserLocation.getLatLng(), location.getLatLng())) >= SIGNIFICANT_CHANGE_METERS;
    }
}
