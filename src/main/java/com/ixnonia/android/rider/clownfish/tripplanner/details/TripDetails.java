/*
 * Holds a trip's duration text, its leg items and per-leg price details.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import java.util.List;

public class TripDetails {
  public String duration;
  public List<TripLegItem> legItems;
  public List<TripLegPrice> legPriceDetails;
}
