/*
 * Describes one usage event: its type and timestamp, plus app, device and OS details and agency
 * names.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class EventResponse {

  public String[] agencyNames;

  public String appVersion;

  public String deviceModel;

  public String osName;

  public String osVersion;

  public double timestamp;

  public String type;

}
