/*
 * One survey result: answers, location, sample id, and nullable Long times for when it was
 * presented, resumed, completed and dismissed.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class SurveyResponse {
  public AnswerResponse[] answers;
  public Long appResumedAt;
  public Long completedAt;
  public Long dismissedAt;
  public LocationResponse location;
  public Long presentedAt;
  public Long sampleId;
}
