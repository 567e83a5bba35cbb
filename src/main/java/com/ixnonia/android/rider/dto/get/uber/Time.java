/*
 * One product's estimate, with that product's id and display name.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Time {
    public String productId;
    public String displayName;
    public int estimate;
}
