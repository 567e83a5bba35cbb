/*
 * Keeps a local SQLite cache of transit data: agencies, routes, stops, route shapes, vehicles,
 * arrivals, announcements and user choices such as favourites, alerts and preferred agencies.
 * onCreate builds every table in one pass on a fresh install, and onUpgrade moves an older file
 * forward in version steps until it has the tables onCreate builds. The Android helper calls
 * onCreate only when no file exists and onUpgrade only when the stored version is below
 * DATABASE_VERSION, so both paths must end with the same tables. Tables gives other code the table
 * names and join expressions for this schema, and References supplies the foreign-key clauses
 * built into column definitions. Each table created here has a UNIQUE key with ON CONFLICT REPLACE
 * or IGNORE, which decides whether a repeated insert overwrites the stored row or is dropped.
 */
package com.ixnonia.android.transdata.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class TransDataDatabase extends SQLiteOpenHelper {

    /**
     * Schema version stored in the file. Raising it makes the helper call onUpgrade on existing
     * installs, so each raise needs a matching oldVersion block in onUpgrade and the same change
     * in onCreate. For example, going to 9 needs an if (oldVersion < 9) block at the end of
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = TransDataDatabase.class.getSimpleName();

    /**
     * File name the helper opens or creates in the app's private database directory. Changing it
     * starts a new, empty database instead of upgrading the existing file.
     */
    private static final String DATABASE_NAME = "transData.db";

    /**
     * Column-level REFERENCES clauses appended after a column's type. This class never turns on
     * SQLite foreign-key enforcement, so here the clauses only record which column each value
     * points to.
     */
    private interface References {

        public static final String STOP_ID = "REFERENCES stop(stop_id)";

        public static final String ROUTE_ID = "REFERENCES route(route_id)";

        public static final String AGENCY_NAME = "REFERENCES agency(name)";

        public static final String SEGMENT_ID = "REFERENCES segment(segment_id)";

        public static final String VEHICLE_ID = "REFERENCES vehicle(vehicle_id)";

    }

    /**
     * Names and FROM-clause expressions shared with the code that queries this database. The join
     * entries are not tables, but each can stand wherever a table name is accepted in a FROM
     * clause.
     */
    public interface Tables {
        public static final String AGENCY = "agency";
        public static final String AFFILIATED_AGENCY = "affiliated_agency";

        public static final String ANNOUNCEMENT = "announcement";

        public static final String ROUTE = "route";
        /**
         * Left outer join, so a route with no route_stop rows still appears once, with its
         * route_stop columns null. A route with three linked stops yields three rows.
         */
        public static final String ROUTE_FROM_STOP = "route left outer join route_stop on route.route_id = route_stop.route_id";
        /**
         * Because route_stop is aliased as link here, columns from it must be written as
         * link.column, since route_stop.column no longer resolves. Stop columns come from the
         * second left join and are null when a link row points to no stored stop.
         */
        public static final String ROUTE_ROUTE_STOP = "route left outer join route_stop as link on route.route_id = link.route_id left outer join stop on link.stop_id = stop.stop_id";
        public static final String ROUTE_STOP = "route_stop";
        /**
         * Starts from the link rows and attaches stop details, so each route_stop row yields one
         * result even when its stop is missing. The trailing space keeps any clause appended
         * directly after it separated.
         */
        public static final String ROUTE_STOP_STOP = "route_stop as link left outer join stop on link.stop_id = stop.stop_id ";

        public static final String SEGMENT = "segment";
        /**
         * Pairs each segment with its route_segment rows. A segment used by no route still
         * appears, with null route columns.
         */
        public static final String SEGMENT_ROUTE_SEGMENT = "segment left outer join route_segment on segment.segment_id = route_segment.segment_id";
        public static final String ROUTE_SEGMENT = "route_segment";

        public static final String STOP = "stop";

        public static final String PREFERRED_AGENCY = "preferred_agency";

        public static final String ACTIVE_ROUTES = "active_routes";

        public static final String PREFERRED_ROUTE = "preferred_route";
        public static final String STOP_ALERT = "stop_alert";

        public static final String VEHICLE = "vehicle";

        public static final String ARRIVAL = "arrival";

        public static final String FAVORITE = "favorite";

        /**
         * onCreate never creates this table; onUpgrade only drops it when moving from a version
         * below 6.
         */
        public static final String FTS_INDEX = "fts_search";

        /**
         * Maps a URL to its stored tag. Because url is UNIQUE with REPLACE, saving a new tag for
         * the same URL overwrites the old row.
         */
        public static final String ETAGS = "etag";

        public static final String FEEDBACK = "feedback";

    }

    /**
     * Opening happens lazily: the helper runs onCreate or onUpgrade on the first call for a
     * readable or writable database, not in this constructor.
     */
    public TransDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create the tables
     * 
     * @param db
     *            - the database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, for a file that does not exist yet. The Android helper wraps onCreate in a
        // transaction, so a failing statement leaves no half-built schema and no stored version.
        Log.d(TAG, "Creating database.");

        // agency_id is the natural key. Inserting an agency whose agency_id is already stored
        // deletes the old row and inserts the new one, which also gives it a new _id.
        db.execSQL("CREATE TABLE " + Tables.AGENCY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_id INTEGER NOT NULL, "
                + "arrival_predictions INTEGER NOT NULL DEFAULT 0, "
                + "has_notifications INTEGER NOT NULL DEFAULT 0, "
                + "has_schedules INTEGER NOT NULL DEFAULT 0, "
                + "color TEXT NOT NULL, "
                + "location TEXT NOT NULL, "
                + "long_name TEXT NOT NULL, "
                + "short_name TEXT NOT NULL, "
                + "name TEXT NOT NULL, "
                + "text_color TEXT NOT NULL, "
                + "timezone TEXT NOT NULL, "
                + "timezone_offset INTEGER NOT NULL DEFAULT 0, "
                + "url TEXT NOT NULL, "
                + "bound_one_lat REAL NOT NULL, "
                + "bound_one_lng REAL NOT NULL, "
                + "bound_two_lat REAL NOT NULL, "
                + "bound_two_lng REAL NOT NULL, "
                + "position_lat REAL NOT NULL, "
                + "position_lng REAL NOT NULL, "

                + "UNIQUE (agency_id) ON CONFLICT REPLACE)");

        // A pair of agency_name and affiliate_name is stored once; inserting the same pair again
        // replaces the existing row.
        db.execSQL("CREATE TABLE " + Tables.AFFILIATED_AGENCY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_name INTEGER NOT NULL " + References.AGENCY_NAME + ","
                + "affiliate_name TEXT NOT NULL,"
                + "UNIQUE (agency_name, "
                + "affiliate_name) ON CONFLICT REPLACE)");

        // IGNORE keeps the first row for an announcement_id. Re-inserting announcement 42 from a
        // later fetch is skipped, so the is_read and is_notified flags stored locally for it
        // survive.
        db.execSQL("CREATE TABLE " + Tables.ANNOUNCEMENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "announcement_id INTEGER NOT NULL, "
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "date TEXT NOT NULL,"
                + "has_content INTEGER NOT NULL DEFAULT 0, "
                + "html TEXT, "
                + "title TEXT NOT NULL, "
                + "urgent INTEGER NOT NULL DEFAULT 0, "
                + "is_read INTEGER DEFAULT 0, "
                + "is_notified INTEGER DEFAULT 0, "
                + "UNIQUE (announcement_id) ON CONFLICT IGNORE)");

        // levels and points hold the segment's shape as text and may be null. A segment_id seen
        // again replaces the stored shape.
        db.execSQL("CREATE TABLE " + Tables.SEGMENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "segment_id INTEGER NOT NULL, "
                + "levels TEXT,"
                + "points TEXT, "
                + "UNIQUE (segment_id) ON CONFLICT REPLACE)");

        // The key is route_id together with agency_name, so two agencies may each have a route 10.
        // Only a repeat of the same pair is replaced.
        db.execSQL("CREATE TABLE " + Tables.ROUTE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL, "
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "color TEXT NOT NULL,"
                + "text_color TEXT NOT NULL, "
                + "is_active INTEGER NOT NULL DEFAULT 0, "
                + "description TEXT, "
                + "long_name  TEXT NOT NULL, "
                + "short_name  TEXT, "
                + "type  TEXT NOT NULL, "
                + "bound_one_lat REAL, "
                + "bound_one_lng REAL, "
                + "bound_two_lat REAL, "
                + "bound_two_lng REAL, "
                + "url  TEXT, "
                + "UNIQUE (route_id, agency_name) ON CONFLICT REPLACE)");

        // Stops are keyed by agency and stop_id together. code and the two position columns must
        // not be null, so an insert that lacks them fails.
        db.execSQL("CREATE TABLE " + Tables.STOP + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "stop_id INTEGER NOT NULL, "
                + "description TEXT,  "
                + "code TEXT NOT NULL,"
                + "location_type TEXT, "
                + "name TEXT NOT NULL, "
                + "parent_station_id TEXT, "
                + "url  TEXT, "
                + "position_lat REAL NOT NULL, "
                + "position_lng REAL NOT NULL, "
                + "UNIQUE (agency_name, stop_id) ON CONFLICT REPLACE)");

        // Orders segments along a route with order_num and direction. The same segment may appear
        // twice on a route if order_num differs; only an exact triple repeat is replaced.
        db.execSQL("CREATE TABLE " + Tables.ROUTE_SEGMENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "segment_id INTEGER NOT NULL " + References.SEGMENT_ID + ","
                + "order_num INTEGER NOT NULL,"
                + "direction INTEGER NOT NULL,"
                + "UNIQUE (route_id, segment_id, "
                + "order_num) ON CONFLICT REPLACE)");

        // Each stop appears once per route, so re-linking a stop with a new ordering replaces its
        // old position rather than adding a second row.
        db.execSQL("CREATE TABLE " + Tables.ROUTE_STOP + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                + "ordering INTEGER NOT NULL, "
                + "UNIQUE (route_id, stop_id) ON CONFLICT REPLACE)");

        // One row per vehicle_id. Each new position report for a vehicle replaces the previous
        // row, so the table holds only the latest fix.
        db.execSQL("CREATE TABLE " + Tables.VEHICLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "segment_id INTEGER " + References.SEGMENT_ID + ","
                + "vehicle_id INTEGER NOT NULL, "
                + "apc_status TEXT NOT NULL, "
                + "call_name TEXT NOT NULL, "
                + "current_stop_id INTEGER, "
                + "last_known_stop_id INTEGER, "
                + "heading INTEGER NOT NULL, "
                + "load REAL, "
                + "car_count INTEGER, "
                + "speed REAL, "
                + "timestamp INTEGER NOT NULL, "
                + "position_lat REAL NOT NULL, "
                + "position_lng REAL NOT NULL, "
                + "UNIQUE (vehicle_id) ON CONFLICT REPLACE)");

        // An arrival is kept per vehicle, stop, route and timestamp. A report identical in all
        // four is ignored, while one with a new timestamp adds a row beside the older ones.
        db.execSQL("CREATE TABLE " + Tables.ARRIVAL + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                + "vehicle_id INTEGER NOT NULL " + References.VEHICLE_ID + ","
                + "timestamp INTEGER NOT NULL, "
                + "type TEXT NOT NULL, "
                + "distance REAL NOT NULL, "
                + "UNIQUE (vehicle_id,stop_id,route_id,timestamp) ON CONFLICT IGNORE)");

        // The UNIQUE constraint on the AUTOINCREMENT key can only fire when an insert supplies an
        // existing _id explicitly; such an insert is ignored.
        db.execSQL("CREATE TABLE " + Tables.FEEDBACK + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "agency TEXT NOT NULL, "
                + "type INTEGER NOT NULL, "
                + "email TEXT NOT NULL, "
                + "message TEXT NOT NULL, "
                + "sent_timestamp INTEGER NOT NULL, "
                + "status INTEGER NOT NULL, "
                + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT IGNORE)");

        // One active flag per route_id; writing a route again replaces its flag.
        db.execSQL("CREATE TABLE " + Tables.ACTIVE_ROUTES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "is_active INTEGER NOT NULL, "
                + "UNIQUE (route_id) ON CONFLICT REPLACE)");

        // A route and stop pair can be a favourite once. Adding it again replaces the row, which
        // can change its ordering.
        db.execSQL("CREATE TABLE " + Tables.FAVORITE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "ordering INTEGER NOT NULL, "
                + "UNIQUE (route_id, stop_id"
                + ") ON CONFLICT REPLACE)");

        // The -1 defaults let an agency row exist before any counts, timestamps, status or retries
        // have been recorded.
        db.execSQL("CREATE TABLE " + Tables.PREFERRED_AGENCY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "name TEXT NOT NULL, "
                + "stop_count INTEGER DEFAULT -1, "
                + "attempted_timestamp INTEGER DEFAULT -1, "
                + "route_count INTEGER DEFAULT -1, "
                + "success_timestamp INTEGER DEFAULT -1, "
                + "status INTEGER DEFAULT -1, "
                + "retry_count INTEGER DEFAULT -1, "
                + "UNIQUE (agency_name) ON CONFLICT REPLACE)");

        // IGNORE keeps the first row for a route_id, so saving the same route again does not
        // change its name, colour or status.
        db.execSQL("CREATE TABLE " + Tables.PREFERRED_ROUTE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "name TEXT NOT NULL, "
                + "short_name TEXT NOT NULL, "
                + "color INTEGER NOT NULL, "
                + "stop_count INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER DEFAULT 0, "
                + "UNIQUE (route_id) ON CONFLICT IGNORE)");

        // Keyed only on _id, so several alerts for the same stop and route can coexist. New alerts
        // start active and with zero added and received timestamps unless values are given.
        db.execSQL("CREATE TABLE " + Tables.STOP_ALERT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                + "stop_display_name TEXT NOT NULL, "
                + "route_display_name TEXT NOT NULL, "
                + "alert_time INTEGER NOT NULL, "
                + "added_timestamp INTEGER NOT NULL default 0, "
                + "received_timestamp INTEGER NOT NULL default 0, "
                + "is_active INTEGER NOT NULL DEFAULT 1, "
                + "request_id TEXT, "
                + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)");

        // Same definition as the etag table that onUpgrade adds when moving from a version below
        // 3.
        db.execSQL("CREATE TABLE " + Tables.ETAGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "url TEXT NOT NULL, "
                + "tag TEXT NOT NULL, "
                + "timestamp INTEGER NOT NULL default 0, "
                + "UNIQUE (url) ON CONFLICT REPLACE)");

        Log.d(TAG, "Database successfully created.");
    }

    /**
     * Applies each schema change whose version is above oldVersion, in ascending order, so a file
     * several versions behind gets every later step. For example, from version 3 the blocks for 4,
     * 5, 6, 7 and 8 all run. The vehicle table is dropped and rebuilt twice and the arrival table
     * twice, ending with the definitions onCreate uses. newVersion is not read. Like onCreate,
     * this runs inside the helper's transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The oldest files are rebuilt from scratch, so all cached and user rows in them are
        // discarded. The drop list matches the tables onCreate creates, so re-creating them cannot
        // hit an existing table.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.AGENCY);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.AFFILIATED_AGENCY);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ANNOUNCEMENT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SEGMENT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTE_SEGMENT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.STOP);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTE_STOP);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ARRIVAL);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FEEDBACK);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVE_ROUTES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PREFERRED_AGENCY);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PREFERRED_ROUTE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.STOP_ALERT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ETAGS);

            // The return skips every later step, since each of them would re-create tables that
            // onCreate has just built.
            onCreate(db);
            // onCreate already builds the current schema
            return;
        }

        // Adds is_notified to the announcement table by copying rows into a temporary table,
        // rebuilding the table, and copying the rows back.
        if (oldVersion < 3) {
            // announcement table updates for is_notified
            db.execSQL("CREATE TEMPORARY TABLE TEMP_ANN  (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "announcement_id INTEGER NOT NULL, "
                    + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                    + "date TEXT NOT NULL,"
                    + "has_content INTEGER NOT NULL DEFAULT 0, "
                    + "html TEXT, "
                    + "title TEXT NOT NULL, "
                    + "urgent INTEGER NOT NULL DEFAULT 0, "
                    + "is_read INTEGER NOT NULL DEFAULT 0, "
                    + "UNIQUE (announcement_id) ON CONFLICT IGNORE)");

            // The columns are copied by position, and the temporary table lists them in the same
            // order as the old announcement table.
            db.execSQL("INSERT INTO TEMP_ANN SELECT " + BaseColumns._ID + ", "
                    + "announcement_id, "
                    + "agency_name, "
                    + "date, "
                    + "has_content, "
                    + "html, "
                    + "title, "
                    + "urgent, "
                    + "is_read FROM " + Tables.ANNOUNCEMENT);

            // The old table must be gone before the new definition can reuse its name.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ANNOUNCEMENT);

            db.execSQL("CREATE TABLE " + Tables.ANNOUNCEMENT + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "announcement_id INTEGER NOT NULL, "
                    + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                    + "date TEXT NOT NULL,"
                    + "has_content INTEGER NOT NULL DEFAULT 0, "
                    + "html TEXT, "
                    + "title TEXT NOT NULL, "
                    + "urgent INTEGER NOT NULL DEFAULT 0, "
                    + "is_read INTEGER DEFAULT 0, "
                    + "is_notified INTEGER DEFAULT 0, "
                    + "UNIQUE (announcement_id) ON CONFLICT IGNORE)");

            // The column list names every column except is_notified, so each migrated row gets its
            // default of 0. Copying _id keeps existing row ids unchanged.
            db.execSQL("INSERT INTO " + Tables.ANNOUNCEMENT + "("
                    + BaseColumns._ID + ","
                    + "announcement_id, "
                    + "agency_name, "
                    + "date,"
                    + "has_content, "
                    + "html, "
                    + "title, "
                    + "urgent, "
                    + "is_read) SELECT "
                    + BaseColumns._ID + ","
                    + "announcement_id, "
                    + "agency_name, "
                    + "date,"
                    + "has_content, "
                    + "html, "
                    + "title, "
                    + "urgent, "
                    + "is_read FROM TEMP_ANN");

            // Dropped explicitly because this block later builds a second temporary table in the
            // same connection.
            db.execSQL("DROP TABLE IF EXISTS TEMP_ANN");

            // add etag table
            db.execSQL("CREATE TABLE " + Tables.ETAGS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "url TEXT NOT NULL, "
                    + "tag TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL default 0, "
                    + "UNIQUE (url) ON CONFLICT REPLACE)");

            // recreate stop table with code field
            db.execSQL("DROP TABLE IF EXISTS " + Tables.STOP);
            // The stop table is dropped rather than copied, so stored stops are lost and code,
            // which is NOT NULL, has no old values to fill.
            db.execSQL("CREATE TABLE " + Tables.STOP + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                    + "stop_id INTEGER NOT NULL, "
                    + "description TEXT,  "
                    + "code TEXT NOT NULL,"
                    + "location_type TEXT, "
                    + "name TEXT NOT NULL, "
                    + "parent_station_id TEXT, "
                    + "url  TEXT, "
                    + "position_lat REAL NOT NULL, "
                    + "position_lng REAL NOT NULL, "
                    + "UNIQUE (agency_name, stop_id) ON CONFLICT REPLACE)");

            // Update previously set statuses for preferred agency
            db.execSQL("UPDATE " + Tables.PREFERRED_AGENCY + " set status = 0");

            // add retry count column in preferred agency table
            db.execSQL("CREATE TEMPORARY TABLE TEMP_PA (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                    + "name TEXT NOT NULL, "
                    + "stop_count INTEGER NOT NULL DEFAULT 0, "
                    + "attempted_timestamp INTEGER DEFAULT 0, "
                    + "route_count INTEGER NOT NULL DEFAULT 0, "
                    + "success_timestamp INTEGER DEFAULT 0, "
                    + "status INTEGER DEFAULT 0, "
                    + "UNIQUE (agency_name) ON CONFLICT IGNORE)");

            // Positional copy: the old stop_timestamp and route_timestamp values land in
            // attempted_timestamp and success_timestamp. The status column already holds the 0
            // written by the update just above.
            db.execSQL("INSERT INTO TEMP_PA SELECT " + BaseColumns._ID + ","
                    + "agency_name,"
                    + "name, "
                    + "stop_count, "
                    + "stop_timestamp, "
                    + "route_count, "
                    + "route_timestamp, "
                    + "status"
                    + " FROM " + Tables.PREFERRED_AGENCY);

            // Dropped before re-creation so the new definition, with retry_count and -1 defaults,
            // can take the table name.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PREFERRED_AGENCY);

            db.execSQL("CREATE TABLE " + Tables.PREFERRED_AGENCY + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "agency_name TEXT NOT NULL " + References.AGENCY_NAME + ","
                    + "name TEXT NOT NULL, "
                    + "stop_count INTEGER DEFAULT -1, "
                    + "attempted_timestamp INTEGER DEFAULT -1, "
                    + "route_count INTEGER DEFAULT -1, "
                    + "success_timestamp INTEGER DEFAULT -1, "
                    + "status INTEGER DEFAULT -1, "
                    + "retry_count INTEGER DEFAULT -1, "
                    + "UNIQUE (agency_name) ON CONFLICT REPLACE)");

            // retry_count is left out of the column list, so every migrated agency gets -1 there.
            // The other columns keep their copied values rather than the new -1 defaults.
            db.execSQL("INSERT INTO " + Tables.PREFERRED_AGENCY + "("
                    + BaseColumns._ID + ","
                    + "agency_name,"
                    + "name, "
                    + "stop_count, "
                    + "attempted_timestamp, "
                    + "route_count, "
                    + "success_timestamp, "
                    + "status) SELECT "
                    + BaseColumns._ID + ","
                    + "agency_name,"
                    + "name, "
                    + "stop_count, "
                    + "attempted_timestamp, "
                    + "route_count, "
                    + "success_timestamp, "
                    + "status"
                    + " FROM TEMP_PA");

            // The temporary table would otherwise last until the connection closes.
            db.execSQL("DROP TABLE IF EXISTS TEMP_PA");

        }

        // Vehicle rows are discarded; they hold only the latest position reports, which the
        // table's REPLACE key overwrites anyway.
        if (oldVersion < 4) {

            // add agency name to vehicle table
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE);
            // This agency_name column exists only between versions 4 and 7. A file coming from
            // below 4 passes through the version 8 step too, which rebuilds the table without it.
            db.execSQL("CREATE TABLE " + Tables.VEHICLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "agency_name INTEGER NOT NULL " + References.AGENCY_NAME + ","
                    + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                    + "segment_id INTEGER " + References.SEGMENT_ID + ","
                    + "vehicle_id INTEGER NOT NULL, "
                    + "apc_status TEXT NOT NULL, "
                    + "call_name TEXT NOT NULL, "
                    + "current_stop_id INTEGER, "
                    + "last_known_stop_id INTEGER, "
                    + "heading INTEGER NOT NULL, "
                    + "load REAL, "
                    + "car_count INTEGER, "
                    + "speed REAL, "
                    + "timestamp INTEGER NOT NULL, "
                    + "position_lat REAL NOT NULL, "
                    + "position_lng REAL NOT NULL, "
                    + "UNIQUE (vehicle_id) ON CONFLICT REPLACE)");
        }

        // Arrival rows are discarded, and the table is rebuilt with a REPLACE key that keeps one
        // row per vehicle, stop and route.
        if (oldVersion < 5) {
            // recreate arrival table, replacing duplicates of vehicle, stop and route
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ARRIVAL);
            // Any file that runs this step also runs the version 7 step, which rebuilds the table
            // again, so this definition never remains after onUpgrade returns.
            db.execSQL("CREATE TABLE " + Tables.ARRIVAL + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                    + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                    + "vehicle_id INTEGER NOT NULL " + References.VEHICLE_ID + ","
                    + "timestamp INTEGER NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + "distance REAL NOT NULL, "
                    + "UNIQUE (vehicle_id,stop_id,route_id) ON CONFLICT REPLACE)");
        }

        // Uses IF EXISTS because the table may never have been created on this file.
        if (oldVersion < 6) {

            // Delete old fts_search table if it is present
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FTS_INDEX);
        }

        // Rebuilds arrivals with timestamp added to the key and IGNORE on conflict, so exact
        // repeats are dropped while reports at new times add rows. This matches onCreate.
        if (oldVersion < 7) {

            // Change the constraint for the arrivals table.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ARRIVAL);
            // Definition identical to the arrival table in onCreate.
            db.execSQL("CREATE TABLE " + Tables.ARRIVAL + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                    + "stop_id INTEGER NOT NULL " + References.STOP_ID + ","
                    + "vehicle_id INTEGER NOT NULL " + References.VEHICLE_ID + ","
                    + "timestamp INTEGER NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + "distance REAL NOT NULL, "
                    + "UNIQUE (vehicle_id,stop_id,route_id,timestamp) ON CONFLICT IGNORE)");
        }

        // Brings the vehicle table back to the onCreate definition for files from versions 4 to 7.
        // Older files also end here, after the version 4 step.
        if (oldVersion < 8) {

            // Remove agency name from vehicle table
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE);
            // Definition identical to the vehicle table in onCreate.
            db.execSQL("CREATE TABLE " + Tables.VEHICLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "route_id INTEGER NOT NULL " + References.ROUTE_ID + ","
                    + "segment_id INTEGER " + References.SEGMENT_ID + ","
                    + "vehicle_id INTEGER NOT NULL, "
                    + "apc_status TEXT NOT NULL, "
                    + "call_name TEXT NOT NULL, "
                    + "current_stop_id INTEGER, "
                    + "last_known_stop_id INTEGER, "
                    + "heading INTEGER NOT NULL, "
                    + "load REAL, "
                    + "car_count INTEGER, "
                    + "speed REAL, "
                    + "timestamp INTEGER NOT NULL, "
                    + "position_lat REAL NOT NULL, "
                    + "position_lng REAL NOT NULL, "
                    + "UNIQUE (vehicle_id) ON CONFLICT REPLACE)");
        }
    }
}
