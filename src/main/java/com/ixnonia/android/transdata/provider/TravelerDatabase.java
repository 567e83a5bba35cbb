package com.ixnonia.android.transdata.provider;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * This subclass of SQLiteOpenHelper manages connections to the Database and provides an
 * easy API for creating and updating our tables
 */
public class TravelerDatabase extends SQLiteOpenHelper {
    private static final String TAG = TravelerDatabase.class.getSimpleName();

    public TravelerDatabase(Context context) {
        // Opening is deferred to the password-taking get*Database calls in the provider.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String DATABASE_NAME = "traveler.db";

    // version should be incremented every time you modify the Database
    private static final int DATABASE_VERSION = 3;

    /**
     * The Interface Tables defines the tables within the database
     */
    public interface Tables {
        /**
         * The event table name differs from its URI path "traveler_event"; the provider maps one
         * to the other.
         */
        String TRAVELER = "traveler";
        String TRAVELER_EVENT = "travelerEvent";
    }

    /**
     * Creates initial tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // LATITUDE, LONGITUDE and the other numeric columns default to 0, but DEVICE_ID and STATE
        // have no default, so any insert that leaves either out fails.
        db.execSQL("CREATE TABLE " + Tables.TRAVELER + " (" +
                TravelerContract.Traveler._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TravelerContract.Traveler.DEVICE_ID + " TEXT NOT NULL" + ", " +
                TravelerContract.Traveler.LATITUDE + " REAL NOT NULL DEFAULT 0" + ", " +
                TravelerContract.Traveler.LONGITUDE + " REAL NOT NULL DEFAULT 0" + ", " +
                TravelerContract.Traveler.TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" + ", " +
                TravelerContract.Traveler.HORIZONTAL_ACCURACY + " INTEGER NOT NULL DEFAULT 0" + ", " +
                TravelerContract.Traveler.SPEED + " REAL NOT NULL DEFAULT 0" + ", " +
                TravelerContract.Traveler.STATE + " TEXT NOT NULL" + ", " +
                "UNIQUE (" + TravelerContract.Traveler._ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.TRAVELER_EVENT + " (" +
                TravelerContract.TravelerEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TravelerContract.TravelerEvent.TYPE + " TEXT NOT NULL" + ", " +
                TravelerContract.TravelerEvent.DATA + " TEXT NOT NULL" + ", " +
                TravelerContract.TravelerEvent.TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" + ", " +
                "UNIQUE (" + TravelerContract.TravelerEvent._ID + ") ON CONFLICT REPLACE)");
    }

    /**
     * Upgrades the tables when database version is incremented
     * @param db - A reference to the database
     * @param oldVersion - The version before the update
     * @param newVersion - The version after the update
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There are no fall-through cases, so each branch must reach the current schema by itself.
        // Version 1 drops its location table and recreates both tables; version 2 only adds the
        // event table.
        switch (oldVersion) {
            case 1:
                // Stored location rows are lost on this path.
                db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAVELER);
                onCreate(db);
                break;
            case 2:
                // Must stay identical to the event table definition in onCreate, or upgraded and
                // fresh installs will differ.
                db.execSQL("CREATE TABLE " + Tables.TRAVELER_EVENT + " (" +
                        TravelerContract.TravelerEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        TravelerContract.TravelerEvent.TYPE + " TEXT NOT NULL" + ", " +
                        TravelerContract.TravelerEvent.DATA + " TEXT NOT NULL" + ", " +
                        TravelerContract.TravelerEvent.TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" + ", " +
                        "UNIQUE (" + TravelerContract.TravelerEvent._ID + ") ON CONFLICT REPLACE)");
                break;
            default:
                break;
        }
    }
}
