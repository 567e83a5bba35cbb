/*
 * Holds the URIs, MIME types, column names, projections and string constants that the provider and
 * its database share for two tables: location log rows and event rows. Each nested class pairs a
 * content URI with a builder that appends a row id and a parser that reads that id back as the
 * second path segment. The column constants also name the real table columns in the schema and in
 * the bulk insert statements, so renaming one changes what is stored.
 */
package com.ixnonia.android.transdata.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the data model for the TravelerProvider
 */
public class TravelerContract {
    public static final String AUTHORITY = "com.ixnonia.android.rider.traveler.provider";
    /**
     * Root for both tables' URIs; its authority must equal the one the provider's URI matcher
     * registers.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String PATH_TRAVELER_LOGS = "traveler";
    /**
     * The URI path "traveler_event" differs from the table name "travelerEvent", so the provider
     * maps matched paths to table names itself.
     */
    public static final String PATH_TRAVELER_EVENT = "traveler_event";

    interface TravelerColumns {
        public static final String DEVICE_ID = "device_id";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String TIMESTAMP = "timestamp";
        public static final String HORIZONTAL_ACCURACY = "horizontal_accuracy";
        public static final String SPEED = "speed";
        public static final String STATE = "state";
    }

    public static class Traveler implements BaseColumns, TravelerColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRAVELER_LOGS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.traveler";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.traveler";
        /**
         * Orders rows by the timestamp column, oldest first.
         */
        public static final String DEFAULT_SORT = TravelerColumns.TIMESTAMP + " COLLATE LOCALIZED ASC";


        /**
         * For example, rowId "42" gives …/traveler/42, which the provider treats as a single row
         * keyed on _ID.
         */
        public static Uri buildTravelerUri(String rowId) {
            return CONTENT_URI.buildUpon().appendPath(rowId).build();
        }

        /**
         * Returns path segment 1, so …/traveler/42 yields "42". It returns null for a null URI or
         * a URI with only the table segment. Segment 0 is not checked, so an event URI also yields
         * its id.
         */
        public static String getTravelerId(Uri uri) {
            String rowId = null;
            if ((uri != null) && (uri.getPathSegments() != null) &&
                    (uri.getPathSegments().size() > 1)) {
                rowId = uri.getPathSegments().get(1);
            }
            return rowId;
        }

        public interface TravelerProjections {
            /**
             * Lists _ID followed by every column the traveler table creates, in schema order.
             */
            String[] PROJECTION_LIST = {
                    _ID,
                    TravelerColumns.DEVICE_ID,
                    TravelerColumns.LATITUDE,
                    TravelerColumns.LONGITUDE,
                    TravelerColumns.TIMESTAMP,
                    TravelerColumns.HORIZONTAL_ACCURACY,
                    TravelerColumns.SPEED,
                    TravelerColumns.STATE
            };
        }
    }


    interface TravelerEventColumns {
        public static final String TYPE = "type";
        public static final String DATA = "data";
        public static final String TIMESTAMP = "timestamp";
    }

    public static class TravelerEvent implements BaseColumns, TravelerEventColumns {

        /**
         * Resolves to the base URI plus /traveler_event.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRAVELER_EVENT).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.traveler_event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.traveler_event";
        public static final String DEFAULT_SORT = TravelerEventColumns.TIMESTAMP + " COLLATE LOCALIZED ASC";

        public interface TravelerEventTypes {
            public static final String ROUTE_CLICK = "route-click";
            public static final String STOP_CLICK = "stop-click";
            public static final String FAVORITE = "favorite";
            public static final String ARRIVAL_ALERT = "arrival-alert";
            public static final String ROUTE_SELECTION = "route-selection";
        }

        public interface TravelerDataLabels {
            public static final String MINUTES = "minutes";
            public static final String UNDO = "undo";
            public static final String ROUTE_ID = "route_id";
            public static final String STOP_ID = "stop_id";
            public static final String AGENCY_NAME = "agency_name";
        }

        /**
         * For example, rowId "7" gives …/traveler_event/7.
         */
        public static Uri buildTravelerEventUri(String rowId) {
            return CONTENT_URI.buildUpon().appendPath(rowId).build();
        }

        /**
         * Parses the id the same way as getTravelerId: segment 1, or null when the URI is null or
         * too short.
         */
        public static String getTravelerEventId(Uri uri) {
            String rowId = null;
            if ((uri != null) && (uri.getPathSegments() != null) &&
                    (uri.getPathSegments().size() > 1)) {
                rowId = uri.getPathSegments().get(1);
            }
            return rowId;
        }

        public interface TravelerEventProjections {
            /**
             * Lists _ID and all three event columns, in schema order.
             */
            String[] PROJECTION_LIST = {
                    _ID,
                    TravelerEventColumns.TYPE,
                    TravelerEventColumns.DATA,
                    TravelerEventColumns.TIMESTAMP
            };
        }
    }

}
