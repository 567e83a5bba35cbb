/*
 * One survey answer: the question's id and its DataResponse value.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class AnswerResponse {
  public DataResponse data;
  public Long questionId;
}
