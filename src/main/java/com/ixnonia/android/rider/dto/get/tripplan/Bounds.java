/*
 * Holds a bounding box's four edges as plain double fields.
 */
package com.ixnonia.android.rider.dto.get.tripplan;

public class Bounds {
	public double left;
	public double right;
	public double top;
	public double bottom;
}
