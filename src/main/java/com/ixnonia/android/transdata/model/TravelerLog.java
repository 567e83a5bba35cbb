/*
 * A Parcelable record of one device location sample, holding a row id, device id, position, state,
 * accuracy, speed and timestamp. It is filled from the current row of a database Cursor or rebuilt
 * from a Parcel, and writeToParcel and readFromParcel share one field order.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class TravelerLog implements android.os.Parcelable {
	private static final String TAG = TravelerLog.class.getSimpleName();
	
	public static final Parcelable.Creator<TravelerLog> CREATOR = new Parcelable.Creator<TravelerLog>() {
		public TravelerLog createFromParcel(Parcel in) {
			return new TravelerLog(in);
		}

		public TravelerLog[] newArray(int size) {
			return new TravelerLog[size];
		}
	};
	// object properties	
	protected int rowId;
	protected String deviceId;
	protected LatLng position;
	protected String state;
	protected double accuracy;
	protected double speed;
	protected long timestamp;
	
	public TravelerLog() {		
	}
	
	/**
	 * Copies each column only if the cursor has it; missing columns leave the field at 0 or null.
	 */
	public TravelerLog(Cursor data) {
		if (data.getColumnIndex("_id") >= 0) {
			this.rowId = data.getInt(data.getColumnIndex("_id"));	
		}

		if (data.getColumnIndex("device_id") >= 0) {
			this.deviceId = data.getString(data.getColumnIndex("device_id"));			
		}
		
		if (data.getColumnIndex("timestamp") >= 0) {
			this.timestamp = data.getLong(data.getColumnIndex("timestamp"));			
		}

		if (data.getColumnIndex("horizontal_accuracy") >= 0) {
			this.accuracy = data.getDouble(data.getColumnIndex("horizontal_accuracy"));			
		}
				
		if (data.getColumnIndex("speed") >= 0) {
			this.speed = data.getDouble(data.getColumnIndex("speed"));			
		}
		
		if (data.getColumnIndex("state") >= 0) {
			this.state = data.getString(data.getColumnIndex("state"));
		}
		
		// -1 marks a missing coordinate. position is created only when both values differ from -1,
		// so a row lacking either column, or holding a coordinate of exactly -1.0, keeps position
		// null. Example: latitude 40.5 with no longitude column leaves position null.
		double lat = -1d;
		double lng = -1d;
		
		if (data.getColumnIndex("latitude") >= 0) {
			lat = data.getDouble(data.getColumnIndex("latitude"));
		}

		if (data.getColumnIndex("longitude") >= 0) {
			lng = data.getDouble(data.getColumnIndex("longitude"));
		}
		
		if ((lat != -1d) && (lng != -1d)) {
			this.position = new LatLng(lat, lng);
		}
	}

	/**
	 * Returns 0 when position is null, so a missing position and a real latitude of 0 look the
	 * same; getLongitude behaves the same way.
	 */
	public double getLatitude() {
		double lat = 0;
		
		if (this.position != null) {
			lat = this.position.latitude;
		}
		
		return lat;
	}
	
	public double getLongitude() {
		double lng = 0;
		
		if (this.position != null) {
			lng = this.position.longitude;
		}

		return lng;
	}
	
	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	private TravelerLog(Parcel in) {
		readFromParcel(in);
	}
		
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match readFromParcel. writeParcelable stores the LatLng together
	 * with its class name, and readParcelable needs LatLng's class loader to rebuild it; a null
	 * position is written and read back as null.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.rowId);
		out.writeString(this.deviceId);
		out.writeParcelable(this.position, 0);
		out.writeLong(this.timestamp);
		out.writeDouble(this.accuracy);
		out.writeDouble(this.speed);
		out.writeString(this.state);
	}

	public void readFromParcel(Parcel in) {
		this.rowId = in.readInt();
		this.deviceId = in.readString();		
		this.position = in.readParcelable(LatLng.class.getClassLoader());
		this.timestamp = in.readLong();
		this.accuracy = in.readDouble();
		this.speed = in.readDouble();
		this.state = in.readString();
	}
}
