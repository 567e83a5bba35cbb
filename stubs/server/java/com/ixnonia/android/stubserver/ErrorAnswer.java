// Part of the replacement for the app's servers used under Robolectric (stubs/server). Thrown by a
// handler to answer with a status other than 200 and a JSON body of the endpoint's own form, as
// Uber's error list or an OAuth error.
package com.ixnonia.android.stubserver;

import com.google.gson.JsonElement;

final class ErrorAnswer extends RuntimeException {

    final int status;
    final JsonElement body;

    ErrorAnswer(int status, JsonElement body) {
        super("status " + status, null, false, false);
        this.status = status;
        this.body = body;
    }
}
