/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. An empty FrameLayout that owns one stand-in GoogleMap, made with the
 * given GoogleMapOptions (XML attributes are not read). getMapAsync posts the callback to the main
 * looper; callbacks still queued after onDestroy are dropped. The other lifecycle methods do
 * nothing. Nothing is drawn and no touch reaches the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = createMap(context, null);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = createMap(context, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = createMap(context, options);
    }

    private GoogleMap createMap(Context context, GoogleMapOptions options) {
        GoogleMap created = new GoogleMap(context, options);
        created.setHostView(this);
        return created;
    }

    /**
     * Any thread may call this here; the real getMapAsync must be called on the main thread and
     * throws otherwise.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
