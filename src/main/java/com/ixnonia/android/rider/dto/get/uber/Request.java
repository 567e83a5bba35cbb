/*
 * A request's id, its current Status and an eta that stays null when absent.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Request {
    public String requestId;
    public Status status;
    public Integer eta;
}
