/*
 * Holds one route preference row and converts it between a Cursor, ContentValues and a Parcel.
 * Identity is the pair of agency slug and route id: equals and hashCode use only those two, so
 * objects with different names, colours or counts still match. The Cursor constructor reads only
 * the columns present in the result. toContentValues writes all seven data columns, nulls
 * included, but never _id.
 */
package com.ixnonia.android.transdata.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model to represent route preferences.
 */
public class PreferredRoute implements Parcelable {
    /**
     * -1 until loaded from a Cursor or Parcel that carries an _id value.
     */
    int _id = -1;

    String agencySlug;

    /**
     * -1 marks an unset route; the two-argument constructor replaces it.
     */
    int routeId = -1;

    String routeName;

    String routeShortName;

    int stopCount = 0;

    int status = 0;

    /**
     * Read as an int from the color column and written back unchanged; it stays 0 when the column
     * is absent.
     */
    int routeColor;

    /**
     * Reads each named column only when it is present; the cursor must already point at a row. The
     * agency_name column fills agencySlug and the name column fills routeName.
     */
    public PreferredRoute(Cursor data) {
        if (data.getColumnIndex("_id") >= 0) {
            this._id = data.getInt(data.getColumnIndex("_id"));
        }

        if (data.getColumnIndex("agency_name") >= 0) {
            this.agencySlug = data.getString(data.getColumnIndex("agency_name"));
        }

        if (data.getColumnIndex("route_id") >= 0) {
            this.routeId = data.getInt(data.getColumnIndex("route_id"));
        }

        if (data.getColumnIndex("name") >= 0) {
            this.routeName = data.getString(data.getColumnIndex("name"));
        }

        if (data.getColumnIndex("short_name") >= 0) {
            this.routeShortName = data.getString(data.getColumnIndex("short_name"));
        }

        if (data.getColumnIndex("color") >= 0) {
            this.routeColor = data.getInt(data.getColumnIndex("color"));
        }

        if (data.getColumnIndex("stop_count") >= 0) {
            this.stopCount = data.getInt(data.getColumnIndex("stop_count"));
        }

        if (data.getColumnIndex("status") >= 0) {
            this.status = data.getInt(data.getColumnIndex("status"));
        }
    }

    private PreferredRoute(Parcel in) {
        readFromParcel(in);
    }

    public PreferredRoute(String agencySlug, int routeId) {
        this.agencySlug = agencySlug;
        this.routeId = routeId;
    }

    /**
     * Nothing is filtered here: a null name or short name is put as a null value, and unset counts
     * go in as 0.
     */
    public ContentValues toContentValues () {
        ContentValues objValues = new ContentValues();

        objValues.put("agency_name", this.agencySlug);
        objValues.put("route_id", this.routeId);
        objValues.put("name", this.routeName);
        objValues.put("short_name", this.routeShortName);
        objValues.put("color", this.routeColor);
        objValues.put("stop_count", this.stopCount);
        objValues.put("status", this.status);

        return objValues;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreferredRoute that = (PreferredRoute) o;

        // Route ids must match first. The slugs then match when both are null or both are equal,
        // so a null slug on only one side is a mismatch.
        if (this.getRouteId() == that.getRouteId()) {
            if (this.getAgencySlug() != null ? !this.getAgencySlug().equals(that.getAgencySlug()) : that.getAgencySlug() != null)
                return false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the route id and the slug hash (0 for null) with the usual factor 31; route 5
        // with a null slug gives 5 * 31 + 0 = 155.
        int result = getRouteId();
        result = 31 * result + (getAgencySlug() != null ? getAgencySlug().hashCode() : 0);
        return result;
    }

    public String getAgencySlug() {
        return agencySlug;
    }

    public void setAgencySlug(String agencySlug) {
        this.agencySlug = agencySlug;
    }

    public int getStopCount() {
        return stopCount;
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public void setRouteShortName(String routeShortName) {
        this.routeShortName = routeShortName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public void setRouteColor(int routeColor) {
        this.routeColor = routeColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match readFromParcel exactly, with routeColor written before status just as
     * it is read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this._id);
        out.writeString(agencySlug);
        out.writeInt(routeId);
        out.writeString(routeName);
        out.writeString(routeShortName);
        out.writeInt(stopCount);
        out.writeInt(routeColor);
        out.writeInt(status);
    }

    public void readFromParcel(Parcel in) {
        this._id = in.readInt();
        agencySlug = in.readString();
        routeId = in.readInt();
        routeName = in.readString();
        routeShortName = in.readString();
        stopCount = in.readInt();
        routeColor = in.readInt();
        status = in.readInt();
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<PreferredRoute> CREATOR
            = new Creator<PreferredRoute>() {
        @Override
        public PreferredRoute createFromParcel(Parcel in) {
            return new PreferredRoute(in);
        }

        @Override
        public PreferredRoute[] newArray(int size) {
            return new PreferredRoute[size];
        }
    };
}
