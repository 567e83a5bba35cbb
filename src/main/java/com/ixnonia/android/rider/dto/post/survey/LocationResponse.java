/*
 * A location fix: latitude, longitude, accuracy and a long timestamp.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class LocationResponse {
  public long accuracy;
  public double latitude;
  public double longitude;
  public long timestamp;
}
