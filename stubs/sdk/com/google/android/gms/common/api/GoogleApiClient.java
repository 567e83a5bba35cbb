/*
 * Stand-in for Google Play services (common) used when the app runs under Robolectric, where the
 * real library is absent. A client that connects at once: connect() marks it connected and calls
 * each registered ConnectionCallbacks.onConnected(null) before returning, and registering on a
 * connected client calls onConnected at once; disconnect() just marks it disconnected. The added
 * APIs are only checked to be there. It never fails, never suspends, and does not drop location
 * requests when disconnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.connectionCallbacks.addAll(callbacks);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // copy: a callback may unregister itself or disconnect while being told
        for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
            if (!connected) {
                break;
            }
            if (connectionCallbacks.contains(callback)) {
                // Called on the caller's thread before connect() returns, unlike the real client,
                // whose connect() returns at once and reports onConnected later.
                callback.onConnected((Bundle) null);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Always false: connect() is done by the time it returns. */
    public boolean isConnecting() {
        return false;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        if (!connectionCallbacks.contains(callback)) {
            connectionCallbacks.add(callback);
        }
        if (connected) {
            callback.onConnected((Bundle) null);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        connectionCallbacks.remove(callback);
    }

    /** Told when the client connects or its connection is suspended (the stand-in never suspends). */
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<Api<?>>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(context, callbacks);
        }
    }
}
