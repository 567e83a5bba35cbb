package com.ixnonia.android.transmap.util;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixnonia.android.transmap.ArgumentKeys;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;

/**
 * Static helpers for building the transit map and working with its bounds.
 */
public class MapHelper {

    /**
     * Camera target used when there is neither a persisted nor a relevant map position.
     */
    public static final LatLng IXNONIA = new LatLng(35.7796, -78.6382);

    private MapHelper() {
    }

    /**
     * Widens the bounds on every side by the given percentage of their height and width, e.g. 10
     * turns a span of 1 degree into 1.2 degrees.
     */
    public static LatLngBounds getExpandedBounds(LatLngBounds bounds, int percent) {
        // The corners are read before any change, so both margins come from the original span.
        double south = bounds.southwest.latitude;
        double north = bounds.northeast.latitude;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            // the bounds cross the 180th meridian
            east += 360;
        }

        // Example: south 10, north 12 and percent 10 give a margin of 0.2, so 9.8 to 12.2. Across
        // the meridian, west 170 and east -170 become a span of 20, a margin of 2 and corners 168
        // and 192, which LatLng wraps to -168.
        double latMargin = (north - south) * percent / 100.0;
        double lngMargin = (east - west) * percent / 100.0;

        // LatLng clamps the latitude and wraps the longitude.
        return new LatLngBounds(new LatLng(south - latMargin, west - lngMargin),
                new LatLng(north + latMargin, east + lngMargin));
    }

    /**
     * Same as the full form with no relevant position.
     */
    public static TransitMapFragment newTransitMapInstance(boolean hasUserPosition, boolean customZoomControls,
            String userColor, int paddingTop, int paddingLeft, int paddingRight, int paddingBottom, int viewMode,
            LatLng startingMapPosition) {
        return newTransitMapInstance(hasUserPosition, customZoomControls, userColor, paddingTop, paddingLeft,
                paddingRight, paddingBottom, viewMode, startingMapPosition, null);
    }

    /**
     * Builds a TransitMapFragment with its arguments set.
     *
     * @param hasUserPosition     whether the user's position is shown
     * @param customZoomControls  true when the host has its own zoom controls
     * @param userColor           colour of the user marker, "#AARRGGBB"
     * @param viewMode            one of the TransitMapFragment.MODE_* values
     * @param startingMapPosition persisted camera position, may be null
     * @param relevantMapPosition position to start at when nothing was persisted, may be null
     */
    public static TransitMapFragment newTransitMapInstance(boolean hasUserPosition, boolean customZoomControls,
            String userColor, int paddingTop, int paddingLeft, int paddingRight, int paddingBottom, int viewMode,
            LatLng startingMapPosition, LatLng relevantMapPosition) {

        // Only non-null values are put, so the fragment finds a missing key, never a null entry,
        // for an absent colour or position.
        Bundle args = new Bundle();
        args.putBoolean(ArgumentKeys.TransitMapFragment.ARG_HAS_USER_POS, hasUserPosition);
        args.putBoolean(ArgumentKeys.TransitMapFragment.ARG_CUSTOM_ZOOM_CONTROLS, customZoomControls);
        if (userColor != null) {
            args.putString(ArgumentKeys.TransitMapFragment.ARG_USER_COLOR, userColor);
        }
        // The paddings and the view mode are always written, so a zero is stored rather than left
        // out.
        args.putInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_TOP, paddingTop);
        args.putInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_LEFT, paddingLeft);
        args.putInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_RIGHT, paddingRight);
        args.putInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_BOTTOM, paddingBottom);
        args.putInt(ArgumentKeys.TransitMapFragment.ARG_VIEW_MODE, viewMode);
        if (startingMapPosition != null) {
            args.putParcelable(ArgumentKeys.TransitMapFragment.ARG_STARTING_MAP_POS, startingMapPosition);
        }
        if (relevantMapPosition != null) {
            args.putParcelable(ArgumentKeys.TransitMapFragment.ARG_RELEVANT_MAP_POS, relevantMapPosition);
        }

        // Arguments are set before the fragment is handed out, so the system keeps them when it
        // recreates the fragment.
        TransitMapFragment fragment = new TransitMapFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
