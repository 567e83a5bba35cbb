package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import javax.inject.Inject;

/**
 * Parcelable location fix: position, the time of the fix and its accuracy.
 */
public class UserLocation implements Parcelable {

	private float accuracy;

	private long fixTimestamp;

	private LatLng latlng;

	@Inject public UserLocation() {

	}

	public UserLocation(final double latitude, final double longitude, final long timestamp,
			final float accuracy) {
		this(new LatLng(latitude, longitude), timestamp, accuracy);
	}

	public UserLocation(final LatLng location, final long fixTimestamp,
			final float accuracy) {
		latlng = location;
		this.fixTimestamp = fixTimestamp;
		this.accuracy = accuracy;
	}

	private UserLocation(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * 
	 * @return The accuracy of this user's location
	 * 
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * 
	 * @return The system timestamp of the moment in time this position fix was
	 *         recorded
	 */
	public long getFixTimestamp() {
		return fixTimestamp;
	}

	public void setFixTimestamp(long fixTimestamp) {
		this.fixTimestamp = fixTimestamp;
	}

	/**
	 * @return A {@link LatLng} location of the device's position.
	 */
	public LatLng getLatLng() {
		return latlng;
	}

	public void setLatLng(LatLng location) {
		latlng = location;
	}

	/**
	 * 
	 * @return Latitude of the device's position, or 0 if no position is set.
	 */
	public double getLatitude() {
		// With no position set this returns 0.0, which is also a valid latitude, so callers cannot
		// tell unset from the equator by this value alone.
		double lat = 0.0;
		if (latlng != null) {
			lat = latlng.latitude;
		}
		return lat;
	}

	/**
	 * 
	 * @return Longitude of the device's position, or 0 if no position is set.
	 */
	public double getLongitude() {
		double lng = 0.0;
		if (latlng != null) {
			lng = latlng.longitude;
		}
		return lng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The LatLng is written as a nested Parcelable between the timestamp and accuracy;
		// readFromParcel must read it in the same position.
		out.writeLong(fixTimestamp);
		out.writeParcelable(latlng, 0);
		out.writeFloat(accuracy);
	}

	public void readFromParcel(Parcel in) {
		fixTimestamp = in.readLong();
		// The LatLng class loader is passed so the nested Parcelable can be re-created; a null
		// latlng written with writeParcelable reads back as null.
		latlng = in.readParcelable(LatLng.class.getClassLoader());
		accuracy = in.readFloat();
	}

	public static final Creator<UserLocation> CREATOR = new Creator<UserLocation>() {
		public UserLocation createFromParcel(Parcel in) {
			return new UserLocation(in);
		}

		public UserLocation[] newArray(int size) {
			return new UserLocation[size];
		}
	};
}
