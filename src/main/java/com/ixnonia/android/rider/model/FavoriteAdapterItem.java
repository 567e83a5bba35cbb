/*
 * Plain holder for one favorite row: favorite id, route id, a colour drawable, short and long
 * route names, stop id and name, a prediction string, and selected and active-route flags. Values
 * come from the full constructor or the setters and are returned unchanged. The class has no
 * parcel support, so it cannot be passed between components the way the Parcelable items are.
 */
package com.ixnonia.android.rider.model;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class FavoriteAdapterItem {

	protected int			favoriteId;
	protected ColorDrawable	routeColor;
	protected String		routeShortName;
	protected String		routeLongName;
	protected String		stopName;
	protected String		routePrediction;
	protected boolean		isSelected;
	protected int			stopId;
	protected int			routeId;
	/**
	 * Defaults to true, so an item built with the no-argument constructor counts as active until
	 * setActiveRoute(false) is called.
	 */
	protected boolean		isActiveRoute	= true;

	/**
	 * Leaves the ids 0, the strings and colour null and isSelected false; only isActiveRoute
	 * starts true.
	 */
	public FavoriteAdapterItem() {
	}

	/**
	 * The parameter order differs from the field order: routeId comes before the names and stopId
	 * after stopName. Callers must follow the signature, not the field list.
	 */
	public FavoriteAdapterItem(int favoriteId, ColorDrawable routeColor, int routeId,
			String routeShortName, String routeLongName, String stopName, int stopId,
			String routePrediction, boolean isSelected, boolean isActiveRoute) {
		this.favoriteId = favoriteId;
		this.routeColor = routeColor;
		this.routeShortName = routeShortName;
		this.routeLongName = routeLongName;
		this.routeId = routeId;
		this.stopName = stopName;
		this.stopId = stopId;
		this.routePrediction = routePrediction;
		this.isSelected = isSelected;
		this.isActiveRoute = isActiveRoute;
	}

	public boolean isActiveRoute() {
		return isActiveRoute;
	}

	public void setActiveRoute(boolean isActiveRoute) {
		this.isActiveRoute = isActiveRoute;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	/**
	 * Returns the stored ColorDrawable typed as a plain Drawable, while the setter still requires
	 * a ColorDrawable.
	 */
	public Drawable getRouteColor() {
		return routeColor;
	}

	public void setRouteColor(ColorDrawable routeColor) {
		this.routeColor = routeColor;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public void setRouteShortName(String routeShortName) {
		this.routeShortName = routeShortName;
	}

	public String getRouteLongName() {
		return routeLongName;
	}

	public void setRouteLongName(String routeLongName) {
		this.routeLongName = routeLongName;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getRoutePrediction() {
		return routePrediction;
	}

	public void setRoutePrediction(String routePrediction) {
		this.routePrediction = routePrediction;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

}
