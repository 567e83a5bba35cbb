// Part of the replacement for the app's servers used under Robolectric (stubs/server). This file
// is a plain stand-in for Uber: the token and revoke endpoints on login.uber.com (the sign-in page
// itself is not rebuilt: a run hands the app the redirect with a code, as the browser would), and
// on api.uber.com the pickup estimates, ride requests and the rider's profile. A ride moves one
// state on (processing, accepted, arriving, in_progress, completed) each time it is read, as the
// app polls it, and DELETE cancels it. Uber's own sandbox call PUT /v1/sandbox/products/{id} with
// {"drivers_available": false} is the test switch that makes requests answer no_drivers_available.
// Registered by TripHost; the Authorization header is not checked.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Ride requests the app posts are kept under the name "uber_requests". */
final class UberHost {

    static final String API = "api.uber.com";
    static final String LOGIN = "login.uber.com";
    /** The app's client credentials (its placeholders); any others are an invalid client. */
    static final String CLIENT_ID = "YOUR_UBER_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_UBER_CLIENT_SECRET";
    /** The one product offered, for every leg the trip planner plans with Uber. */
    static final String PRODUCT_ID = "a1111c8c-c720-46c3-8534-2fcdd730040d";
    static final String PRODUCT_NAME = "uberX";
    static final int PICKUP_SECONDS = 240;

    private static final String[] STATES = {"processing", "accepted", "arriving", "in_progress", "completed"};
    /** Minutes to pickup in each state, where the state has one. */
    private static final Integer[] ETA_MINUTES = {null, 4, 1, null, null};

    private static final class Ride {
        int state;
        boolean canceled;
    }

    private final Map<String, Ride> rides = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> productsWithoutDrivers = ConcurrentHashMap.newKeySet();

    void add(StubServer server) {
        server.on("POST", LOGIN + "/oauth/v2/token", this::token);
        server.on("POST", LOGIN + "/oauth/revoke", this::revoke);
        server.on("GET", API + "/v1/estimates/time", this::estimates);
        server.on("POST", API + "/v1/requests", c -> request(server, c));
        server.on("GET", API + "/v1/requests/*", this::ride);
        server.on("DELETE", API + "/v1/requests/*", this::cancel);
        server.on("GET", API + "/v1/me", c -> profile());
        server.on("PUT", API + "/v1/sandbox/products/*", this::sandboxProduct);
    }

    /** An authorization code (any, as no sign-in page issued it) or a refresh token we issued. */
    private JsonElement token(StubServer.Call c) {
        Map<String, String> form = form(c);
        checkClient(form);
        String grant = form.get("grant_type");
        boolean codeGrant = "authorization_code".equals(grant) && !isBlank(form.get("code"));
        boolean refreshGrant = "refresh_token".equals(grant) && form.get("refresh_token") != null
                && refreshTokens.remove(form.get("refresh_token"));
        if (!codeGrant && !refreshGrant) {
            throw oauthError(400, "invalid_grant");
        }
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.add(refreshToken);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("refresh_token", refreshToken);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", "2592000");
        token.addProperty("scope", "request profile");
        return token;
    }

    private JsonElement revoke(StubServer.Call c) {
        checkClient(form(c));
        return new JsonObject();
    }

    private JsonElement estimates(StubServer.Call c) {
        String product = c.param("product_id");
        JsonArray times = new JsonArray();
        // Uber requires start_latitude and start_longitude here and answers from them; this stub
        // ignores every parameter but product_id, and with none it lists the product even when its
        // drivers are switched off.
        if (product == null || (PRODUCT_ID.equals(product) && !productsWithoutDrivers.contains(product))) {
            JsonObject time = new JsonObject();
            time.addProperty("product_id", PRODUCT_ID);
            time.addProperty("display_name", PRODUCT_NAME);
            time.addProperty("estimate", PICKUP_SECONDS);
            times.add(time);
        }
        JsonObject answer = new JsonObject();
        answer.add("times", times);
        return answer;
    }

    private JsonElement request(StubServer server, StubServer.Call c) {
        server.keep("uber_requests", c);
        JsonElement product = c.jsonBody().get("product_id");
        if (product == null || !PRODUCT_ID.equals(product.getAsString())) {
            throw error(404, "not_found", "Invalid product_id");
        }
        if (productsWithoutDrivers.contains(PRODUCT_ID)) {
            throw error(409, "no_drivers_available", "No drivers available.");
        }
        String id = UUID.randomUUID().toString();
        Ride ride = new Ride();
        rides.put(id, ride);
        return status(id, ride);
    }

    /** Each read moves the ride on one state, until it is completed or canceled. */
    private JsonElement ride(StubServer.Call c) {
        String id = lastSegment(c);
        Ride ride = find(id);
        synchronized (ride) {
            // On Uber the driver moves a real ride on; here only reads move it, so a test sets the
            // state by how often the app polls.
            if (!ride.canceled && ride.state < STATES.length - 1) {
                ride.state++;
            }
            return status(id, ride);
        }
    }

    private JsonElement cancel(StubServer.Call c) {
        Ride ride = find(lastSegment(c));
        synchronized (ride) {
            ride.canceled = true;
        }
        return new JsonObject();
    }

    private static JsonElement profile() {
        // Uber's profile also carries fields such as uuid and picture; this one is fixed and the
        // same for every token.
        JsonObject me = new JsonObject();
        me.addProperty("first_name", "Riley");
        me.addProperty("last_name", "Rider");
        me.addProperty("email", "riley.rider@example.com");
        return me;
    }

    private JsonElement sandboxProduct(StubServer.Call c) {
        JsonElement available = c.jsonBody().get("drivers_available");
        if (available != null && !available.getAsBoolean()) {
            productsWithoutDrivers.add(lastSegment(c));
        } else {
            productsWithoutDrivers.remove(lastSegment(c));
        }
        return new JsonObject();
    }

    private Ride find(String id) {
        Ride ride = rides.get(id);
        if (ride == null) {
            throw error(404, "not_found", "Request not found");
        }
        return ride;
    }

    private static JsonObject status(String id, Ride ride) {
        JsonObject o = new JsonObject();
        o.addProperty("request_id", id);
        o.addProperty("status", ride.canceled ? "rider_canceled" : STATES[ride.state]);
        o.addProperty("eta", ride.canceled ? null : ETA_MINUTES[ride.state]);
        return o;
    }

    private static void checkClient(Map<String, String> form) {
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            throw oauthError(401, "invalid_client");
        }
    }

    private static Map<String, String> form(StubServer.Call c) {
        Map<String, String> form = new HashMap<>();
        for (String part : c.body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String lastSegment(StubServer.Call c) {
        return c.path.substring(c.path.lastIndexOf('/') + 1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static ErrorAnswer oauthError(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new ErrorAnswer(status, o);
    }

    /** Uber's error form: {"meta": {}, "errors": [{"status", "code", "title"}]}. */
    private static ErrorAnswer error(int status, String code, String title) {
        JsonObject entry = new JsonObject();
        entry.addProperty("status", status);
        entry.addProperty("code", code);
        entry.addProperty("title", title);
        JsonArray errors = new JsonArray();
        errors.add(entry);
        JsonObject o = new JsonObject();
        o.add("meta", new JsonObject());
        o.add("errors", errors);
        return new ErrorAnswer(status, o);
    }
}
