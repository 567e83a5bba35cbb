/*
 * Batches usage events together with a device id and a registration id.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class UsageResponse {
  public String deviceId;
  public EventResponse[] events;
  public String registrationId;
}
