/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. The interface a tile source implements. The stand-in map never asks a
 * provider for tiles by itself; tests may call getTile directly.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned by getTile when there is no tile for the coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
