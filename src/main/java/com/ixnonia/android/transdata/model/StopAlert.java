/*
 * Represents a saved alert for one stop on one route, which moves between a database row,
 * ContentValues and a Parcel. Rows are read through the Cursor constructor, which sets only the
 * columns present, and written back with toContentValues, which uses the same column names except
 * _id. The three-argument constructor starts a new alert that setters then fill; all setters
 * except setRequestId return this for chaining. writeToParcel and readFromParcel share one fixed
 * order for all eleven fields.
 */
package com.ixnonia.android.transdata.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class StopAlert implements Parcelable {

	/**
	 * -1 means "not set" for _id, routeId, stopId and alertTime. _id and alertTime keep it after
	 * the three-argument constructor, and any of the four keeps it when a cursor lacks its column.
	 */
	int _id = -1;
	String agencySlug;
	int routeId = -1;
	int stopId = -1;

	/** stopDisplayName is the name of the stop **/
	String stopDisplayName;
	String routeDisplayName;
	/**
	 * Both timestamps stay 0 unless a cursor column, a Parcel or a setter supplies them.
	 */
	long addedTimestamp;
	long receivedTimestamp;

	int alertTime = -1;

	boolean isActive;
    String requestId = null;

	/**
	 * As in the other constructors, absent columns are skipped rather than treated as errors, and
	 * the cursor must already point at a row.
	 */
	public StopAlert(Cursor data) {
		if (data.getColumnIndex("_id") >= 0)
			this._id = data.getInt(data.getColumnIndex("_id"));
		if(data.getColumnIndex("agency_name") >= 0)
			this.agencySlug = data.getString(data.getColumnIndex("agency_name"));
		if(data.getColumnIndex("route_id") >= 0)
			this.routeId = data.getInt(data.getColumnIndex("route_id"));
		if(data.getColumnIndex("stop_id") >= 0)
			this.stopId = data.getInt(data.getColumnIndex("stop_id"));
		if(data.getColumnIndex("stop_display_name") >= 0)
			this.stopDisplayName = data.getString(data.getColumnIndex("stop_display_name"));
		if(data.getColumnIndex("route_display_name") >= 0)
			this.routeDisplayName = data.getString(data.getColumnIndex("route_display_name"));
		if(data.getColumnIndex("added_timestamp") >= 0)
			this.addedTimestamp = data.getLong(data.getColumnIndex("added_timestamp"));
		if(data.getColumnIndex("received_timestamp") >= 0)
			this.receivedTimestamp = data.getLong(data.getColumnIndex("received_timestamp"));
		if(data.getColumnIndex("alert_time") >= 0)
			this.alertTime = data.getInt(data.getColumnIndex("alert_time"));
		// Any positive stored value reads as active, while 0 or a negative value reads as
		// inactive. This matches the 1 and 0 that toContentValues writes.
		if(data.getColumnIndex("is_active") >= 0)
			this.isActive = data.getInt(data.getColumnIndex("is_active")) > 0;
        if(data.getColumnIndex("request_id") >= 0)
            this.requestId = data.getString(data.getColumnIndex("request_id"));
	}

	public static final Parcelable.Creator<StopAlert> CREATOR = new Parcelable.Creator<StopAlert>() {
		public StopAlert createFromParcel(Parcel in) {
			return new StopAlert(in);
		}

		public StopAlert[] newArray(int size) {
			return new StopAlert[size];
		}
	};

	private StopAlert(Parcel in) {
		readFromParcel(in);
	}

	public StopAlert(String agencySlug, int routeId, int stopId) {
		this.agencySlug = agencySlug;
		this.routeId = routeId;
		this.stopId = stopId;
	}

	/**
	 * Puts ten columns under the names the Cursor constructor reads. _id is left out, so a row
	 * written from these values and read back gets its _id from the stored row, not from this
	 * object.
	 */
	public ContentValues toContentValues(){
		ContentValues objValues = new ContentValues();
		objValues.put("agency_name", this.agencySlug);
		objValues.put("route_id",this.routeId);
		objValues.put("stop_id",this.stopId);
		objValues.put("route_display_name",this.routeDisplayName);
		objValues.put("stop_display_name",this.stopDisplayName);
		objValues.put("added_timestamp",this.addedTimestamp);
		objValues.put("received_timestamp",this.receivedTimestamp);
		objValues.put("alert_time",this.alertTime);
		objValues.put("is_active",this.isActive?1:0);
        objValues.put("request_id",this.requestId);
		return objValues;
	}

	public String getAgencySlug() {
		return agencySlug;
	}

	/**
	 * Returning this allows chained setup, for example new StopAlert("x", 3,
	 * 7).setAlertTime(5).setActive(true).
	 */
	public StopAlert setAgencySlug(String agencySlug) {
		this.agencySlug = agencySlug;
		return this;
	}

	public int getRouteId() {
		return routeId;
	}

	public StopAlert setRouteId(int routeId) {
		this.routeId = routeId;
		return this;
	}

	public String getStopDisplayName() {
		return stopDisplayName;
	}

	public StopAlert setStopDisplayName(String stopDisplayName) {
		this.stopDisplayName = stopDisplayName;
		return this;
	}

	public String getRouteDisplayName() {
		return routeDisplayName;
	}

	public StopAlert setRouteDisplayName(String routeDisplayName) {
		this.routeDisplayName = routeDisplayName;
		return this;
	}

	public long getAddedTimestamp() {
		return addedTimestamp;
	}

	public StopAlert setAddedTimestamp(long addedTimestamp) {
		this.addedTimestamp = addedTimestamp;
		return this;
	}

	public long getReceivedTimestamp() {
		return receivedTimestamp;
	}

	public StopAlert setReceivedTimestamp(long receivedTimestamp) {
		this.receivedTimestamp = receivedTimestamp;
		return this;
	}

	public boolean isActive() {
		return isActive;
	}

	public StopAlert setActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public int getStopId() {
		return stopId;
	}

	public StopAlert setStopId(int stopId) {
		this.stopId = stopId;
		return this;
	}

	/**
	 * Returns -1 for an alert that was not loaded from a row that has an _id column.
	 */
	public int getRowId() {
		return _id;
	}

	public int getAlertTime() {
		return alertTime;
	}

	public StopAlert setAlertTime(int alertTime) {
		this.alertTime = alertTime;
		return this;
	}

    public String getRequestId() {
        return requestId;
    }

    /**
     * Unlike the other setters, this returns void, so it cannot sit inside a chain.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order written here must match readFromParcel exactly; a field added to one method and
	 * not the other shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeString(agencySlug);
		out.writeInt(routeId);
		out.writeInt(stopId);
		out.writeString(stopDisplayName);
		out.writeString(routeDisplayName);
		out.writeLong(addedTimestamp);
		out.writeLong(receivedTimestamp);
		out.writeInt(alertTime);
		// Written as an int 1 or 0, then read back as true for any value above 0.
		out.writeInt(isActive?1:0);
        out.writeString(requestId);
	}

	public void readFromParcel(Parcel in) {
		_id = in.readInt();
		agencySlug = in.readString();
		routeId = in.readInt();
		stopId = in.readInt();
		stopDisplayName = in.readString();
		routeDisplayName = in.readString();
		addedTimestamp = in.readLong();
		receivedTimestamp = in.readLong();
		alertTime = in.readInt();
		isActive = in.readInt() > 0;
        requestId = in.readString();
	}
}
