/*
 * Holds one stop row for a route list: stop id, raw distance in meters, preformatted distance text
 * and its units, stop name, the id of a vehicle at the stop, and a list of next-arrival strings.
 * It travels through a Parcel, and writeToParcel and readFromParcel share a single field order.
 * The arrival list is written with writeStringList and rebuilt as a new ArrayList by
 * createStringArrayList.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RouteStopListAdapterItem implements Parcelable {

	protected int				stopId;
	protected float				rawDistanceInMeters;
	/**
	 * The distance is kept in two forms: the float for calculations, and display text with
	 * separate units. The setters do not keep the two forms in step.
	 */
	protected String			distanceFromUser;
	protected String			distanceDisplayUnits;
	protected String			stopName;
	/**
	 * Starts at 0 when no vehicle id is supplied.
	 */
	protected int				vehicleIdAtStop	= 0;
	protected ArrayList<String>	nextArrivals;

	public RouteStopListAdapterItem() {
	}

	/**
	 * Stores the caller's list reference as given, so later changes the caller makes to that list
	 * show up in this item.
	 */
	public RouteStopListAdapterItem(int stopId, float rawDistanceInMeters, String distanceFromUser,
			String distanceDisplayUnits, String stopName, int vehicleIdAtStop,
			ArrayList<String> nextArrivals) {
		this.stopId = stopId;
		this.rawDistanceInMeters = rawDistanceInMeters;
		this.distanceFromUser = distanceFromUser;
		this.distanceDisplayUnits = distanceDisplayUnits;
		this.stopName = stopName;
		this.vehicleIdAtStop = vehicleIdAtStop;
		this.nextArrivals = nextArrivals;
	}

	private RouteStopListAdapterItem(Parcel in) {
		readFromParcel(in);
	}

	public String getDistanceFromUser() {
		return distanceFromUser;
	}

	public void setDistanceFromUser(String distanceFromUser) {
		this.distanceFromUser = distanceFromUser;
	}

	public String getDistanceDisplayUnits() {
		return distanceDisplayUnits;
	}

	public void setDistanceDisplayUnits(String distanceDisplayUnits) {
		this.distanceDisplayUnits = distanceDisplayUnits;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public float getRawDistanceInMeters() {
		return rawDistanceInMeters;
	}

	public void setRawDistanceInMeters(float rawDistanceInMeters) {
		this.rawDistanceInMeters = rawDistanceInMeters;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public ArrayList<String> getNextArrivals() {
		return nextArrivals;
	}

	public void setNextArrivals(ArrayList<String> nextArrivals) {
		this.nextArrivals = nextArrivals;
	}

	public int getVehicleIdAtStop() {
		return vehicleIdAtStop;
	}

	public void setVehicleIdAtStop(int vehicleIdAtStop) {
		this.vehicleIdAtStop = vehicleIdAtStop;
	}

	public static final Parcelable.Creator<RouteStopListAdapterItem> CREATOR = new Parcelable.Creator<RouteStopListAdapterItem>() {
		// These methods have no @Override annotation but still implement Parcelable.Creator.
		public RouteStopListAdapterItem createFromParcel(Parcel in) {
			return new RouteStopListAdapterItem(in);
		}

		public RouteStopListAdapterItem[] newArray(int size) {
			return new RouteStopListAdapterItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(stopId);
		out.writeFloat(rawDistanceInMeters);
		out.writeString(distanceFromUser);
		out.writeString(distanceDisplayUnits);
		out.writeString(stopName);
		out.writeInt(vehicleIdAtStop);
		// A null list is written as a count of -1, which createStringArrayList reads back as null,
		// so null survives the round trip.
		out.writeStringList(nextArrivals);
	}

	public void readFromParcel(Parcel in) {
		stopId = in.readInt();
		rawDistanceInMeters = in.readFloat();
		distanceFromUser = in.readString();
		distanceDisplayUnits = in.readString();
		stopName = in.readString();
		vehicleIdAtStop = in.readInt();
		// Creates a fresh list instead of filling the old one, so any list held before the read is
		// dropped.
		nextArrivals = in.createStringArrayList();
	}

}
