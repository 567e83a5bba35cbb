/*
 * Wraps a single answer value, stored as a string.
 */
package com.ixnonia.android.rider.dto.post.survey;

public class DataResponse {
  public String value;

}
