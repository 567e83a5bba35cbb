package com.ixnonia.android.rider.model;

import android.graphics.drawable.ColorDrawable;

/**
 * Row data for choosing a preferred route: its id, long name, short name (the route number, may be
 * null or empty), colour, agency slug, selection flag and whether the route is in service.
 */
public class RouteChooserAdapterItem {
    protected int routeId;
    protected String routeName;
    protected String routeNumber;
    protected boolean isSelected;
    protected ColorDrawable routeColor;
    protected String routeAgencySlug;
    protected boolean isActive;

    /**
     * routeName and routeNumber are adjacent Strings, so swapping the arguments still compiles.
     */
    public RouteChooserAdapterItem(int routeId,
                                   String routeName,
                                   String routeNumber,
                                   boolean isSelected,
                                   ColorDrawable routeColor,
                                   String routeAgencySlug,
                                   boolean isActive) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.routeNumber = routeNumber;
        this.isSelected = isSelected;
        this.routeColor = routeColor;
        this.routeAgencySlug = routeAgencySlug;
        this.isActive = isActive;
    }

    public int getRouteId() {
        return routeId;
    }

    /**
     * The route's long name.
     */
    public String getRouteName() {
        return routeName;
    }

    /**
     * The route's short name.
     */
    public String getRouteNumber() {
        return routeNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        // This is the only setter, so selection is the one state callers can change on a built
        // item.
        this.isSelected = isSelected;
    }

    /**
     * A ColorDrawable, so callers can both set it as a background and read its colour.
     */
    public ColorDrawable getRouteColor() {
        // The drawable is returned as held. Changing its colour or bounds changes it for every
        // user of this item.
        return routeColor;
    }

    public String getRouteAgencySlug() {
        return routeAgencySlug;
    }

    public boolean isActive() {
        return isActive;
    }
}
