/*
 * One row nested under a leg item: distance text, instruction and gutter line color as an ARGB
 * int.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

public class TripLegItemStep {
  public String distance;
  public String instruction;
  public int gutterLineColor;
}
