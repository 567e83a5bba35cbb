package com.ixnonia.android.rider.dto.get;

/**
 * Response wrapper holding the list of agencies.
 */
public class Agencies {

	/** A list of {@link com.ixnonia.android.rider.dto.get.Agency}s which contain the
	    names of available agencies. */
	public Agency[] agencies;
}
