package com.ixnonia.android.rider.dto.get;

/**
 * One agency entry with its trip-planning flag.
 */
public class Agency {

	/** Contains the public name of an agency. */
	public String name;

    /** Contains whether or not this agency has trip planning enabled. */
    public boolean hasTripPlanning;
}
