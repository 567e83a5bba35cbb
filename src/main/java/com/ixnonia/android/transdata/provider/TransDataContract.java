/*
 * Defines the public contract of a content provider: its authority, the path segments that form
 * its URIs, the column names of each table, and one class per table. Each table class pairs its
 * column interfaces with BaseColumns and exposes a CONTENT_URI, directory and item MIME types, an
 * ORDER BY term, URI builders and id getters. A caller builds a URI with a buildXUri method, and
 * the provider reads it back with the matching getter, which takes a fixed path segment by index:
 * segment 0 is the table path, segment 1 the id or a literal sub-path, and segment 2 a value after
 * that sub-path. Projection arrays list the columns to query in cursor order. The only object held
 * across calls is Announcement.DATE_FORMAT; everything else is an immutable String, String[] or
 * Uri.
 */
package com.ixnonia.android.transdata.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;

/**
 * Holds only static constants, nested interfaces and nested classes, so it is used through its
 * members and never needs to be instantiated.
 */
public class TransDataContract {
    // Authority for Content Providers
    public static final String AUTHORITY = "com.ixnonia.android.rider.transdata.provider";
    /**
     * Every CONTENT_URI below appends exactly one path segment to this base, so the table path is
     * always segment 0 of any URI built here, and a value passed to a buildXUri method lands at
     * segment 1.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Each PATH_ constant is a single URI path segment. Some are appended directly to
     * BASE_CONTENT_URI to name a table, and others are appended after a table segment to form a
     * sub-path, such as count under announcements or term under stops.
     */
    public static final String PATH_ANNOUNCEMENT = "announcements";
    public static final String PATH_AGENCY = "agency";
    public static final String PATH_STOPS = "stops";
    public static final String PATH_STOP_ALERTS = "stops_alert";
    /**
     * Appended under announcements by buildMarkAllAnnouncementAsReadUri, giving
     * announcements/mark_all.
     */
    public static final String PATH_ANNOUNCEMENT_MARK_ALL_AS_READ = "mark_all";
    /**
     * Appended under announcements by buildUnreadAnnouncementCountUri, giving announcements/count.
     */
    public static final String PATH_ANNOUNCEMENT_UNREAD_COUNT = "count";
    public static final String PATH_AFFILIATE = "affiliate";
    public static final String PATH_ROUTES = "routes";
    public static final String PATH_SEGMENTS = "segments";
    public static final String PATH_VEHICLE = "vehicle";
    public static final String PATH_FTS_INDEX = "search";
    /**
     * Table path for RouteStop; PATH_STOPS is also appended after it to form route_stops/stops.
     */
    public static final String PATH_ROUTE_STOPS = "route_stops";
    public static final String PATH_ROUTE_SEGMENTS = "route_segments";
    public static final String PATH_ARRIVALS = "arrivals";
    public static final String PATH_FEEDBACK = "feedback";
    public static final String PATH_ACTIVE_ROUTE = "active_route";
    public static final String PATH_FAVORITE = "favorite";
    public static final String PATH_ETAGS = "etags";
    /**
     * Besides naming the URI path, this string is the table prefix in
     * PreferredAgency.DEFAULT_SORT, so changing it also changes that SQL.
     */
    public static final String PATH_PREFERRED_AGENCY = "preferred_agency";
    /**
     * Also the table prefix in PreferredRoute.DEFAULT_SORT, so it names both the URI path and the
     * table in the sort term.
     */
    public static final String PATH_PREFERRED_ROUTE = "preferred_route";
    /**
     * Appended under feedback by Feedback.buildSequenceUri, giving feedback/sequence.
     */
    public static final String PATH_SEQUENCE = "sequence";
    /**
     * Appended under stops by Stop.buildSearchStopsUri, so the search term itself sits at path
     * segment 2.
     */
    public static final String PATH_STOP_SEARCH_TERM = "term";


    /**
     * The reference interfaces below each hold one column name that several tables share. A table
     * class implements one to get that column unqualified without taking in the rest of another
     * table's columns.
     */
    interface AgencyReferenceColumn {
        String AGENCY_NAME = "agency_name";
    }

    interface RouteReferenceColumn {
        String ROUTE_ID = "route_id";
    }

    /**
     * Same string as SegmentColumns.SEGMENT_ID, so a segment table and a table that references it
     * use the same column name when joined.
     */
    interface SegmentReferenceColumn {
        String SEGMENT_ID = "segment_id";
    }

    interface StopReferenceColumn {
        String STOP_ID = "stop_id";
    }

    interface VehicleReferenceColumn {
        String VEHICLE_ID = "vehicle_id";
    }

    /**
     * Column names for agency rows; these are the names Agency.AgencyProjections lists after _ID.
     */
    interface AgencyColumns {
        String ARRIVAL_PREDICTION = "arrival_predictions";
        String COLOR = "color";
        String HAS_NOTIFICATIONS = "has_notifications";
        String HAS_SCHEDULES = "has_schedules";
        String AGENCY_ID = "agency_id";
        String LOCATION = "location";
        String LONG_NAME = "long_name";
        String SHORT_NAME = "short_name";
        String NAME = "name";
        String TEXT_COLOR = "text_color";
        String TIMEZONE = "timezone";
        String TIMEZONE_OFFSET = "timezone_offset";
        String URL = "url";
        /**
         * Two latitude and longitude pairs are stored as four separate columns; POSITION_LAT and
         * POSITION_LNG below are a separate single point.
         */
        String BOUND_ONE_LAT = "bound_one_lat";
        String BOUND_ONE_LNG = "bound_one_lng";
        String BOUND_TWO_LAT = "bound_two_lat";
        String BOUND_TWO_LNG = "bound_two_lng";
        String POSITION_LAT = "position_lat";
        String POSITION_LNG = "position_lng";
    }

    interface AffiliatedAgencyColumns {
        String AFFILIATE_NAME = "affiliate_name";
    }

    /**
     * DATE is paired with Announcement.DATE_FORMAT; see that constant for how the text form
     * relates to sort order.
     */
    interface AnnouncementsColumns {
        String ANNOUNCEMENT_ID = "announcement_id";
        String DATE = "date";
        String HAS_CONTENT = "has_content";
        String HTML_CONTENT = "html";
        String TITLE = "title";
        String URGENT = "urgent";
        String IS_NOTIFIED = "is_notified";
        String IS_READ = "is_read";
    }

    /**
     * Segment column names; Segment uses this SEGMENT_ID, while tables that point at a segment use
     * SegmentReferenceColumn.SEGMENT_ID, which has the same value.
     */
    interface SegmentColumns {
        String SEGMENT_ID = "segment_id";
        String LEVELS = "levels";
        String POINTS = "points";

    }


    /**
     * ROUTE_ID here equals RouteReferenceColumn.ROUTE_ID, so route rows and rows that reference a
     * route share the column name route_id.
     */
    interface RouteColumns {
        String ROUTE_ID = "route_id";
        String COLOR = "color";
        String TEXT_COLOR = "text_color";
        String IS_ACTIVE = "is_active";
        String LONG_NAME = "long_name";
        String SHORT_NAME = "short_name";
        String TYPE = "type";
        String URL = "url";
        String DESCRIPTION = "description";
        String BOUND_ONE_LAT = "bound_one_lat";
        String BOUND_ONE_LNG = "bound_one_lng";
        String BOUND_TWO_LAT = "bound_two_lat";
        String BOUND_TWO_LNG = "bound_two_lng";
    }

    interface RouteSegmentColumns {
        /**
         * The column is named order_num rather than the SQL keyword ORDER, so it can appear
         * unquoted in a SELECT or ORDER BY clause.
         */
        String ORDER = "order_num";
        String DIRECTION = "direction";
    }

    /**
     * Vehicle column names; the foreign route and segment ids come from the reference interfaces
     * Vehicle also implements.
     */
    interface VehicleColumns {
        String VEHICLE_ID = "vehicle_id";
        String LAST_KNOW_STOP_ID = "last_known_stop_id";
        String CURRENT_STOP_ID = "current_stop_id";
        String APC_STATUS = "apc_status";
        String CALL_NAME = "call_name";
        String LOAD = "load";
        String HEADING = "heading";
        String SPEED = "speed";
        String CAR_COUNT = "car_count";
        String POSITION_LAT = "position_lat";
        String POSITION_LNG = "position_lng";
        String TIMESTAMP = "timestamp";
    }

    interface StopColumns {
        String STOP_ID = "stop_id";
        String DESCRIPTION = "description";
        String POSITION_LAT = "position_lat";
        String POSITION_LNG = "position_lng";
        String LOCATION_TYPE = "location_type";
        String NAME = "name";
        String CODE = "code";
        String PARENT_STATION_ID = "parent_station_id";
        String URL = "url";
    }

    interface RouteStopColumns {
        /**
         * Maps to ordering rather than the SQL keyword ORDER; FavoriteColumns.ORDER uses the same
         * string.
         */
        String ORDER = "ordering";
    }

    interface ArrivalColumns {
        String TYPE = "type";
        String TIMESTAMP = "timestamp";
        String DISTANCE = "distance";
    }

    /**
     * In an SQLite FTS3 or FTS4 table, docid is an alias of the built-in rowid, so ROW_ID and
     * DOC_ID name the same value.
     */
    interface FTSIndexColumns {
        String TYPE = "type";
        String CONTENT = "content";
        String ID = "id";
        String ROW_ID = "rowid";
        String DOC_ID = "docid";
    }

    interface FeedbackColumns {
        /**
         * Feedback rows store the agency under agency, not the agency_name that
         * AgencyReferenceColumn uses, so FeedbackColumns.AGENCY_NAME is the name that matches a
         * feedback cursor.
         */
        String AGENCY_NAME = "agency";
        String TYPE = "type";
        String EMAIL = "email";
        String MESSAGE = "message";
        String SENT_TIMESTAMP = "sent_timestamp";
        String STATUS = "status";
    }

    interface ActiveRouteColumns {
        String IS_ACTIVE = "is_active";
    }

    interface ETagColumns {
        String URL = "url";
        String TAG = "tag";
        String TIMESTAMP = "timestamp";
    }

    interface FavoriteColumns {
        String ORDER = "ordering";
    }

    /**
     * The two names equal the column names of SQLite's sqlite_sequence table, which holds the last
     * AUTOINCREMENT value for each table name.
     */
    interface SequenceColumns {
        String NAME = "name";
        String SEQUENCE = "seq";
    }

    /**
     * Column names for preferred agency rows; the agency link itself comes from
     * AgencyReferenceColumn.AGENCY_NAME.
     */
    interface PreferredAgencyColumns {
        String NAME = "name";
        String STOP_COUNT = "stop_count";
        String ROUTE_COUNT = "route_count";
        String LAST_ATTEMPT_TIMESTAMP = "attempted_timestamp";
        String LAST_SUCCESS_TIMESTAMP = "success_timestamp";
        String STATUS = "status";
        String RETRY_COUNT = "retry_count";
    }

    interface PreferredRouteColumns {
        String NAME = "name";
        String SHORT_NAME = "short_name";
        String COLOR = "color";
        String STOP_COUNT = "stop_count";
        String STATUS = "status";
    }

    /**
     * Stop alert column names; the agency, route and stop links come from the three reference
     * interfaces StopAlert implements.
     */
    interface StopAlertColumns {
        String STOP_DISPLAY_NAME = "stop_display_name";
        String ROUTE_DISPLAY_NAME = "route_display_name";
        String ALERT_TIME = "alert_time";
        String DATE_ADDED = "added_timestamp";
        String DATE_RECEIVED = "received_timestamp";
        String IS_ACTIVE = "is_active";
        String REQUEST_ID = "request_id";
    }

    /**
     * Implementing AgencyColumns and BaseColumns puts _ID, _COUNT and all agency column names in
     * scope unqualified, both here and in the projection interface.
     */
    public static class Agency implements AgencyColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AGENCY).build();

        /**
         * The dir form is the MIME type for a result of many rows and the item form is for a
         * single row, following Android's cursor MIME convention.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.agency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.agency";

        /**
         * The term is qualified with the table name agency, so it stays unambiguous if a query
         * joins another table that also has long_name. COLLATE LOCALIZED is the Android SQLite
         * collation that orders text by the current locale.
         */
        public static final String DEFAULT_SORT = "agency." + AgencyColumns.LONG_NAME + " COLLATE LOCALIZED ASC";

        public static Uri buildAgencyUri(String agency_id) {
            return CONTENT_URI.buildUpon().appendPath(agency_id).build();
        }

        /**
         * Returns segment 1, or null when the URI is null or has only the table segment. For the
         * agency/42 example this gives "42". Segment 0 is not checked, so any URI with at least
         * two segments returns its second one.
         */
        public static String getAgencyId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * The array order fixes the cursor column indices, so _ID is always column 0 and code that
         * reads by index must change when this list changes.
         */
        public interface AgencyProjections {
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, ARRIVAL_PREDICTION, COLOR, HAS_NOTIFICATIONS , HAS_SCHEDULES, AGENCY_ID, LOCATION,
                            LONG_NAME, SHORT_NAME, NAME, TEXT_COLOR, TIMEZONE, TIMEZONE_OFFSET, URL,
                             BOUND_ONE_LAT, BOUND_ONE_LNG, BOUND_TWO_LAT, BOUND_TWO_LNG,
                            POSITION_LAT, POSITION_LNG};
        }

    }

    /**
     * Rows of this table link an agency, through agency_name, to an affiliate_name.
     */
    public static class AffiliatedAgency implements AffiliatedAgencyColumns, AgencyReferenceColumn, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AFFILIATE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.affiliated_agency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.affiliated_agency";

        public static final String DEFAULT_SORT = "affiliated_agency." + BaseColumns._ID + " COLLATE LOCALIZED ASC";

        /**
         * Keys the URI by agency name rather than by a numeric id; getAffiliatedAgencyName reads
         * the same value back from segment 1.
         */
        public static Uri buildAffiliatedAgencyUri(String agency_name) {
            return CONTENT_URI.buildUpon().appendPath(agency_name).build();
        }

        public static String getAffiliatedAgencyName(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface AffiliatedAgencyProjections {
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, AGENCY_NAME, AFFILIATE_NAME
                    };
        }

    }

    /**
     * Besides the plain id URI, this class builds two sub-path URIs, count and mark_all, that
     * share segment 1 with announcement ids.
     */
    public static class Announcement implements AnnouncementsColumns, AgencyReferenceColumn, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANNOUNCEMENT).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.announcement";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.announcement";

        public static final String DEFAULT_SORT = "announcement." + AnnouncementsColumns.DATE + " COLLATE LOCALIZED ASC";

        /**
         * Holds the same string as PATH_ANNOUNCEMENT_UNREAD_COUNT but is a separate constant, so
         * changing one leaves the other as it is.
         */
        public static final String UNREAD_ANNOUNCEMENT_COLUMN_NAME = "count";

        /**
         * The pattern writes the year first and pads month and day to two digits, so month 3 is
         * written as 03 and strings in this form sort as text in the same order as the dates they
         * encode.
         */
        public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

        public static Uri buildAnnouncementUri(String announcement_id) {
            return CONTENT_URI.buildUpon().appendPath(announcement_id).build();
        }

        /**
         * Produces announcements/count; getAnnouncementId on this URI returns "count", so a
         * matcher must test for the literal segment before treating segment 1 as an id.
         */
        public static Uri buildUnreadAnnouncementCountUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_ANNOUNCEMENT_UNREAD_COUNT).build();
        }

        /**
         * Produces announcements/mark_all; like the count URI, its segment 1 is a literal word,
         * not an id.
         */
        public static Uri buildMarkAllAnnouncementAsReadUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_ANNOUNCEMENT_MARK_ALL_AS_READ).build();
        }

        public static String getAnnouncementId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads segment 2 and returns null unless the URI has at least three segments. For
         * announcements/mark_all/7 it returns "7", while for announcements/7 it returns null.
         */
        public static String getReadAnnouncementId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=2)
                return null;
            return uri.getPathSegments().get(2);
        }

        public interface AnnouncementProjections {
            /**
             * Includes AGENCY_NAME from AgencyReferenceColumn next to the announcement columns, so
             * each row carries the agency it belongs to.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, ANNOUNCEMENT_ID, AGENCY_NAME, DATE, HAS_CONTENT,
                            TITLE, HTML_CONTENT, URGENT, IS_READ, IS_NOTIFIED};

        }
    }

    public static class Segment implements SegmentColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEGMENTS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.segment";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.segment";

        /**
         * Sorts by the segment's own id, qualified with the table name segment.
         */
        public static final String DEFAULT_SORT = "segment." + SegmentColumns.SEGMENT_ID + " COLLATE LOCALIZED ASC";


        public static Uri buildSegmentUri(String segmentId) {
            return CONTENT_URI.buildUpon().appendPath(segmentId).build();
        }

        public static String getSegmentId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * SegmentColumns.SEGMENT_ID is written qualified; it has the same value as
         * SegmentReferenceColumn.SEGMENT_ID.
         */
        public interface SegmentProjections {
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, SegmentColumns.SEGMENT_ID, LEVELS, POINTS};
        }

    }

    public static class Route implements RouteColumns, BaseColumns, AgencyReferenceColumn  {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.route";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.route";

        /**
         * Orders routes by long_name in the current locale, qualified with the table name route.
         */
        public static final String DEFAULT_SORT = "route." + RouteColumns.LONG_NAME + " COLLATE LOCALIZED ASC";


        public static Uri buildRouteUri(String routeId) {
            return CONTENT_URI.buildUpon().appendPath(routeId).build();
        }

        public static String getRouteId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * Produces routes/stops; getRouteId on this URI returns "stops", so the literal segment
         * has to be matched before segment 1 is read as a route id.
         */
        public static Uri buildRouteRouteStopUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_STOPS).build();
        }

        public interface RouteProjections {
            /**
             * URL and DESCRIPTION from RouteColumns are not in this list, so a cursor queried with
             * it has no such columns.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, ROUTE_ID, AGENCY_NAME, COLOR, TEXT_COLOR, IS_ACTIVE, LONG_NAME, SHORT_NAME,
                            TYPE, BOUND_ONE_LAT, BOUND_ONE_LNG, BOUND_TWO_LAT, BOUND_TWO_LNG
                    };

        }
    }

    public static class Stop implements StopColumns, BaseColumns, AgencyReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STOPS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.stop";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.stop";

        /**
         * NAME here resolves to StopColumns.NAME, because no other interface Stop implements
         * declares NAME.
         */
        public static final String DEFAULT_SORT = "stop." + NAME + " COLLATE LOCALIZED ASC";


        public static Uri buildStopUri(String stop_id) {
            return CONTENT_URI.buildUpon().appendPath(stop_id).build();
        }

        /**
         * Produces stops/term/<term>. Uri.Builder.appendPath percent-encodes the term, so a term
         * with a space such as "main st" is stored as main%20st, and getPathSegments decodes it
         * back.
         */
        public static Uri buildSearchStopsUri(String term) {
            return CONTENT_URI.buildUpon().appendPath(PATH_STOP_SEARCH_TERM).appendPath(term).build();
        }

        /**
         * On a search URI this returns "term", the literal sub-path, rather than a stop id.
         */
        public static String getStopId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads segment 2, which is the decoded search term for a URI from buildSearchStopsUri,
         * and returns null when there are fewer than three segments.
         */
        public static String getSearchTerm(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=2)
                return null;
            return uri.getPathSegments().get(2);
        }

        public interface StopProjections {
            /**
             * _ID and STOP_ID carry the stop. prefix, so the projection stays unambiguous when
             * stop is joined with a table such as route_stop that has its own _id and stop_id.
             */
            String[] PROJECTION_LIST =
                    new String[]{"stop." + BaseColumns._ID, "stop." + STOP_ID, AGENCY_NAME, DESCRIPTION, CODE, LOCATION_TYPE, NAME, PARENT_STATION_ID,
                            URL, POSITION_LAT, POSITION_LNG};
        }
    }

    /**
     * Rows link a route to a stop with an ordering value; the route and stop ids come from the two
     * reference interfaces.
     */
    public static class RouteStop implements RouteReferenceColumn, RouteStopColumns, StopReferenceColumn, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTE_STOPS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.route_stop";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.route_stop";

        public static final String DEFAULT_SORT = "route_stop." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        public static Uri buildRouteStopUri(String route_stop_id) {
            return CONTENT_URI.buildUpon().appendPath(route_stop_id).build();
        }

        /**
         * Produces route_stops/stops/<stopId>; the stop id sits at segment 2 and is read back by
         * getStopId.
         */
        public static Uri buildRoutesFromStopIdUri(String stopId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_STOPS).appendPath(stopId).build();
        }

        /**
         * Produces route_stops/stops with no id; getRouteStopId returns "stops" for both this URI
         * and the one above.
         */
        public static Uri buildRouteStopStopsUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_STOPS).build();
        }

        public static String getRouteStopId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads segment 2; for route_stops/stops/15 it returns "15", and for a plain
         * route_stops/15 it returns null.
         */
        public static String getStopId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=2)
                return null;
            return uri.getPathSegments().get(2);
        }

        public interface RouteStopProjections {
            /**
             * Every column except ORDER carries the route_stop. prefix, so these names stay
             * unambiguous in a join that also has _id, route_id or stop_id.
             */
            String[] PROJECTION_LIST =
                    new String[]{"route_stop." + BaseColumns._ID,
                            "route_stop." + RouteReferenceColumn.ROUTE_ID,
                            "route_stop." + StopReferenceColumn.STOP_ID,
                                    ORDER};
        }
    }

    public static class RouteSegment implements RouteReferenceColumn, RouteSegmentColumns, BaseColumns, SegmentReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTE_SEGMENTS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.route_segment";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.route_segment";

        public static final String DEFAULT_SORT = "route_segment." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        public static Uri buildRouteSegmentUri(String route_segment_id) {
            return CONTENT_URI.buildUpon().appendPath(route_segment_id).build();
        }

        /**
         * Produces route_segments/routes/<route_id>; the route id sits at segment 2, while
         * getRouteSegmentId on this URI returns "routes".
         */
        public static Uri buildSegmentRouteSegmentUri(String route_id) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ROUTES).appendPath(route_id).build();
        }

        public static String getRouteSegmentId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface RouteSegmentProjections {
            /**
             * ROUTE_ID and ORDER resolve unqualified because only RouteReferenceColumn declares
             * ROUTE_ID and only RouteSegmentColumns declares ORDER among the implemented
             * interfaces.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, ROUTE_ID,  SegmentReferenceColumn.SEGMENT_ID, ORDER, DIRECTION};
            /**
             * The query joins the projection entries with commas, so this becomes SELECT DISTINCT
             * segment_id, route_id, order_num, direction, and DISTINCT applies to the whole row,
             * not just segment_id. The DISTINCT entry must stay first because DISTINCT is only
             * valid directly after SELECT. This list has no _id column.
             */
            String[] DISTINCT_PROJECTION_LIST =
                    new String[]{"DISTINCT "+ SegmentReferenceColumn.SEGMENT_ID, ROUTE_ID,  ORDER, DIRECTION};
        }
    }


    /**
     * Vehicle rows point at an agency, route and segment, and hold stop ids in last_known_stop_id
     * and current_stop_id as plain columns.
     */
    public static class Vehicle implements VehicleColumns, BaseColumns, AgencyReferenceColumn, RouteReferenceColumn, SegmentReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VEHICLE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.vehicle";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.vehicle";

        public static final String DEFAULT_SORT = "vehicle." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        public static Uri buildVehicleUri(String vehicle_id) {
            return CONTENT_URI.buildUpon().appendPath(vehicle_id).build();
        }

        public static String getVehicleId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface VehicleProjections {
            /**
             * ROUTE_ID and SEGMENT_ID are written qualified with their reference interfaces;
             * AGENCY_NAME is not in the list even though the class implements
             * AgencyReferenceColumn.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, APC_STATUS, CALL_NAME, CURRENT_STOP_ID, LAST_KNOW_STOP_ID, HEADING,
                            VEHICLE_ID, LOAD, RouteReferenceColumn.ROUTE_ID,
                            SegmentReferenceColumn.SEGMENT_ID, SPEED, CAR_COUNT, TIMESTAMP, POSITION_LAT, POSITION_LNG};
        }
    }


    /**
     * Each arrival row references a route, a vehicle and a stop through the three reference
     * interfaces.
     */
    public static class Arrival implements ArrivalColumns, BaseColumns, RouteReferenceColumn, VehicleReferenceColumn, StopReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARRIVALS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.arrival";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.arrival";

        public static final String DEFAULT_SORT = "arrival." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        public static Uri buildArrivalUri(String arrival_id) {
            return CONTENT_URI.buildUpon().appendPath(arrival_id).build();
        }

        public static String getArrivalId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface ArrivalProjections {
            /**
             * ArrivalColumns.TYPE is written qualified; TIMESTAMP resolves to ArrivalColumns
             * because no other interface Arrival implements declares it.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, VEHICLE_ID, ROUTE_ID, STOP_ID, ArrivalColumns.TYPE, TIMESTAMP, DISTANCE};
        }
    }


    /**
     * Also implements SequenceColumns, so the sequence URI below and its name and seq columns are
     * reached through Feedback.
     */
    public static class Feedback implements FeedbackColumns, SequenceColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEEDBACK).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.feedback";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.feedback";

        public static final String DEFAULT_SORT = "feedback." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        public static Uri buildFeedbackUri(String feedback_id) {
            return CONTENT_URI.buildUpon().appendPath(feedback_id).build();
        }

        /**
         * Produces feedback/sequence; getFeedbackId on this URI returns "sequence", so the literal
         * segment has to be matched before an id is read.
         */
        public static Uri buildSequenceUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_SEQUENCE).build();
        }

        public static String getFeedbackId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface FeedbackProjections {
            /**
             * Uses FeedbackColumns.AGENCY_NAME, whose column is agency; the SequenceColumns names
             * are not part of this list.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, FeedbackColumns.AGENCY_NAME, TYPE, FeedbackColumns.EMAIL, MESSAGE,
                            SENT_TIMESTAMP,  STATUS};
        }
    }

    public static class ActiveRoute implements ActiveRouteColumns, BaseColumns, RouteReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVE_ROUTE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.active_route";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.active_route";

        /**
         * The sort term is qualified with a table prefix, so it only resolves when the query's
         * table or alias carries that exact name.
         */
        public static final String DEFAULT_SORT = "active_routes." + BaseColumns._ID + " COLLATE LOCALIZED ASC";


        /**
         * Keys the URI by route id; getActiveRouteId reads the same value back from segment 1.
         */
        public static Uri buildActiveRouteUri(String route_id) {
            return CONTENT_URI.buildUpon().appendPath(route_id).build();
        }

        public static String getActiveRouteId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface ActiveRouteProjections {
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, RouteReferenceColumn.ROUTE_ID, IS_ACTIVE
                    };
        }
    }

    /**
     * Each row stores a url, a tag and a timestamp; the list is sorted by url.
     */
    public static class ETag implements ETagColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ETAGS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.etag";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.etag";

        public static final String DEFAULT_SORT = "etag." + ETagColumns.URL + " COLLATE LOCALIZED ASC";


        /**
         * Appends the given id as segment 1, the same shape every other table URI here uses.
         */
        public static Uri buildETagtUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getETagId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface ETagProjections {
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, URL, TAG, TIMESTAMP};
        }

    }

    /**
     * Favorites hold a route id, a stop id and an ordering value; DEFAULT_SORT orders by that
     * ordering column.
     */
    public static class Favorite implements FavoriteColumns, BaseColumns, AgencyReferenceColumn, RouteReferenceColumn, StopReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.favorite";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.favorite";

        public static final String DEFAULT_SORT = "favorite." + FavoriteColumns.ORDER + " COLLATE LOCALIZED ASC";


        public static Uri buildFavoriteUri(String fav_id) {
            return CONTENT_URI.buildUpon().appendPath(fav_id).build();
        }

        public static String getFavoriteId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface FavoriteProjections {
            /**
             * AGENCY_NAME is not in this list even though the class implements
             * AgencyReferenceColumn, so a cursor from this projection has no agency column.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID, ROUTE_ID, STOP_ID, ORDER};
        }
    }

    public static class PreferredAgency implements PreferredAgencyColumns, AgencyReferenceColumn, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PREFERRED_AGENCY).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.preferred_agency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.preferred_agency";

        /**
         * Built from the path constant, this evaluates to preferred_agency.agency_name COLLATE
         * LOCALIZED ASC, so the path segment also serves as the table name in SQL.
         */
        public static final String DEFAULT_SORT = PATH_PREFERRED_AGENCY+ "." + AGENCY_NAME + " COLLATE LOCALIZED ASC";

        public static Uri buildPreferredAgencyUri(String agency_name) {
            return CONTENT_URI.buildUpon().appendPath(agency_name).build();
        }

        /**
         * Returns segment 1, which is the agency name passed to buildPreferredAgencyUri, or null
         * when the URI has no second segment.
         */
        public static String getPreferredAgencySlug(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface PreferredAgencyProjections {
            /**
             * AGENCY_NAME, from AgencyReferenceColumn, is agency_name, while NAME, from
             * PreferredAgencyColumns, is name; both appear as separate columns.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID,  AGENCY_NAME, NAME, STOP_COUNT, ROUTE_COUNT,
                            LAST_ATTEMPT_TIMESTAMP, LAST_SUCCESS_TIMESTAMP, STATUS, RETRY_COUNT
                    };
        }

    }

    public static class PreferredRoute implements PreferredRouteColumns, BaseColumns, AgencyReferenceColumn, RouteReferenceColumn  {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PREFERRED_ROUTE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.preferred_route";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.preferred_route";

        /**
         * Evaluates to preferred_route.name COLLATE LOCALIZED ASC, ordering routes by display name
         * in the current locale.
         */
        public static final String DEFAULT_SORT = PATH_PREFERRED_ROUTE + "." + NAME + " COLLATE LOCALIZED ASC";

        public static Uri buildPreferredRouteUri(String route_id) {
            return CONTENT_URI.buildUpon().appendPath(route_id).build();
        }

        /**
         * Returns segment 1, the route id passed to buildPreferredRouteUri, or null when the URI
         * has no second segment.
         */
        public static String getPreferredRouteRouteId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface PreferredRouteProjections {
            /**
             * Lists the route id next to the route's name, short name, color and stop count, so
             * rows carry display data without a join to the route table.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID,  AGENCY_NAME, RouteReferenceColumn.ROUTE_ID, NAME, SHORT_NAME, COLOR, STOP_COUNT, STATUS  };
        }

    }

    public static class StopAlert implements StopAlertColumns, BaseColumns, AgencyReferenceColumn, RouteReferenceColumn, StopReferenceColumn {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STOP_ALERTS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.stop_alert";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.stop_alert";

        /**
         * Orders alerts by agency name only; rows of the same agency have no further order set by
         * this term.
         */
        public static final String DEFAULT_SORT = "stop_alert." + AGENCY_NAME+ " COLLATE LOCALIZED ASC";

        public static Uri buildStopAlertUri(String stop_alert_id) {
            return CONTENT_URI.buildUpon().appendPath(stop_alert_id).build();
        }

        /**
         * Returns segment 1, the id passed to buildStopAlertUri, or null for a URI with only the
         * table segment.
         */
        public static String getStopAlertId(Uri uri) {
            if (uri == null || uri.getPathSegments() == null || uri.getPathSegments().size() <=1)
                return null;
            return uri.getPathSegments().get(1);
        }

        public interface StopAlertProjections {
            /**
             * Each alert row carries the agency, route and stop ids, their display names, an alert
             * time, two timestamps, an active flag and a request id.
             */
            String[] PROJECTION_LIST =
                    new String[]{BaseColumns._ID,  AGENCY_NAME, RouteReferenceColumn.ROUTE_ID, StopReferenceColumn.STOP_ID,
                            STOP_DISPLAY_NAME, ROUTE_DISPLAY_NAME, ALERT_TIME, DATE_ADDED, DATE_RECEIVED, IS_ACTIVE, REQUEST_ID  };
        }

    }



}
