// The replacement for the app's servers used under Robolectric (stubs/server). One local HTTP
// server stands in for all of the app's hosts: the app's base URL "https://HOST[/prefix]" becomes
// "http://127.0.0.1:PORT/HOST[/prefix]", so a request's first path segment names the host it was
// meant for. It serves the feeds host (agencies, routes, vehicles, arrivals, announcements, route
// statuses), the update list on the storage host, and takes the traveler host's /log and /usage
// posts, all from data.json and the clock. Tests read what was posted and can make a path fail.
package com.ixnonia.android.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()}, point the app at {@link #url()}, {@link #stop()} when done. Handlers
 * are registered per host and path; a host written "*.rest" matches any one label in front of
 * rest (for hosts named after an agency). Anything unregistered answers 404.
 */
public final class StubServer {

    /** Where the data file is looked for when none is given (relative to the project folder). */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

    static final String FEEDS = "feeds.rider-app.example";
    static final String TRAVELER = "api.rider.example";
    static final String UPDATE = "storage.googleapis.com/rider-classic";

    /** Answers one endpoint: returns the JSON to send with status 200. */
    interface Handler {
        JsonElement handle(Call call);
    }

    private final TransitData data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final List<String[]> failures = new ArrayList<>(); // {pathSuffix, status}, guarded by itself
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService workers;
    private boolean logRequests;

    public StubServer() {
        this(DEFAULT_DATA);
    }

    public StubServer(Path dataFile) {
        try {
            data = TransitData.load(dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        addFeedsHost();
        addUpdateHost();
        addTravelerHost();
        ContentHost.add(this, data);
    }

    // ---- hosts: each adds its endpoints; a new host is one more method like these ----

    private void addFeedsHost() {
        on("GET", FEEDS + "/3/agencies", c -> data.agencies(c.nowMs));
        on("GET", FEEDS + "/3/routes", c -> data.routes(c.strings("agencies")));
        on("GET", FEEDS + "/3/vehicle_statuses",
                c -> data.vehicleStatuses(c.strings("agencies"), c.ints("routes"), c.nowMs));
        on("GET", FEEDS + "/3/arrivals", c -> data.arrivals(c.strings("agencies"),
                c.pairs("route_stops"), c.ints("route_id"), c.ints("stop_id"), c.nowMs));
        on("GET", FEEDS + "/3/announcements", c -> data.announcements(c.strings("agencies"),
                !"false".equals(c.param("contents")), c.nowMs));
        on("GET", FEEDS + "/3/route_statuses", c -> data.activeRoutes(c.strings("agencies")));
    }

    private void addUpdateHost() {
        on("GET", UPDATE + "/rider_update.json", c -> data.updateList());
    }

    private void addTravelerHost() {
        on("POST", TRAVELER + "/log", c -> keep("log", c));
        on("POST", TRAVELER + "/usage", c -> keep("usage", c));
    }

    /** Registers a handler for "host[/prefix]/path", e.g. "api.rider.example/log". */
    void on(String method, String hostAndPath, Handler handler) {
        handlers.put(method + " " + hostAndPath, handler);
    }

    /** Keeps a posted JSON body under the given name and answers {"success":true}. */
    private JsonElement keep(String name, Call call) {
        received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(call.jsonBody());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // ---- for tests ----

    /** The JSON bodies posted to the endpoint named e.g. "log" or "usage", oldest first. */
    public List<JsonObject> received(String name) {
        return List.copyOf(received.getOrDefault(name, List.of()));
    }

    /**
     * Makes the next request whose path (without the query) ends with pathSuffix answer the given
     * status instead, e.g. failNext("/3/routes", 500). Each call covers one request.
     */
    public void failNext(String pathSuffix, int status) {
        synchronized (failures) {
            failures.add(new String[] {pathSuffix, String.valueOf(status)});
        }
    }

    /** How many failNext failures are still waiting for their request. */
    public int failuresPending() {
        synchronized (failures) {
            return failures.size();
        }
    }

    // ---- running ----

    /** Starts on an ephemeral port of 127.0.0.1 and returns the port. */
    public int start() {
        return start(0);
    }

    public synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started at " + url());
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        workers = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(workers);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT"; the app's base URLs go after it, host first. */
    public synchronized String url() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            workers.shutdownNow();
            server = null;
        }
    }

    /** Args: port (0 for any) and an optional data file. Prints the URL and serves until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = new StubServer(args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        stub.logRequests = true;
        stub.start(port);
        System.out.println(stub.url());
        System.out.flush();
    }

    private void serve(HttpExchange exchange) {
        int status = 500;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Integer failure = takeFailure(path);
            Handler handler = find(exchange.getRequestMethod(), path.substring(1));
            JsonElement answer;
            if (failure != null) {
                status = failure;
                answer = error("failNext(" + status + ") for " + path);
            } else if (handler == null) {
                status = 404;
                answer = error("no endpoint " + exchange.getRequestMethod() + " " + path);
            } else {
                try {
                    answer = handler.handle(new Call(uri, new String(body, StandardCharsets.UTF_8),
                            System.currentTimeMillis()));
                    status = 200;
                } catch (IllegalArgumentException | JsonParseException e) {
                    status = 400; // a malformed parameter or body; NumberFormatException is one
                    answer = error(String.valueOf(e.getMessage()));
                }
            }
            send(exchange, status, answer);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                send(exchange, 500, error(String.valueOf(e)));
            } catch (IOException | RuntimeException ignored) {
                // the client has gone; nothing more to do
            }
        } finally {
            if (logRequests) {
                System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            }
            exchange.close();
        }
    }

    /** hostAndPath is the request path without its leading '/', e.g. "feeds.rider-app.example/3/routes". */
    private Handler find(String method, String hostAndPath) {
        Handler handler = handlers.get(method + " " + hostAndPath);
        int dot = hostAndPath.indexOf('.');
        int slash = hostAndPath.indexOf('/');
        if (handler == null && dot > 0 && (slash < 0 || dot < slash)) {
            handler = handlers.get(method + " *" + hostAndPath.substring(dot));
        }
        return handler;
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            for (Iterator<String[]> it = failures.iterator(); it.hasNext(); ) {
                String[] failure = it.next();
                if (path.endsWith(failure[0])) {
                    it.remove();
                    return Integer.valueOf(failure[1]);
                }
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        if (status == 204 || status == 304) {
            exchange.sendResponseHeaders(status, -1); // these carry no body
            return;
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** One request as the handlers see it. */
    static final class Call {
        /** The host the app meant, e.g. "feeds.rider-app.example" (the first path segment). */
        final String host;
        final long nowMs;
        private final Map<String, String> query = new HashMap<>();
        private final String body;

        Call(URI uri, String body, long nowMs) {
            String path = uri.getPath().substring(1);
            this.host = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            this.body = body;
            this.nowMs = nowMs;
            if (uri.getRawQuery() != null) {
                for (String part : uri.getRawQuery().split("&")) {
                    int eq = part.indexOf('=');
                    String name = eq < 0 ? part : part.substring(0, eq);
                    String value = eq < 0 ? "" : part.substring(eq + 1);
                    query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        /** A query parameter, or null when it is absent. */
        String param(String name) {
            return query.get(name);
        }

        /** A comma-separated parameter as a set, or null (no filter) when absent or blank. */
        Set<String> strings(String name) {
            String value = query.get(name);
            if (value == null || value.isBlank()) {
                return null;
            }
            Set<String> items = new LinkedHashSet<>();
            for (String item : value.split(",")) {
                if (!item.isBlank()) {
                    items.add(item.trim());
                }
            }
            return items;
        }

        /** Like {@link #strings}, for ids. */
        Set<Integer> ints(String name) {
            Set<String> items = strings(name);
            if (items == null) {
                return null;
            }
            Set<Integer> ids = new LinkedHashSet<>();
            items.forEach(item -> ids.add(Integer.parseInt(item)));
            return ids;
        }

        /** "r,s|r,s" as a set of "r,s" strings, or null when absent or blank. */
        Set<String> pairs(String name) {
            String value = query.get(name);
            if (value == null || value.isBlank()) {
                return null;
            }
            Set<String> pairs = new LinkedHashSet<>();
            for (String pair : value.split("\\|")) {
                String[] ids = pair.split(",");
                if (ids.length != 2) {
                    throw new IllegalArgumentException(name + ": expected route,stop but got " + pair);
                }
                pairs.add(Integer.parseInt(ids[0].trim()) + "," + Integer.parseInt(ids[1].trim()));
            }
            return pairs;
        }

        /** The body as a JSON object. */
        JsonObject jsonBody() {
            JsonElement json = JsonParser.parseString(body);
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("expected a JSON object body");
            }
            return json.getAsJsonObject();
        }
    }
}
