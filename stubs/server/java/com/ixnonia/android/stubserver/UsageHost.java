// The usage host (usage.example) of the replacement server: takes the app's usage events (app
// launched, selected agencies) and keeps each posted body under "app-usage" for tests to read
// (StubServer.received). It always answers 200.
package com.ixnonia.android.stubserver;

final class UsageHost {

    static final String HOST = "usage.example";

    UsageHost(StubServer server) {
        server.on("POST", HOST + "/usage", c -> server.keep("app-usage", c));
    }
}
