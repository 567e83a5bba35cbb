/*
 * Synchronous Retrofit endpoints for agency, route, vehicle, announcement, arrival and
 * route-status feeds. Each returns a Gson-mapped response holder whose arrays the Get*Task classes
 * copy field by field into content provider rows. Agency slugs and id lists go in as comma-joined
 * strings. A failed call throws RetrofitError, which callers catch, and they stay quiet on HTTP
 * 304.
 */
package com.ixnonia.android.transdata.service;

import com.google.gson.annotations.SerializedName;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface for the Feeds API
 */
public interface FeedsApi {

    /**
     * The filter is fixed in the path. Only the response holder varies, and it yields an agencies
     * array.
     */
    @GET("/3/agencies?mobile_only=true")
    AgenciesResponse getAgencies();

    /**
     * The fixed query flags ask the server to embed stops and segments, which is why
     * RoutesResponse has those two arrays beside routes.
     */
    @GET("/3/routes?include_segments=true&include_stops=true")
    RoutesResponse getRoutes(@Query("agencies") String agencySlugs);

    @GET("/3/vehicle_statuses")
    VehicleStatusesResponse getVehicleStatuses(@Query("agencies") String agencySlugs,
            @Query("routes") String routeIds);

    @GET("/3/announcements?contents=true")
    AnnouncementsResponse getAnnouncements(@Query("agencies") String agencySlugs);

    @GET("/3/arrivals")
    ArrivalsResponse getArrivals(@Query("agencies") String agencySlugs,
            @Query("route_stops") String favorites, @Query("route_id") String routeIds,
            @Query("stop_id") String stopIds);

    @GET("/3/route_statuses")
    ActiveRoutesResponse getActiveRoutes(@Query("agencies") String agencySlugs);

    /************************************************************
     * STATIC CLASSES USED FOR GSON TO OBJECT SERIALIZATION     *
     ************************************************************/

    static class AgenciesResponse {
        public AgencyDto[] agencies;
    }

    static class AgencyDto {
        /**
         * Gson fills agencyId from the JSON key "id". Where a primitive's key is missing, Gson
         * leaves it at 0 or false.
         */
        @SerializedName("id")
        public int agencyId;
        @SerializedName("long_name")
        public String longName;
        @SerializedName("short_name")
        public String shortName;
        @SerializedName("text_color")
        public String textColor;
        public String color;
        public String name;
        public String location;
        public String url;
        public String timezone;
        @SerializedName("timezone_offset")
        public int timezoneOffset;
        public double[] position;
        public double[] bounds;
        @SerializedName("has_notifications")
        public boolean hasNotifications;
        @SerializedName("has_schedules")
        public boolean hasSchedules;
        @SerializedName("arrival_predictions")
        public boolean hasArrivalPredictions;
        @SerializedName("affiliated_agencies")
        public String[] affiliatedAgencies;
    }

    static class RoutesResponse {
        public RouteDto[] routes;
        public StopDto[] stops;
        public SegmentDto[] segments;
    }

    static class RouteDto {
        public int id;
        public String color;
        public String description;
        @SerializedName("long_name")
        public String longName;
        @SerializedName("is_active")
        public boolean isActive;
        @SerializedName("short_name")
        public String shortName;
        @SerializedName("text_color")
        public String textColor;
        public String type;
        public String url;
        @SerializedName("agency_id")
        public int agencyId;
        public double[] bounds;
        public int[] segments;
        public int[] stops;
    }

    static class StopDto {
        public int id;
        public String code;
        public String description;
        public String name;
        public float[] position;
        public String url;
        @SerializedName("parent_station_id")
        public String parentStationId;
        @SerializedName("location_type")
        public String locationType;
    }

    static class SegmentDto {
        public int id;
        public String points;
    }

    static class VehicleStatusesResponse {
        public VehicleStatusDto[] vehicles;
    }

    static class VehicleStatusDto {
        /**
         * Gson leaves absent int fields at 0. GetVehicleStatusesTask reads 0 in segmentId,
         * currentStopId and numCars as "not given" and omits the column.
         */
        public int id;
        @SerializedName("agency_id")
        public int agencyId;
        @SerializedName("route_id")
        public int routeId;
        @SerializedName("segment_id")
        public int segmentId;
        @SerializedName("apc_status")
        public String apcStatus;
        @SerializedName("call_name")
        public String callName;
        @SerializedName("current_stop_id")
        public int currentStopId;
        @SerializedName("num_cars")
        public int numCars;
        public double load;
        /**
         * GetVehicleStatusesTask skips any vehicle with a null position. It stores index 0 as
         * position_lat and index 1 as position_lng.
         */
        public double[] position;
        public int heading;
        public double speed;
        /**
         * GetVehicleStatusesTask later deletes rows whose stored timestamp falls below a
         * millisecond cutoff.
         */
        public long timestamp;
    }

    static class AnnouncementsResponse {
        /**
         * Unlike the other holders, this field has no public modifier. Gson fills it by reflection
         * all the same.
         */
        AnnouncementDto[] announcements;
    }

    static class AnnouncementDto {
        public int id;
        @SerializedName("agency_id")
        public int agencyId;
        public String title;
        public String date;
        public String html;
        @SerializedName("has_content")
        public boolean hasContent;
        @SerializedName("urgent")
        public boolean isUrgent;
    }

    static class ArrivalsResponse {
        public ArrivalDto[] arrivals;
    }

    static class ArrivalDto {
        public double distance;
        @SerializedName("route_id")
        public int routeId;
        @SerializedName("stop_id")
        public int stopId;
        @SerializedName("vehicle_id")
        public int vehicleId;
        /**
         * GetArrivalPredictionsTask expires stored arrivals by comparing this value against a
         * cutoff in epoch seconds.
         */
        public long timestamp;
        public String type;
    }

    static class ActiveRoutesResponse {
        /**
         * Gson maps the JSON key active_routes to plain route ids.
         */
        @SerializedName("active_routes")
        public int[] activeRouteIds;
    }
}
