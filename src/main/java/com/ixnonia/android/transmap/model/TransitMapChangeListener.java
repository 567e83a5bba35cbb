package com.ixnonia.android.transmap.model;

import android.os.Bundle;

/**
 * Contains identifiers for different supported changes to the transit map
 */
public interface TransitMapChangeListener {

    /**
     * The bundle key used for the zoom level
     */
    public static final String BUNDLE_ZOOM_LVL = "bundle_zoom_lvl";

    /**
     * The bundle key used for the bounds of the visible map
     */
    public static final String BUNDLE_BOUNDS = "bundle_bounds";

    /**
     * Identifier for the bundle key containing the id of a selected stop
     */
    public static final String BUNDLE_STOP_ID = "stop_id";

    /**
     * Identifier for the bundle key containing the id of a selected vehicle
     */
    public static final String BUNDLE_VEHICLE_ID = "vehicle_id";

    /**
     * Identifier for the bundle key containing the id of a selected route
     */
    public static final String BUNDLE_ROUTE_ID = "bundle_route_id";

    /**
     * When a stop map marker is selected on the transit map
     */
    public static final int STOP_SELECTED = 2;

    /**
     * When the user map marker is selected on the transit map
     */
    public static final int USER_SELECTED = 3;

    /**
     * When the current selected marker on the transit map has been deselected.
     */
    public static final int SELECTION_CLEARED = 4;

    /**
     * Change that nofifies that the selected user is no longer visible
     */
    public static final int USER_OFF_SCREEN = 5;

    /**
     * Change that nofifies that the selected user is visible
     */
    public static final int USER_ON_SCREEN = 6;

    /**
     * Notifies change has occurred with the routes that are off screen
     */
    public static final int ROUTES_OFF_SCREEN = 7;

    /**
     * Notifies change has occurred with the routes that are on screen
     */
    public static final int ROUTES_ON_SCREEN = 8;

    /**
     * Notifies change that the map view has been initialized
     */
    public static final int MAP_VIEW_SET = 9;

    /**
     * Notifies that the bounds of the map have changed.
     */
    public static final int MAP_BOUNDS_CHANGED= 10;

    /**
     * Notifies when a vehicle is selected
     */
    public static final int VEHICLE_SELECTED = 11;

    /**
     * Notifies that the zoom level of the map has changed.
     */
    public static final int MAP_ZOOM_CHANGE = 12;

    /**
     * Notifies when an agency has been selected
     */
    public static final int AGENCY_CHANGED = 1;

    /**
     * Notifies when a route has been selected
     */
    public static final int ROUTE_SELECTED = 13;

    /**
     * Notify the Map's containing Activity when the transit map has a selected item change, by calling this method.
     * @param changeType an identifier for the type of change that occurred, such as {@link #STOP_SELECTED} or {@link #SELECTION_CLEARED}
     * @param bundle containing additional information about the change
     */
    public void onTransitMapChange(final int changeType, final Bundle bundle);
}
