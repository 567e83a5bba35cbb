package com.ixnonia.android.transmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.ixnonia.android.transmap.provider.MarkerContract;
import com.ixnonia.android.transmap.util.MapHelper;
import com.ixnonia.android.transmap.util.TileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A completely custom {@link com.google.android.gms.maps.model.TileProvider}
 * implementation that renders route lines as well as custom colored stops
 * (i.e. normal bus stops) to a bitmap for display on the map.
 */
public class RouteAndStopTileProvider implements TileProvider {

  /**
   * Returned when nothing in a tile was drawn, so the map gets a small transparent 16x16 PNG
   * instead of a full-size empty bitmap.
   */
  private static final Tile NO_TILE;
  static {
    Bitmap bm = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(bm);
    canvas.drawARGB(0, 0, 0, 0);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
    NO_TILE = new Tile(16, 16, out.toByteArray());
  }

  private static final int TILE_SIZE_BASE = 256;

  public enum ViewMode {
    FULL_MAP,
    ROUTE_DETAILS,
  }

  private ViewMode mode = ViewMode.FULL_MAP;

  private final int tileSize;
  private final ContentResolver contentResolver;

  private Paint routePaint;

  private List<PolylineOptions> routes;
  private Map<LatLng, Uri> coloredStops, defaultStops;
  private Map<Uri, Bitmap> stopMarkers;


  public RouteAndStopTileProvider(Context context) {
    // we need the ContentResolver so we can load marker bitmaps from URIs
    contentResolver = context.getContentResolver();


    float density = context.getResources().getDisplayMetrics().density;
    // Density 1 gives 256 px tiles, 2 gives 512; at 3 or above the size is held at 1024 rather
    // than 768 or more.
    if (density >= 3) {
      // GoogleMaps uses 256x256 images on devices with density == 1
      // cap tiles at 1024x1024 images on high density devices
      tileSize = 1024;
    } else {
      tileSize = (int) (TILE_SIZE_BASE * density);
    }

    routePaint = new Paint();
    routePaint.setStyle(Paint.Style.STROKE);
    routePaint.setStrokeJoin(Paint.Join.ROUND);
    routePaint.setStrokeWidth(6);
    routePaint.setAntiAlias(true);

    stopMarkers = new HashMap<>();
  }

  public void setViewMode(ViewMode mode) {
    this.mode = mode;
  }

  @Override
  public Tile getTile(int x, int y, int zoom) {
    return createTile(x, y, zoom);
  }

  /**
   * Synchronized because the map may request tiles on several threads, while the stop marker cache
   * and the shared paint are mutable.
   */
  private synchronized Tile createTile(int x, int y, int zoom) {
    LatLngBounds bounds = getBounds(x, y, zoom);
    RectF src = TileHelper.boundsToRect(bounds);
    RectF dst = new RectF(0, 0, tileSize, tileSize);

    // Compute the projection matrix for converting LatLng values to Pixels
    // on the passed canvas.
    Matrix matrix = new Matrix();
    // Maps the tile's lon/lat rectangle onto the pixel square; FILL stretches each axis on its
    // own, since Mercator tiles are not square in degrees.
    matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);

    Bitmap bm = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(bm);
    // Flips the canvas vertically because latitude grows upward while pixel y grows downward; the
    // translate moves the flipped content back into view.
    canvas.scale(1, -1);
    canvas.translate(0, -bm.getHeight());

    boolean showDefaultStops = zoom >= getShowAllStopZoomLvl();
    boolean showColoredStops = zoom >= getShowColoredStopZoomLvl();
    // Routes share the colored stop zoom threshold, so routes and colored stops appear at the same
    // zoom level.
    boolean showRoutes = zoom >= getShowColoredStopZoomLvl();

    // Default stops are drawn first, then routes, then colored stops, so colored stops end up on
    // top of route lines.
    boolean didDrawDefaultStops = showDefaultStops
        && drawStops(canvas, defaultStops, matrix, bounds, zoom);
    boolean didDrawRoutes = showRoutes && drawRoutes(canvas, routes, matrix, bounds);
    boolean didDrawColoredStops = showColoredStops
                                  && drawStops(canvas, coloredStops, matrix, bounds, zoom);

    if (!didDrawRoutes && !didDrawDefaultStops && !didDrawColoredStops) {
      return NO_TILE;
    }

    return TileHelper.tileFromBitmap(bm);
  }

  /**
   * Recycles the cached marker bitmaps; drawing stops after this throws a NullPointerException
   * because stopMarkers is null.
   */
  public synchronized void destroy() {
    if (routes != null) {
      routes.clear();
      routes = null;
    }

    if (defaultStops != null) {
      defaultStops.clear();
      defaultStops = null;
    }

    if (coloredStops != null) {
      coloredStops.clear();
      coloredStops = null;
    }

    if (stopMarkers != null) {
      for (Bitmap bitmap : stopMarkers.values()) {
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }

      stopMarkers.clear();
      stopMarkers = null;
    }
  }

  /**
   * The list is kept by reference, not copied, and destroy() later clears it.
   */
  public void setRoutes(List<PolylineOptions> routes) {
    this.routes = routes;
  }

  public void setDefaultStops(Map<LatLng, Uri> stops) {
    this.defaultStops = stops;
  }

  public void setColoredStops(Map<LatLng, Uri> stops) {
    this.coloredStops = stops;
  }

  private boolean drawRoutes(Canvas canvas,
                             List<PolylineOptions> routes,
                             Matrix matrix,
                             LatLngBounds bounds) {
    if (routes == null) {
      return false;
    }

    boolean didDraw = false;
    Path path = new Path();
    float[] tmp = new float[2];

    for (PolylineOptions route : routes) {
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (LatLng point : route.getPoints()) {
        builder.include(point);
      }

      // Render the route on the passed canvas only if we are not out of
      // bounds. This can save time and is a good practice.
      if (TileHelper.intersect(builder.build(), bounds)) {
        drawRoute(canvas, matrix, route, path, tmp);
        didDraw = true;
      }
    }

    return didDraw;
  }

  /**
   * @param zoom the zoom level the stop markers are drawn for
   * @return {@code true} if any of the stops were rendered on the canvas
   */
  private boolean drawStops(Canvas canvas,
                            Map<LatLng, Uri> stops,
                            Matrix matrix,
                            LatLngBounds bounds,
                            int zoom) {
    // null map passed into draw stop should draw no stops
    if (stops == null) {
      return false;
    }

    boolean didDraw = false;

    Set<Map.Entry<LatLng, Uri>> stopSet = stops.entrySet();
    // Stops just outside the tile are still drawn, so markers that cross the tile edge are not cut
    // off at the border.
    LatLngBounds expanded = MapHelper.getExpandedBounds(bounds, 12);
    float[] tmp = new float[2];

    for (Map.Entry<LatLng, Uri> stopEntry : stopSet) {
      boolean contains = expanded.contains(stopEntry.getKey());
      if (contains) {
        // The marker URI carries the zoom level, so each zoom level has its own entry in the
        // bitmap cache.
        Uri markerUri = MarkerContract.StopMarker.updateZoomState(stopEntry.getValue(), zoom);
        drawStop(canvas, matrix, markerUri, stopEntry.getKey(), tmp);
        didDraw = true;
      }
    }

    return didDraw;
  }

  private void drawRoute(Canvas canvas,
                         Matrix matrix,
                         PolylineOptions route,
                         Path path,
                         float[] tmp) {
    routePaint.setColor(route.getColor());
    path.reset();

    List<LatLng> points = route.getPoints();
    for (int i = 0, size = points.size(); i < size; i++) {
      LatLng p = points.get(i);
      tmp[0] = (float) p.longitude;
      tmp[1] = (float) p.latitude;
      matrix.mapPoints(tmp);
      if (i == 0) {
        path.moveTo(tmp[0], tmp[1]);
      } else {
        path.lineTo(tmp[0], tmp[1]);
      }
    }

    canvas.drawPath(path, routePaint);
  }

  private void drawStop(Canvas canvas,
                        Matrix matrix,
                        Uri stop,
                        LatLng mapPoint,
                        float[] tmp) {
    tmp[0] = (float) mapPoint.longitude;
    tmp[1] = (float) mapPoint.latitude;

    matrix.mapPoints(tmp);

    // custom code for custom bitmaps - should be abstracted out of this class
    Bitmap shieldMarker = getStopMarker(stop);

    // A null marker from a failed load is skipped, so the stop is not drawn.
    if (shieldMarker == null) {
      return;
    }
    int halfShield = shieldMarker.getWidth() / 2;
    int fullShield = shieldMarker.getHeight();

    Matrix markerMatrix = new Matrix();
    // Because of the flipped canvas, translating by half the width and the full height and then
    // rotating 180 degrees puts the marker's bottom center on the stop.
    markerMatrix.setTranslate(tmp[0] + halfShield, tmp[1] + fullShield);
    markerMatrix.preRotate(180);

    canvas.drawBitmap(shieldMarker, markerMatrix, null);
  }

  private LatLngBounds getBounds(int x, int y, int zoom) {
    // Width of one tile in degrees of longitude: at zoom 2 the world is 4 tiles wide, so each is
    // 90 degrees.
    double tileSize = 360.0 / (1 << zoom);

    TileHelper.MercatorProjection proj = new TileHelper.MercatorProjection(tileSize);
    return new LatLngBounds.Builder()
        .include(new LatLng(proj.latitude(y), proj.longitude(x)))
        .include(new LatLng(proj.latitude(y + 1), proj.longitude(x + 1)))
        .build();
  }

  // load the given uri as a bitmap if it has not already been cached and
  // then return that bitmap
  private Bitmap getStopMarker(Uri uri) {
    Bitmap marker = stopMarkers.get(uri);
    // A failed load is not cached, so the load is tried again on the next request and null is
    // returned meanwhile.
    if (marker == null) {
      try {
        marker = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        stopMarkers.put(uri, marker);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return marker;
  }

  /**
   * Route details show colored stops and routes from zoom 6; the full map waits until zoom 11.
   */
  private int getShowColoredStopZoomLvl() {
    return mode == ViewMode.ROUTE_DETAILS ? 6 : 11;
  }

  private int getShowAllStopZoomLvl() {
    return mode == ViewMode.ROUTE_DETAILS ? 6 : 14;
  }

}
