/*
 * Holds a favorite's own id, route id and stop id. The Cursor constructor copies only the columns
 * present in the row and leaves the others at -1. writeToParcel writes the three ints in a fixed
 * order, and CREATOR rebuilds them through the private Parcel constructor in the same order.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A favorite route at a stop, read from a favorite row and passed between components as a Parcel.
 */
public class Favorite implements Parcelable {

	/**
	 * -1 marks a value whose column was not in the cursor.
	 */
	int _id = -1;
	int routeId = -1;
	int stopId = -1;

	public Favorite(Cursor data) {
		// getColumnIndex returns -1 for a missing column, so partial projections still work; the
		// values come from the cursor's current row.
		if (data.getColumnIndex("_id") >= 0)
			this._id = data.getInt(data.getColumnIndex("_id"));
		if (data.getColumnIndex("route_id") >= 0)
			this.routeId = data.getInt(data.getColumnIndex("route_id"));
		if (data.getColumnIndex("stop_id") >= 0)
			this.stopId = data.getInt(data.getColumnIndex("stop_id"));
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {
		public Favorite createFromParcel(Parcel in) {
			return new Favorite(in);
		}

		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};

	private Favorite(Parcel in) {
		// The read order must match writeToParcel, or the ids end up in the wrong fields.
		_id = in.readInt();
		routeId = in.readInt();
		stopId = in.readInt();
	}

	public int getFavoriteId() {
		return _id;
	}

	public int getRouteId() {
		return routeId;
	}

	public int getStopId() {
		return stopId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeInt(routeId);
		out.writeInt(stopId);
	}
}
