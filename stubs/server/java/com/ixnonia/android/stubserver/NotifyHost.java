// The notify host (notify.rider-app.example) of the replacement server: registers and cancels the
// app's stop alerts ("tell this push registration when a vehicle of the route is so many minutes
// from the stop"). It keeps the alerts it registered for tests to read. It sends no pushes: a run
// or a test hands the app's push service the message the real host would send.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NotifyHost {

    static final String HOST = "notify.rider-app.example";

    /** One registered alert, as the app asked for it. */
    public static final class Alert {
        public final String requestId;
        public final int routeId;
        public final int stopId;
        public final String registrationId;
        public final int minutes;
        public final long registeredAtMs;

        Alert(String requestId, int routeId, int stopId, String registrationId, int minutes, long registeredAtMs) {
            this.requestId = requestId;
            this.routeId = routeId;
            this.stopId = stopId;
            this.registrationId = registrationId;
            this.minutes = minutes;
            this.registeredAtMs = registeredAtMs;
        }
    }

    private final TransitData data;
    private final Map<String, Alert> alerts = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    NotifyHost(StubServer server, TransitData data) {
        this.data = data;
        server.on("GET", HOST + "/android/1/arrival/register", this::register);
        server.on("GET", HOST + "/android/1/arrival/cancel", this::cancel);
    }

    /** The alerts registered and not cancelled, oldest first. */
    public List<Alert> alerts() {
        List<Alert> list = new ArrayList<>(alerts.values());
        list.sort((a, b) -> Long.compare(a.registeredAtMs, b.registeredAtMs));
        return list;
    }

    /** route_id, stop_id, registration_id, minutes → {"data":{"request_id":...}}. */
    private JsonElement register(StubServer.Call call) {
        int routeId = Integer.parseInt(required(call, "route_id"));
        int stopId = Integer.parseInt(required(call, "stop_id"));
        String registrationId = required(call, "registration_id");
        int minutes = Integer.parseInt(required(call, "minutes"));
        if (minutes <= 0) {
            throw new IllegalArgumentException("minutes must be positive");
        }
        if (!servesStop(routeId, stopId)) {
            throw new IllegalArgumentException("route " + routeId + " does not stop at " + stopId);
        }
        String requestId = "alert-" + nextId.getAndIncrement();
        alerts.put(requestId, new Alert(requestId, routeId, stopId, registrationId, minutes, call.nowMs));
        JsonObject ids = new JsonObject();
        ids.addProperty("request_id", requestId);
        JsonObject answer = new JsonObject();
        answer.add("data", ids);
        return answer;
    }

    /** request_id, registration_id → {"success":true} when that registration had that alert. */
    private JsonElement cancel(StubServer.Call call) {
        String requestId = required(call, "request_id");
        String registrationId = required(call, "registration_id");
        Alert alert = alerts.get(requestId);
        boolean success = alert != null && alert.registrationId.equals(registrationId)
                && alerts.remove(requestId, alert);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private boolean servesStop(int routeId, int stopId) {
        for (JsonElement route : data.routes(null).getAsJsonArray("routes")) {
            JsonObject r = route.getAsJsonObject();
            if (r.get("id").getAsInt() == routeId) {
                for (JsonElement stop : r.getAsJsonArray("stops")) {
                    if (stop.getAsInt() == stopId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String required(StubServer.Call call, String name) {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }
}
