package com.ixnonia.android.rider.dto.get.rideraccount;

/**
 * Response holding the rider account token.
 */
public class RiderToken {

	/** <p>A token used to authenticate rider account creation.</p> */
	public String token;
}
