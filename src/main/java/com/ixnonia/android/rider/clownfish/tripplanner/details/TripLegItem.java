/*
 * Mutable display row filled by TripLegItemFactory: HTML instruction text, optional button label,
 * flags for expansion, button visibility and final row, and optional ride details.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.ixnonia.android.rider.dto.get.tripplan.LatLong;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;

import java.util.Date;
import java.util.List;

public class TripLegItem {
  public String instruction;
  public String buttonText;
  public boolean expanded;
  public boolean showButton;
  public boolean restarted;
  public boolean terminating;
  public Mode mode;
  public List<TripLegItemStep> steps;
  public LatLong startPosition;
  public LatLong endPosition;
  public String uberProductId;
  public String destinationName;
  public Date endTimestamp;
}
