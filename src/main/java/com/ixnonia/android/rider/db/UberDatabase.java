/*
 * Persists ride-related state for the app on top of BaseDatabase. Tokens, the auth code and the
 * selected trip leg go through the inherited key-value store, with objects saved as Gson JSON. Two
 * tables keyed by rideIdentifier hold one booking status (as JSON) and one surge confirmation ID
 * per ride. The table readers catch runtime errors, report them to Crashlytics and fall back to an
 * empty list or null, so callers cannot tell a failed read from a missing row.
 */
package com.ixnonia.android.rider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem;
import com.ixnonia.android.rider.dto.get.uber.Request;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.modules.HighPrecision;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UberDatabase extends BaseDatabase {

	/** The name of the database. */
	public static final String DATABASE_NAME = "uber.db";

	/** The current version of the database. */
	public static final int DATABASE_VERSION = 4;

	/**
	 * Serializes TripLegItem and Request values to the JSON text stored in key-value entries and
	 * in the leg_status table.
	 */
	private final Gson gson;

	public static final String LEG_STATUS_TABLE = "leg_status";
	/**
	 * Both tables share one schema: a rideIdentifier TEXT primary key and a status TEXT column.
	 */
	public static final String SURGE_STATUS_TABLE = "surge_status";

	@Inject public UberDatabase(@ForApplication Context context, @HighPrecision Gson gson) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.gson = gson;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		super.onCreate(database);
		createTables(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		super.onUpgrade(database, oldVersion, newVersion);
		// Any version change drops both tables before recreating them, so stored booking statuses
		// and surge IDs are lost. Dropping first is needed because the CREATE statements have no
		// IF NOT EXISTS and would fail on existing tables.
		deleteTables(database);
		createTables(database);
	}

	private void createTables(SQLiteDatabase database) {
		// The primary key on rideIdentifier keeps one row per ride, which the replace calls in the
		// setters depend on.
		database.execSQL("CREATE TABLE " + LEG_STATUS_TABLE + "("
				+ "rideIdentifier" + " TEXT, "
				+ "status" + " TEXT, "
				+ "PRIMARY KEY (rideIdentifier)" + ")");
		database.execSQL("CREATE TABLE " + SURGE_STATUS_TABLE + "("
				+ "rideIdentifier" + " TEXT, "
				+ "status" + " TEXT, "
				+ "PRIMARY KEY (rideIdentifier)" + ")");
	}

	private void deleteTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + LEG_STATUS_TABLE);
		database.execSQL("DROP TABLE IF EXISTS " + SURGE_STATUS_TABLE);
	}

    public String getUberAccessToken() {
        return getKeyValue("uberAccessToken");
    }

    public boolean setUberAccessToken(String accessToken) {
        return setKeyValue("uberAccessToken", accessToken);
    }

    public String getUberRefreshToken() {
        return getKeyValue("uberRefreshToken");
    }

    public void setUberAuthCode(String authCode) {
        setKeyValue("uberAuthCode", authCode);
    }

    public String getUberAuthCode() {
        return getKeyValue("uberAuthCode");
    }


    public boolean setUberRefreshToken(String refreshToken) {
        return setKeyValue("uberRefreshToken", refreshToken);
    }

	public void setSelectedTripLegItem(TripLegItem tripLegItem) {
		setKeyValue("selectedTripLegItem", gson.toJson(tripLegItem));
	}

	public void clearSelectedTripLegItem() {
		setKeyValue("selectedTripLegItem", null);
	}

	public TripLegItem getSelectedTripLegItem() {
		String value = getKeyValue("selectedTripLegItem");
		// A null stored value means no selection and skips JSON parsing; malformed JSON throws
		// from Gson here and is not caught.
		return value != null ? gson.fromJson(value, TripLegItem.class) : null;
	}

	public boolean setUberBookingStatus(String rideIdentifier, Request uberBookingStatus) {
		ContentValues values = new ContentValues();
		values.put("rideIdentifier", rideIdentifier);
		values.put("status", gson.toJson(uberBookingStatus));
		// replace inserts a row, or swaps out the old row when the rideIdentifier already exists.
		// It returns the row ID or -1 on error, so >= 0 means success.
		return getWritableDatabase().replace(LEG_STATUS_TABLE, null, values) >= 0;
	}

	public List<String> getRideIdentifiersWithBookingStatus() {
		List<String> rideIdentifiers = new ArrayList<String>();
		String[] columns = { "rideIdentifier" };
		// No selection or ordering is given, so every stored ride is returned in whatever order
		// SQLite yields.
		Cursor cursor = getReadableDatabase().query(LEG_STATUS_TABLE, columns, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						rideIdentifiers.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} catch (RuntimeException e) {
				// Rows read before the failure stay in the returned list.
				e.printStackTrace();
				Crashlytics.log("Error loading Uber ride identifiers from database");
				Crashlytics.logException(e);
			} finally {
				cursor.close();
			}
		}
		return rideIdentifiers;
	}

	public Request getUberBookingStatus(String rideIdentifier) {
		Request uberBookingStatus = null;
		String[] columns = { "status" };
		String selection = "rideIdentifier = ?";
		String[] selectionArgs = { rideIdentifier };
		Cursor cursor = getReadableDatabase().query(LEG_STATUS_TABLE, columns, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String statusString = cursor.getString(0);
					// A JSON error thrown here is a RuntimeException, so it is caught below and
					// null is returned.
					uberBookingStatus = gson.fromJson(statusString, Request.class);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				Crashlytics.log("Error loading Uber booking status from database");
				Crashlytics.logException(e);
			} finally {
				cursor.close();
			}
		}
		return uberBookingStatus;
	}

	public String getSurgeConfirmationId(String rideIdentifier) {
		String status = null;
		String[] columns = { "status" };
		String selection = "rideIdentifier = ?";
		String[] selectionArgs = { rideIdentifier };
		Cursor cursor = getReadableDatabase().query(SURGE_STATUS_TABLE, columns, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// The surge ID is stored as plain text, not JSON.
					status = cursor.getString(0);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				Crashlytics.log("Error loading Uber surge confirmation ID from database");
				Crashlytics.logException(e);
			} finally {
				cursor.close();
			}
		}
		return status;
	}

	public boolean setSurgeConfirmationId(String rideIdentifier, String surgeConfirmationId) {
		ContentValues values = new ContentValues();
		values.put("rideIdentifier", rideIdentifier);
		values.put("status", surgeConfirmationId);
		return getWritableDatabase().replace(SURGE_STATUS_TABLE, null, values) >= 0;
	}

	public boolean clearSurgeConfirmationId(String rideIdentifier) {
		String whereClause = "rideIdentifier = ?";
		String[] whereArgs = { rideIdentifier };
		// delete returns the count of removed rows, so the result is true even when no row
		// matched.
		return getWritableDatabase().delete(SURGE_STATUS_TABLE, whereClause, whereArgs) >= 0;
	}
}
