/*
 * Declares the URIs, MIME types and column names for a content provider that holds transit agency,
 * vehicle, vehicle status, user, user-agency, privilege and route rows. Each nested entity class
 * combines BaseColumns with the column interfaces it needs. It adds a collection URI, two MIME
 * types, a table-qualified default sort, a projection list, and a pair of helpers that build and
 * parse single-item URIs. The path constants also serve as table names in TransManageDatabase, so
 * renaming a path or column here changes the schema created there. Every builder appends one
 * segment to a one-segment collection URI, and every get helper reads that second segment back.
 */
package com.ixnonia.android.transdata.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the TransManage content provider: authority, paths, columns and projections.
 */
public class TransManageContract {
    /**
     * This is declared before AUTHORITY but can still use it, because AUTHORITY is a compile-time
     * constant string whose value is inlined rather than read during static initialisation. The
     * result has the authority and no path, and every CONTENT_URI below extends it.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + TransManageContract.AUTHORITY);

    /**
     * Content resolvers route a URI to the provider registered under this exact authority, so URIs
     * built from this class only resolve while the two strings match.
     */
    public static final String AUTHORITY = "com.ixnonia.android.rider.transmanage.provider";

    /**
     * Each PATH_ value is both the first path segment after the authority and, through
     * TransManageDatabase.Tables, the name of the matching table.
     */
    public static final String PATH_AGENCY = "agency";

    public static final String PATH_VEHICLE = "vehicle";

    public static final String PATH_VEHICLE_STATUS = "vehicle_status";

    public static final String PATH_USER = "user";

    public static final String PATH_USER_AGENCY = "user_agency";

    public static final String PATH_USER_AGENCY_PRIVILEGE = "user_agency_privilege";

    public static final String PATH_ROUTE = "route";

    /**
     * The column interfaces are mixed into the entity classes below, so their constants are
     * reached through those classes, for example Route.ROUTE_ID or Agency.NAME.
     */
    interface RouteColumns {
        public static final String ROUTE_ID = "route_id";

        public static final String LONG_NAME = "long_name";

        public static final String SHORT_NAME = "short_name";

        public static final String TYPE = "bus";

        public static final String COLOR = "color";

        public static final String TEXT_COLOR = "text_color";

        public static final String IS_PUBLIC = "is_public";

        public static final String IS_HIDDEN = "is_hidden";
    }

    interface UserAgencyPrivilegeColumns {
        public static final String PRIVILEGE = "privileges";
    }

    interface UserAgencyColumns {
        public static final String ROLE_ID = "role_id";

        public static final String ROLE_DESCRIPTION = "role_description";
    }

    /**
     * The three Reference interfaces name the columns that link a row to a user, agency or
     * vehicle; an entity class that stores such a link implements the matching one.
     */
    interface UserReferenceColumn {
        public static final String USERNAME = "username";
    }

    interface AgencyReferenceColumn {
        public static final String AGENCY_NAME = "agency_name";
    }

    interface VehicleReferenceColumn {
        public static final String VEHICLE_ID = "vehicle_id";
    }

    /**
     * USERNAME has the same value as UserReferenceColumn.USERNAME; User implements only this
     * interface, so User.USERNAME resolves without ambiguity.
     */
    interface UserColumns {
        public static final String FIRST_NAME = "first_name";

        public static final String LAST_NAME = "last_name";

        public static final String EMAIL = "email";

        public static final String TOKEN = "token";

        public static final String TIMESTAMP = "timestamp";

        public static final String IS_SUPER = "super";

        public static final String USERNAME = "username";
    }

    interface VehicleStatusColumns {
        public static final String ROUTE_ID = "route_id";

        public static final String STATUS = "status";

        public static final String VEHICLE_BLOCK_ID = "vehicle_block_id";

        public static final String AVL_STATUS = "avl_status";

        public static final String POSITION_LAT = "position_lat";

        public static final String POSITION_LNG = "position_lng";
    }

    interface VehicleColumns {
        public static final String VEHICLE_ID = "vehicle_id";

        public static final String CALL_NAME = "call_name";

        public static final String DESCRIPTION = "description";
    }

    interface AgencyColumns {
        public static final String AGENCY_ID = "agency_id";

        public static final String NAME = "name";

        public static final String LOCATION = "location";

        public static final String TIMEZONE = "timezone";

        public static final String LONG_NAME = "long_name";

        public static final String SHORT_NAME = "short_name";

        public static final String URL = "url";

        public static final String COLOR = "color";

        public static final String TEXT_COLOR = "text_color";

        public static final String BOUND_ONE_LAT = "bound_one_lat";

        public static final String BOUND_ONE_LNG = "bound_one_lng";

        public static final String BOUND_TWO_LAT = "bound_two_lat";

        public static final String BOUND_TWO_LNG = "bound_two_lng";

        public static final String POSITION_LAT = "position_lat";

        public static final String POSITION_LNG = "position_lng";
    }

    /**
     * Agency rows are identified by AGENCY_ID and NAME; other tables point at an agency through
     * the name column via AgencyReferenceColumn.
     */
    public static class Agency implements BaseColumns, AgencyColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AGENCY)
                .build();

        /**
         * The vnd.android.cursor.dir prefix marks URIs that yield many rows, and the
         * vnd.android.cursor.item prefix in CONTENT_ITEM_TYPE marks a URI for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.agency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.agency";

        /**
         * Expands to "agency.long_name COLLATE LOCALIZED ASC"; the table prefix keeps the column
         * unambiguous when a query joins another table with a long_name column, and LOCALIZED is
         * the Android SQLite collation that orders text by the device locale.
         */
        public static final String DEFAULT_SORT = TransManageDatabase.Tables.AGENCY + "."
                + LONG_NAME + " COLLATE LOCALIZED ASC";

        public interface AgencyProjections {
            /**
             * The array order fixes cursor column indexes for callers that read by position: _ID
             * is index 0 and COLOR index 1, so inserting an entry shifts every later index.
             */
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    COLOR,
                    AGENCY_ID,
                    LOCATION,
                    LONG_NAME,
                    SHORT_NAME,
                    NAME,
                    TEXT_COLOR,
                    TIMEZONE,
                    URL,
                    BOUND_ONE_LAT,
                    BOUND_ONE_LNG,
                    BOUND_TWO_LAT,
                    BOUND_TWO_LNG,
                    POSITION_LAT,
                    POSITION_LNG,
            };
        }

        public static Uri buildAgencyUri(String agency_id) {
            return CONTENT_URI.buildUpon().appendPath(agency_id).build();
        }

        /**
         * Reads path segment 1 without checking that segment 0 is "agency": ".../agency/42" has
         * segments ["agency", "42"] and returns "42", while a null uri or the bare CONTENT_URI
         * with one segment returns null.
         */
        public static String getAgencyId(Uri uri) {
            String id = null;

            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }

            return id;
        }
    }

    public static class Vehicle implements BaseColumns, AgencyReferenceColumn, VehicleColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VEHICLE)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.vehicle";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.vehicle";

        /**
         * Expands to "vehicle.call_name COLLATE LOCALIZED ASC", ordering vehicles by call name.
         */
        public static final String DEFAULT_SORT = TransManageDatabase.Tables.VEHICLE + "."
                + CALL_NAME + " COLLATE LOCALIZED ASC";

        public interface VehicleProjections {
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    VEHICLE_ID,
                    CALL_NAME,
                    DESCRIPTION
            };
        }

        /**
         * Appends the given vehicle id as segment 1, which getVehicleId reads back.
         */
        public static Uri buildVehicleUri(String vehicle_id) {
            return CONTENT_URI.buildUpon().appendPath(vehicle_id).build();
        }

        /**
         * Follows the same rule as getAgencyId: segment 1 when the path has at least two segments,
         * otherwise null.
         */
        public static String getVehicleId(Uri uri) {
            String id = null;
            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }
            return id;
        }
    }

    /**
     * VEHICLE_ID comes from VehicleReferenceColumn because a status row points at a vehicle rather
     * than defining one.
     */
    public static class VehicleStatus implements BaseColumns, VehicleReferenceColumn,
            VehicleStatusColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_VEHICLE_STATUS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.vehicle_status";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.vehicle_status";

        /**
         * Expands to "vehicle_status.vehicle_id COLLATE LOCALIZED ASC".
         */
        public static final String DEFAULT_SORT = TransManageDatabase.Tables.VEHICLE_STATUS + "."
                + VEHICLE_ID + " COLLATE LOCALIZED ASC";

        public interface VehicleStatusProjections {
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    VEHICLE_ID,
                    ROUTE_ID,
                    STATUS,
                    VEHICLE_BLOCK_ID,
                    AVL_STATUS,
                    POSITION_LAT,
                    POSITION_LNG
            };
        }

        /**
         * The item is keyed by vehicle id, not _ID, so the status of vehicle 7 is addressed as
         * .../vehicle_status/7.
         */
        public static Uri buildVehicleStatusUri(String vehicle_id) {
            return CONTENT_URI.buildUpon().appendPath(vehicle_id).build();
        }

        public static String getVehicleId(Uri uri) {
            String id = null;

            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }

            return id;
        }
    }

    /**
     * User rows are keyed by USERNAME, which the builder and parser below use in place of a
     * numeric id.
     */
    public static class User implements BaseColumns, UserColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.user";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.user";

        public static final String DEFAULT_SORT = TransManageDatabase.Tables.USER + "."
                + USERNAME + " COLLATE LOCALIZED ASC";

        public interface UserProjections {
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    USERNAME,
                    FIRST_NAME,
                    LAST_NAME,
                    EMAIL,
                    TOKEN,
                    TIMESTAMP,
                    IS_SUPER
            };
        }

        /**
         * The username becomes the single segment after "user", encoded by appendPath, for example
         * .../user/someuser.
         */
        public static Uri buildUserNameUri(String userName) {
            return CONTENT_URI.buildUpon().appendPath(userName).build();
        }

        /**
         * Returns segment 1, which Uri hands back decoded, or null when the uri is null or has
         * fewer than two segments.
         */
        public static String getUserName(Uri uri) {
            String userName = null;

            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                userName = uri.getPathSegments().get(1);
            }

            return userName;
        }
    }

    /**
     * Each row ties one username to one agency name and carries an optional role id and
     * description.
     */
    public static class UserAgency implements BaseColumns, AgencyReferenceColumn,
            UserReferenceColumn, UserAgencyColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_AGENCY).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.userAgency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.userAgency";

        public static final String DEFAULT_SORT = TransManageDatabase.Tables.USER_AGENCY + "."
                + USERNAME + " COLLATE LOCALIZED ASC";

        public interface UserAgencyProjections {
            /**
             * Qualifying each name by its interface only makes the source clearer; the values
             * match the unqualified constants inherited by UserAgency.
             */
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    UserReferenceColumn.USERNAME,
                    AgencyReferenceColumn.AGENCY_NAME,
                    UserAgencyColumns.ROLE_ID,
                    UserAgencyColumns.ROLE_DESCRIPTION
            };
        }

        /**
         * The given _ID string is appended unchanged as segment 1, so "5" gives .../user_agency/5.
         */
        public static Uri buildUserAgencyUri(String _ID) {
            return CONTENT_URI.buildUpon().appendPath(_ID).build();
        }

        public static String getUserAgencyId(Uri uri) {
            String id = null;

            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }

            return id;
        }
    }

    /**
     * Each row grants one privilege string to a user within an agency, so a user with several
     * privileges in one agency has several rows.
     */
    public static class UserAgencyPrivilege implements BaseColumns, AgencyReferenceColumn,
            UserReferenceColumn, UserAgencyPrivilegeColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_AGENCY_PRIVILEGE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.userAgencyPrivilege";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.userAgencyPrivilege";

        public static final String DEFAULT_SORT = TransManageDatabase.Tables.USER_AGENCY_PRIVILEGE
                + "." + USERNAME + " COLLATE LOCALIZED ASC";

        public interface UserAgencyPrivilegeProjections {
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    USERNAME,
                    AGENCY_NAME,
                    PRIVILEGE
            };
        }

        /**
         * The given _ID string becomes segment 1 after user_agency_privilege, and
         * getUserAgencyPrivilegeId reads it back.
         */
        public static Uri buildUserAgencyPrivilegeUri(String _ID) {
            return CONTENT_URI.buildUpon().appendPath(_ID).build();
        }

        public static String getUserAgencyPrivilegeId(Uri uri) {
            String id = null;
            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }

            return id;
        }
    }

    /**
     * RouteColumns and AgencyColumns share the LONG_NAME, SHORT_NAME, COLOR and TEXT_COLOR values,
     * but Route implements only AgencyReferenceColumn from the agency side, so those names resolve
     * to RouteColumns.
     */
    public static class Route implements BaseColumns, AgencyReferenceColumn, RouteColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTE)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixnonia.transmanage.route";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixnonia.transmanage.route";

        /**
         * Expands to "route.short_name COLLATE LOCALIZED ASC", so routes list by short name.
         */
        public static final String DEFAULT_SORT = TransManageDatabase.Tables.ROUTE + "."
                + SHORT_NAME + " COLLATE LOCALIZED ASC";

        public interface RouteProjections {
            public static final String[] PROJECTION_LIST = {
                    BaseColumns._ID,
                    ROUTE_ID,
                    LONG_NAME,
                    SHORT_NAME,
                    TYPE,
                    COLOR,
                    TEXT_COLOR,
                    IS_PUBLIC,
                    IS_HIDDEN
            };
        }

        public static Uri buildRouteUri(String routeId) {
            return CONTENT_URI.buildUpon().appendPath(routeId).build();
        }

        /**
         * Returns segment 1 of the uri, for example "12" from .../route/12, or null when there is
         * no second segment.
         */
        public static String getRouteId(Uri uri) {
            String id = null;

            if (uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
                id = uri.getPathSegments().get(1);
            }

            return id;
        }
    }
}
