// The rider account host of the replacement server (stubs/server): service.example, the app's
// "api" endpoint (RestModule's RiderAccountService). Keeps the accounts created through it: an
// account logs in with its email and password for a token, and the token reads and updates it.
// A wrong email or password, or an unknown token, is refused with 401; a missing email or password
// or an email already taken answers 400.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountHost {

    static final String HOST = "service.example";

    /** What an account shows; the password is kept but never sent back. */
    private static final String[] FIELDS = {"username", "first_name", "last_name", "email", "phone"};

    private final List<JsonObject> accounts = new ArrayList<>(); // guarded by this
    private final Map<String, JsonObject> tokens = new HashMap<>(); // guarded by this

    static void add(StubServer server) {
        AccountHost host = new AccountHost();
        server.on("POST", HOST + "/v1/users", host::create);
        server.on("POST", HOST + "/v1/me/login", host::login);
        server.on("GET", HOST + "/v1/me", host::read);
        server.on("PUT", HOST + "/v1/me", host::update);
    }

    /** POST /v1/users with the account as JSON. */
    private synchronized JsonElement create(StubServer.Call call) {
        JsonObject body = call.jsonBody();
        JsonObject account = new JsonObject();
        copyFields(body, account);
        String email = text(account, "email");
        String password = text(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            throw new IllegalArgumentException("email and password are required");
        }
        if (find(email) != null) {
            throw new IllegalArgumentException("an account with this email already exists");
        }
        account.addProperty("password", password);
        accounts.add(account);
        return shown(account);
    }

    /** POST /v1/me/login with the form fields email and password: {"token"}. */
    private synchronized JsonElement login(StubServer.Call call) {
        Map<String, String> form = new HashMap<>();
        for (String part : call.body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject account = find(form.getOrDefault("email", ""));
        if (account == null || !text(account, "password").equals(form.get("password"))) {
            throw refusal("Unable to log in with provided credentials.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    /** GET /v1/me with "Authorization: Token t". */
    private synchronized JsonElement read(StubServer.Call call) {
        return shown(authorized(call));
    }

    /** PUT /v1/me: the fields given replace the account's. */
    private synchronized JsonElement update(StubServer.Call call) {
        JsonObject account = authorized(call);
        JsonObject body = call.jsonBody();
        String email = body.has("email") && !body.get("email").isJsonNull() ? body.get("email").getAsString() : null;
        if (email != null && (email.isEmpty() || (find(email) != null && find(email) != account))) {
            throw new IllegalArgumentException("email is missing or taken");
        }
        copyFields(body, account);
        return shown(account);
    }

    private JsonObject authorized(StubServer.Call call) {
        String header = call.authorization;
        JsonObject account = header != null && header.startsWith("Token ")
                ? tokens.get(header.substring("Token ".length())) : null;
        if (account == null) {
            throw refusal("Invalid token.");
        }
        return account;
    }

    private JsonObject find(String email) {
        for (JsonObject account : accounts) {
            if (text(account, "email").equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String field : FIELDS) {
            if (from.has(field) && !from.get(field).isJsonNull()) {
                to.addProperty(field, from.get(field).getAsString().trim());
            }
        }
    }

    private static JsonObject shown(JsonObject account) {
        JsonObject shown = new JsonObject();
        for (String field : FIELDS) {
            if (account.has(field)) {
                shown.add(field, account.get(field));
            }
        }
        return shown;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static ErrorAnswer refusal(String detail) {
        JsonObject body = new JsonObject();
        body.addProperty("detail", detail);
        return new ErrorAnswer(401, body);
    }
}
