/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. A tile overlay as returned by the stand-in GoogleMap.addTileOverlay: it
 * keeps its options' values and remove() takes it off its map. It never fetches or caches tiles,
 * so clearTileCache does nothing.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final String id;
    private final Runnable onRemove;
    private final TileProvider tileProvider;
    private float zIndex;
    private boolean visible;
    private boolean fadeIn;
    private float transparency;
    private boolean removed;

    /** Used by the stand-in GoogleMap; {@code onRemove} takes the overlay off the map. */
    public TileOverlay(String id, TileOverlayOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
        this.fadeIn = options.getFadeIn();
        this.transparency = options.getTransparency();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        if (onRemove != null) {
            onRemove.run();
        }
    }

    /**
     * Unlike the real TileOverlay, which drops its cached tiles so the provider is asked for them
     * again, this does nothing.
     */
    public void clearTileCache() {
        // nothing is cached
    }

    /** The provider this overlay was made with. (Stand-in getter for tests.) */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
