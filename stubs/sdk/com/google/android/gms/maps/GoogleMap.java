/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. It draws nothing: it keeps what is put on it (markers, polylines, tile
 * overlays), the camera, map type, padding, UI settings and listeners. moveCamera/animateCamera
 * apply the CameraUpdate at once (zoom kept within 2..21); as on a device, the camera-change and
 * camera-idle listeners and the callback's onFinish are called afterwards, posted to the main
 * looper. getProjection gives a
 * Web-Mercator projection over the host view's size (the display size before layout). Touches,
 * clicks, drags and info-window views are never produced by the map itself. getMarkers,
 * getPolylines and getTileOverlays are stand-in getters for tests.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View hostView;
    private final UiSettings uiSettings;
    private CameraPosition camera;
    private int mapType;
    private final int[] padding = new int[4];

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private final AtomicReference<Marker> shownInfoWindow = new AtomicReference<Marker>();
    private int nextId;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(Context context, GoogleMapOptions options) {
        this.context = context;
        this.uiSettings = new UiSettings(options);
        this.mapType = options != null && options.getMapType() >= 0 ? options.getMapType() : MAP_TYPE_NORMAL;
        CameraPosition start = options != null ? options.getCamera() : null;
        this.camera = clamp(start != null ? start : new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f));
    }

    void setHostView(View hostView) {
        this.hostView = hostView;
    }

    // ---- things on the map ----

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        final Marker[] holder = new Marker[1];
        Marker marker = new Marker("m" + (nextId++), options, new Runnable() {
            @Override
            public void run() {
                markers.remove(holder[0]);
            }
        }, shownInfoWindow);
        holder[0] = marker;
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        Polyline polyline = new Polyline("pl" + (nextId++), options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(holder[0]);
            }
        });
        holder[0] = polyline;
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("a tile provider is required");
        }
        final TileOverlay[] holder = new TileOverlay[1];
        TileOverlay overlay = new TileOverlay("to" + (nextId++), options, new Runnable() {
            @Override
            public void run() {
                tileOverlays.remove(holder[0]);
            }
        });
        holder[0] = overlay;
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline and tile overlay. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<Polyline>(polylines)) {
            polyline.remove();
        }
        for (TileOverlay overlay : new ArrayList<TileOverlay>(tileOverlays)) {
            overlay.remove();
        }
    }

    /** The markers now on the map, in the order they were added. (Stand-in getter for tests.) */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The polylines now on the map. (Stand-in getter for tests.) */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /** The tile overlays now on the map. (Stand-in getter for tests.) */
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<TileOverlay>(tileOverlays));
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored and never checked here, while the real map animates over it and
        // throws IllegalArgumentException unless it is positive.
        applyCamera(update, callback);
    }

    /** Nothing is ever animating, so there is nothing to stop. */
    public void stopAnimation() {
    }

    /**
     * No main-thread check is made here, while the real map throws IllegalStateException when it
     * is called from another thread.
     */
    private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
        camera = clamp(update.applyTo(this, camera));
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(moved);
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private static CameraPosition clamp(CameraPosition position) {
        // The limits here are fixed, while the real map's zoom limits vary with place and map type
        // and its tilt limit shrinks at low zoom.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float tilt = Math.max(0f, Math.min(90f, position.tilt));
        if (zoom == position.zoom && tilt == position.tilt) {
            return position;
        }
        return new CameraPosition(position.target, zoom, tilt, position.bearing);
    }

    public Projection getProjection() {
        int[] size = viewportSize();
        return new Projection(camera, size[0], size[1], padding.clone(), density());
    }

    /** Width and height of the host view, or of the display while the view has no size. */
    int[] viewportSize() {
        if (hostView != null && hostView.getWidth() > 0 && hostView.getHeight() > 0) {
            return new int[] {hostView.getWidth(), hostView.getHeight()};
        }
        DisplayMetrics metrics = displayMetrics();
        return new int[] {Math.max(1, metrics.widthPixels), Math.max(1, metrics.heightPixels)};
    }

    float density() {
        float density = displayMetrics().density;
        return density > 0 ? density : 1f;
    }

    private DisplayMetrics displayMetrics() {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    int[] padding() {
        return padding.clone();
    }

    // ---- settings ----

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- listeners ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    // ---- nested types ----

    /** Told when a camera animation ends (onFinish) or is stopped (onCancel, never by the stand-in). */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
