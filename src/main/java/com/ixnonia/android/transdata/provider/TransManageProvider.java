/*
 * Exposes seven SQLite tables (agency, vehicle, vehicle_status, user, user_agency,
 * user_agency_privilege and route) through the Android ContentProvider interface. A UriMatcher
 * turns each incoming URI into an integer code, and every operation switches on that code. A bare
 * table path addresses the whole table. A path with one extra segment addresses the rows whose key
 * column equals that segment, with the key read back through TransManageContract helpers. Reads
 * use the readable database and writes the writable one, both taken from the TransManageDatabase
 * created in onCreate. The write methods notify observers of the request URI after changing data,
 * and bulkInsert loads a batch inside a transaction that can yield to other threads.
 */
package com.ixnonia.android.transdata.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public class TransManageProvider extends ContentProvider {
    protected static final String TAG = TransManageProvider.class.getSimpleName();
    /**
     * Milliseconds passed to yieldIfContendedSafely in bulkInsert, so a yield to a waiting thread
     * can pause a batch for up to two seconds before the next row is inserted.
     */
    protected static final int SLEEP_AFTER_YIELD_DELAY = 2000;

    /** Matcher used to decode URI */
    private final UriMatcher mUriMatcher;

    /**
     * Set only in onCreate, so query, insert, delete, update and bulkInsert reach the database
     * through getDb only after onCreate has run.
     */
    private TransManageDatabase mIxnoniaDatabase;

    private final static int AGENCY = 100;
    private final static int AGENCY_ID = 101;
    private final static int VEHICLE = 102;
    private final static int VEHICLE_ID = 103;
    private final static int VEHICLE_STATUS = 104;
    private final static int VEHICLE_STATUS_ID = 105;
    private final static int USER = 106;
    private final static int USER_ID = 107;
    private final static int USER_AGENCY = 108;
    private final static int USER_AGENCY_ID = 109;
    private final static int USER_AGENCY_PRIVILEGE = 110;
    private final static int USER_AGENCY_PRIVILEGE_ID = 111;
    private final static int ROUTE = 112;
    private final static int ROUTE_ID = 113;

    /** TransManage content provider constructor */
    public TransManageProvider(){
        // The root is NO_MATCH, so any URI not registered below makes match() return -1, which
        // reaches the default branch of each switch and throws UnsupportedOperationException.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "agency", AGENCY);
        // "*" matches any text in exactly one segment, so "agency/12" maps to AGENCY_ID while
        // "agency/12/x" matches nothing.
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "agency/*", AGENCY_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "vehicle", VEHICLE);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "vehicle/*", VEHICLE_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "vehicle_status", VEHICLE_STATUS);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "vehicle_status/*", VEHICLE_STATUS_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user", USER);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user/*", USER_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user_agency", USER_AGENCY);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user_agency/*", USER_AGENCY_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user_agency_privilege", USER_AGENCY_PRIVILEGE);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "user_agency_privilege/*", USER_AGENCY_PRIVILEGE_ID);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "route", ROUTE);
        mUriMatcher.addURI("com.ixnonia.android.rider.transmanage.provider", "route/*", ROUTE_ID);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "Content Provider Created");
        // Only builds the helper object; a connection is requested later through getDb, and
        // returning true tells the framework the provider is ready.
        mIxnoniaDatabase = new TransManageDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every matched case assigns this final variable exactly once and the default throws, so
        // the compiler guarantees it is set before the return.
        final String type;

        switch (mUriMatcher.match(uri)){
            case AGENCY:
                // "dir" types describe a cursor of many rows for the table paths, and "item" types
                // describe a single-row path, e.g. "agency/12" yields the item type for agency.
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.agency";
                break;
            case AGENCY_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.agency";
                break;
            case VEHICLE:
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.vehicle";
                break;
            case VEHICLE_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.vehicle";
                break;
            case VEHICLE_STATUS:
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.vehicle_status";
                break;
            case VEHICLE_STATUS_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.vehicle_status";
                break;
            case USER:
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.user";
                break;
            case USER_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.user";
                break;
            case USER_AGENCY:
                // The user_agency and user_agency_privilege subtypes are written in camel case,
                // unlike the table names, so callers comparing MIME strings must use these exact
                // values.
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.userAgency";
                break;
            case USER_AGENCY_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.userAgency";
                break;
            case USER_AGENCY_PRIVILEGE:
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.userAgencyPrivilege";
                break;
            case USER_AGENCY_PRIVILEGE_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.userAgencyPrivilege";
                break;
            case ROUTE:
                type = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.route";
                break;
            case ROUTE_ID:
                type = "vnd.android.cursor.item/vnd.ixnonia.transmanage.route";
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        return type;
    }

    /**
     * The flag picks the writable or readable connection; query passes false and every other data
     * method passes true.
     */
    protected SQLiteDatabase getDb(boolean write){
        return write ? mIxnoniaDatabase.getWritableDatabase() : mIxnoniaDatabase.getReadableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String tableName;
        SQLiteDatabase db = getDb(false);

        switch(mUriMatcher.match(uri)){
            // Each item case falls through into its table case on purpose: it narrows the
            // selection first, and the table case then supplies the table name, so removing a
            // break-less line or reordering cases would change which table is queried.
            case AGENCY_ID:
                // concatenateWhere wraps both parts, e.g. caller selection "color=?" with args
                // ["red"] on "agency/12" becomes "(color=?) AND (agency_id=?)" with args
                // ["red","12"]; with no caller selection it is just "agency_id=?".
                selection = DatabaseUtils.concatenateWhere(selection, "agency_id=?");
                // The key argument is appended after the caller's own arguments, matching the
                // placeholder that concatenateWhere put last in the clause.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.Agency.getAgencyId(uri)});
            case AGENCY:
                tableName = "agency";
                break;
            case VEHICLE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "vehicle_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.Vehicle.getVehicleId(uri)});
            case VEHICLE:
                tableName = "vehicle";
                break;
            case VEHICLE_STATUS_ID:
                // vehicle_status rows are looked up by vehicle_id, so the item URI for this table
                // carries a vehicle id, not a separate status key.
                selection = DatabaseUtils.concatenateWhere(selection, "vehicle_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.VehicleStatus.getVehicleId(uri)});
            case VEHICLE_STATUS:
                tableName = "vehicle_status";
                break;
            case USER_ID:
                // The user table is keyed by the username column, so "user/<name>" selects by name
                // rather than by a numeric row id.
                selection = DatabaseUtils.concatenateWhere(selection, "username=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.User.getUserName(uri)});
            case USER:
                tableName = "user";
                break;
            case USER_AGENCY_ID:
                // Both user_agency tables are keyed by the _id column, so their item URIs must
                // carry that row id.
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.UserAgency.getUserAgencyId(uri)});
            case USER_AGENCY:
                tableName = "user_agency";
                break;
            case USER_AGENCY_PRIVILEGE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.UserAgencyPrivilege.getUserAgencyPrivilegeId(uri)});
            case USER_AGENCY_PRIVILEGE:
                tableName = "user_agency_privilege";
                break;
            case ROUTE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "route_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransManageContract.Route.getRouteId(uri)});
            case ROUTE:
                tableName = "route";
                break;
            default:
                // An unmatched URI throws after the readable connection was already obtained, so
                // the failure costs an open but not a query.
                throw new UnsupportedOperationException("Unknown uri: " + uri );
        }

        // The caller's selection is passed through; for an item URI it is combined with a match on
        // the key from the last path segment.
        return db.query(tableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only table URIs are accepted; posting to an item URI such as "agency/12" falls to the
        // default branch and throws.
        SQLiteDatabase db = getDb(true);
        final int match = mUriMatcher.match(uri);
        Uri retVal;

        switch(match){
            case AGENCY:
                // insertOrThrow raises an SQLException on a constraint failure instead of
                // returning -1, so nothing below runs and no change is notified.
                db.insertOrThrow("agency", null, values);
                // The returned URI is built from the key the caller put in values, e.g. agency_id
                // "12" gives the agency item URI for "12"; the row id returned by insertOrThrow is
                // not used.
                retVal = TransManageContract.Agency.buildAgencyUri(values.getAsString("agency_id"));
                break;
            case VEHICLE:
                db.insertOrThrow("vehicle", null, values);
                retVal = TransManageContract.Vehicle.buildVehicleUri(values.getAsString("vehicle_id"));
                break;
            case VEHICLE_STATUS:
                db.insertOrThrow("vehicle_status", null, values);
                retVal = TransManageContract.VehicleStatus.buildVehicleStatusUri(values.getAsString("vehicle_id"));
                break;
            case USER:
                db.insertOrThrow("user", null, values);
                retVal = TransManageContract.User.buildUserNameUri(values.getAsString("username"));
                break;
            case USER_AGENCY:
                db.insertOrThrow("user_agency", null, values);
                // Because the inserted row id is discarded, the returned user_agency URI carries
                // an _id only if the caller supplied "_id" in values.
                retVal = TransManageContract.UserAgency.buildUserAgencyUri(values.getAsString("_id"));
                break;
            case USER_AGENCY_PRIVILEGE:
                db.insertOrThrow("user_agency_privilege", null, values);
                retVal = TransManageContract.UserAgencyPrivilege.buildUserAgencyPrivilegeUri(values.getAsString("_id"));
                break;
            case ROUTE:
                db.insertOrThrow("route", null, values);
                retVal = TransManageContract.Route.buildRouteUri(values.getAsString("route_id"));
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }

        // Observers are notified on the table URI that was passed in, not on the returned item
        // URI; the null checks skip notification when no context or resolver is attached.
        if(getContext()!= null && getContext().getContentResolver() != null) getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Table-wide deletes are allowed only for user, user_agency and user_agency_privilege; the
        // other four tables accept deletes only through their item URIs.
        SQLiteDatabase db = getDb(true);
        final int match = mUriMatcher.match(uri);
        int retVal;
        String exId;

        switch(match){
            case USER:
                // The caller's selection is used as is, so a null selection removes every row of
                // the table, as SQLiteDatabase.delete does with no where clause.
                retVal = db.delete("user", selection, selectionArgs);
                break;
            case USER_AGENCY:
                retVal = db.delete("user_agency", selection, selectionArgs);
                break;
            case USER_AGENCY_PRIVILEGE:
                retVal = db.delete("user_agency_privilege", selection, selectionArgs);
                break;
            // Item deletes use only the key from the path; unlike query, any selection the caller
            // passes is not combined with it.
            case USER_ID:
                exId = TransManageContract.User.getUserName(uri);
                retVal = db.delete("user",
                        "username=?",
                        new String[]{exId});
                break;
            case AGENCY_ID:
                exId = TransManageContract.Agency.getAgencyId(uri);
                retVal = db.delete("agency",
                        "agency_id=?",
                        new String[]{exId});
                break;
            case VEHICLE_ID:
                exId = TransManageContract.Vehicle.getVehicleId(uri);
                retVal =db.delete("vehicle",
                        "vehicle_id=?",
                        new String[]{exId});
                break;
            case VEHICLE_STATUS_ID:
                // As in query, a vehicle_status item is matched by vehicle_id, so this removes
                // every status row for that vehicle.
                exId = TransManageContract.VehicleStatus.getVehicleId(uri);
                retVal = db.delete("vehicle_status",
                        "vehicle_id=?",
                        new String[]{exId});
                break;
            case ROUTE_ID:
                exId = TransManageContract.Route.getRouteId(uri);
                retVal = db.delete("route",
                        "route_id= ?",
                        new String[]{exId});
                break;
            case USER_AGENCY_ID:
                exId = TransManageContract.UserAgency.getUserAgencyId(uri);
                retVal = db.delete("user_agency",
                        "_id= ?",
                        new String[]{exId});
                break;
            case USER_AGENCY_PRIVILEGE_ID:
                exId = TransManageContract.UserAgencyPrivilege.getUserAgencyPrivilegeId(uri);
                retVal = db.delete("user_agency_privilege",
                        "_id= ?",
                        new String[]{exId});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notification is sent even when zero rows were deleted, so observers may reload without
        // any change.
        if(getContext() != null && getContext().getContentResolver() != null) getContext().getContentResolver().notifyChange(uri, null);

        // The count comes from SQLiteDatabase.delete and is 0 when no row matched the key or
        // selection.
        return retVal;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only item URIs reach an update; each one sets the given values on rows whose key equals
        // the last path segment.
        SQLiteDatabase db = getDb(true);
        final int match = mUriMatcher.match(uri);
        int retVal;
        String exId;

        // Validate URI as this provider offers no update logic for the top level Endpoint
        switch(match) {
            case USER_ID:
                exId = TransManageContract.User.getUserName(uri);
                // The caller's selection and selectionArgs are not used here; only the key from
                // the path limits the update.
                retVal = db.update("user", values,
                        "username=?",
                        new String[]{exId});
                break;
            case AGENCY_ID:
                exId = TransManageContract.Agency.getAgencyId(uri);
                retVal = db.update("agency", values,
                        "agency_id=?",
                        new String[]{exId});
                break;
            case VEHICLE_ID:
                exId = TransManageContract.Vehicle.getVehicleId(uri);
                retVal =db.update("vehicle", values,
                        "vehicle_id=?",
                        new String[]{exId});
                break;
            case VEHICLE_STATUS_ID:
                exId = TransManageContract.VehicleStatus.getVehicleId(uri);
                retVal = db.update("vehicle_status", values,
                        "vehicle_id=?",
                        new String[]{exId});
                break;
            case ROUTE_ID:
                exId = TransManageContract.Route.getRouteId(uri);
                retVal = db.update("route", values,
                        "route_id= ?",
                        new String[]{exId});
                break;
            case USER_AGENCY_ID:
                exId = TransManageContract.UserAgency.getUserAgencyId(uri);
                retVal = db.update("user_agency", values,
                        "_id= ?",
                        new String[]{exId});
                break;
            case USER_AGENCY_PRIVILEGE_ID:
                exId = TransManageContract.UserAgencyPrivilege.getUserAgencyPrivilegeId(uri);
                retVal = db.update("user_agency_privilege", values,
                        "_id= ?",
                        new String[]{exId});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As in delete, observers are notified even when the update touched no rows.
        if(getContext() != null && getContext().getContentResolver() != null) getContext().getContentResolver().notifyChange(uri,null);
        // Number of rows changed, 0 when the key from the path matched nothing.
        return retVal;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each matched table runs the same pattern: open a transaction, compile one INSERT with a
        // placeholder per column, bind and execute it once per ContentValues, mark success, and
        // end the transaction.
        SQLiteDatabase db = getDb(true);
        // Holds an extra reference on the database object for the length of the batch; it is
        // balanced by the releaseReference after the switch.
        db.acquireReference();
        SQLiteStatement insert;
        ContentValues value;
        // inserts is what the method returns; rowsExecuted counts statements run, and the two
        // differ only until the batch finishes or a yield catches inserts up.
        int inserts = 0;
        int rowsExecuted = 0;

        // There is no default branch, so an unmatched URI inserts nothing, returns 0 and still
        // sends a change notification.
        switch(mUriMatcher.match(uri)){
            case AGENCY:
                // beginTransaction sits outside the try, so the inTransaction check below ends
                // exactly the transaction opened here or the one reopened by a yield.
                db.beginTransaction();
                try{
                    // The placeholder order defines the bind positions below, e.g. position 10 is
                    // bound_one_lat and position 15 is position_lng, so a column added here needs
                    // its placeholder and bind index kept in the same order.
                    insert = db.compileStatement("insert into agency" +
                            "( " +
                            "agency_id, " +
                            "color, " +
                            "location, " +
                            "long_name, " +
                            "short_name, " +
                            "name, " +
                            "text_color, " +
                            "timezone, " +
                            "url, " +
                            "bound_one_lat, " +
                            "bound_one_lng, " +
                            "bound_two_lat, " +
                            "bound_two_lng, " +
                            "position_lat, " +
                            "position_lng" +
                            ") values (?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        // Each column is bound only when its key is present; bindString rejects a
                        // null value with IllegalArgumentException, so a key present with a null
                        // value ends the batch in the catch block.
                        if (value.containsKey("agency_id")) insert.bindString(1, value.getAsString("agency_id"));
                        if (value.containsKey("color")) insert.bindString(2, value.getAsString("color"));
                        if (value.containsKey("location")) insert.bindString(3, value.getAsString("location"));
                        if (value.containsKey("long_name")) insert.bindString(4, value.getAsString("long_name"));
                        if (value.containsKey("short_name")) insert.bindString(5, value.getAsString("short_name"));
                        if (value.containsKey("name")) insert.bindString(6, value.getAsString("name"));
                        if (value.containsKey("text_color")) insert.bindString(7, value.getAsString("text_color"));
                        if (value.containsKey("timezone")) insert.bindString(8, value.getAsString("timezone"));
                        if (value.containsKey("url")) insert.bindString(9, value.getAsString("url"));
                        if (value.containsKey("bound_one_lat")) insert.bindString(10, value.getAsString("bound_one_lat"));
                        if (value.containsKey("bound_one_lng")) insert.bindString(11, value.getAsString("bound_one_lng"));
                        if (value.containsKey("bound_two_lat")) insert.bindString(12, value.getAsString("bound_two_lat"));
                        if (value.containsKey("bound_two_lng")) insert.bindString(13, value.getAsString("bound_two_lng"));
                        if (value.containsKey("position_lat")) insert.bindString(14, value.getAsString("position_lat"));
                        if (value.containsKey("position_lng")) insert.bindString(15, value.getAsString("position_lng"));

                        // execute runs one INSERT per ContentValues; a constraint violation throws
                        // SQLException and skips the rest of the batch.
                        insert.execute();
                        rowsExecuted++;
                        // yieldIfContendedSafely returns true only after committing the rows so
                        // far and reopening a transaction, e.g. 10 rows, a yield after row 4 and a
                        // failure at row 7 leave rows 1 to 4 stored and return 4.
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    // Marks the open transaction for commit; without it, endTransaction below
                    // rolls back every row inserted since the last yield.
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    // The whole batch is reported once it succeeded. On a failure the count stays
                    // at the rows that a yield committed and the exception is swallowed, so
                    // callers see that count rather than an error.
                    inserts = values.length;
                } catch(Exception e){
                    // The exception is not rethrown, so a failed batch only shows in the debug log
                    // and in the returned count.
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                // endTransaction commits when setTransactionSuccessful was reached and rolls back
                // otherwise.
                if (db.inTransaction()) db.endTransaction();
                break;

            case VEHICLE:
                db.beginTransaction();
                try{
                    insert = db.compileStatement("insert into vehicle" +
                            "( " +
                            "vehicle_id, " +
                            "call_name, " +
                            "description, " +
                            "agency_name" +
                            ") values (?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("vehicle_id")) insert.bindString(1, value.getAsString("vehicle_id"));
                        if (value.containsKey("call_name")) insert.bindString(2, value.getAsString("call_name"));
                        // A vehicle with no description gets an explicit NULL in column 3, rather
                        // than being left to the other binding rules.
                        if (value.containsKey("description")){
                            insert.bindString(3,value.getAsString("description"));
                        }
                        else{
                            insert.bindNull(3);
                        }

                        if (value.containsKey("agency_name")) insert.bindString(4, value.getAsString("agency_name"));
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

            case VEHICLE_STATUS:
                db.beginTransaction();
                try{
                    // Seven placeholders in column order: vehicle_id, route_id, status,
                    // vehicle_block_id, avl_status, position_lat, position_lng.
                    insert = db.compileStatement("insert into vehicle_status" +
                            "( " +
                            "vehicle_id, " +
                            "route_id, " +
                            "status, " +
                            "vehicle_block_id, " +
                            "avl_status, " +
                            "position_lat, " +
                            "position_lng" +
                            ") values (?, ?, ?, ?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("vehicle_id"))
                            insert.bindString(1, value.getAsString("vehicle_id"));
                        // A missing route_id is stored as the string "0" rather than NULL.
                        if (value.containsKey("route_id")) {
                            insert.bindString(2, value.getAsString("route_id"));
                        } else {
                            insert.bindString(2, "0");
                        }
                        if (value.containsKey("status"))
                            insert.bindString(3, value.getAsString("status"));
                        // A missing vehicle_block_id is likewise stored as "0", while a missing
                        // avl_status just below is stored as NULL.
                        if (value.containsKey("vehicle_block_id")){
                            insert.bindString(4, value.getAsString("vehicle_block_id"));
                        } else {
                            insert.bindString(4,"0");
                        }
                        if (value.containsKey("avl_status")) {
                            insert.bindString(5, value.getAsString("avl_status"));
                        } else {
                            insert.bindNull(5);
                        }
                        if (value.containsKey("position_lat"))
                            insert.bindString(6, value.getAsString("position_lat"));
                        if (value.containsKey("position_lng"))
                            insert.bindString(7, value.getAsString("position_lng"));
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

            case USER:
                db.beginTransaction();
                try{
                    // All seven user columns are bound only when present, including username, the
                    // key that item URIs for this table select on.
                    insert = db.compileStatement("insert into user" +
                            "( " +
                            "username, " +
                            "first_name, " +
                            "last_name, " +
                            "email, " +
                            "token, " +
                            "timestamp, " +
                            "super" +
                            ") values (?, ?, ?, ?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("username"))
                            insert.bindString(1, value.getAsString("username"));
                        if (value.containsKey("first_name"))
                            insert.bindString(2, value.getAsString("first_name"));
                        if (value.containsKey("last_name"))
                            insert.bindString(3, value.getAsString("last_name"));
                        if (value.containsKey("email"))
                            insert.bindString(4, value.getAsString("email"));
                        if (value.containsKey("token"))
                            insert.bindString(5, value.getAsString("token"));
                        if (value.containsKey("timestamp"))
                            insert.bindString(6, value.getAsString("timestamp"));
                        if (value.containsKey("super"))
                            insert.bindString(7, value.getAsString("super"));
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

            case USER_AGENCY:
                db.beginTransaction();
                try{
                    insert = db.compileStatement("insert into user_agency" +
                            "( " +
                            "username, " +
                            "agency_name, " +
                            "role_id, " +
                            "role_description" +
                            ") values (?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("username"))
                            insert.bindString(1, value.getAsString("username"));
                        if (value.containsKey("agency_name"))
                            insert.bindString(2, value.getAsString("agency_name"));
                        // role_id and role_description fall back to explicit NULLs when their keys
                        // are absent; username and agency_name have no fallback.
                        if (value.containsKey("role_id"))
                            insert.bindString(3, value.getAsString("role_id"));
                        else
                            insert.bindNull(3);
                        if (value.containsKey("role_description"))
                            insert.bindString(4, value.getAsString("role_description"));
                        else
                            insert.bindNull(4);
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

            case USER_AGENCY_PRIVILEGE:
                db.beginTransaction();
                try{
                    // Three placeholders in column order: username, agency_name, privileges, each
                    // bound only when its key is present.
                    insert = db.compileStatement("insert into user_agency_privilege" +
                            "( " +
                            "username, " +
                            "agency_name, " +
                            "privileges" +
                            ") values (?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("username"))
                            insert.bindString(1, value.getAsString("username"));
                        if (value.containsKey("agency_name"))
                            insert.bindString(2, value.getAsString("agency_name"));
                        if (value.containsKey("privileges"))
                            insert.bindString(3, value.getAsString("privileges"));
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

            case ROUTE:
                db.beginTransaction();
                try{
                    // Nine placeholders in column order, from route_id at position 1 to is_hidden
                    // at position 9.
                    insert = db.compileStatement("insert into route" +
                            "( " +
                            "route_id, " +
                            "agency_name, " +
                            "long_name, " +
                            "short_name, " +
                            "bus, " +
                            "color, " +
                            "text_color, " +
                            "is_public, " +
                            "is_hidden" +
                            ") values (?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?)");
                    assert insert != null;
                    for (ContentValues value1 : values) {
                        value = value1;
                        insert.acquireReference();

                        if (value.containsKey("route_id"))
                            insert.bindString(1, value.getAsString("route_id"));
                        if (value.containsKey("agency_name"))
                            insert.bindString(2, value.getAsString("agency_name"));
                        if (value.containsKey("long_name"))
                            insert.bindString(3, value.getAsString("long_name"));
                        if (value.containsKey("short_name"))
                            insert.bindString(4, value.getAsString("short_name"));
                        if (value.containsKey("bus"))
                            insert.bindString(5, value.getAsString("bus"));
                        if (value.containsKey("color"))
                            insert.bindString(6, value.getAsString("color"));
                        if (value.containsKey("text_color"))
                            insert.bindString(7, value.getAsString("text_color"));
                        if (value.containsKey("is_public"))
                            insert.bindString(8, value.getAsString("is_public"));
                        if (value.containsKey("is_hidden"))
                            insert.bindString(9, value.getAsString("is_hidden"));
                        insert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) inserts = rowsExecuted;
                    }
                    db.setTransactionSuccessful();

                    insert.releaseReference();
                    // On success the count is the full batch size, matching rowsExecuted once the
                    // loop has run to the end.
                    inserts = values.length;
                } catch(Exception e){
                    Log.d(TAG,"Failed at bulk insert URI:"+uri+" message: "+ e.getMessage());
                }
                if (db.inTransaction()) db.endTransaction();
                break;

        }


        // Releases the reference taken at the start, after the transaction has been ended in
        // whichever case ran.
        db.releaseReference();
        // Unlike the other write methods, this notification does not check getContext or the
        // resolver for null first.
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns values.length after a full success, the rows committed by the last yield after a
        // failure, and 0 for an unmatched URI.
        return inserts;
    }

}
