/*
 * Holds one transit stop read from a database cursor row or a Parcel, and exposes its coordinates
 * as a map point through getLocation. The Cursor constructor fills only the fields whose columns
 * exist in the row, so a partial projection leaves the other fields at null or zero. writeToParcel
 * and readFromParcel must handle the nine fields in the same order for Parcel round trips through
 * CREATOR to work. equals and hashCode both cover all nine fields, so two stops match only when
 * every field, including position, is equal.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Stop implements Parcelable, Mappable {
	@SuppressWarnings("unused")
	private static final String TAG = Stop.class.getSimpleName();

    int stopId;
	String agencySlug;
    String code;
    String description;
    String name;
    LatLng position;
	String url;
	String locationType;
	String parentStationId;

    public Stop() {}

	/**
	 * Each column is looked up by name and skipped when getColumnIndex returns -1, so a query may
	 * select any subset of these columns; the cursor must already be positioned on a row.
	 */
	public Stop(Cursor data) {
        if(data.getColumnIndex("stop_id") >= 0)
            this.stopId = data.getInt(data.getColumnIndex("stop_id"));
		if(data.getColumnIndex("agency_name") >= 0)
			this.agencySlug = data.getString(data.getColumnIndex("agency_name"));
        if(data.getColumnIndex("code") >= 0)
            this.code = data.getString(data.getColumnIndex("code"));
        if(data.getColumnIndex("description") >= 0)
            this.description = data.getString(data.getColumnIndex("description"));
        if(data.getColumnIndex("name") >= 0)
            this.name = data.getString(data.getColumnIndex("name"));
		if(data.getColumnIndex("location_type") >= 0)
			this.locationType = data.getString(data.getColumnIndex("location_type"));
		if(data.getColumnIndex("parent_station_id") >= 0)
			this.parentStationId = data.getString(data.getColumnIndex("parent_station_id"));
		if(data.getColumnIndex("url") >= 0)
			this.url = data.getString(data.getColumnIndex("url"));
		// -1 marks a coordinate whose column is missing. Position is built only when both values
		// differ from -1, so a row with position_lat 45.5 but no position_lng column leaves
		// position null.
		double lat = -1;
		double lng = -1;
        if(data.getColumnIndex("position_lat") >= 0)
            lat = data.getDouble(data.getColumnIndex("position_lat"));
        if(data.getColumnIndex("position_lng") >= 0)
            lng = data.getDouble(data.getColumnIndex("position_lng"));
		if(lat != -1 && lng != -1)
			this.position = new LatLng(lat,lng);
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentStationId() {
		return parentStationId;
	}

	public void setParentStationId(String parentStationId) {
		this.parentStationId = parentStationId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/**
	 * Android uses this creator to rebuild stops from a Parcel; createFromParcel goes through the
	 * private Parcel constructor, and newArray returns an array of nulls for the framework to
	 * fill.
	 */
	public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
		public Stop createFromParcel(Parcel in) {
			return new Stop(in);
		}

		public Stop[] newArray(int size) {
			return new Stop[size];
		}
	};

	private Stop(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAgencySlug() {
		return agencySlug;
	}

	public void setAgencySlug(String agencySlug) {
		this.agencySlug = agencySlug;
	}

	/**
	 * The write order is the Parcel format: readFromParcel reads the same sequence back. Adding or
	 * moving a field therefore needs the same change in both methods, or every later value lands
	 * in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(stopId);
		out.writeString(agencySlug);
		out.writeString(code);
		out.writeString(description);
		out.writeString(locationType);
		out.writeString(name);
		out.writeString(parentStationId);
		out.writeString(url);
		// position may be null here; readFromParcel restores it with LatLng's class loader.
		out.writeParcelable(position, 0);
	}

	/**
	 * Overwrites every field of this stop, so it can also refill an existing instance from a
	 * Parcel, not just a new one.
	 */
	public void readFromParcel(Parcel in) {
		stopId = in.readInt();
		agencySlug = in.readString();
		code = in.readString();
		description = in.readString();
		locationType = in.readString();
		name = in.readString();
		parentStationId = in.readString();
		url = in.readString();
		position = in.readParcelable(LatLng.class.getClassLoader());
	}

    @Override
    public LatLng getLocation() {
        return getPosition();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Stop stop = (Stop) o;

        // The int id is compared first; each nullable field after it matches when both sides are
        // null or when they are equal by equals.
        if (getStopId() != stop.getStopId()) return false;
        if (getAgencySlug() != null ? !getAgencySlug().equals(stop.getAgencySlug()) : stop.getAgencySlug() != null)
            return false;
        if (getCode() != null ? !getCode().equals(stop.getCode()) : stop.getCode() != null)
            return false;
        if (getDescription() != null ? !getDescription().equals(stop.getDescription()) : stop.getDescription() != null)
            return false;
        if (getLocationType() != null ? !getLocationType().equals(stop.getLocationType()) : stop.getLocationType() != null)
            return false;
        if (getName() != null ? !getName().equals(stop.getName()) : stop.getName() != null)
            return false;
        if (getParentStationId() != null ? !getParentStationId().equals(stop.getParentStationId()) : stop.getParentStationId() != null)
            return false;
        if (getUrl() != null ? !getUrl().equals(stop.getUrl()) : stop.getUrl() != null)
            return false;
        return !(getPosition() != null ? !getPosition().equals(stop.getPosition()) : stop.getPosition() != null);

    }

    @Override
    public int hashCode() {
        // Folds the same nine fields that equals compares, multiplying by 31 before each addition
        // and using 0 for null. For example, a stop with id 5 and every other field null hashes to
        // 5 multiplied by 31 eight times.
        int result = getStopId();
        result = 31 * result + (getAgencySlug() != null ? getAgencySlug().hashCode() : 0);
        result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getLocationType() != null ? getLocationType().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getParentStationId() != null ? getParentStationId().hashCode() : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getPosition() != null ? getPosition().hashCode() : 0);
        return result;
    }
}
