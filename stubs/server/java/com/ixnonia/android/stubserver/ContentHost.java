// The content host of the replacement server (stubs/server): content.example, the app's agency
// catalogue (RestModule's FeedsService, which the map reads to show the trip planner toggle). It
// lists the same agencies as the feeds host, with what each offers.
package com.ixnonia.android.stubserver;

final class ContentHost {

    static final String HOST = "content.example";

    private ContentHost() {
    }

    static void add(StubServer server, TransitData data) {
        server.on("GET", HOST + "/3/agencies", c -> data.agencies(c.nowMs));
    }
}
