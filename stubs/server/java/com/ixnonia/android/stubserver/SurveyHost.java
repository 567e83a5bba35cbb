// The survey host of the replacement server (stubs/server): survey.example, the app's survey
// endpoint (RestModule's SurveyService). Serves the surveys of surveys.json, the data file beside
// data.json, each to a device as its own sample, and keeps what the app posts: the responses
// ("survey_submit") and each device's survey preference ("survey_preferences"). A sample answered
// or dismissed is no longer offered to its device; a device with surveys turned off gets none.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class SurveyHost {

    static final String HOST = "survey.example";

    private final StubServer server;
    private final JsonArray surveys;
    /** Sample ids by "device id/survey id". */
    private final Map<String, Long> samples = new ConcurrentHashMap<>();
    private final Set<Long> finished = ConcurrentHashMap.newKeySet();
    private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
    private final AtomicLong nextSample = new AtomicLong(9001);

    private SurveyHost(StubServer server, JsonArray surveys) {
        this.server = server;
        this.surveys = surveys;
    }

    static void add(StubServer server, Path dataFile) {
        JsonArray surveys;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            surveys = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("surveys");
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        SurveyHost host = new SurveyHost(server, surveys);
        server.on("GET", HOST + "/api/1/rider/surveys", host::surveys);
        server.on("POST", HOST + "/api/1/rider/submit", host::submit);
        server.on("GET", HOST + "/api/1/rider/preferences", host::preference);
        server.on("POST", HOST + "/api/1/rider/preferences", host::setPreference);
    }

    /** GET /api/1/rider/surveys?device_id=: the device's samples not yet answered or dismissed. */
    private JsonElement surveys(StubServer.Call call) {
        String device = required(call.param("device_id"), "device_id");
        JsonArray served = new JsonArray();
        if (enabled.getOrDefault(device, true)) {
            for (JsonElement element : surveys) {
                JsonObject survey = element.getAsJsonObject().deepCopy();
                long sample = samples.computeIfAbsent(device + "/" + survey.remove("id").getAsInt(),
                        k -> nextSample.getAndIncrement());
                if (finished.contains(sample)) {
                    continue;
                }
                survey.addProperty("sample_id", sample);
                if (survey.has("image_url")) {
                    // Pointed at this server as the app's base URLs are: https://HOST/x -> URL/HOST/x.
                    String image = survey.get("image_url").getAsString();
                    survey.addProperty("image_url", server.url() + "/" + image.substring(image.indexOf("://") + 3));
                }
                served.add(survey);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("surveys", served);
        return answer;
    }

    /** POST /api/1/rider/submit: one response; a completed or dismissed one finishes its sample. */
    private JsonElement submit(StubServer.Call call) {
        JsonObject response = call.jsonBody();
        JsonElement sampleId = response.get("sample_id");
        if (sampleId == null || sampleId.isJsonNull() || !samples.containsValue(sampleId.getAsLong())) {
            throw new IllegalArgumentException("unknown sample_id " + sampleId);
        }
        JsonElement answer = server.keep("survey_submit", call);
        if (isSet(response, "completed_at") || isSet(response, "dismissed_at")) {
            finished.add(sampleId.getAsLong());
        }
        return answer;
    }

    /** GET /api/1/rider/preferences?device_id=: surveys are on until the device turns them off. */
    private JsonElement preference(StubServer.Call call) {
        String device = required(call.param("device_id"), "device_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("survey_enabled", enabled.getOrDefault(device, true));
        return answer;
    }

    /** POST /api/1/rider/preferences with {"device_id", "survey_enabled"}. */
    private JsonElement setPreference(StubServer.Call call) {
        JsonObject body = call.jsonBody();
        String device = required(isSet(body, "device_id") ? body.get("device_id").getAsString() : null, "device_id");
        if (!isSet(body, "survey_enabled")) {
            throw new IllegalArgumentException("survey_enabled is required");
        }
        enabled.put(device, body.get("survey_enabled").getAsBoolean());
        return server.keep("survey_preferences", call);
    }

    private static boolean isSet(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }

    private static String required(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }
}
