// Part of the replacement for the app's servers used under Robolectric (stubs/server). The
// agencies' feedback hosts, <agency slug>.rider-feedback.example: the app sends a rider's feedback
// as GET /m/appuser-feedback with the fields in the query (org, type, comments, email, os, model,
// ver). Each request's query is kept under the name "feedback", with the host it went to under
// "host"; the answer is the JSON string "ok", which the app reads as a String.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;

final class FeedbackHost {

    static final String HOST = "*.rider-feedback.example";
    private static final String[] FIELDS = {"org", "type", "comments", "email", "os", "model", "ver"};

    private FeedbackHost() {}

    static void add(StubServer server) {
        server.on("GET", HOST + "/m/appuser-feedback", c -> {
            JsonObject query = new JsonObject();
            query.addProperty("host", c.host);
            for (String field : FIELDS) {
                query.addProperty(field, c.param(field));
            }
            // keep() stores a call's JSON body; this call's body is its query
            server.keep("feedback", new StubServer.Call(URI.create("/" + c.host), query.toString(), c.nowMs));
            return new JsonPrimitive("ok");
        });
    }
}
