/*
 * Holds an agency's slug, name, location text and a distance from the user, sorts agencies by that
 * distance, and passes them between Android components as a Parcel. An instance comes from one of
 * the two public constructors or, through CREATOR, from a parcel made by writeToParcel. The parcel
 * layout is slug, distance, name, location, and readFromParcel must read it in exactly that order.
 * compareTo orders by distance ascending, so a sorted list puts the nearest agency first.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AgencyIdentifier implements Parcelable, Comparable<AgencyIdentifier> {
	protected String	mAgencySlug;
	protected double	mDistanceFromUser;
	protected String	mAgencyName;
	protected String	mAgencyLocation;

	public AgencyIdentifier(String agencySlug, String agencyName, String agencyLocation) {
		mAgencySlug = agencySlug;
		mAgencyName = agencyName;
		mAgencyLocation = agencyLocation;
		// Without a distance the value is 0, so this item sorts ahead of any agency with a
		// positive distance.
		mDistanceFromUser = 0;
	}

	public AgencyIdentifier(String agencySlug, String agencyName, String agencyLocation,
			float distanceFromUser) {
		mAgencySlug = agencySlug;
		mAgencyName = agencyName;
		mAgencyLocation = agencyLocation;
		// The float argument is widened to the double field, so it is stored as a double.
		mDistanceFromUser = distanceFromUser;
	}

	private AgencyIdentifier(Parcel in) {
		readFromParcel(in);
	}

	public String getAgencySlug() {
		return mAgencySlug;
	}

	public void setAgencySlug(String agencySlug) {
		this.mAgencySlug = agencySlug;
	}

	public double getDistanceFromUser() {
		return mDistanceFromUser;
	}

	public void setDistanceFromUser(double distanceFromUser) {
		this.mDistanceFromUser = distanceFromUser;
	}

	public String getAgencyName() {
		return mAgencyName;
	}

	public void setAgencyName(String agencyName) {
		this.mAgencyName = agencyName;
	}

	public String getAgencyLocation() {
		return mAgencyLocation;
	}

	public void setAgencyLocation(String agencyLocation) {
		this.mAgencyLocation = agencyLocation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mAgencySlug);
		out.writeDouble(mDistanceFromUser);
		out.writeString(mAgencyName);
		out.writeString(mAgencyLocation);
	}

	/**
	 * Each read must match the type and position of the matching write in writeToParcel, or every
	 * later field gets the wrong bytes.
	 */
	public void readFromParcel(Parcel in) {
		mAgencySlug = in.readString();
		mDistanceFromUser = in.readDouble();
		mAgencyName = in.readString();
		mAgencyLocation = in.readString();
	}

	public static final Parcelable.Creator<AgencyIdentifier> CREATOR = new Parcelable.Creator<AgencyIdentifier>() {
		@Override
		public AgencyIdentifier createFromParcel(Parcel in) {
			return new AgencyIdentifier(in);
		}

		@Override
		public AgencyIdentifier[] newArray(int size) {
			return new AgencyIdentifier[size];
		}
	};

	@Override
	public int compareTo(AgencyIdentifier another) {

		// Gives 0 when the distances are exactly equal, 1 when this one is farther and -1
		// otherwise. For example, 2.5 against 1.0 gives 1, so the 1.0 agency sorts first.
		return getDistanceFromUser() == another.getDistanceFromUser()
				? 0
				: getDistanceFromUser() > another.getDistanceFromUser()
						? 1
						: -1;
	}
}
