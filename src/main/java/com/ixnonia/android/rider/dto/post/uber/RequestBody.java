/*
 * Request payload: start and end coordinates, a product id, and a surge confirmation id that stays
 * null unless set.
 */
package com.ixnonia.android.rider.dto.post.uber;

public class RequestBody {

  public double startLatitude;
  public double startLongitude;
  public double endLatitude;
  public double endLongitude;
  public String productId;
  public String surgeConfirmationId;
}
