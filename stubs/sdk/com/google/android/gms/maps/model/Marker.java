/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. A marker as returned by the stand-in GoogleMap.addMarker: it keeps the
 * values of its MarkerOptions and whatever setters change afterwards, tracks whether its info
 * window is "shown" (one marker per map at a time), and remove() takes it off its map. Nothing is
 * drawn, no info-window view is built, and equality is identity.
 */
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicReference;

public final class Marker {

    private final String id;
    private final Runnable onRemove;
    private final AtomicReference<Marker> shownInfoWindow;

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private boolean draggable;
    private boolean visible;
    private boolean flat;
    private float rotation;
    private float alpha;
    private float zIndex;
    private Object tag;
    private boolean removed;

    /**
     * Used by the stand-in GoogleMap: {@code onRemove} takes the marker off the map and
     * {@code shownInfoWindow} is the map-wide slot for the marker whose info window is shown.
     */
    public Marker(String id, MarkerOptions options, Runnable onRemove, AtomicReference<Marker> shownInfoWindow) {
        this.id = id;
        this.onRemove = onRemove;
        this.shownInfoWindow = shownInfoWindow != null ? shownInfoWindow : new AtomicReference<Marker>();
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.infoWindowAnchorU = options.getInfoWindowAnchorU();
        this.infoWindowAnchorV = options.getInfoWindowAnchorV();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
        this.flat = options.isFlat();
        this.rotation = options.getRotation();
        this.alpha = options.getAlpha();
        this.zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        shownInfoWindow.compareAndSet(this, null);
        if (onRemove != null) {
            onRemove.run();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The current icon, null for the default one. (Stand-in getter for tests.) */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    /** (Stand-in getter for tests.) */
    public float getAnchorU() {
        return anchorU;
    }

    /** (Stand-in getter for tests.) */
    public float getAnchorV() {
        return anchorV;
    }

    public void setInfoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Marks this marker's info window as the shown one on its map (no view is made). */
    public void showInfoWindow() {
        if (!removed && visible) {
            shownInfoWindow.set(this);
        }
    }

    public void hideInfoWindow() {
        shownInfoWindow.compareAndSet(this, null);
    }

    public boolean isInfoWindowShown() {
        return shownInfoWindow.get() == this;
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", position=" + position + ", title=" + title + "}";
    }
}
