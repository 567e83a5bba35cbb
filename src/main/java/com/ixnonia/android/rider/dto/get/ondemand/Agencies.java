package com.ixnonia.android.rider.dto.get.ondemand;

/**
 * Response wrapper for on-demand agencies.
 */
public class Agencies {

    /** A list of {@link com.ixnonia.android.rider.dto.get.ondemand.Agency}s */
	public Agency[] agencies;
}
