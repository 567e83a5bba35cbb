/*
 * Wraps a Google Maps LatLng so it can travel in a Parcel. The latitude and longitude getters
 * return 0 when no LatLng is held, so an empty wrapper reads the same as the point 0,0.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class LatLngWrapper implements Parcelable {

	protected LatLng mLatLng;

	/**
	 * Leaves mLatLng null; getLatLng then returns null and the coordinate getters return 0.
	 */
	public LatLngWrapper() {

	}

	public LatLngWrapper(double lat, double lng) {
		mLatLng = new LatLng(lat, lng);
	}

	private LatLngWrapper(Parcel in) {
		readFromParcel(in);
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public double getLatitude() {
		double results = 0;
		if (mLatLng != null) {
			results = mLatLng.latitude;
		}
		return results;
	}

	public double getLongitude() {
		double results = 0;
		if (mLatLng != null) {
			results = mLatLng.longitude;
		}
		return results;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeParcelable stores the value's class name along with the value. That is why
		// readFromParcel has to supply LatLng's class loader.
		out.writeParcelable(mLatLng, 0);
	}

	public void readFromParcel(Parcel in) {
		mLatLng = in.readParcelable(LatLng.class.getClassLoader());
	}

	public static final Parcelable.Creator<LatLngWrapper> CREATOR = new Parcelable.Creator<LatLngWrapper>() {
		@Override
		public LatLngWrapper createFromParcel(Parcel in) {
			return new LatLngWrapper(in);
		}

		@Override
		public LatLngWrapper[] newArray(int size) {
			return new LatLngWrapper[size];
		}
	};
}
