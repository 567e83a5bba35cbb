package com.ixnonia.android.transmap.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A lightweight, data-only model objects used to populate the cluster manager on the UI thread
 * before rendering happens on a background thread.
 */
public class StopClusterItem implements ClusterItem {

    /**
     * The coordinates of the stop
     */
    protected final LatLng mPosition;

    /**
     * The id of the stop
     */
    protected final int mStopId;

    /**
     * Constructor
     * @param position The coordinates of the stop
     * @param stopId The id of the stop
     */
    public StopClusterItem(LatLng position, int stopId){
        // Both values are final; the item never changes once it is handed to the cluster manager.
        mPosition = position;
        mStopId = stopId;
    }

    /**
     * Getter for the location of this stop in latitude and longitude
     * @return The location of this stop
     */
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Getter for the unique identifier of the stop
     * @return The ID of the stop
     */
    public int getStopId() {
        return mStopId;
    }
}
