package com.ixnonia.android.rider.dto.get.ondemand;

/**
 * On-demand agency; enabled and inService are separate flags and both matter for availability.
 */
public class Agency {

	/** Contains the public name of an agency. */
	public String name;

	/** Contains a longer descriptive name of an agency. */
	public String longName;

    /** Service message for the agency. */
    public String serviceMessage;

    /** Contains whether or not this agency has on-demand service enabled. */
    public boolean enabled;

    /** Whether or not the agency is operating normal service. */
    public boolean inService;
}
