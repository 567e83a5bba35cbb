/*
 * Callbacks from TripPlannerDetailsView for a tapped leg and a chosen trip option.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

public interface TripPlannerDetailsViewListener {
  void onLegSelected(TripLegItem tripLegItem);

  void onTripSelected(int selectedIndex);
}
