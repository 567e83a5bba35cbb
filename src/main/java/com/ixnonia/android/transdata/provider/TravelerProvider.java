package com.ixnonia.android.transdata.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * A ContentProvider that allows access to the Traveler POJO
 */
public class TravelerProvider extends ContentProvider {
    protected static final String TAG = TravelerProvider.class.getSimpleName();

    // Delay passed to yieldIfContendedSafely during bulk inserts
    protected static final int SLEEP_AFTER_YIELD_DELAY = 0;

    private static final int TRAVELER = 100;
    private static final int TRAVELER_ID = 101;
    private static final int TRAVELER_EVENT = 102;
    private static final int TRAVELER_EVENT_ID = 103;

    // Using a class level variable for SQLCipher Encryption
    private String password = "traveler";
    private TravelerDatabase mTravelerDatabase;

    private final UriMatcher mUriMatcher = buildUriMatcher();

    /**
     * Initializes the URI Matcher
     * @return The matcher
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(TravelerContract.AUTHORITY, TravelerContract.PATH_TRAVELER_LOGS, TRAVELER);
        matcher.addURI(TravelerContract.AUTHORITY, TravelerContract.PATH_TRAVELER_LOGS + "/*", TRAVELER_ID);
        matcher.addURI(TravelerContract.AUTHORITY, TravelerContract.PATH_TRAVELER_EVENT, TRAVELER_EVENT);
        matcher.addURI(TravelerContract.AUTHORITY, TravelerContract.PATH_TRAVELER_EVENT + "/*", TRAVELER_EVENT_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // SQLCipher's native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(getContext().getApplicationContext());
        mTravelerDatabase = new TravelerDatabase(getContext());

        return true;
    }

    /**
     * Gets the type of a URI based on what is matched
     * @param uri - The URI to match
     * @return The type of the URI
     */
    @Override
    public String getType(Uri uri) {
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case TRAVELER:
                return TravelerContract.Traveler.CONTENT_TYPE;
            case TRAVELER_ID:
                return TravelerContract.Traveler.CONTENT_ITEM_TYPE;
            case TRAVELER_EVENT:
                return TravelerContract.TravelerEvent.CONTENT_TYPE;
            case TRAVELER_EVENT_ID:
                return TravelerContract.TravelerEvent.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }
    }

    /**
     * Gets a database
     * @param writable - if the database is writable
     * @return A reference to the database
     */
    protected SQLiteDatabase getDb(final boolean writable) {
        if (writable) {
            return mTravelerDatabase.getWritableDatabase(password);
        } else {
            return mTravelerDatabase.getReadableDatabase(password);
        }
    }

    /**
     * Performs a query based on the URI matched
     * @param uri - The URI to match against
     * @param projection - The data items to return
     * @param selection - Any selection criteria
     * @param selectionArgs - Any selection arguments
     * @param sortOrder - The order of the results
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Don't write anything here to the database, just read from it
        final SQLiteDatabase db = getDb(false);

        String table;

        // Choose the table based on the URI matched
        switch (mUriMatcher.match(uri)) {

            case TRAVELER_ID:
                selection = DatabaseUtils.concatenateWhere(selection, TravelerContract.Traveler._ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TravelerContract.Traveler.getTravelerId(uri)});
            case TRAVELER:
                table = TravelerDatabase.Tables.TRAVELER;
                break;

            case TRAVELER_EVENT_ID:
                selection = DatabaseUtils.concatenateWhere(selection, TravelerContract.TravelerEvent._ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TravelerContract.TravelerEvent.getTravelerEventId(uri)});
            case TRAVELER_EVENT:
                table = TravelerDatabase.Tables.TRAVELER_EVENT;
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Query for the data
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Insert data into the database
     * @param uri - The URI to match against
     * @param values - The values to insert into the database
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Start a write
        final SQLiteDatabase db = getDb(true);
        Uri retVal;

        // Determine which URI was passed in to decide which table to write to
        switch (mUriMatcher.match(uri)) {

            case TRAVELER: {
                // Throws on a constraint failure, such as a missing DEVICE_ID or STATE, so no
                // change is notified then.
                // _ID is the rowid, so the insert result is the new row's id, given or assigned.
                String rowId = String.valueOf(db.insertOrThrow(TravelerDatabase.Tables.TRAVELER, null, values));
                retVal = TravelerContract.Traveler.buildTravelerUri(rowId);
                break;
            }

            case TRAVELER_EVENT: {
                String rowId = String.valueOf(db.insertOrThrow(TravelerDatabase.Tables.TRAVELER_EVENT, null, values));
                retVal = TravelerContract.TravelerEvent.buildTravelerEventUri(rowId);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }


        // Let any listeners know of the change
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return retVal;
    }

    /**
     * Deletes data from the database
     * @param uri - The URI to match against
     * @param selection - the deletion criteria
     * @param selectionArgs - arguments for the deletion criteria
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Open the database for writing
        final SQLiteDatabase db = getDb(true);
        int retVal;

        // Handle deletion by uri pattern matching
        switch (mUriMatcher.match(uri)) {

            case TRAVELER: {
                retVal = db.delete(TravelerDatabase.Tables.TRAVELER, selection, selectionArgs);
                break;
            }

            case TRAVELER_ID: {
                // The id comes from the path, so the caller's selection arguments are ignored for
                // row URIs.
                String rowId = TravelerContract.Traveler.getTravelerId(uri);
                retVal = db.delete(TravelerDatabase.Tables.TRAVELER, TravelerContract.Traveler._ID +
                        "=?", new String[]{rowId});
                break;
            }

            case TRAVELER_EVENT: {
                retVal = db.delete(TravelerDatabase.Tables.TRAVELER_EVENT, selection,
                        selectionArgs);
                break;
            }

            case TRAVELER_EVENT_ID: {
                String rowId = TravelerContract.TravelerEvent.getTravelerEventId(uri);
                retVal = db.delete(TravelerDatabase.Tables.TRAVELER_EVENT,
                        TravelerContract.TravelerEvent._ID + "=?", new String[]{rowId});
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Let any listeners know of the change
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return retVal;
    }

    /**
     * Updates records in the database
     * @param uri - The URI to match against
     * @param values - The data value to store
     * @param selection - The selection criteria
     * @param selectionArgs - The selection arguments to consider
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDb(true);
        int retVal;

        // Pattern match the uri to ensure that we update the right records
        switch (mUriMatcher.match(uri)) {

            // Only row URIs are accepted; an update against a whole table URI throws.
            case TRAVELER_ID: {
                String rowId = TravelerContract.Traveler.getTravelerId(uri);
                retVal = db.update(TravelerDatabase.Tables.TRAVELER, values,
                        TravelerContract.Traveler._ID + "=?", new String[]{rowId});

                break;
            }

            case TRAVELER_EVENT_ID: {
                String rowId = TravelerContract.TravelerEvent.getTravelerEventId(uri);
                retVal = db.update(TravelerDatabase.Tables.TRAVELER_EVENT, values,
                        TravelerContract.TravelerEvent._ID + "=?", new String[]{rowId});
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Let any listeners know of the change
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return retVal;
    }

    /**
     * A bulk insert into the database
     * @param uri - The URI to match against
     * @param values_array - An array of values to be inserted into the database
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values_array) {
        final SQLiteDatabase db = getDb(true);

        // Acquire a reference so it doesnt close on us
        db.acquireReference();

        int numInserted = 0;
        int numExecuted = 0;

        // An unmatched URI is not rejected here; it inserts nothing and returns 0, but a change is
        // still notified.
        switch (mUriMatcher.match(uri)) {

            case TRAVELER:
                // Start a transaction
                db.beginTransaction();
                try {

                    // Compile the insert statement
                    SQLiteStatement insert = db.compileStatement("insert into " +
                            TravelerDatabase.Tables.TRAVELER + "( " +
                            TravelerContract.Traveler.DEVICE_ID + ", " +
                            TravelerContract.Traveler.LATITUDE +  ", " +
                            TravelerContract.Traveler.LONGITUDE + ", " +
                            TravelerContract.Traveler.TIMESTAMP + ", " +
                            TravelerContract.Traveler.HORIZONTAL_ACCURACY + ", " +
                            TravelerContract.Traveler.SPEED + ", " +
                            TravelerContract.Traveler.STATE + ")" + " values (?, ?, ?, ?, ?, ?, ?)");
                    assert insert != null;

                    // Loop through each item and bind it
                    for (ContentValues values : values_array) {
                        // One reference is taken per row, but only one is released after the loop.
                        insert.acquireReference();
                        // Bindings persist across executions, so they are cleared first: a key
                        // missing from this row is bound as SQL NULL, not as the previous row's
                        // value.
                        insert.clearBindings();
                        if (values.containsKey(TravelerContract.Traveler.DEVICE_ID)) {
                            insert.bindString(1, values.getAsString(TravelerContract.Traveler.DEVICE_ID));
                        }
                        if (values.containsKey(TravelerContract.Traveler.LATITUDE)) {
                            // Numbers are bound as text; column affinity converts them on storage.
                            insert.bindString(2, values.getAsString(TravelerContract.Traveler.LATITUDE));
                        }
                        if (values.containsKey(TravelerContract.Traveler.LONGITUDE)) {
                            insert.bindString(3, values.getAsString(TravelerContract.Traveler.LONGITUDE));
                        }
                        if (values.containsKey(TravelerContract.Traveler.TIMESTAMP)) {
                            insert.bindString(4, values.getAsString(TravelerContract.Traveler.TIMESTAMP));
                        }
                        if (values.containsKey(TravelerContract.Traveler.HORIZONTAL_ACCURACY)) {
                            insert.bindString(5, values.getAsString(TravelerContract.Traveler.HORIZONTAL_ACCURACY));
                        }
                        if (values.containsKey(TravelerContract.Traveler.SPEED)) {
                            insert.bindString(6, values.getAsString(TravelerContract.Traveler.SPEED));
                        }
                        if (values.containsKey(TravelerContract.Traveler.STATE)) {
                            insert.bindString(7, values.getAsString(TravelerContract.Traveler.STATE));
                        }
                        insert.execute();
                        numExecuted++;
                        // Lets other threads use the database between rows; this may commit the
                        // work done so far and start a new transaction.
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) {
                            numInserted = numExecuted;
                        }
                    }
                    db.setTransactionSuccessful();
                    insert.releaseReference();
                    // Reports every row after success; a failure leaves the rows committed by
                    // a yield before it.
                    numInserted = values_array.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " +
                            e.getMessage());
                }

                // Ending the transaction is skipped when none is open.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                break;
            case TRAVELER_EVENT:
                db.beginTransaction();
                try {
                    // _ID is not in the column list, so SQLite assigns ids to bulk-inserted rows.
                    SQLiteStatement insert = db.compileStatement("insert into " +
                            TravelerDatabase.Tables.TRAVELER_EVENT + "( " + TravelerContract.TravelerEvent.TYPE + ", " +
                            TravelerContract.TravelerEvent.DATA +  ", " +  TravelerContract.TravelerEvent.TIMESTAMP + ")" +
                            " values (?, ?, ?)");
                    assert insert != null;
                    for (ContentValues values : values_array) {
                        insert.acquireReference();
                        // As with location rows, a key this row lacks is bound as SQL NULL.
                        insert.clearBindings();
                        if (values.containsKey(TravelerContract.TravelerEvent.TYPE)) {
                            insert.bindString(1, values.getAsString(TravelerContract.TravelerEvent.TYPE));
                        }
                        if (values.containsKey(TravelerContract.TravelerEvent.DATA)) {
                            insert.bindString(2, values.getAsString(TravelerContract.TravelerEvent.DATA));
                        }
                        if (values.containsKey(TravelerContract.TravelerEvent.TIMESTAMP)) {
                            insert.bindString(3, values.getAsString(TravelerContract.TravelerEvent.TIMESTAMP));
                        }
                        insert.execute();
                        numExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) {
                            numInserted = numExecuted;
                        }
                    }
                    db.setTransactionSuccessful();
                    insert.releaseReference();
                    numInserted = values_array.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " +
                            e.getMessage());
                }

                if (db.inTransaction()) {
                    db.endTransaction();
                }
                break;
            default:
                break;
        }

        // Let go of the set reference
        db.releaseReference();

        // Let any listeners know of the change
        getContext().getContentResolver().notifyChange(uri, null);

        return numInserted;
    }
}
