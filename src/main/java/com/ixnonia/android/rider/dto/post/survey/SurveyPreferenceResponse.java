/*
 * Pairs a device id with whether surveys are enabled for that device.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class SurveyPreferenceResponse {
  public String deviceId;
  public boolean surveyEnabled;
}
