/*
 * Creates and versions the local SQLite database behind TransManageContract: on first open
 * SQLiteOpenHelper calls onCreate, which builds seven tables whose names are the contract's path
 * constants and whose columns are its column constants. Every table has an autoincrement _ID plus
 * a UNIQUE constraint with ON CONFLICT REPLACE over its natural key, so inserting an entity that
 * is already stored overwrites it instead of failing. Links between tables are declared through
 * REFERENCES clauses built in References. onUpgrade drops and rebuilds the tables, discarding
 * stored rows.
 */
package com.ixnonia.android.transdata.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixnonia.android.transdata.provider.TransManageContract.Agency;
import com.ixnonia.android.transdata.provider.TransManageContract.AgencyReferenceColumn;
import com.ixnonia.android.transdata.provider.TransManageContract.Route;
import com.ixnonia.android.transdata.provider.TransManageContract.User;
import com.ixnonia.android.transdata.provider.TransManageContract.UserAgencyColumns;
import com.ixnonia.android.transdata.provider.TransManageContract.UserAgencyPrivilege;
import com.ixnonia.android.transdata.provider.TransManageContract.UserReferenceColumn;
import com.ixnonia.android.transdata.provider.TransManageContract.Vehicle;
import com.ixnonia.android.transdata.provider.TransManageContract.VehicleReferenceColumn;
import com.ixnonia.android.transdata.provider.TransManageContract.VehicleStatus;

/**
 * Helper to create the local sqlite db for storing TransManage realtime data.
 */
public class TransManageDatabase extends SQLiteOpenHelper {
    /**
     * The log tag is taken from the simple class name.
     */
    private static final String TAG = TransManageDatabase.class.getSimpleName();

    /**
     * The database file name within the app's databases directory; a different name would open a
     * new, empty database rather than this one.
     */
    private static final String DATABASE_NAME = "transManage.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, and a stored version lower than this runs onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Table names are the contract path strings, so a URI's first segment and its table carry the
     * same text, for example "vehicle_status".
     */
    public interface Tables {
        String AGENCY = TransManageContract.PATH_AGENCY;

        String VEHICLE = TransManageContract.PATH_VEHICLE;

        String VEHICLE_STATUS = TransManageContract.PATH_VEHICLE_STATUS;

        String USER = TransManageContract.PATH_USER;

        String USER_AGENCY = TransManageContract.PATH_USER_AGENCY;

        String USER_AGENCY_PRIVILEGE = TransManageContract.PATH_USER_AGENCY_PRIVILEGE;

        String ROUTE = TransManageContract.PATH_ROUTE;
    }

    /**
     * Each value is a column-constraint suffix; USERNAME expands to "REFERENCES user(username)".
     * SQLite checks such clauses only on connections where foreign keys have been enabled.
     */
    private interface References {
        String USERNAME = "REFERENCES " + Tables.USER + "(" + User.USERNAME + ")";

        String VEHICLE_ID = "REFERENCES " + Tables.VEHICLE + "(" + Vehicle.VEHICLE_ID + ")";

        String AGENCY_NAME = "REFERENCES " + Tables.AGENCY + "(" + Agency.NAME + ")";
    }

    /**
     * Passing no cursor factory selects SQLite's default cursors; the file is opened or created
     * only when getReadableDatabase or getWritableDatabase is first called.
     */
    public TransManageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet. Under ON CONFLICT REPLACE, inserting
     * an agency whose agency_id is already stored deletes the old row and inserts the new one,
     * which gets a fresh _ID because AUTOINCREMENT never reuses ids. _ID values therefore change
     * across refreshes while the natural keys stay stable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Vehicles are unique per (vehicle_id, agency_name), so one id can exist under two
        // agencies. vehicle_status keeps one row per vehicle_id, so a new status replaces the old
        // one. Users are unique by username, and user_agency keeps one row per user and agency.
        // user_agency_privilege is unique over user, agency and privilege, so a user may hold
        // several privileges in one agency. Routes are unique per (route_id, agency_name).
        Log.d(TAG, "Creating database.");

        // Agency Table
        db.execSQL("CREATE TABLE " + Tables.AGENCY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Agency.AGENCY_ID + " INTEGER NOT NULL, "
                + Agency.COLOR + " TEXT NOT NULL, "
                + Agency.LOCATION + " TEXT NOT NULL, "
                + Agency.LONG_NAME + " TEXT NOT NULL, "
                + Agency.SHORT_NAME + " TEXT NOT NULL, "
                + Agency.NAME + " TEXT NOT NULL, "
                + Agency.TEXT_COLOR + " TEXT NOT NULL, "
                + Agency.TIMEZONE + " TEXT NOT NULL, "
                + Agency.URL + " TEXT NOT NULL, "
                + Agency.BOUND_ONE_LAT + " REAL NOT NULL, "
                + Agency.BOUND_ONE_LNG + " REAL NOT NULL, "
                + Agency.BOUND_TWO_LAT + " REAL NOT NULL, "
                + Agency.BOUND_TWO_LNG + " REAL NOT NULL, "
                + Agency.POSITION_LAT + " REAL NOT NULL, "
                + Agency.POSITION_LNG + " REAL NOT NULL, "
                + "UNIQUE (" + Agency.AGENCY_ID + ") ON CONFLICT REPLACE)");

        // Vehicle Table
        db.execSQL("CREATE TABLE " + Tables.VEHICLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Vehicle.VEHICLE_ID + " INTEGER NOT NULL, "
                + AgencyReferenceColumn.AGENCY_NAME + " TEXT NOT NULL " + References.AGENCY_NAME
                + "," + Vehicle.CALL_NAME + " TEXT NOT NULL,"
                + Vehicle.DESCRIPTION + " TEXT,"
                + "UNIQUE (" + Vehicle.VEHICLE_ID + ", " + AgencyReferenceColumn.AGENCY_NAME
                + ") ON CONFLICT REPLACE)");

        // VehicleStatus Table
        db.execSQL("CREATE TABLE " + Tables.VEHICLE_STATUS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VehicleReferenceColumn.VEHICLE_ID + " INTEGER NOT NULL " + References.VEHICLE_ID
                + "," + VehicleStatus.ROUTE_ID + " INTEGER NOT NULL DEFAULT 0,"
                + VehicleStatus.STATUS + " TEXT NOT NULL,"
                + VehicleStatus.VEHICLE_BLOCK_ID + " INTEGER NOT NULL DEFAULT 0,"
                + VehicleStatus.AVL_STATUS + " TEXT,"
                + VehicleStatus.POSITION_LAT + " REAL NOT NULL DEFAULT 0,"
                + VehicleStatus.POSITION_LNG + " REAL NOT NULL DEFAULT 0,"
                + "UNIQUE (" + VehicleReferenceColumn.VEHICLE_ID + ") ON CONFLICT REPLACE)");

        // User table
        db.execSQL("CREATE TABLE " + Tables.USER + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + User.USERNAME + " TEXT NOT NULL, "
                + User.FIRST_NAME + " TEXT NOT NULL, "
                + User.LAST_NAME + " TEXT NOT NULL, "
                + User.EMAIL + " TEXT NOT NULL, "
                + User.TOKEN + " TEXT NOT NULL,"
                + User.TIMESTAMP + " TEXT NOT NULL,"
                + User.IS_SUPER + " INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE (" + User.USERNAME + ") ON CONFLICT REPLACE)");

        // UserAgency table
        db.execSQL("CREATE TABLE " + Tables.USER_AGENCY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UserReferenceColumn.USERNAME + " TEXT NOT NULL " + References.USERNAME
                + "," + AgencyReferenceColumn.AGENCY_NAME + " TEXT NOT NULL " + References.AGENCY_NAME
                + "," + UserAgencyColumns.ROLE_ID + " INTEGER, "
                + UserAgencyColumns.ROLE_DESCRIPTION + " TEXT, "
                + "UNIQUE (" + UserReferenceColumn.USERNAME + "," + AgencyReferenceColumn.AGENCY_NAME
                + ") ON CONFLICT REPLACE)");

        // UserAgencyPrivilege table
        db.execSQL("CREATE TABLE " + Tables.USER_AGENCY_PRIVILEGE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UserReferenceColumn.USERNAME + " TEXT NOT NULL " + References.USERNAME
                + "," + AgencyReferenceColumn.AGENCY_NAME + " INTEGER NOT NULL " + References.AGENCY_NAME
                + "," + UserAgencyPrivilege.PRIVILEGE + " TEXT NOT NULL, "
                + "UNIQUE (" + UserReferenceColumn.USERNAME + "," + AgencyReferenceColumn.AGENCY_NAME + ","
                + UserAgencyPrivilege.PRIVILEGE + ") ON CONFLICT REPLACE)");

        // Route table
        db.execSQL("CREATE TABLE " + Tables.ROUTE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Route.ROUTE_ID + " INTEGER NOT NULL, "
                + Route.AGENCY_NAME + " INTEGER NOT NULL " + References.AGENCY_NAME
                + "," + Route.LONG_NAME + " TEXT NOT NULL, "
                + Route.SHORT_NAME + " TEXT NOT NULL, "
                + Route.TYPE + " TEXT NOT NULL, "
                + Route.COLOR + " TEXT NOT NULL, "
                + Route.TEXT_COLOR + " TEXT NOT NULL, "
                + Route.IS_HIDDEN + " INTEGER NOT NULL DEFAULT 0, "
                + Route.IS_PUBLIC + " INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (" + Route.ROUTE_ID + "," + Route.AGENCY_NAME
                + ") ON CONFLICT REPLACE)");

        // Columns declared NOT NULL DEFAULT 0, such as the positions in vehicle_status or
        // is_hidden and is_public in route, take 0 when an insert omits them, while omitting a NOT
        // NULL column that has no default makes the insert fail.
        Log.d(TAG, "Database successfully created.");
    }

    /**
     * SQLiteOpenHelper calls this, inside a transaction, when the version stored in the file is
     * lower than DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An oldVersion of 1 leaves the schema untouched; any other value drops all seven tables
        // and rebuilds them, losing every stored row.
        if (oldVersion != 1) {
            // TODO: Update tables rather than deleting them.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.AGENCY);
            // IF EXISTS lets each drop succeed even when that table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE_STATUS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.USER);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_AGENCY);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_AGENCY_PRIVILEGE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTE);
            // Rebuilds the tables with the current definitions, so the database is usable again
            // after the drops.
            onCreate(db);
        }
    }
}
