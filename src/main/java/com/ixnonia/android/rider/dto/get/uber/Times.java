/*
 * Wraps an array of Time estimates, one entry per product.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Times {
    public Time[] times;
}
