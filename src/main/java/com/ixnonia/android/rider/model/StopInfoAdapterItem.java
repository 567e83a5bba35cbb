/*
 * Holds a stop's details for one route: stop and route ids, a route colour string, short and long
 * route names, stop and agency names, the agency slug, arrival prediction strings, and favorite,
 * stop-alert-set, alert and active flags. getDisplayName joins the two route names into one label.
 * The object travels through a Parcel, with writeToParcel and readFromParcel in the same field
 * order and the flags stored as 1 or 0 ints. Unlike the other list-carrying item, it reads
 * predictions into an existing list instead of creating a new one.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StopInfoAdapterItem implements Parcelable {

	protected int				stopId;
	protected int				routeId;
	protected String			routeColor;
	protected String			routeShortName;
	protected String			routeLongName;
	protected String			stopName;
	protected String			agencyName;
	protected String			agencySlug;
	/**
	 * Starts as an empty list so readFromParcel can fill it in place. The full constructor
	 * replaces it with the caller's list, which may be null.
	 */
	protected ArrayList<String>	arrivalPredictions	= new ArrayList<String>();
	protected boolean			isFavorite;
	protected boolean			isStopAlertSet;
	protected boolean			isAlert;
	protected boolean			isActive;

	/**
	 * Keeps the empty prediction list from the field initialiser and leaves every other field at
	 * its default.
	 */
	public StopInfoAdapterItem() {
	}

	/**
	 * Stores the caller's prediction list reference itself, so the caller's later changes to it
	 * show up here.
	 */
	public StopInfoAdapterItem(int stopId, int routeId, String routeColor, String routeShortName,
			String routeLongName, String stopName, String agencyName, String agencySlug,
			ArrayList<String> arrivalPredictions, boolean isFavorite, boolean isStopAlertSet,
			boolean isAlert, boolean isActive) {
		this.stopId = stopId;
		this.routeId = routeId;
		this.routeColor = routeColor;
		this.routeShortName = routeShortName;
		this.routeLongName = routeLongName;
		this.stopName = stopName;
		this.agencyName = agencyName;
		this.agencySlug = agencySlug;
		this.arrivalPredictions = arrivalPredictions;
		this.isFavorite = isFavorite;
		this.isStopAlertSet = isStopAlertSet;
		this.isAlert = isAlert;
		this.isActive = isActive;
	}

	/**
	 * Field initialisers run before this constructor body, so arrivalPredictions is already an
	 * empty list when readFromParcel fills it.
	 */
	private StopInfoAdapterItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Adds the short name and " : " only when the short name is non-empty. For example, "12" with
	 * "Main St" gives "12 : Main St", and "" with "Main St" gives "Main St". A null short name
	 * throws a NullPointerException, and a null long name is appended as "null".
	 */
	public String getDisplayName() {
		return (routeShortName.length() > 0 ? routeShortName + " : " : "") + routeLongName;
	}

	public int getStopId() {
		return this.stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public int getRouteId() {
		return this.routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public String getRouteColor() {
		return routeColor;
	}

	public void setRouteColor(String routeColor) {
		this.routeColor = routeColor;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public void setRouteShortName(String routeName) {
		this.routeShortName = routeName;
	}

	public String getRouteLongName() {
		return routeLongName;
	}

	public void setRouteLongName(String routeLongName) {
		this.routeLongName = routeLongName;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public ArrayList<String> getArrivalPredictions() {
		return arrivalPredictions;
	}

	public void setArrivalPredictions(ArrayList<String> arrivalPredictions) {
		this.arrivalPredictions = arrivalPredictions;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isAlert() {
		return isAlert;
	}

	public void setAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getAgencySlug() {
		return agencySlug;
	}

	public void setAgencySlug(String agencySlug) {
		this.agencySlug = agencySlug;
	}

	public boolean isStopAlertSet() {
		return isStopAlertSet;
	}

	public void setStopAlertSet(boolean isStopAlertSet) {
		this.isStopAlertSet = isStopAlertSet;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public static final Parcelable.Creator<StopInfoAdapterItem> CREATOR = new Parcelable.Creator<StopInfoAdapterItem>() {
		@Override
		public StopInfoAdapterItem createFromParcel(Parcel in) {
			return new StopInfoAdapterItem(in);
		}

		@Override
		public StopInfoAdapterItem[] newArray(int size) {
			return new StopInfoAdapterItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(stopId);
		out.writeInt(routeId);
		out.writeString(routeColor);
		out.writeString(routeShortName);
		out.writeString(routeLongName);
		out.writeString(stopName);
		out.writeString(agencyName);
		out.writeString(agencySlug);
		// Writes the element count and then each string; readFromParcel must read this list at the
		// same position.
		out.writeStringList(arrivalPredictions);
		// Flags are written in the order favorite, stop alert set, alert, active, each as 1 or 0.
		out.writeInt(isFavorite ? 1 : 0);
		out.writeInt(isStopAlertSet ? 1 : 0);
		out.writeInt(isAlert ? 1 : 0);
		out.writeInt(isActive ? 1 : 0);
	}

	public void readFromParcel(Parcel in) {
		stopId = in.readInt();
		routeId = in.readInt();
		routeColor = in.readString();
		routeShortName = in.readString();
		routeLongName = in.readString();
		stopName = in.readString();
		agencyName = in.readString();
		agencySlug = in.readString();
		// readStringList overwrites the existing list's contents and resizes it to the written
		// count, so arrivalPredictions must be non-null here. Calling this on an item whose
		// constructor received a null list throws instead.
		in.readStringList(arrivalPredictions);
		// Any positive int reads as true, and the four flags are read in the same order they were
		// written.
		isFavorite = in.readInt() > 0;
		isStopAlertSet = in.readInt() > 0;
		isAlert = in.readInt() > 0;
		isActive = in.readInt() > 0;
	}

}
