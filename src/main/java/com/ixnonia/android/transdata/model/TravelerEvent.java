/*
 * A Parcelable record of a stored event holding a row id, type, data string and timestamp. It can
 * be created empty, read from the current row of a database Cursor, or rebuilt from a Parcel
 * through CREATOR.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class TravelerEvent implements android.os.Parcelable {
	private static final String TAG = TravelerEvent.class.getSimpleName();
	
	public static final Parcelable.Creator<TravelerEvent> CREATOR = new Parcelable.Creator<TravelerEvent>() {
		public TravelerEvent createFromParcel(Parcel in) {
			return new TravelerEvent(in);
		}

		public TravelerEvent[] newArray(int size) {
			return new TravelerEvent[size];
		}
	};
	// object properties	
	protected int rowId;
	protected String type;
	protected String data;
	protected long timestamp;
	
	public TravelerEvent() {		
	}
	
	/**
	 * Reads only the columns the cursor contains, so a missing _id, timestamp, type or data column
	 * leaves that field at 0 or null. The cursor must already be positioned on a row.
	 */
	public TravelerEvent(Cursor data) {
		if (data.getColumnIndex("_id") >= 0) {
			this.rowId = data.getInt(data.getColumnIndex("_id"));	
		}

		if (data.getColumnIndex("timestamp") >= 0) {
			this.timestamp = data.getLong(data.getColumnIndex("timestamp"));			
		}
		
		if (data.getColumnIndex("type") >= 0) {
			this.type = data.getString(data.getColumnIndex("type"));
		}

		if (data.getColumnIndex("data") >= 0) {
			this.data = data.getString(data.getColumnIndex("data"));
		}
				
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	private TravelerEvent(Parcel in) {
		readFromParcel(in);
	}
		
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes an int, two strings and a long. readFromParcel must read them in exactly this order,
	 * or the values shift into the wrong fields.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.rowId);
		out.writeString(this.type);
		out.writeString(this.data);
		out.writeLong(this.timestamp);
	}

	public void readFromParcel(Parcel in) {
		this.rowId = in.readInt();
		this.type = in.readString();		
		this.data = in.readString();
		this.timestamp = in.readLong();
	}
}
