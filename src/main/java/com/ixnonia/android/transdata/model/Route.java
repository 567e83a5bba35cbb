/*
 * Holds one transit route as read from a database row or passed through a Parcel: display colours,
 * names, a type string and two map points that mark its bounding box. The Cursor constructor fills
 * only the columns the query returned, but it always builds both corner points, using 0 for any
 * missing coordinate. getDisplayName joins the short and long names for display. writeToParcel and
 * readFromParcel share one field order and store the two corners as nested LatLng parcelables.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Route implements Parcelable {

    protected int routeId;

    protected String agencyName;

    /**
     * Kept as the text read from the color column; it is not parsed here.
     */
    protected String color;

    protected String textColor;

    /**
     * Stored as an integer in the database and in the parcel; any value above 0 reads as true.
     */
    protected boolean isActive;

    protected String longName;

    protected String shortName;

    protected String type;

    protected LatLng boundingBoxPtOne;

    protected LatLng boundingBoxPtTwo;

    /**
     * Leaves every field at its Java default, so the corner points stay null, unlike with the
     * Cursor constructor.
     */
    public Route() {

    }

    /**
     * The cursor must already be positioned on a row; a column missing from the projection leaves
     * its field unchanged.
     */
    public Route(Cursor data) {
        if (data.getColumnIndex("route_id") >= 0) {
            this.routeId = data.getInt(data.getColumnIndex("route_id"));
        }

        if (data.getColumnIndex("agency_name") >= 0) {
            this.agencyName = data.getString(data.getColumnIndex("agency_name"));
        }

        if (data.getColumnIndex("is_active") >= 0) {
            this.isActive = data.getInt(data.getColumnIndex("is_active")) > 0;
        }

        if (data.getColumnIndex("color") >= 0) {
            this.color = data.getString(data.getColumnIndex("color"));
        }

        if (data.getColumnIndex("text_color") >= 0) {
            this.textColor = data.getString(data.getColumnIndex("text_color"));
        }

        if (data.getColumnIndex("long_name") >= 0) {
            this.longName = data.getString(data.getColumnIndex("long_name"));
        }

        if (data.getColumnIndex("short_name") >= 0) {
            this.shortName = data.getString(data.getColumnIndex("short_name"));
        }

        if (data.getColumnIndex("type") >= 0) {
            this.type = data.getString(data.getColumnIndex("type"));
        }

        // Coordinates start at 0, so a missing column gives a corner at latitude 0, longitude 0
        // rather than null. If only bound_one_lat = 45.5 is present, point one becomes (45.5, 0)
        // and point two (0, 0).
        double boundOneLat = 0;
        double boundOneLng = 0;
        double boundTwoLat = 0;
        double boundTwoLng = 0;

        if (data.getColumnIndex("bound_one_lat") >= 0) {
            boundOneLat = data.getDouble(data.getColumnIndex("bound_one_lat"));
        }
        if (data.getColumnIndex("bound_one_lng") >= 0) {
            boundOneLng = data.getDouble(data.getColumnIndex("bound_one_lng"));
        }
        if (data.getColumnIndex("bound_two_lat") >= 0) {
            boundTwoLat = data.getDouble(data.getColumnIndex("bound_two_lat"));
        }
        if (data.getColumnIndex("bound_two_lng") >= 0) {
            boundTwoLng = data.getDouble(data.getColumnIndex("bound_two_lng"));
        }

        this.boundingBoxPtOne = new LatLng(boundOneLat, boundOneLng);
        this.boundingBoxPtTwo = new LatLng(boundTwoLat, boundTwoLng);
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getLongName() {
        return longName;
    }

    /**
     * Adds the short name and a colon separator in front only when the short name is non-empty:
     * short name 12 with long name Main St gives 12 : Main St, and an empty short name gives just
     * Main St. shortName must not be null, because its length is read.
     */
    public String getDisplayName(){
        String displayShortName = shortName.length() > 0 ? shortName + " : " : "";
        return displayShortName +longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LatLng getBoundingBoxPtOne() {
        return boundingBoxPtOne;
    }

    public void setBoundingBoxPtOne(LatLng boundingBoxPtOne) {
        this.boundingBoxPtOne = boundingBoxPtOne;
    }

    public LatLng getBoundingBoxPtTwo() {
        return boundingBoxPtTwo;
    }

    public void setBoundingBoxPtTwo(LatLng boundingBoxPtTwo) {
        this.boundingBoxPtTwo = boundingBoxPtTwo;
    }

    private Route(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(routeId);
        out.writeString(agencyName);
        // Booleans go into the parcel as 1 or 0, matching the > 0 test in readFromParcel.
        out.writeInt(isActive ? 1 : 0);
        out.writeString(color);
        out.writeString(textColor);
        out.writeString(longName);
        out.writeString(shortName);
        out.writeString(type);
        out.writeParcelable(boundingBoxPtOne, 0);
        out.writeParcelable(boundingBoxPtTwo, 0);
    }

    public void readFromParcel(Parcel in) {
        routeId = in.readInt();
        agencyName = in.readString();
        isActive = in.readInt() > 0;
        color = in.readString();
        textColor = in.readString();
        longName = in.readString();
        shortName = in.readString();
        type = in.readString();
        // The LatLng class loader is needed to recreate each nested parcelable; a corner written
        // as null comes back as null.
        boundingBoxPtOne = in.readParcelable(LatLng.class.getClassLoader());
        boundingBoxPtTwo = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<Route> CREATOR
            = new Creator<Route>() {
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

}
