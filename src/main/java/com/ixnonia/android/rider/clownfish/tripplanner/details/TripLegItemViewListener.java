/*
 * Callback that TripLegItemView calls with a leg's item when that leg's button is clicked.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

public interface TripLegItemViewListener {
    void onTripLegPressed(TripLegItem tripLegItem);
}
