/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging).
 * Push messages come from Google's servers, which can't be reached here, so there is no real
 * message source. This class just holds a message's data keys; a run or a test builds one with
 * the public constructor and hands it to FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /** Builds a message carrying a copy of the given data keys; null means no data. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The message's data payload (read-only, never null). */
    public Map<String, String> getData() {
        return data;
    }
}
