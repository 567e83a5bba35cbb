package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Callbacks the model uses to push trip data out. The presenter replaces the injected listener
 * with its own through setListener.
 */
public interface TripPlannerDetailsModelListener {

    /**
     * Sent on each selection and each periodic refresh.
     */
    void onTripDetailsSelected(TripDetails tripDetails);

    /**
     * @param tripDetails A list of trip details used to populate the trip options
     */
    void onTripOptionsPressed(List<TripDetails> tripDetails);

    /**
     * @param legPolylines List of polylines representing the paths of each specific leg of the trip
     * @param legColors List of colors associated with the given mode of transportation for each
     *                   route leg
     * @param legMarkers List of marker icons associated with the mode of transportation for
     *                  each mode.
     */
    void onTripPolylines(List<String> legPolylines, List<Integer> legColors, List<Integer> legMarkers);

    /**
     * @param bounds the bounding lat/lng coordinates for the trip route
     */
    void onTripBounds(LatLngBounds bounds);

    /**
     * @param lastDestination The destination of the trip
     * @param lastStartLocation The starting point of the trip
     */
    void onDestinationAndOrigin(String lastDestination, String lastStartLocation);

    /**
     * @param end The end destination of the trip
     */
    void onDestination(LatLng end);

    /**
     * @param message Warning message to display
     * @param action Label for action to dismiss the warning message
     */
    void onTripPlannerWarningMessage(String message, String action);

    /**
     * Sent by refresh when there is no stored plan or it holds no results.
     */
    void onNoRoutesFound();
}
