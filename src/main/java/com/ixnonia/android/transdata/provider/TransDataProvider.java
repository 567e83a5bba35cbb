/*
 * Exposes the transit SQLite tables through Android content URIs. The constructor maps each URI
 * path to an int code, and every data method switches on that code to pick a table, a key column
 * and a WHERE clause. Item URIs carry a key in their last segment, which is read back through
 * TransDataContract helpers and bound as a ? argument; collection URIs pass the caller's selection
 * through. A few codes serve special reads: a LIKE search on stop names, an unread-announcement
 * count, the feedback AUTOINCREMENT counter and several left-outer-join views. bulkInsert writes
 * each table's rows through one compiled INSERT inside a transaction that may yield to other
 * threads. On normal return, insert, update, delete and bulkInsert call notifyChange on the
 * request URI so that cursors query registered can reload.
 */
package com.ixnonia.android.transdata.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * ContentProvider over the TransData tables.
 */
public class TransDataProvider extends ContentProvider {
    /**
     * Tag for the Log.d lines that bulkInsert writes when a table's batch fails. The failure is
     * logged and swallowed there rather than thrown, so this log line is the only trace of it
     * besides a smaller return count.
     */
    protected static final String TAG = TransDataProvider.class.getSimpleName();

    /**
     * Every pattern registered in the constructor sits under this authority, so a URI with any
     * other authority gets NO_MATCH. query, insert, update, delete and getType then throw
     * UnsupportedOperationException, while bulkInsert has no default branch and returns 0 after
     * still calling notifyChange.
     */
    private static final String AUTHORITY = "com.ixnonia.android.rider.transdata.provider";

    // Constants for each URI
    private static final int AGENCY = 100;
    /**
     * These values are only match codes handed to UriMatcher.addURI and compared in the switches
     * below. They must be distinct from one another; gaps in the sequence, such as 120 and 121,
     * have no effect.
     */
    private static final int AGENCY_ID = 101;
    private static final int AFFILIATED_AGENCY = 102;
    private static final int AFFILIATED_AGENCY_ID = 103;
    private static final int ANNOUNCEMENT = 104;
    private static final int ANNOUNCEMENT_ID = 105;
    private static final int SEGMENT = 106;
    private static final int SEGMENT_ID = 107;
    private static final int ROUTE = 108;
    private static final int ROUTE_ID = 109;
    private static final int ROUTE_SEGMENT = 110;
    private static final int ROUTE_SEGMENT_ID = 111;
    private static final int STOP = 112;
    private static final int STOP_ID = 113;
    private static final int ROUTE_STOP = 114;
    private static final int ROUTE_STOP_ID = 115;
    private static final int VEHICLE = 116;
    private static final int VEHICLE_ID = 117;
    private static final int ARRIVAL = 118;
    private static final int ARRIVAL_ID = 119;
    private static final int FEEDBACK = 122;
    private static final int FEEDBACK_ID = 123;
    private static final int FEEDBACK_SEQUENCE = 124;
    private static final int ACTIVE_ROUTE = 125;
    private static final int ACTIVE_ROUTE_ID = 126;
    private static final int FAVORITE = 127;
    private static final int FAVORITE_ID = 128;
    private static final int PREFERRED_AGENCY = 129;
    private static final int PREFERRED_AGENCY_ID = 130;
    private static final int PREFERRED_ROUTE = 131;
    private static final int PREFERRED_ROUTE_ID = 132;
    private static final int STOP_ALERT = 133;
    private static final int STOP_ALERT_ID = 134;
    private static final int ETAGS = 135;
    private static final int ETAG_ID = 136;

    /**
     * Codes for the derived reads and actions: the join views, the stop-name search, the unread
     * count and the mark-all update. Any value works as long as it collides with no other code
     * passed to addURI.
     */
    private static final int ROUTE_FROM_STOP = 308;
    private static final int SEGMENT_ROUTE_SEGMENT = 206;
    private static final int ROUTE_ROUTE_STOP = 208;
    private static final int ANNOUNCEMENT_UNREAD_COUNT = 205;
    private static final int ROUTE_STOP_STOPS = 215;
    private static final int ANNOUNCEMENT_MARK_ALL_AS_READ = 225;
    private static final int STOP_SEARCH = 220;
    /**
     * Filled once in the constructor and only read afterwards, by getType, query, insert, update,
     * delete and bulkInsert. match walks it one path segment at a time and returns the code stored
     * on the node where the path ends.
     */
    private final UriMatcher mUriMatcher;
    /**
     * Milliseconds that yieldIfContendedSafely sleeps after it has committed and handed the
     * database lock to another thread; 0 lets the batch resume at once.
     */
    protected static final int SLEEP_AFTER_YIELD_DELAY = 0;

    /**
     * Assigned in onCreate rather than in the constructor, because a ContentProvider has no
     * Context until the platform attaches it. getDb dereferences this field, so it stays null and
     * unusable until onCreate has run.
     */
    private TransDataDatabase mIxnoniaDatabase;

    /**
     * Registers every path pattern. A '*' matches exactly one path segment of any text. Within one
     * parent node UriMatcher tries the children in the order they were added and keeps the first
     * that fits, without backtracking, so each literal sibling such as count, mark_all, stops,
     * term or sequence has to be added before the '*' beside it.
     */
    public TransDataProvider() {
        super();

        // NO_MATCH as the root code makes match return -1 for the bare authority URI and for any
        // unregistered path, which the switches treat as an unknown URI.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(AUTHORITY, "agency", AGENCY);
        mUriMatcher.addURI(AUTHORITY, "agency/*", AGENCY_ID);

        mUriMatcher.addURI(AUTHORITY, "affiliate", AFFILIATED_AGENCY);
        mUriMatcher.addURI(AUTHORITY, "affiliate/*", AFFILIATED_AGENCY_ID);

        mUriMatcher.addURI(AUTHORITY, "announcements", ANNOUNCEMENT);
        mUriMatcher.addURI(AUTHORITY, "announcements/count", ANNOUNCEMENT_UNREAD_COUNT);
        mUriMatcher.addURI(AUTHORITY, "announcements/mark_all", ANNOUNCEMENT_MARK_ALL_AS_READ);
        mUriMatcher.addURI(AUTHORITY, "announcements/*", ANNOUNCEMENT_ID);

        mUriMatcher.addURI(AUTHORITY, "segments", SEGMENT);
        mUriMatcher.addURI(AUTHORITY, "segments/*", SEGMENT_ID);

        mUriMatcher.addURI(AUTHORITY, "routes", ROUTE);
        // Because the literal routes/stops is checked first, a route whose id is the text stops
        // cannot be reached through ROUTE_ID; routes/stops always resolves to the route,
        // route_stop and stop join instead.
        mUriMatcher.addURI(AUTHORITY, "routes/stops", ROUTE_ROUTE_STOP);
        mUriMatcher.addURI(AUTHORITY, "routes/*", ROUTE_ID);

        mUriMatcher.addURI(AUTHORITY, "stops", STOP);
        mUriMatcher.addURI(AUTHORITY, "stops/term/*", STOP_SEARCH);
        mUriMatcher.addURI(AUTHORITY, "stops/*", STOP_ID);

        mUriMatcher.addURI(AUTHORITY, "route_segments", ROUTE_SEGMENT);
        mUriMatcher.addURI(AUTHORITY, "route_segments/routes/*", SEGMENT_ROUTE_SEGMENT);
        mUriMatcher.addURI(AUTHORITY, "route_segments/*", ROUTE_SEGMENT_ID);

        mUriMatcher.addURI(AUTHORITY, "route_stops", ROUTE_STOP);
        mUriMatcher.addURI(AUTHORITY, "route_stops/stops", ROUTE_STOP_STOPS);
        mUriMatcher.addURI(AUTHORITY, "route_stops/stops/*", ROUTE_FROM_STOP);
        mUriMatcher.addURI(AUTHORITY, "route_stops/*", ROUTE_STOP_ID);

        // From here on each table gets a plain collection path and a one-segment item path, with
        // no literal siblings except feedback/sequence.
        mUriMatcher.addURI(AUTHORITY, "vehicle", VEHICLE);
        mUriMatcher.addURI(AUTHORITY, "vehicle/*", VEHICLE_ID);

        mUriMatcher.addURI(AUTHORITY, "arrivals", ARRIVAL);
        mUriMatcher.addURI(AUTHORITY, "arrivals/*", ARRIVAL_ID);

        mUriMatcher.addURI(AUTHORITY, "feedback", FEEDBACK);
        mUriMatcher.addURI(AUTHORITY, "feedback/sequence", FEEDBACK_SEQUENCE);
        mUriMatcher.addURI(AUTHORITY, "feedback/*", FEEDBACK_ID);

        mUriMatcher.addURI(AUTHORITY, "active_route", ACTIVE_ROUTE);
        mUriMatcher.addURI(AUTHORITY, "active_route/*", ACTIVE_ROUTE_ID);

        mUriMatcher.addURI(AUTHORITY, "favorite", FAVORITE);
        mUriMatcher.addURI(AUTHORITY, "favorite/*", FAVORITE_ID);

        mUriMatcher.addURI(AUTHORITY, "preferred_agency", PREFERRED_AGENCY);
        mUriMatcher.addURI(AUTHORITY, "preferred_agency/*", PREFERRED_AGENCY_ID);

        mUriMatcher.addURI(AUTHORITY, "preferred_route", PREFERRED_ROUTE);
        mUriMatcher.addURI(AUTHORITY, "preferred_route/*", PREFERRED_ROUTE_ID);

        mUriMatcher.addURI(AUTHORITY, "stops_alert", STOP_ALERT);
        mUriMatcher.addURI(AUTHORITY, "stops_alert/*", STOP_ALERT_ID);

        mUriMatcher.addURI(AUTHORITY, "etags", ETAGS);
        mUriMatcher.addURI(AUTHORITY, "etags/*", ETAG_ID);
    }

    /**
     * Creates the helper that getDb reads its handles from; returning true tells the platform the
     * provider has loaded. The platform calls this on the main thread before routing any request
     * here.
     */
    @Override
    public boolean onCreate() {
        mIxnoniaDatabase = new TransDataDatabase(getContext());
        return true;
    }

    /**
     * Maps a match code to a MIME type: vnd.android.cursor.dir for a URI naming a set of rows and
     * vnd.android.cursor.item for one row, each followed by a per-table subtype. Codes without a
     * case, such as the unread count, mark-all, stop search, the feedback sequence, the join URIs
     * other than route_stops/stops, and a single etag, reach default and throw
     * UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        final int match = mUriMatcher.match(uri);
        // Starts null, but every case assigns it before its break and default throws, so the
        // method never returns null.
        String type = null;
        switch (match) {
            case ROUTE: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.route";
                break;
            }
            case ROUTE_STOP:{
                type = "vnd.android.cursor.dir/vnd.ixnonia.route_stop";
                break;
            }
            case ROUTE_STOP_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.route_stop";
                break;
            }
            case ROUTE_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.route";
                break;
            }
            case STOP:{
                type = "vnd.android.cursor.dir/vnd.ixnonia.stop";
                break;
            }
            case STOP_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.stop";
                break;
            }
            case ROUTE_STOP_STOPS: {
                type = "vnd.android.cursor.item/vnd.ixnonia.stop";
                break;
            }
            case ROUTE_SEGMENT: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.route_segment";
                break;
            }
            case ROUTE_SEGMENT_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.route_segment";
                break;
            }
            case SEGMENT: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.segment";
                break;
            }
            case AFFILIATED_AGENCY: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.affiliated_agency";
                break;
            }
            case ANNOUNCEMENT: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.announcement";
                break;
            }
            case ARRIVAL: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.arrival";
                break;
            }
            case VEHICLE: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.vehicle";
                break;
            }
            case AGENCY: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.agency";
                break;
            }
            case AGENCY_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.agency";
                break;
            }
            case AFFILIATED_AGENCY_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.affiliated_agency";
                break;
            }
            case ANNOUNCEMENT_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.announcement";
                break;
            }
            case SEGMENT_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.segment";
                break;
            }
            case VEHICLE_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.vehicle";
                break;
            }
            case ARRIVAL_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.arrival";
                break;
            }
            case FEEDBACK: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.feedback";
                break;
            }
            case ACTIVE_ROUTE: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.active_route";
                break;
            }
            case FAVORITE: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.favorite";
                break;
            }
            case PREFERRED_AGENCY: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.preferred_agency";
                break;
            }
            case PREFERRED_ROUTE: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.preferred_route";
                break;
            }
            case STOP_ALERT: {
                type = "vnd.android.cursor.dir/vnd.ixnonia.stop_alert";
                break;
            }
            case FEEDBACK_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.feedback";
                break;
            }
            case ACTIVE_ROUTE_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.active_route";
                break;
            }
            case FAVORITE_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.favorite";
                break;
            }
            case PREFERRED_AGENCY_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.preferred_agency";
                break;
            }
            case PREFERRED_ROUTE_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.preferred_route";
                break;
            }
            case STOP_ALERT_ID: {
                type = "vnd.android.cursor.item/vnd.ixnonia.stop_alert";
                break;
            }
            case ETAGS: {
                type = "vnd.android.cursor.item/vnd.ixnonia.etag";
                break;
            }
            default:{
                throw new UnsupportedOperationException("Unknown URI " + uri);
            }
        }

        return type;
    }

    /**
     * Chooses between the helper's writable and readable handles. query passes false; insert,
     * update, delete and bulkInsert pass true. It must not run before onCreate has set
     * mIxnoniaDatabase.
     */
    protected SQLiteDatabase getDb(boolean write) {
        return (write) ? mIxnoniaDatabase.getWritableDatabase() : mIxnoniaDatabase.getReadableDatabase();
    }

    /**
     * Resolves the URI to a table expression and WHERE clause, then runs a single db.query at the
     * end. Item cases add their key to the caller's selection instead of replacing it. Several
     * codes return early with their own cursor: stop search, unread count, feedback sequence and
     * the two preferred tables. Those early cursors skip the setNotificationUri call at the
     * bottom, so only cursors from the shared path are tied to later notifyChange calls.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Stays null only on paths that return or throw; every case that breaks assigns it, so the
        // db.query below always receives a table expression.
        String table = null;
        // Read access is enough because every branch only selects; the rawQuery, the query builder
        // and both db.query calls all run on this handle.
        SQLiteDatabase db = getDb(false); // read-only
        // An unknown URI yields -1 from match, which no case lists, so it reaches default.
        switch (mUriMatcher.match(uri)) {
            // For agency/X the key X is ANDed onto the caller's selection and bound as a trailing
            // argument. Example: selection name=? with args [Metro] and URI agency/7 become
            // (name=?) AND (agency_id=?) with args [Metro, 7]. With no caller selection the clause
            // is just agency_id=?. There is no break, so control falls into AGENCY to set the
            // table.
            case AGENCY_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "agency_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Agency.getAgencyId(uri)});
            case AGENCY: {
                table = "agency";
                break;
            }
            case STOP: {
                table = "stop";
                break;
            }
            // Matches the term anywhere in a stop name by wrapping it in % on both sides; for
            // stops/term/main the bound argument is %main%. The term is bound, not spliced into
            // the SQL, but a % or _ inside it still acts as a LIKE wildcard, and SQLite's LIKE
            // ignores ASCII case by default. projection, selection, selectionArgs and sortOrder
            // are ignored and every stop column comes back.
            case STOP_SEARCH: {
                String searchTerm = TransDataContract.Stop.getSearchTerm(uri);
                return db.rawQuery("SELECT * FROM stop WHERE name LIKE ?", new String[]{"%" + searchTerm + "%"});
            }
            // Same key handling as AGENCY_ID, but this case sets the table itself instead of
            // falling through; the resulting query is the same shape.
            case STOP_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "stop_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Stop.getStopId(uri)});
                table = "stop";
                break;
            }
            case ROUTE: {
                table = "route";
                break;
            }
            // Keys differ by table: agency, stop, route, segment, vehicle and announcement filter
            // on their own id column, affiliates and preferred agencies on agency_name, and
            // preferred routes on route_id; the remaining item URIs filter on _id.
            case ROUTE_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "route_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Route.getRouteId(uri)});
                table = "route";
                break;
            }
            // Link and log tables such as route_stop filter on _id, while insert builds their URIs
            // from the row id insertOrThrow returns. The two agree only when _id is the table's
            // INTEGER PRIMARY KEY, which makes it the row id.
            case ROUTE_STOP_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.RouteStop.getRouteStopId(uri)});
                table = "route_stop";
                break;
            }
            case SEGMENT: {
                table = "segment";
                break;
            }
            case SEGMENT_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "segment_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Segment.getSegmentId(uri)});
                table = "segment";
                break;
            }
            case ROUTE_SEGMENT: {
                table = "route_segment";

                break;
            }

            case ROUTE_SEGMENT_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.RouteSegment.getRouteSegmentId(uri)});
                table = "route_segment";
                break;
            }
            // Joins each route_stop row, aliased as link, to its stop. Because route_stop is
            // renamed, columns must be written as link.x rather than route_stop.x. A bare stop_id
            // in projection, selection or sortOrder is ambiguous, since both tables have it, and
            // SQLite rejects it. With a left outer join, a link row whose stop is absent still
            // comes back with null stop columns.
            case ROUTE_STOP_STOPS: {
                table = "route_stop as link " +
                        "left outer join stop on link.stop_id" +
                        " = stop.stop_id ";
                break;
            }
            // The trailing segment of route_stops/stops/X is not read by this case; any narrowing
            // must come through selection, for instance on route_stop.stop_id. route_id exists in
            // both joined tables, so references to it must be qualified.
            case ROUTE_FROM_STOP: {
                table = "route " + "left outer join route_stop on route.route_id" +
                        " = route_stop.route_id";
                break;

            }
            // Chains route to its route_stop links, aliased link, and on to stop, giving one row
            // per route and stop pair. A route with no links still yields one row, with null link
            // and stop columns, because both joins are left outer. route_id and stop_id each
            // appear in two tables, so references need a route., link. or stop. prefix.
            case ROUTE_ROUTE_STOP: {
                table = "route " +
                        "left outer join route_stop as link on route.route_id" +
                        " = link.route_id" +
                        " left outer join stop on link.stop_id" +
                        " = stop.stop_id";
                break;
            }
            case ROUTE_STOP: {
                table = "route_stop";
                break;
            }
            case VEHICLE: {
                table = "vehicle";

                break;
            }
            case VEHICLE_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "vehicle_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Vehicle.getVehicleId(uri)});
                table = "vehicle";
                break;
            }
            // Same fall-through shape as AGENCY_ID: the _id filter is added here, then ARRIVAL
            // supplies the table.
            case ARRIVAL_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Arrival.getArrivalId(uri)});
            case ARRIVAL: {
                table = "arrival";
                break;
            }
            case AFFILIATED_AGENCY: {
                table = "affiliated_agency";

                break;
            }
            // An affiliate URI carries an agency name rather than a numeric id, and the filter
            // selects every affiliated_agency row with that agency_name, which can be more than
            // one row if several affiliates share it.
            case AFFILIATED_AGENCY_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "agency_name=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.AffiliatedAgency.getAffiliatedAgencyName(uri)});
                table = "affiliated_agency";
                break;
            }
            case ANNOUNCEMENT: {
                table = "announcement";
                break;
            }
            case ANNOUNCEMENT_ID: {
                selection = DatabaseUtils.concatenateWhere(selection, "announcement_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Announcement.getAnnouncementId(uri)});
                table = "announcement";
                break;
            }
            // Counts unread announcements into one row with a single column named count; with
            // three rows at is_read 0 and two at 1 it returns count=3. appendWhere puts is_read =
            // 0 ahead of the caller's selection, which is ANDed in its own parentheses, so callers
            // can narrow the count but not widen it. Strict mode makes the builder reject a
            // selection that would escape those parentheses. projection and sortOrder are ignored.
            case ANNOUNCEMENT_UNREAD_COUNT: {
                SQLiteQueryBuilder announcementQuery = new SQLiteQueryBuilder();
                announcementQuery.setTables("announcement");
                announcementQuery.setStrict(true);
                announcementQuery.appendWhere("is_read = 0");
                Cursor announcmentCursor = announcementQuery.query(db,
                        new String[]{"count(_id) as count"}, selection, selectionArgs,
                        null, null, null);
                return announcmentCursor;
            }
            // As with ROUTE_FROM_STOP, the path segment is not read; segments are joined to their
            // route_segment rows and any filter comes from selection. segment_id appears in both
            // tables and must be qualified. A segment without a route_segment row appears once
            // with null link columns.
            case SEGMENT_ROUTE_SEGMENT:{
                table= "segment left outer join route_segment on segment.segment_id"
                        +" = route_segment.segment_id";
                break;
            }

            // Falls into ACTIVE_ROUTE; note that the table is active_routes, plural, while the URI
            // path is active_route.
            case ACTIVE_ROUTE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.ActiveRoute.getActiveRouteId(uri)});
            case ACTIVE_ROUTE: {
                table = "active_routes";

                break;
            }

            // Reads the counter SQLite keeps in sqlite_sequence for tables declared with
            // AUTOINCREMENT. seq is the largest row id ever handed out for feedback and does not
            // drop when rows are deleted. The cursor has no rows until feedback has received its
            // first insert, so callers must handle an empty result. All other query arguments are
            // ignored.
            case FEEDBACK_SEQUENCE: {
                Cursor initiatilizeSequenceCursor = db.rawQuery
                        ("select seq from sqlite_sequence where name = \"feedback\"", null);
                return initiatilizeSequenceCursor;
            }

            case FEEDBACK_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Feedback.getFeedbackId(uri)});
            case FEEDBACK: {
                table = "feedback";
                break;
            }

            case FAVORITE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.Favorite.getFavoriteId(uri)});
            case FAVORITE: {
                table = "favorite";
                break;
            }

            // Falls into PREFERRED_ROUTE, which queries and returns at once instead of breaking,
            // so this cursor gets no notification URI. The key is route_id, the same column insert
            // uses to build preferred_route URIs.
            case PREFERRED_ROUTE_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "route_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.PreferredRoute.getPreferredRouteRouteId(uri)});
            case PREFERRED_ROUTE: {
                // The caller's projection, selection and sortOrder apply here; groupBy, having and
                // the trailing limit are null.
                Cursor preferredRouteCursor = db.query(
                        "preferred_route",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        null);

                return preferredRouteCursor;
            }

            // Keyed by agency_name, the value insert uses to build preferred_agency URIs and that
            // getPreferredAgencySlug reads back. Like the preferred-route case, the result returns
            // directly without a notification URI.
            case PREFERRED_AGENCY_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "agency_name=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.PreferredAgency.getPreferredAgencySlug(uri)});
            case PREFERRED_AGENCY: {
                Cursor preferredAgencyCursor = db.query(
                        "preferred_agency",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        null);

                return preferredAgencyCursor;
            }

            // The remaining item cases all filter on _id and fall through to their collection case
            // for the table name.
            case STOP_ALERT_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.StopAlert.getStopAlertId(uri)});
            case STOP_ALERT: {
                table = "stop_alert";
                break;
            }

            case ETAG_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{TransDataContract.ETag.getETagId(uri)});
            case ETAGS: {
                table = "etag";
                break;
            }

            // Codes that no case here serves, such as announcements/mark_all, land here along with
            // unknown URIs.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Every case that breaks ends here with its table expression, selection and arguments;
        // groupBy, having and limit are always null.
        Cursor cursor = db.query(table, projection, selection, selectionArgs,
                null, null, sortOrder, null);
        // Registers the request URI on the cursor, so a later notifyChange on that URI, such as
        // the ones insert, update and delete send, tells the observers holding this cursor to
        // query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts one row into the table named by a collection URI and returns the item URI of the new
     * row. Tables with a domain key build that URI from the key in values; link and log tables use
     * the row id insertOrThrow returns. Any SQLite error, such as a constraint violation,
     * propagates as SQLException, so notifyChange runs only after a successful insert. Item and
     * join URIs reach default and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = getDb(true);

        Uri retUri;
        switch (mUriMatcher.match(uri)) {
            case AGENCY: {
                // The returned URI is built from values, not read back from the table. Example:
                // inserting agency_id 7 returns the URI buildAgencyUri makes from 7, which query's
                // AGENCY_ID case reads back through getAgencyId. If agency_id is absent,
                // getAsString returns null and that null is what buildAgencyUri receives.
                db.insertOrThrow("agency", null, values);
                retUri = TransDataContract.Agency.buildAgencyUri(values.getAsString("agency_id"));
                break;
            }
            case AFFILIATED_AGENCY: {
                db.insertOrThrow("affiliated_agency", null, values);
                retUri = TransDataContract.AffiliatedAgency.buildAffiliatedAgencyUri(values.getAsString("agency_name"));
                break;
            }
            case ANNOUNCEMENT: {
                db.insertOrThrow("announcement", null, values);
                retUri = TransDataContract.Announcement.buildAnnouncementUri(values.getAsString("announcement_id"));
                break;
            }
            case SEGMENT: {
                db.insertOrThrow("segment", null, values);
                retUri = TransDataContract.Segment.buildSegmentUri(values.getAsString("segment_id"));
                break;
            }
            case ROUTE: {
                db.insertOrThrow("route", null, values);
                retUri = TransDataContract.Route.buildRouteUri(values.getAsString("route_id"));
                break;
            }
            case ROUTE_SEGMENT: {
                // route_segment rows have no domain key, so the URI carries the row id instead; if
                // insertOrThrow returns 17, buildRouteSegmentUri receives the text 17.
                long _id = db.insertOrThrow("route_segment", null, values);
                retUri = TransDataContract.RouteSegment.buildRouteSegmentUri(String.valueOf(_id));
                break;
            }
            case STOP: {
                db.insertOrThrow("stop", null, values);
                retUri = TransDataContract.Stop.buildStopUri(values.getAsString("stop_id"));
                break;
            }
            case ROUTE_STOP: {
                long _id = db.insertOrThrow("route_stop", null, values);
                retUri = TransDataContract.RouteStop.buildRouteStopUri(String.valueOf(_id));
                break;
            }
            case VEHICLE: {
                db.insertOrThrow("vehicle", null, values);
                retUri = TransDataContract.Vehicle.buildVehicleUri(values.getAsString("vehicle_id"));
                break;
            }

            case ARRIVAL: {
                // The long row id becomes text before it reaches the URI builder, the same
                // conversion used for feedback, active routes, favorites, stop alerts and etags
                // below.
                String arrivalId = String.valueOf(db.insertOrThrow("arrival", null, values));
                retUri = TransDataContract.Arrival.buildArrivalUri(arrivalId);
                break;
            }

            case FEEDBACK: {
                String feedbackId = String.valueOf(db.insertOrThrow("feedback", null, values));
                retUri = TransDataContract.Feedback.buildFeedbackUri(feedbackId);
                break;
            }

            case ACTIVE_ROUTE: {
                // The table is active_routes, plural, even though the URI path is active_route.
                String activeRoute = String.valueOf(db.insertOrThrow("active_routes", null, values));
                retUri = TransDataContract.ActiveRoute.buildActiveRouteUri(activeRoute);
                break;
            }

            case FAVORITE: {
                String favorite = String.valueOf(db.insertOrThrow("favorite", null, values));
                retUri = TransDataContract.Favorite.buildFavoriteUri(favorite);
                break;
            }

            case PREFERRED_ROUTE: {
                db.insertOrThrow("preferred_route", null, values);
                // String.valueOf(Object) turns an absent route_id into the four-letter text null
                // rather than a null reference, unlike the getAsString used for the other tables;
                // an Integer 42 becomes the text 42.
                retUri = TransDataContract.PreferredRoute.buildPreferredRouteUri(String.valueOf(values.get("route_id")));
                break;
            }

            case PREFERRED_AGENCY: {
                db.insertOrThrow("preferred_agency", null, values);
                // Same conversion as the preferred-route case, applied to agency_name.
                retUri = TransDataContract.PreferredAgency.buildPreferredAgencyUri(String.valueOf(values.get("agency_name")));
                break;
            }

            case STOP_ALERT: {
                String stopAlert = String.valueOf(db.insertOrThrow("stop_alert", null, values));
                retUri = TransDataContract.StopAlert.buildStopAlertUri(stopAlert);
                break;
            }

            case ETAGS: {
                String eTag = String.valueOf(db.insertOrThrow("etag", null, values));
                retUri = TransDataContract.ETag.buildETagtUri(eTag);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notifies observers of the collection URI the caller wrote to, not the item URI being
        // returned. The null checks skip notification when no context or resolver is available.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return retUri;
    }

    /**
     * Item URIs delete by their key alone and ignore the caller's selection. Collection URIs pass
     * selection and selectionArgs to SQLiteDatabase.delete unchanged, so a null selection removes
     * every row of that table. The request URI is notified even when no row was deleted. The
     * feedback collection, the join URIs and the special codes have no case and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDb(true);
        String id;
        int rowsDeleted;
        switch (mUriMatcher.match(uri)) {
            case AGENCY: {
                rowsDeleted = db.delete("agency", selection, selectionArgs);
                break;
            }
            case AGENCY_ID: {
                id = TransDataContract.Agency.getAgencyId(uri);
                // Unlike query, the item cases here replace the caller's selection instead of
                // ANDing onto it, so extra conditions sent with agency/X are dropped.
                rowsDeleted = db.delete("agency", "agency_id=?", new String[]{id});
                break;
            }
            case AFFILIATED_AGENCY: {
                rowsDeleted = db.delete("affiliated_agency", selection, selectionArgs);
                break;
            }
            case AFFILIATED_AGENCY_ID: {
                id = TransDataContract.AffiliatedAgency.getAffiliatedAgencyName(uri);
                // Removes every affiliated_agency row for that agency name, which can be more than
                // one affiliate.
                rowsDeleted = db.delete("affiliated_agency", "agency_name=?", new String[]{id});
                break;
            }
            case ANNOUNCEMENT: {
                rowsDeleted = db.delete("announcement", selection, selectionArgs);
                break;
            }
            case ANNOUNCEMENT_ID: {
                id = TransDataContract.Announcement.getAnnouncementId(uri);
                rowsDeleted = db.delete("announcement", "announcement_id=?", new String[]{id});
                break;
            }
            case SEGMENT: {
                rowsDeleted = db.delete("segment", selection, selectionArgs);
                break;
            }
            case SEGMENT_ID: {
                id = TransDataContract.Segment.getSegmentId(uri);
                rowsDeleted = db.delete("segment", "segment_id=?", new String[]{id});
                break;
            }
            case ROUTE: {
                rowsDeleted = db.delete("route", selection, selectionArgs);
                break;
            }
            case ROUTE_ID: {
                id = TransDataContract.Route.getRouteId(uri);
                rowsDeleted = db.delete("route", "route_id=?", new String[]{id});
                break;
            }
            case ROUTE_SEGMENT: {
                rowsDeleted = db.delete("route_segment", selection, selectionArgs);
                break;
            }
            case ROUTE_SEGMENT_ID: {
                id = TransDataContract.RouteSegment.getRouteSegmentId(uri);
                rowsDeleted = db.delete("route_segment", "_id=?", new String[]{id});
                break;
            }
            case STOP: {
                rowsDeleted = db.delete("stop", selection, selectionArgs);
                break;
            }
            case STOP_ID: {
                id = TransDataContract.Stop.getStopId(uri);
                rowsDeleted = db.delete("stop", "stop_id=?", new String[]{id});
                break;
            }
            case ROUTE_STOP: {
                rowsDeleted = db.delete("route_stop", selection, selectionArgs);
                break;
            }
            case ROUTE_STOP_ID: {
                id = TransDataContract.RouteStop.getRouteStopId(uri);
                rowsDeleted = db.delete("route_stop", "_id=?", new String[]{id});
                break;
            }
            case VEHICLE: {
                rowsDeleted = db.delete("vehicle", selection, selectionArgs);
                break;
            }
            case VEHICLE_ID: {
                id = TransDataContract.Vehicle.getVehicleId(uri);
                rowsDeleted = db.delete("vehicle", "vehicle_id=?", new String[]{id});
                break;
            }

            case ARRIVAL: {
                rowsDeleted = db.delete("arrival", selection, selectionArgs);
                break;
            }
            case ARRIVAL_ID: {
                id = TransDataContract.Arrival.getArrivalId(uri);
                rowsDeleted = db.delete("arrival", "_id=?", new String[]{id});
                break;
            }

            // Only single feedback rows can be deleted here; feedback has no collection case in
            // this method.
            case FEEDBACK_ID: {
                id = TransDataContract.Feedback.getFeedbackId(uri);
                rowsDeleted = db.delete("feedback", "_id=?", new String[]{id});
                break;
            }
            case ACTIVE_ROUTE: {
                rowsDeleted = db.delete("active_routes", selection, selectionArgs);
                break;
            }
            case ACTIVE_ROUTE_ID: {
                id = TransDataContract.ActiveRoute.getActiveRouteId(uri);
                rowsDeleted = db.delete("active_routes", "_id=?", new String[]{id});
                break;
            }
            case FAVORITE: {
                rowsDeleted = db.delete("favorite", selection, selectionArgs);
                break;
            }
            case FAVORITE_ID: {
                id = TransDataContract.Favorite.getFavoriteId(uri);
                rowsDeleted = db.delete("favorite", "_id=?", new String[]{id});
                break;
            }

            case PREFERRED_AGENCY: {
                rowsDeleted = db.delete("preferred_agency", selection, selectionArgs);
                break;
            }
            case PREFERRED_AGENCY_ID: {
                id = TransDataContract.PreferredAgency.getPreferredAgencySlug(uri);
                rowsDeleted = db.delete("preferred_agency", "agency_name=?", new String[]{id});
                break;
            }
            case PREFERRED_ROUTE: {
                rowsDeleted = db.delete("preferred_route", selection, selectionArgs);
                break;
            }
            case PREFERRED_ROUTE_ID: {
                id = TransDataContract.PreferredRoute.getPreferredRouteRouteId(uri);
                // Deletes by route_id, matching how insert and query address preferred routes, so
                // every preferred_route row with that route id goes.
                rowsDeleted = db.delete("preferred_route", "route_id=?", new String[]{id});
                break;
            }
            case STOP_ALERT: {
                rowsDeleted = db.delete("stop_alert", selection, selectionArgs);
                break;
            }

            case STOP_ALERT_ID: {
                id = TransDataContract.StopAlert.getStopAlertId(uri);
                rowsDeleted = db.delete("stop_alert", "_id=?", new String[]{id});
                break;
            }
            case ETAGS: {
                rowsDeleted = db.delete("etag", selection, selectionArgs);
                break;
            }

            case ETAG_ID: {
                id = TransDataContract.ETag.getETagId(uri);
                rowsDeleted = db.delete("etag", "_id=?", new String[]{id});
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Runs only after the switch completes; an UnsupportedOperationException from default or
        // an SQLite error leaves observers un-notified.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Most item URIs update by key alone and drop the caller's selection. Only the announcements,
     * stops_alert and etags collections apply selection and selectionArgs, and
     * announcements/mark_all uses neither values nor selection. SQLiteDatabase.update throws
     * IllegalArgumentException when values is null or empty, and otherwise returns the number of
     * matched rows. Most collection URIs, such as agency, route and stop, have no case and throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = getDb(true);

        int rowsUpdated;
        String id;

        switch (mUriMatcher.match(uri)) {
            case AGENCY_ID: {
                id = TransDataContract.Agency.getAgencyId(uri);
                // The agency_id carried in the URI selects the row; if values also contains
                // agency_id, the key itself is changed and the old URI no longer finds the row.
                rowsUpdated = db.update("agency", values, "agency_id=?", new String[]{id});
                break;
            }
            case AFFILIATED_AGENCY_ID: {
                id = TransDataContract.AffiliatedAgency.getAffiliatedAgencyName(uri);
                rowsUpdated = db.update("affiliated_agency", values, "agency_name=?", new String[]{id});
                break;
            }
            case ANNOUNCEMENT: {
                // A null selection here updates every announcement row with values.
                rowsUpdated = db.update("announcement", values, selection, selectionArgs);
                break;
            }
            case ANNOUNCEMENT_ID: {
                id = TransDataContract.Announcement.getAnnouncementId(uri);
                rowsUpdated = db.update("announcement", values, "announcement_id=?", new String[]{id});
                break;
            }
            case SEGMENT_ID: {
                id = TransDataContract.Segment.getSegmentId(uri);
                rowsUpdated = db.update("segment", values, "segment_id=?", new String[]{id});
                break;
            }
            case ROUTE_ID: {
                id = TransDataContract.Route.getRouteId(uri);
                rowsUpdated = db.update("route", values, "route_id=?", new String[]{id});
                break;
            }
            case ROUTE_SEGMENT_ID: {
                id = TransDataContract.RouteSegment.getRouteSegmentId(uri);
                rowsUpdated = db.update("route_segment", values, "_id=?", new String[]{id});
                break;
            }
            case STOP_ID: {
                id = TransDataContract.Stop.getStopId(uri);
                rowsUpdated = db.update("stop", values, "stop_id=?", new String[]{id});
                break;
            }
            case ROUTE_STOP_ID: {
                id = TransDataContract.RouteStop.getRouteStopId(uri);
                rowsUpdated = db.update("route_stop", values, "_id=?", new String[]{id});
                break;
            }
            case VEHICLE_ID: {
                id = TransDataContract.Vehicle.getVehicleId(uri);
                rowsUpdated = db.update("vehicle", values, "vehicle_id=?", new String[]{id});
                break;
            }
            case ARRIVAL_ID: {
                id = TransDataContract.Arrival.getArrivalId(uri);
                rowsUpdated = db.update("arrival", values, "_id=?", new String[]{id});
                break;
            }

            case FEEDBACK_ID: {
                id = TransDataContract.Feedback.getFeedbackId(uri);
                rowsUpdated = db.update("feedback", values, "_id=?", new String[]{id});
                break;
            }
            case ACTIVE_ROUTE_ID: {
                id = TransDataContract.ActiveRoute.getActiveRouteId(uri);
                rowsUpdated = db.update("active_routes", values, "_id=?", new String[]{id});
                break;
            }
            case FAVORITE: {
                id = TransDataContract.Favorite.getFavoriteId(uri);
                rowsUpdated = db.update("favorite", values, "_id=?", new String[]{id});
                break;
            }
            case FAVORITE_ID: {
                id = TransDataContract.Favorite.getFavoriteId(uri);
                rowsUpdated = db.update("favorite", values, "_id=?", new String[]{id});
                break;
            }

            case PREFERRED_AGENCY_ID: {
                id = TransDataContract.PreferredAgency.getPreferredAgencySlug(uri);
                rowsUpdated = db.update("preferred_agency", values, "agency_name=?", new String[]{id});
                break;
            }
            case PREFERRED_ROUTE_ID: {
                id = TransDataContract.PreferredRoute.getPreferredRouteRouteId(uri);
                rowsUpdated = db.update("preferred_route", values, "route_id=?", new String[]{id});
                break;
            }
            case STOP_ALERT: {
                // stops_alert is one of the collections that honors selection; with a null
                // selection every stop alert row takes the new values.
                rowsUpdated = db.update("stop_alert", values, selection, selectionArgs);
                break;
            }
            case STOP_ALERT_ID: {
                id = TransDataContract.StopAlert.getStopAlertId(uri);
                rowsUpdated = db.update("stop_alert", values, "_id=?", new String[]{id});
                break;
            }
            case ETAGS: {
                // The etag collection also honors selection, so callers can update rows by a
                // column such as url without knowing their _id.
                rowsUpdated = db.update("etag", values, selection, selectionArgs);
                break;
            }
            case ETAG_ID: {
                id = TransDataContract.ETag.getETagId(uri);
                rowsUpdated = db.update("etag", values, "_id=?", new String[]{id});
                break;
            }
            // Marks every unread announcement as read in one statement. With four rows at is_read
            // 0 and two at 1, four rows change and 4 is returned. The caller's values and
            // selection are not used, and the notification goes to announcements/mark_all itself.
            case ANNOUNCEMENT_MARK_ALL_AS_READ:{
                ContentValues readValues=new ContentValues();
                readValues.put("is_read",1);

                // The WHERE limits the write to rows still unread, so the returned count is the
                // number newly marked rather than the size of the table.
                rowsUpdated = db.update("announcement",readValues,"is_read= ?",new String[]{"0"});
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Each table case compiles one INSERT that names its columns in a fixed order, then for each
     * ContentValues binds the values present by position and executes, all inside one transaction.
     * yieldIfContendedSafely may commit partway and open a fresh transaction when another thread
     * waits for the database, so a later failure rolls back only the rows since the last yield.
     * Errors are caught and logged, never thrown, so callers see failure only as a smaller return
     * value. A URI without a case inserts nothing and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        // Worked example with 5 rows, a yield after row 3 and a constraint error on row 4: the
        // yield sets rowsInserted to 3, row 4 throws before rowsExecuted moves past 3, the catch
        // logs, endTransaction discards nothing already committed, and 3 is returned. With no
        // error the result is 5.
        int rowsInserted = 0;
        int rowsExecuted = 0;
        SQLiteDatabase db = getDb(true);
        // Holds an extra reference on the database object for the whole switch, balanced by
        // releaseReference after it, so a close by another holder cannot free the handle while the
        // statements run.
        db.acquireReference();
        ContentValues values;
        switch (mUriMatcher.match(uri)) {
            case AGENCY: {
                // beginTransaction is outside the try, so a failure to start the transaction
                // escapes bulkInsert; from here on, failures are caught and the inTransaction
                // check below ends whatever transaction is open.
                db.beginTransaction();
                try {
                    // Nineteen placeholders are bound by position. The index in each bindString
                    // below must match the column's place in this list, so adding or reordering a
                    // column means renumbering every later bind.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into agency("
                                    + " agency_id,"
                                    + " arrival_predictions,"
                                    + " has_notifications,"
                                    + " has_schedules,"
                                    + " color,"
                                    + " location,"
                                    + " long_name,"
                                    + " short_name,"
                                    + " name,"
                                    + " text_color,"
                                    + " timezone,"
                                    + " timezone_offset,"
                                    + " url,"
                                    + " bound_one_lat,"
                                    + " bound_one_lng,"
                                    + " bound_two_lat,"
                                    + " bound_two_lng,"
                                    + " position_lat,"
                                    + " position_lng)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    // Java assert is evaluated only when assertions are enabled, so in a normal
                    // run this line does nothing.
                    assert preparedInsert != null;
                    // An empty array skips the loop, commits an empty transaction and returns 0; a
                    // null array throws NullPointerException here, which the catch logs, and 0 is
                    // returned.
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        // Bindings on a compiled statement persist across execute calls until
                        // cleared, and nothing clears them here. A key absent from one
                        // ContentValues therefore reuses the value bound for the previous row; in
                        // the first row an unbound position is null. A key present but mapped to
                        // null makes getAsString return null, and bindString rejects null with
                        // IllegalArgumentException, which aborts the whole batch through the
                        // catch.
                        if (values.containsKey("agency_id"))
                            preparedInsert.bindString(1, values.getAsString("agency_id"));
                        if (values.containsKey("arrival_predictions"))
                            preparedInsert.bindString(2, values.getAsString("arrival_predictions"));
                        if (values.containsKey("has_notifications"))
                            preparedInsert.bindString(3, values.getAsString("has_notifications"));
                        if (values.containsKey("has_schedules"))
                            preparedInsert.bindString(4, values.getAsString("has_schedules"));
                        if (values.containsKey("color"))
                            preparedInsert.bindString(5, values.getAsString("color"));
                        if (values.containsKey("location"))
                            preparedInsert.bindString(6, values.getAsString("location"));
                        if (values.containsKey("long_name"))
                            preparedInsert.bindString(7, values.getAsString("long_name"));
                        if (values.containsKey("short_name"))
                            preparedInsert.bindString(8, values.getAsString("short_name"));
                        if (values.containsKey("name"))
                            preparedInsert.bindString(9, values.getAsString("name"));
                        if (values.containsKey("text_color"))
                            preparedInsert.bindString(10, values.getAsString("text_color"));
                        if (values.containsKey("timezone"))
                            preparedInsert.bindString(11, values.getAsString("timezone"));
                        if (values.containsKey("timezone_offset"))
                            preparedInsert.bindString(12, values.getAsString("timezone_offset"));
                        if (values.containsKey("url"))
                            preparedInsert.bindString(13, values.getAsString("url"));
                        if (values.containsKey("bound_one_lat"))
                            preparedInsert.bindString(14, values.getAsString("bound_one_lat"));
                        if (values.containsKey("bound_one_lng"))
                            preparedInsert.bindString(15, values.getAsString("bound_one_lng"));
                        if (values.containsKey("bound_two_lat"))
                            preparedInsert.bindString(16, values.getAsString("bound_two_lat"));
                        if (values.containsKey("bound_two_lng"))
                            preparedInsert.bindString(17, values.getAsString("bound_two_lng"));
                        if (values.containsKey("position_lat"))
                            preparedInsert.bindString(18, values.getAsString("position_lat"));
                        if (values.containsKey("position_lng"))
                            preparedInsert.bindString(19, values.getAsString("position_lng"));
                        // Runs the INSERT with the current bindings; a constraint error throws
                        // here, before rowsExecuted counts the row.
                        preparedInsert.execute();
                        rowsExecuted++;
                        // yieldIfContendedSafely returns true only when another thread was
                        // waiting: it then commits the rows so far, lets that thread in, and
                        // reopens a transaction. Those committed rows survive any later rollback,
                        // which is why the count is recorded in rowsInserted at that moment.
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    // rowsInserted counts every row only after this line succeeds. A failure in
                    // any earlier row leaves it at the rows that a yield committed.
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    // The rows are only marked successful at this point; the actual commit happens
                    // when endTransaction runs below.
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    // Catching Exception turns any failure, including a null bind or a constraint
                    // error, into one debug log line; the method goes on to end the transaction
                    // and notify.
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                // endTransaction commits when setTransactionSuccessful ran and rolls back
                // otherwise; the inTransaction guard keeps endTransaction from running when no
                // transaction is open.
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case AFFILIATED_AGENCY: {
                db.beginTransaction();
                try {
                    // Same batch pattern with two positional columns, agency_name and
                    // affiliate_name, neither of which is reset to null when absent.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into affiliated_agency("
                                    + " agency_name,"
                                    + " affiliate_name)"

                                    + " values (?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(1, values.getAsString("agency_name"));
                        if (values.containsKey("affiliate_name"))
                            preparedInsert.bindString(2, values.getAsString("affiliate_name"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ANNOUNCEMENT: {
                db.beginTransaction();
                try {
                    // Nine positional columns; the bind indexes below follow this order from
                    // announcement_id at 1 to is_notified at 9.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into announcement("
                                    + " announcement_id,"
                                    + " agency_name,"
                                    + " date,"
                                    + " has_content,"
                                    + " html,"
                                    + " title,"
                                    + " urgent,"
                                    + " is_read,"
                                    + " is_notified)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("announcement_id"))
                            preparedInsert.bindString(1, values.getAsString("announcement_id"));
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(2, values.getAsString("agency_name"));
                        if (values.containsKey("date"))
                            preparedInsert.bindString(3, values.getAsString("date"));
                        if (values.containsKey("has_content"))
                            preparedInsert.bindString(4, values.getAsString("has_content"));
                        // html is bound to null when absent, so an announcement without html does
                        // not inherit the previous row's html through the persisting binding.
                        if (values.containsKey("html"))
                            preparedInsert.bindString(5, values.getAsString("html"));
                        else
                            preparedInsert.bindNull(5);
                        if (values.containsKey("title"))
                            preparedInsert.bindString(6, values.getAsString("title"));
                        if (values.containsKey("urgent"))
                            preparedInsert.bindString(7, values.getAsString("urgent"));
                        // is_read and is_notified bind the text 0 when absent, the same text that
                        // announcements/mark_all uses to find unread rows, so a new announcement
                        // starts out unread unless the caller says otherwise.
                        if (values.containsKey("is_read"))
                            preparedInsert.bindString(8, values.getAsString("is_read"));
                        else
                            preparedInsert.bindString(8, String.valueOf(0));
                        if (values.containsKey("is_notified"))
                            preparedInsert.bindString(9, values.getAsString("is_notified"));
                        else
                            preparedInsert.bindString(9, String.valueOf(0));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case SEGMENT: {
                db.beginTransaction();
                try {
                    // Three columns; levels and points are reset to null when a row lacks them,
                    // while segment_id has no reset and must be present in every row.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into segment("
                                    + " segment_id,"
                                    + " levels,"
                                    + " points)"

                                    + " values (?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("segment_id"))
                            preparedInsert.bindString(1, values.getAsString("segment_id"));
                        if (values.containsKey("levels"))
                            preparedInsert.bindString(2, values.getAsString("levels"));
                        else
                            preparedInsert.bindNull(2);

                        if (values.containsKey("points"))
                            preparedInsert.bindString(3, values.getAsString("points"));
                        else
                            preparedInsert.bindNull(3);
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ROUTE: {
                db.beginTransaction();
                try {
                    // Fourteen positional columns. description, the four bound coordinates and url
                    // are reset to null when absent; the other columns keep the previous row's
                    // binding if a row omits them.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into route("
                                    + " route_id,"
                                    + " agency_name,"
                                    + " color,"
                                    + " text_color,"
                                    + " is_active,"
                                    + " description,"
                                    + " long_name,"
                                    + " short_name,"
                                    + " type,"
                                    + " bound_one_lat,"
                                    + " bound_one_lng,"
                                    + " bound_two_lat,"
                                    + " bound_two_lng,"
                                    + " url)"
                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;

                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(2, values.getAsString("agency_name"));
                        if (values.containsKey("color"))
                            preparedInsert.bindString(3, values.getAsString("color"));
                        if (values.containsKey("text_color"))
                            preparedInsert.bindString(4, values.getAsString("text_color"));
                        if (values.containsKey("is_active"))
                            preparedInsert.bindString(5, values.getAsString("is_active"));
                        if (values.containsKey("description"))
                            preparedInsert.bindString(6, values.getAsString("description"));
                        else
                            preparedInsert.bindNull(6);
                        if (values.containsKey("long_name"))
                            preparedInsert.bindString(7, values.getAsString("long_name"));
                        if (values.containsKey("short_name"))
                            preparedInsert.bindString(8, values.getAsString("short_name"));
                        if (values.containsKey("type"))
                            preparedInsert.bindString(9, values.getAsString("type"));
                        if (values.containsKey("bound_one_lat"))
                            preparedInsert.bindString(10, values.getAsString("bound_one_lat"));
                        else
                            preparedInsert.bindNull(10);
                        if (values.containsKey("bound_one_lng"))
                            preparedInsert.bindString(11, values.getAsString("bound_one_lng"));
                        else
                            preparedInsert.bindNull(11);
                        if (values.containsKey("bound_two_lat"))
                            preparedInsert.bindString(12, values.getAsString("bound_two_lat"));
                        else
                            preparedInsert.bindNull(12);
                        if (values.containsKey("bound_two_lng"))
                            preparedInsert.bindString(13, values.getAsString("bound_two_lng"));
                        else
                            preparedInsert.bindNull(13);
                        if (values.containsKey("url"))
                            preparedInsert.bindString(14, values.getAsString("url"));
                        else
                            preparedInsert.bindNull(14);
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ROUTE_SEGMENT: {
                db.beginTransaction();
                try {
                    // Four columns with no null resets, so every row needs route_id, segment_id,
                    // order_num and direction or it inherits the prior row's values.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into route_segment("
                                    + " route_id,"
                                    + " segment_id,"
                                    + " order_num,"
                                    + " direction)"

                                    + " values (?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("segment_id"))
                            preparedInsert.bindString(2, values.getAsString("segment_id"));
                        if (values.containsKey("order_num"))
                            preparedInsert.bindString(3, values.getAsString("order_num"));
                        if (values.containsKey("direction"))
                            preparedInsert.bindString(4, values.getAsString("direction"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case STOP: {
                db.beginTransaction();
                try {
                    // Ten positional columns. description, location_type, parent_station_id and
                    // url fall back to null when absent; stop_id, agency_name, code, name and the
                    // position pair do not.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into stop("
                                    + " stop_id,"
                                    + " agency_name,"
                                    + " description,"
                                    + " code,"
                                    + " location_type,"
                                    + " name,"
                                    + " parent_station_id,"
                                    + " url,"
                                    + " position_lat,"
                                    + " position_lng)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("stop_id"))
                            preparedInsert.bindString(1, values.getAsString("stop_id"));
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(2, values.getAsString("agency_name"));
                        if (values.containsKey("description"))
                            preparedInsert.bindString(3, values.getAsString("description"));
                        else
                            preparedInsert.bindNull(3);
                        if (values.containsKey("code"))
                            preparedInsert.bindString(4, values.getAsString("code"));
                        if (values.containsKey("location_type"))
                            preparedInsert.bindString(5, values.getAsString("location_type"));
                        else
                            preparedInsert.bindNull(5);
                        if (values.containsKey("name"))
                            preparedInsert.bindString(6, values.getAsString("name"));
                        if (values.containsKey("parent_station_id"))
                            preparedInsert.bindString(7, values.getAsString("parent_station_id"));
                        else
                            preparedInsert.bindNull(7);
                        if (values.containsKey("url"))
                            preparedInsert.bindString(8, values.getAsString("url"));
                        else
                            preparedInsert.bindNull(8);
                        if (values.containsKey("position_lat"))
                            preparedInsert.bindString(9, values.getAsString("position_lat"));
                        if (values.containsKey("position_lng"))
                            preparedInsert.bindString(10, values.getAsString("position_lng"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ROUTE_STOP: {
                db.beginTransaction();
                try {
                    // Three columns with no null resets: route_id, stop_id and ordering must each
                    // be present in every row to avoid carrying over the previous row's value.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into route_stop("
                                    + " route_id,"
                                    + " stop_id,"
                                    + " ordering)"

                                    + " values (?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("stop_id"))
                            preparedInsert.bindString(2, values.getAsString("stop_id"));
                        if (values.containsKey("ordering"))
                            preparedInsert.bindString(3, values.getAsString("ordering"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case VEHICLE: {
                db.beginTransaction();
                try {
                    // Fourteen positional columns with route_id first and vehicle_id third.
                    // segment_id, current_stop_id, last_known_stop_id, load and speed are reset to
                    // null when absent; the rest are not.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into vehicle("
                                    + " route_id,"
                                    + " segment_id,"
                                    + " vehicle_id,"
                                    + " apc_status,"
                                    + " current_stop_id,"
                                    + " last_known_stop_id,"
                                    + " heading,"
                                    + " load,"
                                    + " speed,"
                                    + " car_count,"
                                    + " timestamp,"
                                    + " position_lat,"
                                    + " position_lng,"
                                    + " call_name)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("segment_id"))
                            preparedInsert.bindString(2, values.getAsString("segment_id"));
                        else
                            preparedInsert.bindNull(2);
                        if (values.containsKey("vehicle_id"))
                            preparedInsert.bindString(3, values.getAsString("vehicle_id"));
                        if (values.containsKey("apc_status"))
                            preparedInsert.bindString(4, values.getAsString("apc_status"));
                        if (values.containsKey("current_stop_id"))
                            preparedInsert.bindString(5, values.getAsString("current_stop_id"));
                        else
                            preparedInsert.bindNull(5);
                        if (values.containsKey("last_known_stop_id"))
                            preparedInsert.bindString(6, values.getAsString("last_known_stop_id"));
                        else
                            preparedInsert.bindNull(6);
                        if (values.containsKey("heading"))
                            preparedInsert.bindString(7, values.getAsString("heading"));
                        if (values.containsKey("load"))
                            preparedInsert.bindString(8, values.getAsString("load"));
                        else
                            preparedInsert.bindNull(8);
                        if (values.containsKey("speed"))
                            preparedInsert.bindString(9, values.getAsString("speed"));
                        else
                            preparedInsert.bindNull(9);
                        if (values.containsKey("car_count"))
                            preparedInsert.bindString(10, values.getAsString("car_count"));
                        if (values.containsKey("timestamp"))
                            preparedInsert.bindString(11, values.getAsString("timestamp"));
                        if (values.containsKey("position_lat"))
                            preparedInsert.bindString(12, values.getAsString("position_lat"));
                        if (values.containsKey("position_lng"))
                            preparedInsert.bindString(13, values.getAsString("position_lng"));
                        if (values.containsKey("call_name"))
                            preparedInsert.bindString(14, values.getAsString("call_name"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ARRIVAL: {
                db.beginTransaction();
                try {
                    // Six columns with no null resets, so each arrival row needs all of route_id,
                    // stop_id, timestamp, type, distance and vehicle_id.
                    SQLiteStatement preparedInsert = db.compileStatement
                                        ("insert into arrival("
                                    + " route_id,"
                                    + " stop_id,"
                                    + " timestamp,"
                                    + " type,"
                                    + " distance,"
                                    + " vehicle_id)"

                                    + " values (?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("stop_id"))
                            preparedInsert.bindString(2, values.getAsString("stop_id"));
                        if (values.containsKey("timestamp"))
                            preparedInsert.bindString(3, values.getAsString("timestamp"));
                        if (values.containsKey("type"))
                            preparedInsert.bindString(4, values.getAsString("type"));
                        if (values.containsKey("distance"))
                            preparedInsert.bindString(5, values.getAsString("distance"));
                        if (values.containsKey("vehicle_id"))
                            preparedInsert.bindString(6, values.getAsString("vehicle_id"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case FEEDBACK: {
                db.beginTransaction();
                try {
                    // Five columns; _id is not listed, so SQLite assigns it, and if feedback is
                    // declared AUTOINCREMENT each row also advances the counter that
                    // feedback/sequence reads.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into feedback("
                                    + " type,"
                                    + " email,"
                                    + " message,"
                                    + " sent_timestamp,"
                                    + " status)"

                                    + " values (?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("type"))
                            preparedInsert.bindString(1, values.getAsString("type"));
                        if (values.containsKey("email"))
                            preparedInsert.bindString(2, values.getAsString("email"));
                        if (values.containsKey("message"))
                            preparedInsert.bindString(3, values.getAsString("message"));
                        if (values.containsKey("sent_timestamp"))
                            preparedInsert.bindString(4, values.getAsString("sent_timestamp"));
                        if (values.containsKey("status"))
                            preparedInsert.bindString(5, values.getAsString("status"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ACTIVE_ROUTE: {
                db.beginTransaction();
                try {
                    // Two columns, route_id and is_active, into active_routes; neither is reset
                    // when absent.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into active_routes("
                                    + " route_id,"
                                    + " is_active)"

                                    + " values (?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("is_active"))
                            preparedInsert.bindString(2, values.getAsString("is_active"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case FAVORITE: {
                db.beginTransaction();
                try {
                    // Four columns with no null resets: route_id, stop_id, agency_name and
                    // ordering.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into favorite("
                                    + " route_id,"
                                    + " stop_id,"
                                    + " agency_name,"
                                    + " ordering)"

                                    + " values (?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(1, values.getAsString("route_id"));
                        if (values.containsKey("stop_id"))
                            preparedInsert.bindString(2, values.getAsString("stop_id"));
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(3, values.getAsString("agency_name"));
                        if (values.containsKey("ordering"))
                            preparedInsert.bindString(4, values.getAsString("ordering"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case PREFERRED_AGENCY: {
                db.beginTransaction();
                try {
                    // Eight positional columns for preferred_agency, from agency_name at 1 to
                    // retry_count at 8; none is reset to null when absent.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into preferred_agency("
                                    + " agency_name,"
                                    + " name,"
                                    + " stop_count,"
                                    + " attempted_timestamp,"
                                    + " route_count,"
                                    + " success_timestamp,"
                                    + " status,"
                                    + " retry_count)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(1, values.getAsString("agency_name"));
                        if (values.containsKey("name"))
                            preparedInsert.bindString(2, values.getAsString("name"));
                        if (values.containsKey("stop_count"))
                            preparedInsert.bindString(3, values.getAsString("stop_count"));
                        if (values.containsKey("attempted_timestamp"))
                            preparedInsert.bindString(4, values.getAsString("attempted_timestamp"));
                        if (values.containsKey("route_count"))
                            preparedInsert.bindString(5, values.getAsString("route_count"));
                        if (values.containsKey("success_timestamp"))
                            preparedInsert.bindString(6, values.getAsString("success_timestamp"));
                        if (values.containsKey("status"))
                            preparedInsert.bindString(7, values.getAsString("status"));
                        if (values.containsKey("retry_count"))
                            preparedInsert.bindString(8, values.getAsString("retry_count"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case PREFERRED_ROUTE: {
                db.beginTransaction();
                try {
                    // Seven columns with agency_name at position 1 and route_id at position 2,
                    // unlike most other tables where the id comes first; none is reset to null.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into preferred_route("
                                    + " agency_name,"
                                    + " route_id,"
                                    + " name,"
                                    + " short_name,"
                                    + " color,"
                                    + " stop_count,"
                                    + " status)"

                                    + " values (?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(1, values.getAsString("agency_name"));
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(2, values.getAsString("route_id"));
                        if (values.containsKey("name"))
                            preparedInsert.bindString(3, values.getAsString("name"));
                        if (values.containsKey("short_name"))
                            preparedInsert.bindString(4, values.getAsString("short_name"));
                        if (values.containsKey("color"))
                            preparedInsert.bindString(5, values.getAsString("color"));
                        if (values.containsKey("stop_count"))
                            preparedInsert.bindString(6, values.getAsString("stop_count"));
                        if (values.containsKey("status"))
                            preparedInsert.bindString(7, values.getAsString("status"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case STOP_ALERT: {
                db.beginTransaction();
                try {
                    // Ten positional columns for stop_alert, from agency_name at 1 to request_id
                    // at 10, with no null resets.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into stop_alert("
                                    + " agency_name,"
                                    + " route_id,"
                                    + " stop_id,"
                                    + " stop_display_name,"
                                    + " route_display_name,"
                                    + " alert_time,"
                                    + " added_timestamp,"
                                    + " received_timestamp,"
                                    + " is_active,"
                                    + " request_id)"

                                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            );
                    assert preparedInsert != null;

                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("agency_name"))
                            preparedInsert.bindString(1, values.getAsString("agency_name"));
                        if (values.containsKey("route_id"))
                            preparedInsert.bindString(2, values.getAsString("route_id"));
                        if (values.containsKey("stop_id"))
                            preparedInsert.bindString(3, values.getAsString("stop_id"));
                        if (values.containsKey("stop_display_name"))
                            preparedInsert.bindString(4, values.getAsString("stop_display_name"));
                        if (values.containsKey("route_display_name"))
                            preparedInsert.bindString(5, values.getAsString("route_display_name"));
                        if (values.containsKey("alert_time"))
                            preparedInsert.bindString(6, values.getAsString("alert_time"));
                        if (values.containsKey("added_timestamp"))
                            preparedInsert.bindString(7, values.getAsString("added_timestamp"));
                        if (values.containsKey("received_timestamp"))
                            preparedInsert.bindString(8, values.getAsString("received_timestamp"));
                        if (values.containsKey("is_active"))
                            preparedInsert.bindString(9, values.getAsString("is_active"));
                        if (values.containsKey("request_id"))
                            preparedInsert.bindString(10, values.getAsString("request_id"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }
            case ETAGS: {
                db.beginTransaction();
                try {
                    // Three columns, url, tag and timestamp; the row id is left to SQLite and
                    // becomes the key for etags/X URIs.
                    SQLiteStatement preparedInsert = db.compileStatement
                            ("insert into etag("
                                    + " url,"
                                    + " tag,"
                                    + " timestamp)"

                                    + " values (?, ?, ?)"
                            );
                    assert preparedInsert != null;
                    for (ContentValues i : contentValues) {
                        values = i;
                        preparedInsert.acquireReference();
                        if (values.containsKey("url"))
                            preparedInsert.bindString(1, values.getAsString("url"));
                        if (values.containsKey("tag"))
                            preparedInsert.bindString(2, values.getAsString("tag"));
                        if (values.containsKey("timestamp"))
                            preparedInsert.bindString(3, values.getAsString("timestamp"));
                        preparedInsert.execute();
                        rowsExecuted++;
                        if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) rowsInserted = rowsExecuted;
                    }
                    db.setTransactionSuccessful();
                    preparedInsert.releaseReference();
                    rowsInserted = contentValues.length;
                } catch (Exception e) {
                    Log.d(TAG, "Failed at bulk insert URI:" + uri + " message: " + e.getMessage());
                }
                if (db.inTransaction())
                    db.endTransaction();
                break;
            }


        }
        // Balances the acquireReference taken before the switch. It runs after every case,
        // including batches that failed, because each case catches its own failures.
        db.releaseReference();

        // Notifies the request URI unconditionally: even when a batch was rolled back or the URI
        // had no case, observers are told to query again.
        getContext().getContentResolver().notifyChange(uri, null);

        // Equal to contentValues.length when the whole batch committed; a smaller value means a
        // failure, with only the rows a yield committed kept.
        return rowsInserted;

    }
}
