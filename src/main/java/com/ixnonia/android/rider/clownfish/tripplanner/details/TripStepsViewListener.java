/*
 * Callbacks for a steps view that is expanded or collapsed.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

public interface TripStepsViewListener {
  void onExpand();
  void onCollapse();
}
