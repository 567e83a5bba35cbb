// Part of the replacement for the app's servers used under Robolectric (stubs/server). This file
// holds the transit data read from data.json (agencies, their segments, stops, routes and
// vehicles, announcements and the update list) and computes the feeds answers from it and the
// clock: agencies, routes with stops and segments, live vehicle positions, arrival predictions,
// announcements, active routes, and the agency update list.
package com.ixnonia.android.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data file and the answers computed from it. Immutable once loaded, so the server's threads
 * share it freely. Every filter argument is a set of wanted values, or null for "no filter".
 */
final class TransitData {

    /** An agency's service area is its routes' and stops' extent plus this margin (about 500 m). */
    private static final double BOUNDS_MARGIN_DEG = 0.005;
    /** Arrivals answered per route and stop: the next vehicles to get there. */
    private static final int ARRIVALS_PER_STOP = 3;
    /** The "type" of every arrival: all are predicted from live vehicle positions. */
    private static final String ARRIVAL_TYPE = "live";
    private static final double EARTH_RADIUS_M = 6_371_000;
    private static final DateTimeFormatter ANNOUNCEMENT_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    // ---- data.json as Gson reads it: snake_case keys map to these camelCase fields ----

    static final class AgencyData {
        int id;
        String name;
        String longName;
        String shortName;
        String color;
        String textColor;
        String location;
        String url;
        String timezone;
        boolean hasNotifications;
        boolean hasSchedules;
        boolean arrivalPredictions;
        boolean hasTripPlanning;
        List<String> affiliatedAgencies = List.of();
        List<SegmentData> segments = List.of();
        List<StopData> stops = List.of();
        List<RouteData> routes = List.of();
    }

    static final class SegmentData {
        int id;
        List<double[]> points;
    }

    static final class StopData {
        int id;
        String code;
        String name;
        String description;
        String url;
        String parentStationId;
        String locationType;
        double[] position;
    }

    static final class RouteData {
        int id;
        String shortName;
        String longName;
        String description;
        String url;
        String color;
        String textColor;
        String type;
        int[] segments;
        int[] stops;
        Double headwayMinutes;
        List<VehicleData> vehicles = List.of();

        boolean inService() {
            return headwayMinutes != null && headwayMinutes > 0 && !vehicles.isEmpty();
        }
    }

    static final class VehicleData {
        int id;
        String callName;
        String apcStatus;
        int numCars;
        double load;
    }

    static final class AnnouncementData {
        int id;
        String agency;
        int daysAgo;
        String title;
        String html;
        boolean urgent;
    }

    static final class UpdateData {
        String agencyName;
        boolean updateRequired;
        String androidPackageOverride;
    }

    private static final class DataFile {
        List<AgencyData> agencies = List.of();
        List<AnnouncementData> announcements = List.of();
        List<UpdateData> updates = List.of();
    }

    private final Map<String, AgencyData> agencies = new LinkedHashMap<>();
    private final Map<Integer, Loop> loops = new HashMap<>();
    private final Map<String, double[]> agencyBounds = new HashMap<>();
    private final List<AnnouncementData> announcements;
    private final List<UpdateData> updates;

    private TransitData(DataFile file) {
        for (AgencyData agency : file.agencies) {
            agencies.put(agency.name, agency);
            Map<Integer, SegmentData> segments = new HashMap<>();
            agency.segments.forEach(s -> segments.put(s.id, s));
            Map<Integer, StopData> stops = new HashMap<>();
            agency.stops.forEach(s -> stops.put(s.id, s));
            for (RouteData route : agency.routes) {
                loops.put(route.id, new Loop(route, segments, stops));
            }
            agencyBounds.put(agency.name, serviceArea(agency));
        }
        announcements = file.announcements;
        updates = file.updates;
    }

    static TransitData load(Path dataFile) throws IOException {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new TransitData(gson.fromJson(reader, DataFile.class));
        }
    }

    // ---- answers ----

    /** GET /3/agencies. */
    JsonObject agencies(long nowMs) {
        JsonArray list = new JsonArray();
        for (AgencyData a : agencies.values()) {
            ZoneId zone = ZoneId.of(a.timezone);
            double[] bounds = agencyBounds.get(a.name);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("name", a.name);
            o.addProperty("long_name", a.longName);
            o.addProperty("short_name", a.shortName);
            o.addProperty("color", a.color);
            o.addProperty("text_color", a.textColor);
            o.addProperty("location", a.location);
            o.addProperty("url", a.url);
            o.addProperty("timezone", a.timezone);
            o.addProperty("timezone_offset",
                    zone.getRules().getOffset(Instant.ofEpochMilli(nowMs)).getTotalSeconds());
            o.add("bounds", numbers(bounds));
            o.add("position", numbers((bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2));
            o.addProperty("has_notifications", a.hasNotifications);
            o.addProperty("has_schedules", a.hasSchedules);
            o.addProperty("arrival_predictions", a.arrivalPredictions);
            o.addProperty("has_trip_planning", a.hasTripPlanning);
            JsonArray affiliated = new JsonArray();
            a.affiliatedAgencies.forEach(affiliated::add);
            o.add("affiliated_agencies", affiliated);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("agencies", list);
        return answer;
    }

    /** GET /3/routes: the agencies' routes, with the stops and segments those routes use. */
    JsonObject routes(Set<String> agencyFilter) {
        JsonArray routeList = new JsonArray();
        JsonArray stopList = new JsonArray();
        JsonArray segmentList = new JsonArray();
        Set<Integer> stopsSent = new LinkedHashSet<>();
        Set<Integer> segmentsSent = new LinkedHashSet<>();
        for (AgencyData agency : agencies(agencyFilter)) {
            Set<Integer> stopsUsed = new LinkedHashSet<>();
            Set<Integer> segmentsUsed = new LinkedHashSet<>();
            for (RouteData r : agency.routes) {
                Loop loop = loops.get(r.id);
                JsonObject o = new JsonObject();
                o.addProperty("id", r.id);
                o.addProperty("agency_id", agency.id);
                o.addProperty("long_name", r.longName);
                putIfPresent(o, "short_name", r.shortName);
                o.addProperty("color", r.color);
                o.addProperty("text_color", r.textColor);
                o.addProperty("type", r.type);
                putIfPresent(o, "description", r.description);
                putIfPresent(o, "url", r.url);
                o.addProperty("is_active", r.inService());
                o.add("bounds", numbers(loop.bounds()));
                o.add("segments", numbers(r.segments));
                o.add("stops", numbers(r.stops));
                routeList.add(o);
                for (int id : r.segments) {
                    segmentsUsed.add(Math.abs(id));
                }
                for (int id : r.stops) {
                    stopsUsed.add(id);
                }
            }
            for (StopData s : agency.stops) {
                if (stopsUsed.contains(s.id) && stopsSent.add(s.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.id);
                    o.addProperty("code", s.code);
                    o.addProperty("name", s.name);
                    putIfPresent(o, "description", s.description);
                    o.add("position", numbers(s.position));
                    putIfPresent(o, "url", s.url);
                    putIfPresent(o, "parent_station_id", s.parentStationId);
                    putIfPresent(o, "location_type", s.locationType);
                    stopList.add(o);
                }
            }
            for (SegmentData s : agency.segments) {
                if (segmentsUsed.contains(s.id) && segmentsSent.add(s.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.id);
                    o.addProperty("points", Polyline.encode(s.points));
                    segmentList.add(o);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("routes", routeList);
        answer.add("stops", stopList);
        answer.add("segments", segmentList);
        return answer;
    }

    /** GET /3/vehicle_statuses: where each vehicle of the routes in service is now. */
    JsonObject vehicleStatuses(Set<String> agencyFilter, Set<Integer> routeFilter, long nowMs) {
        JsonArray list = new JsonArray();
        for (AgencyData agency : agencies(agencyFilter)) {
            for (RouteData r : agency.routes) {
                if (!r.inService() || (routeFilter != null && !routeFilter.contains(r.id))) {
                    continue;
                }
                Loop loop = loops.get(r.id);
                for (int i = 0; i < r.vehicles.size(); i++) {
                    VehicleData v = r.vehicles.get(i);
                    double along = loop.vehicleDistance(i, nowMs);
                    Loop.Place place = loop.placeAt(along);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", v.id);
                    o.addProperty("route_id", r.id);
                    o.addProperty("agency_id", agency.id);
                    o.addProperty("segment_id", place.segmentId);
                    o.addProperty("current_stop_id", loop.lastStopBefore(along));
                    o.addProperty("apc_status", v.apcStatus);
                    o.addProperty("call_name", v.callName);
                    o.addProperty("num_cars", v.numCars);
                    o.addProperty("load", v.load);
                    o.add("position", numbers(place.lat, place.lng));
                    o.addProperty("heading", place.heading);
                    o.addProperty("speed", round(loop.speed(), 1));
                    o.addProperty("timestamp", nowMs);
                    list.add(o);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("vehicles", list);
        return answer;
    }

    /**
     * GET /3/arrivals: for each stop of each route in service, when the next vehicles get there.
     * routeStops holds "routeId,stopId" pairs; every filter given must match.
     */
    JsonObject arrivals(Set<String> agencyFilter, Set<String> routeStops, Set<Integer> routeFilter,
            Set<Integer> stopFilter, long nowMs) {
        JsonArray list = new JsonArray();
        for (AgencyData agency : agencies(agencyFilter)) {
            if (!agency.arrivalPredictions) {
                continue;
            }
            for (RouteData r : agency.routes) {
                if (!r.inService() || (routeFilter != null && !routeFilter.contains(r.id))) {
                    continue;
                }
                Loop loop = loops.get(r.id);
                for (int s = 0; s < r.stops.length; s++) {
                    int stopId = r.stops[s];
                    if ((stopFilter != null && !stopFilter.contains(stopId))
                            || (routeStops != null && !routeStops.contains(r.id + "," + stopId))) {
                        continue;
                    }
                    List<JsonObject> next = new ArrayList<>();
                    for (int i = 0; i < r.vehicles.size(); i++) {
                        double ahead = loop.distanceAhead(loop.vehicleDistance(i, nowMs), s);
                        long etaMs = Math.round(ahead / loop.speed() * 1000);
                        JsonObject o = new JsonObject();
                        o.addProperty("route_id", r.id);
                        o.addProperty("stop_id", stopId);
                        o.addProperty("vehicle_id", r.vehicles.get(i).id);
                        // Rounded up, so the time is never before the vehicle gets there.
                        o.addProperty("timestamp", Math.floorDiv(nowMs + etaMs + 999, 1000));
                        o.addProperty("type", ARRIVAL_TYPE);
                        o.addProperty("distance", round(ahead, 1));
                        next.add(o);
                    }
                    next.sort(Comparator.comparingLong(o -> o.get("timestamp").getAsLong()));
                    next.stream().limit(ARRIVALS_PER_STOP).forEach(list::add);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("arrivals", list);
        return answer;
    }

    /** GET /3/announcements; the html is left out when contents=false. */
    JsonObject announcements(Set<String> agencyFilter, boolean withContents, long nowMs) {
        JsonArray list = new JsonArray();
        for (AnnouncementData a : announcements) {
            AgencyData agency = agencies.get(a.agency);
            if (agency == null || (agencyFilter != null && !agencyFilter.contains(a.agency))) {
                continue;
            }
            LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(nowMs), ZoneId.of(agency.timezone));
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("agency_id", agency.id);
            o.addProperty("title", a.title);
            o.addProperty("date", today.minusDays(a.daysAgo).format(ANNOUNCEMENT_DATE));
            if (withContents) {
                putIfPresent(o, "html", a.html);
            }
            o.addProperty("has_content", a.html != null && !a.html.isBlank());
            o.addProperty("urgent", a.urgent);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("announcements", list);
        return answer;
    }

    /** GET /3/route_statuses: the routes with vehicles in service. */
    JsonObject activeRoutes(Set<String> agencyFilter) {
        JsonArray ids = new JsonArray();
        for (AgencyData agency : agencies(agencyFilter)) {
            agency.routes.stream().filter(RouteData::inService).forEach(r -> ids.add(r.id));
        }
        JsonObject answer = new JsonObject();
        answer.add("active_routes", ids);
        return answer;
    }

    /** GET rider_update.json on the storage host. */
    JsonObject updateList() {
        JsonArray list = new JsonArray();
        for (UpdateData u : updates) {
            JsonObject o = new JsonObject();
            o.addProperty("agency_name", u.agencyName);
            o.addProperty("update_required", u.updateRequired);
            // Sent as an explicit null when there is no override, as the real file does.
            o.add("android_package_override", u.androidPackageOverride == null
                    ? JsonNull.INSTANCE : new JsonPrimitive(u.androidPackageOverride));
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("agencies", list);
        return answer;
    }

    // ---- helpers ----

    private Collection<AgencyData> agencies(Set<String> filter) {
        if (filter == null) {
            return agencies.values();
        }
        List<AgencyData> wanted = new ArrayList<>();
        agencies.values().stream().filter(a -> filter.contains(a.name)).forEach(wanted::add);
        return wanted;
    }

    /** [lat1, lng1, lat2, lng2]: south-west and north-east corners of the agency's routes and stops. */
    private double[] serviceArea(AgencyData agency) {
        double[] box = {90, 180, -90, -180};
        for (SegmentData s : agency.segments) {
            s.points.forEach(p -> extend(box, p));
        }
        agency.stops.forEach(s -> extend(box, s.position));
        return new double[] {box[0] - BOUNDS_MARGIN_DEG, box[1] - BOUNDS_MARGIN_DEG,
                box[2] + BOUNDS_MARGIN_DEG, box[3] + BOUNDS_MARGIN_DEG};
    }

    private static void extend(double[] box, double[] p) {
        box[0] = Math.min(box[0], p[0]);
        box[1] = Math.min(box[1], p[1]);
        box[2] = Math.max(box[2], p[0]);
        box[3] = Math.max(box[3], p[1]);
    }

    private static void putIfPresent(JsonObject o, String key, String value) {
        if (value != null) {
            o.addProperty(key, value);
        }
    }

    private static JsonArray numbers(double... values) {
        JsonArray a = new JsonArray();
        for (double v : values) {
            a.add(round(v, 6));
        }
        return a;
    }

    private static JsonArray numbers(int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) {
            a.add(v);
        }
        return a;
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** Metres between two [lat, lng] points; flat-earth, plenty for a city. */
    static double metres(double[] a, double[] b) {
        double[] d = offsetMetres(a, b);
        return Math.hypot(d[0], d[1]);
    }

    /** How far b lies east and north of a, in metres. */
    private static double[] offsetMetres(double[] a, double[] b) {
        double meanLat = Math.toRadians((a[0] + b[0]) / 2);
        double east = Math.toRadians(b[1] - a[1]) * Math.cos(meanLat) * EARTH_RADIUS_M;
        double north = Math.toRadians(b[0] - a[0]) * EARTH_RADIUS_M;
        return new double[] {east, north};
    }

    /**
     * A route's path: the points of its segments joined in order (a negative id runs that segment
     * backwards) and closed into a loop, with each route stop placed at a distance along it. The
     * route's vehicles go round it at one constant speed, a headway apart.
     */
    static final class Loop {
        private final RouteData route;
        private final List<double[]> points = new ArrayList<>();
        /** The segment id of the leg from points[k] to points[k + 1]. */
        private final List<Integer> legSegment = new ArrayList<>();
        /** Metres from the start to points[k]; the last entry is the loop's length. */
        private final double[] along;
        /** Metres from the start to each of the route's stops, in the route's stop order. */
        private final double[] stopAlong;

        Loop(RouteData route, Map<Integer, SegmentData> segments, Map<Integer, StopData> stops) {
            this.route = route;
            for (int signedId : route.segments) {
                SegmentData segment = segments.get(Math.abs(signedId));
                if (segment == null) {
                    throw new IllegalStateException("route " + route.id + ": no segment " + signedId);
                }
                List<double[]> pts = new ArrayList<>(segment.points);
                if (signedId < 0) {
                    Collections.reverse(pts);
                }
                for (double[] p : pts) {
                    addPoint(p, segment.id);
                }
            }
            // Close the loop if the last segment does not end where the first begins.
            addPoint(points.get(0), legSegment.isEmpty() ? 0 : legSegment.get(legSegment.size() - 1));

            along = new double[points.size()];
            for (int k = 1; k < points.size(); k++) {
                along[k] = along[k - 1] + metres(points.get(k - 1), points.get(k));
            }

            // Each stop goes where the path passes closest to it, no earlier than the stop
            // before it, so a path passing near a stop twice still keeps the route's stop order.
            stopAlong = new double[route.stops.length];
            double previous = 0;
            for (int s = 0; s < route.stops.length; s++) {
                StopData stop = stops.get(route.stops[s]);
                if (stop == null) {
                    throw new IllegalStateException("route " + route.id + ": no stop " + route.stops[s]);
                }
                stopAlong[s] = project(stop.position, previous);
                previous = stopAlong[s];
            }
        }

        private void addPoint(double[] p, int segmentId) {
            if (!points.isEmpty()) {
                double[] last = points.get(points.size() - 1);
                if (metres(last, p) < 0.5) {
                    return; // the next segment starts where the last one ended
                }
                legSegment.add(segmentId);
            }
            points.add(p);
        }

        double length() {
            return along[along.length - 1];
        }

        /** Metres per second: one lap takes one headway per vehicle. */
        double speed() {
            return length() / (route.headwayMinutes * 60 * route.vehicles.size());
        }

        /** Where vehicle i is at the given time, in metres from the start. */
        double vehicleDistance(int i, long nowMs) {
            int n = route.vehicles.size();
            long lapMs = Math.round(route.headwayMinutes * 60_000 * n);
            double lap = (double) Math.floorMod(nowMs, lapMs) / lapMs + (double) i / n;
            return (lap - Math.floor(lap)) * length();
        }

        /** Metres a vehicle at the given distance still has to go to reach stop s; never 0. */
        double distanceAhead(double vehicleAlong, int s) {
            double ahead = stopAlong[s] - vehicleAlong;
            ahead -= Math.floor(ahead / length()) * length();
            return ahead > 0 ? ahead : length();
        }

        /** The last stop a vehicle at the given distance has reached, going round the loop. */
        int lastStopBefore(double vehicleAlong) {
            int best = route.stops.length - 1;
            double bestBehind = Double.MAX_VALUE;
            for (int s = 0; s < route.stops.length; s++) {
                double behind = vehicleAlong - stopAlong[s];
                behind -= Math.floor(behind / length()) * length();
                if (behind < bestBehind) {
                    bestBehind = behind;
                    best = s;
                }
            }
            return route.stops[best];
        }

        static final class Place {
            double lat;
            double lng;
            int heading;
            int segmentId;
        }

        /** The position, heading (degrees clockwise from north) and segment at a distance. */
        Place placeAt(double distance) {
            int k = 0;
            while (k < legSegment.size() - 1 && along[k + 1] <= distance) {
                k++;
            }
            double[] a = points.get(k);
            double[] b = points.get(k + 1);
            double f = Math.min(1, Math.max(0, (distance - along[k]) / (along[k + 1] - along[k])));
            double[] d = offsetMetres(a, b);
            Place place = new Place();
            place.lat = a[0] + (b[0] - a[0]) * f;
            place.lng = a[1] + (b[1] - a[1]) * f;
            place.heading = (int) Math.round((Math.toDegrees(Math.atan2(d[0], d[1])) + 360) % 360) % 360;
            place.segmentId = legSegment.get(k);
            return place;
        }

        /**
         * Distance along the loop of the point nearest p, among the points at or after
         * notBefore unless an earlier one is more than a kilometre closer.
         */
        private double project(double[] p, double notBefore) {
            double bestAlong = 0;
            double bestScore = Double.MAX_VALUE;
            for (int k = 0; k < legSegment.size(); k++) {
                double[] a = points.get(k);
                double[] ab = offsetMetres(a, points.get(k + 1));
                double[] ap = offsetMetres(a, p);
                double len2 = ab[0] * ab[0] + ab[1] * ab[1];
                double t = Math.max(0, Math.min(1, (ap[0] * ab[0] + ap[1] * ab[1]) / len2));
                double off = Math.hypot(ap[0] - t * ab[0], ap[1] - t * ab[1]);
                double at = along[k] + t * Math.sqrt(len2);
                double score = off + (at < notBefore - 0.5 ? 1000 : 0);
                if (score < bestScore) {
                    bestScore = score;
                    bestAlong = at;
                }
            }
            return bestAlong;
        }

        /** [lat1, lng1, lat2, lng2]: the south-west and north-east corners of the path. */
        double[] bounds() {
            double[] box = {90, 180, -90, -180};
            points.forEach(p -> extend(box, p));
            return box;
        }
    }
}
