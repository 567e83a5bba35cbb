/*
 * Holds one agency preference row and moves it between three forms: a database Cursor,
 * ContentValues for writing back, and a Parcel for passing between Android components. The Cursor
 * constructor reads only the columns the query returned, so a missing column keeps its field
 * default (-1 for _id and stopCount, 0 for the rest). toContentValues writes the same column names
 * back but leaves out _id and any null string or negative number. writeToParcel and readFromParcel
 * must list the fields in the same order. equals and hashCode compare slug, name, stop count,
 * success timestamp, route count and status, but not _id, retry count or attempt timestamp.
 */
package com.ixnonia.android.transdata.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model to represent agency preferences.
 */
public  class PreferredAgency implements Parcelable {

    /**
     * Row id; stays -1 for objects built from the two-string constructor and is never put into
     * ContentValues.
     */
    int _id = -1;

    String agencySlug;
    String agencyName;
    /**
     * -1 marks the count as unknown, which toContentValues uses to leave the stop_count column
     * out.
     */
    int stopCount = -1;

    long lastAttemptTimestamp = 0;
    int routeCount = 0;
    long lastSuccessTimestamp = 0;
    int status = 0;
    int retryCount = 0;

    /**
     * Each column is looked up by name and read only when getColumnIndex finds it, so a projection
     * with a subset of columns works; the cursor must already sit on a row. The agency_name column
     * fills agencySlug and the name column fills agencyName.
     */
    public PreferredAgency (Cursor data) {
        if (data.getColumnIndex("_id") >= 0) {
            this._id = data.getInt(data.getColumnIndex("_id"));
        }
        if (data.getColumnIndex("agency_name") >= 0) {
            this.agencySlug = data.getString(data.getColumnIndex("agency_name"));
        }
        if (data.getColumnIndex("name") >= 0) {
            this.agencyName = data.getString(data.getColumnIndex("name"));
        }
        if (data.getColumnIndex("stop_count") >= 0) {
            this.stopCount = data.getInt(data.getColumnIndex("stop_count"));
        }
        if (data.getColumnIndex("attempted_timestamp") >= 0) {
            this.lastAttemptTimestamp = data.getLong(data.getColumnIndex("attempted_timestamp"));
        }
        if (data.getColumnIndex("route_count") >= 0) {
            this.routeCount = data.getInt(data.getColumnIndex("route_count"));
        }
        if (data.getColumnIndex("success_timestamp") >= 0) {
            this.lastSuccessTimestamp = data.getLong(data.getColumnIndex("success_timestamp"));
        }
        if (data.getColumnIndex("status") >= 0) {
            this.status = data.getInt(data.getColumnIndex("status"));
        }
        if (data.getColumnIndex("retry_count") >= 0) {
            this.retryCount = data.getInt(data.getColumnIndex("retry_count"));
        }
    }

    private PreferredAgency(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every count and timestamp at its field default, so toContentValues on a new object
     * writes 0 for route count, status, retry count and both timestamps, but omits stop_count
     * while it is -1.
     */
    public PreferredAgency (String agencySlug, String agencyName) {
        this.agencySlug = agencySlug;
        this.agencyName = agencyName;

    }

    /**
     * Builds column values for an insert or update, skipping null strings and negative numbers so
     * an update only touches columns with a known value. For example, stopCount -1 with routeCount
     * 3 gives a route_count entry but no stop_count entry.
     */
    public ContentValues toContentValues () {
        ContentValues objValues = new ContentValues();

        if (this.agencySlug != null) {
            objValues.put("agency_name", this.agencySlug);
        }

        if (this.agencyName != null) {
            objValues.put("name", this.agencyName);
        }

        if (this.stopCount > -1) {
            objValues.put("stop_count", this.stopCount);
        }

        if (this.lastAttemptTimestamp > -1) {
            objValues.put("attempted_timestamp", this.lastAttemptTimestamp);
        }

        if (this.routeCount > -1) {
            objValues.put("route_count", this.routeCount);
        }

        if (this.lastSuccessTimestamp > -1) {
            objValues.put("success_timestamp", this.lastSuccessTimestamp);
        }

        if (this.status > -1) {
            objValues.put("status", this.status);
        }

        if (this.retryCount > -1) {
            objValues.put("retry_count", this.retryCount);
        }

        return objValues;
    }

    public String getAgencySlug() {
        return agencySlug;
    }

    public void setAgencySlug(String agencySlug) {
        this.agencySlug = agencySlug;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public int getStopCount() {
        return stopCount;
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public int get_id() {
        return _id;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastSuccessTimestamp() {
        return lastSuccessTimestamp;
    }

    public void setLastSuccessTimestamp(long lastSuccessTimestamp) {
        this.lastSuccessTimestamp = lastSuccessTimestamp;
    }

    public long getLastAttemptTimestamp() {
        return lastAttemptTimestamp;
    }

    public void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; readFromParcel must read the same types in the same
     * order, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this._id);
        out.writeString(agencySlug);
        out.writeString(agencyName);
        out.writeInt(stopCount);
        out.writeLong(lastAttemptTimestamp);
        out.writeInt(routeCount);
        out.writeLong(lastSuccessTimestamp);
        out.writeInt(status);
        out.writeInt(retryCount);
    }

    /**
     * Overwrites every field, _id included, reading in writeToParcel order.
     */
    public void readFromParcel(Parcel in) {
        this._id = in.readInt();
        agencySlug = in.readString();
        agencyName = in.readString();
        stopCount = in.readInt();
        lastAttemptTimestamp = in.readLong();
        routeCount = in.readInt();
        lastSuccessTimestamp = in.readLong();
        status = in.readInt();
        retryCount = in.readInt();
    }

    /**
     * Parcelable requires this creator; createFromParcel goes through the private Parcel
     * constructor.
     */
    public static final Creator<PreferredAgency> CREATOR
            = new Creator<PreferredAgency>() {
        public PreferredAgency createFromParcel(Parcel in) {
            return new PreferredAgency(in);
        }

        public PreferredAgency[] newArray(int size) {
            return new PreferredAgency[size];
        }
    };

    /**
     * Uses the same six fields as hashCode. A null slug or name on this object throws, while a
     * null on the other object only makes the match fail.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreferredAgency that = (PreferredAgency) o;

        if (getStopCount() != that.getStopCount()) return false;
        if (getLastSuccessTimestamp() != that.getLastSuccessTimestamp()) return false;
        if (getRouteCount() != that.getRouteCount()) return false;
        if (getStatus() != that.getStatus()) return false;
        if (!getAgencySlug().equals(that.getAgencySlug())) return false;
        return getAgencyName().equals(that.getAgencyName());

    }

    /**
     * Uses only the fields equals compares, so equal objects hash alike. A null slug or name
     * throws here.
     */
    @Override
    public int hashCode() {
        int result = getAgencySlug().hashCode();
        result = 31 * result + getAgencyName().hashCode();
        result = 31 * result + getStopCount();
        result = 31 * result + (int) (getLastSuccessTimestamp() ^ (getLastSuccessTimestamp() >>> 32));
        result = 31 * result + getRouteCount();
        result = 31 * result + getStatus();
        return result;
    }
}
