/*
 * Keeps the most recently planned trip in trip_planner.db: origin, destination, a display address
 * and the Gson JSON of the TripPlan. The inherited key-value table holds the chosen result index
 * and a restarted flag. replaceTripPlan clears the table before inserting, so the getters, which
 * read the first row, see the last saved plan; saving a plan also resets the result index to 0.
 */
package com.ixnonia.android.rider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.modules.HighPrecision;

import javax.inject.Inject;

public class TripPlannerDatabase extends BaseDatabase {
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "trip_planner.db";
    public static final String TRIPPLAN_TABLE = "tripplan";

    private final Gson gson;

    @Inject
    public TripPlannerDatabase(@ForApplication Context context, @HighPrecision Gson gson) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.gson = gson;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parent creates key_value first; both tables live in the same file, so both must be
        // created here.
        super.onCreate(db);
        createTripPlan(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade rebuilds both tables, discarding the saved plan, result index and restarted
        // flag.
        super.onUpgrade(db, oldVersion, newVersion);
        deleteTripPlan(db);
        createTripPlan(db);
    }

    private void createTripPlan(SQLiteDatabase db) {
        // This table has no key; the delete before insert in replaceTripPlan is what keeps it to
        // one row.
        db.execSQL("CREATE TABLE " + TRIPPLAN_TABLE + "(" +
                "origin TEXT, " +
                "destination TEXT, " +
                "destinationAddress TEXT, " +
                "plan TEXT" +
                ")");
    }

    private void deleteTripPlan(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TRIPPLAN_TABLE);
    }

    public boolean replaceTripPlan(String originAddress, String destinationAddress, String displayDestinationAddress, TripPlan tripPlan) {
        boolean success = true;
        ContentValues contentValues = new ContentValues();
        contentValues.put("origin", originAddress);
        contentValues.put("destination", destinationAddress);
        contentValues.put("destinationAddress", displayDestinationAddress);
        contentValues.put("plan", gson.toJson(tripPlan));

        // The delete, the index reset and the insert run as separate statements with no shared
        // transaction, so a failed insert leaves the table empty with the index at 0.
        getWritableDatabase().delete(TRIPPLAN_TABLE, null, null);
        setResultIndex(0);

        long result = getWritableDatabase().insert(TRIPPLAN_TABLE, null, contentValues);
        // insert returns -1 on error, the only case reported as failure; the setResultIndex result
        // is not checked.
        if (result < 0) {
            success = false;
        }

        return success;
    }

    public TripPlan getLastTripPlan() {
        String tripPlanStr = getTripPlans("plan");
        // With no saved plan tripPlanStr is null, and Gson returns null for it.
        return gson.fromJson(tripPlanStr, TripPlan.class);
    }

    public String getLastOrigin() {
        return getTripPlans("origin");
    }

    public String getLastDestination() {
        return getTripPlans("destination");
    }

    public String getLastDestinationAddress() {
        return getTripPlans("destinationAddress");
    }

    public boolean setResultIndex(int index) {
        return setKeyValue("resultIndex", index);
    }

    public int getSavedResultIndex() {
        String resultIndexStr = getKeyValue("resultIndex");
        int resultIndex = 0;
        // 0 when no index has been saved, as after a fresh create or upgrade.
        if (resultIndexStr != null)
            resultIndex = Integer.valueOf(resultIndexStr);

        return resultIndex;
    }

    public boolean setRestartedFlag(boolean flag) {
        return setKeyValue("restarted", flag);
    }

    public boolean getRestartedFlag() {
        // false until the flag is first set, since a missing key reads as 0.
        return getKeyValueAsBoolean("restarted");
    }

    private String getTripPlans(String column) {
        String tripPlans = null;
        String[] query = new String[]{column};
        Cursor tripPlanQuery = getReadableDatabase().query(TRIPPLAN_TABLE, query, null, null, null,
                null, null);

        if (tripPlanQuery != null) {
            try {
                // Returns the given column of the first row, or null when the table is empty or
                // reading fails.
                if (tripPlanQuery.moveToFirst()) {
                    tripPlans = tripPlanQuery.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Crashlytics.log("Error loading trip plans from database");
                Crashlytics.logException(e);
            } finally {
                tripPlanQuery.close();
            }
        }

        return tripPlans;
    }
}
