// Part of the replacement for the app's servers used under Robolectric (stubs/server). This file
// stands in for the trip planner's hosts: the agency list on the content host (the map's trip
// planner button shows when a preferred agency has has_trip_planning), and GET
// /tripplanner/v1/options on the service host, which plans from the request's origin to its
// destination over the routes and stops of data.json's trip-planning agencies (walk to a stop,
// ride, walk on), with the clock's vehicles, next to an option that starts with an Uber ride
// (the Uber stand-in is UberHost, registered from here).
package com.ixnonia.android.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Plans are answered as the app's TripPlan: snake_case keys, times as the app's DateTypeAdapter reads them. */
final class TripHost {

    static final String CONTENT = "content.example";
    static final String SERVICE = "service.example";

    private static final double WALK_MPS = 1.3;
    private static final double DRIVE_MPS = 9;
    private static final double SHAPE_STEP_M = 25;
    private static final String TRANSIT_FARE = "$2.50";
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).withZone(ZoneOffset.UTC);

    /** data.json's agencies as TransitData reads them. */
    private static final class DataFile {
        List<TransitData.AgencyData> agencies = List.of();
    }

    /** A route in service that a trip can ride. */
    private static final class Line {
        TransitData.AgencyData agency;
        TransitData.RouteData route;
        TransitData.Loop loop;
        TransitData.StopData[] stops;
    }

    /** Riding a line from its stop index board to its stop index alight. */
    private static final class Ride {
        Line line;
        int board;
        int alight;
    }

    private final List<Line> lines = new ArrayList<>();

    private TripHost(Path dataFile) {
        DataFile file;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            file = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(reader, DataFile.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (TransitData.AgencyData agency : file.agencies) {
            if (!agency.hasTripPlanning) {
                continue;
            }
            Map<Integer, TransitData.SegmentData> segments = new HashMap<>();
            agency.segments.forEach(s -> segments.put(s.id, s));
            Map<Integer, TransitData.StopData> stops = new HashMap<>();
            agency.stops.forEach(s -> stops.put(s.id, s));
            for (TransitData.RouteData route : agency.routes) {
                if (route.inService()) {
                    Line line = new Line();
                    line.agency = agency;
                    line.route = route;
                    line.loop = new TransitData.Loop(route, segments, stops);
                    line.stops = new TransitData.StopData[route.stops.length];
                    for (int s = 0; s < route.stops.length; s++) {
                        line.stops[s] = stops.get(route.stops[s]);
                    }
                    lines.add(line);
                }
            }
        }
    }

    static void add(StubServer server, TransitData data, Path dataFile) {
        TripHost host = new TripHost(dataFile);
        server.on("GET", CONTENT + "/3/agencies", c -> data.agencies(c.nowMs));
        server.on("GET", SERVICE + "/tripplanner/v1/options", host::options);
        new UberHost().add(server);
    }

    /**
     * The best ride and the walks to and from it; walking all the way, first when it is quicker
     * or when no ride helps; and the ride reached by Uber instead of on foot (or Uber all the way).
     */
    private JsonElement options(StubServer.Call c) {
        double[] from = {number(c, "origin.latitude"), number(c, "origin.longitude")};
        double[] to = {number(c, "destination.latitude"), number(c, "destination.longitude")};
        String destination = "your destination";
        Ride ride = bestRide(from, to, c.nowMs);
        Itinerary walk = new Itinerary(c.nowMs).walk(from, to, destination);
        Itinerary transit = null;
        Itinerary uber;
        if (ride != null) {
            TransitData.StopData board = ride.line.stops[ride.board];
            TransitData.StopData alight = ride.line.stops[ride.alight];
            transit = new Itinerary(c.nowMs).walk(from, board.position, board.name).ride(ride)
                    .walk(alight.position, to, destination);
            uber = new Itinerary(c.nowMs).uber(from, board.position, board.name).ride(ride)
                    .walk(alight.position, to, destination);
        } else {
            uber = new Itinerary(c.nowMs).uber(from, to, destination);
        }
        JsonArray results = new JsonArray();
        if (transit == null || walk.timeMs <= transit.timeMs) {
            results.add(walk.json(from, to));
        }
        if (transit != null) {
            results.add(transit.json(from, to));
        }
        results.add(uber.json(from, to));
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /** The ride that gets there first when walked to and from; null when there are no lines. */
    private Ride bestRide(double[] from, double[] to, long nowMs) {
        Ride best = null;
        double bestSeconds = Double.MAX_VALUE;
        for (Line line : lines) {
            for (int i = 0; i < line.stops.length; i++) {
                double walkTo = grid(from, line.stops[i].position) / WALK_MPS;
                double wait = waitSeconds(line, i, nowMs + Math.round(walkTo * 1000));
                for (int j = 0; j < line.stops.length; j++) {
                    double ride = rideMetres(line, i, j);
                    double seconds = walkTo + wait + ride / line.loop.speed()
                            + grid(line.stops[j].position, to) / WALK_MPS;
                    if (ride >= 1 && seconds < bestSeconds) {
                        bestSeconds = seconds;
                        best = new Ride();
                        best.line = line;
                        best.board = i;
                        best.alight = j;
                    }
                }
            }
        }
        return best;
    }

    /** Metres along the loop from its start to stop s. */
    private static double along(Line line, int s) {
        return mod(line.loop.distanceAhead(0, s), line.loop.length());
    }

    private static double rideMetres(Line line, int board, int alight) {
        return mod(along(line, alight) - along(line, board), line.loop.length());
    }

    /** Seconds until the next vehicle of the line reaches stop s after the given time. */
    private static double waitSeconds(Line line, int s, long atMs) {
        double nearest = Double.MAX_VALUE;
        for (int v = 0; v < line.route.vehicles.size(); v++) {
            nearest = Math.min(nearest, line.loop.distanceAhead(line.loop.vehicleDistance(v, atMs), s));
        }
        return nearest / line.loop.speed();
    }

    /** Walking or driving on a street grid: north or south first, then east or west. */
    private static double[] corner(double[] a, double[] b) {
        return new double[] {b[0], a[1]};
    }

    private static double grid(double[] a, double[] b) {
        return TransitData.metres(a, corner(a, b)) + TransitData.metres(corner(a, b), b);
    }

    private static double mod(double x, double m) {
        return x - Math.floor(x / m) * m;
    }

    private static double number(StubServer.Call c, String name) {
        String value = c.param(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return Double.parseDouble(value);
    }

    private static JsonObject position(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", p[0]);
        o.addProperty("longitude", p[1]);
        return o;
    }

    private static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms));
    }

    private static String money(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    /** One trip option built leg by leg, each leg starting when the one before it ends. */
    private static final class Itinerary {
        final JsonArray legs = new JsonArray();
        final Set<String> modes = new LinkedHashSet<>();
        final double[] box = {90, 180, -90, -180};
        final long startMs;
        long timeMs;
        double uberPrice;

        Itinerary(long nowMs) {
            startMs = nowMs;
            timeMs = nowMs;
        }

        Itinerary walk(double[] a, double[] b, String toName) {
            double[] corner = corner(a, b);
            double north = TransitData.metres(a, corner);
            double east = TransitData.metres(corner, b);
            JsonArray steps = new JsonArray();
            if (north >= 1) {
                steps.add(step("Head " + (b[0] >= a[0] ? "north" : "south"), a, corner, north));
            }
            if (east >= 1) {
                steps.add(step("Head " + (b[1] >= a[1] ? "east" : "west") + " to " + toName, corner, b, east));
            }
            JsonObject leg = leg("walking", a, b, List.of(a, corner, b), north + east, 0,
                    (north + east) / WALK_MPS);
            leg.addProperty("instruction", "Walk to <b>" + toName + "</b>");
            leg.add("steps", steps);
            return this;
        }

        Itinerary uber(double[] a, double[] b, String toName) {
            double[] corner = corner(a, b);
            double metres = grid(a, b);
            double price = Math.max(6, 2.5 + 1.5 * metres / 1000);
            JsonObject leg = leg("uber", a, b, List.of(a, corner, b), metres, UberHost.PICKUP_SECONDS,
                    metres / DRIVE_MPS);
            leg.addProperty("product_id", UberHost.PRODUCT_ID);
            leg.addProperty("display_name", UberHost.PRODUCT_NAME);
            leg.addProperty("price", money(price));
            leg.addProperty("instruction", "Ride " + UberHost.PRODUCT_NAME + " to <b>" + toName + "</b>");
            uberPrice += price;
            return this;
        }

        Itinerary ride(Ride ride) {
            Line line = ride.line;
            TransitData.StopData board = line.stops[ride.board];
            TransitData.StopData alight = line.stops[ride.alight];
            double start = along(line, ride.board);
            double metres = rideMetres(line, ride.board, ride.alight);
            long wait = Math.round(waitSeconds(line, ride.board, timeMs));
            long move = Math.round(metres / line.loop.speed());
            List<double[]> points = new ArrayList<>();
            for (double x = 0; x < metres; x += SHAPE_STEP_M) {
                points.add(place(line.loop, start + x));
            }
            points.add(place(line.loop, start + metres));
            long departMs = timeMs + wait * 1000;
            JsonObject leg = leg("transit", board.position, alight.position, points, metres, wait, move);
            JsonObject route = new JsonObject();
            route.addProperty("short_name", line.route.shortName);
            route.addProperty("long_name", line.route.longName);
            route.addProperty("color", line.route.color);
            route.addProperty("text_color", line.route.textColor);
            route.addProperty("headsign", line.route.longName);
            route.addProperty("vehicle_name", line.route.type);
            route.addProperty("type", line.route.type);
            route.addProperty("agency_name", line.agency.longName);
            leg.add("route", route);
            leg.add("departure", stop(board, departMs));
            leg.add("arrival", stop(alight, departMs + move * 1000));
            leg.addProperty("instruction", "Take the " + line.route.type + " " + line.route.shortName
                    + " to <b>" + alight.name + "</b>");
            return this;
        }

        /** Adds a leg that waits, then moves, and ends the leg there. */
        private JsonObject leg(String mode, double[] a, double[] b, List<double[]> points, double metres,
                double waitSeconds, double moveSeconds) {
            long wait = Math.round(waitSeconds);
            long move = Math.round(moveSeconds);
            JsonObject leg = new JsonObject();
            leg.addProperty("mode", mode);
            leg.addProperty("duration", wait + move);
            leg.addProperty("wait_duration", wait);
            leg.addProperty("ride_duration", move);
            leg.addProperty("distance", Math.round(metres));
            leg.addProperty("timestamp", time(timeMs));
            leg.addProperty("start_timestamp", time(timeMs + wait * 1000));
            leg.addProperty("end_timestamp", time(timeMs + (wait + move) * 1000));
            leg.add("start_position", position(a));
            leg.add("end_position", position(b));
            leg.addProperty("shape", Polyline.encode(points));
            points.forEach(p -> {
                box[0] = Math.min(box[0], p[0]);
                box[1] = Math.min(box[1], p[1]);
                box[2] = Math.max(box[2], p[0]);
                box[3] = Math.max(box[3], p[1]);
            });
            legs.add(leg);
            modes.add(mode);
            timeMs += (wait + move) * 1000;
            return leg;
        }

        private static JsonObject step(String instruction, double[] a, double[] b, double metres) {
            JsonObject step = new JsonObject();
            step.addProperty("instruction", instruction);
            step.addProperty("shape", Polyline.encode(List.of(a, b)));
            step.addProperty("distance", Math.round(metres));
            step.addProperty("duration", Math.round(metres / WALK_MPS));
            step.add("start_position", position(a));
            step.add("end_poisiton", position(b)); // sic: the name the app's Step reads
            return step;
        }

        private static JsonObject stop(TransitData.StopData stop, long ms) {
            JsonObject o = new JsonObject();
            o.addProperty("timestamp", time(ms));
            o.addProperty("stop_name", stop.name);
            o.add("position", position(stop.position));
            return o;
        }

        private static double[] place(TransitData.Loop loop, double distance) {
            TransitData.Loop.Place place = loop.placeAt(mod(distance, loop.length()));
            return new double[] {place.lat, place.lng};
        }

        JsonObject json(double[] from, double[] to) {
            JsonObject o = new JsonObject();
            o.addProperty("duration", (timeMs - startMs) / 1000);
            if (modes.contains("transit")) {
                o.addProperty("transit_fare", TRANSIT_FARE);
            }
            if (uberPrice > 0) {
                o.addProperty("uber_price_total", money(uberPrice));
            }
            JsonArray modeList = new JsonArray();
            modes.forEach(modeList::add);
            o.add("modes", modeList);
            JsonObject bounds = new JsonObject();
            bounds.addProperty("left", box[1]);
            bounds.addProperty("right", box[3]);
            bounds.addProperty("top", box[2]);
            bounds.addProperty("bottom", box[0]);
            o.add("bounds", bounds);
            o.add("start_position", position(from));
            o.add("end_position", position(to));
            o.add("legs", legs);
            return o;
        }
    }
}
