/*
 * Checks that the tile provider paints a route's line onto the map tile that contains it and
 * leaves a distant tile empty. The test reads one segment from the content provider that the
 * fixture filled, decodes its encoded points and passes them to the provider as a single red
 * polyline. It then converts the first point to Web Mercator tile units at zoom 15, which picks
 * both the tile to request and the pixel inside it to inspect.
 */
package com.ixnonia.android.transmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.maps.android.PolyUtil;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.model.Segment;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteAndStopTileProviderTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * 2^15 = 32768 tiles span the world on each axis at this zoom, so world() returns values from
     * 0 to 32768.
     */
    private static final int ZOOM = 15;

    /** The point in Web Mercator tile units at ZOOM: the integer part is the tile. */
    private static double[] world(LatLng point) {
        // Example: latitude 0 gives sin 0 and log(1) = 0, so y = 0.5 * 32768 = 16384, and
        // longitude 0 gives x = 180 / 360 * 32768 = 16384; y grows southward.
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360 * (1 << ZOOM),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << ZOOM)};
    }

    private static Bitmap bitmap(Tile tile) {
        // Each call decodes the tile's bytes again, giving a fresh Bitmap for reading pixels.
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    @Test
    public void aRouteIsDrawnOnTheTileThatHoldsItAndAFarTileStaysEmpty() throws Exception {
        TransitFixture fixture = new TransitFixture().chooseMetro();
        // segment 1001 of route 101, 1st Ave from Harbor Way to Alder St, as the server gave it
        Cursor cursor = fixture.app.getContentResolver().query(TransDataContract.Segment.CONTENT_URI, null,
                "segment_id = 1001", null, null);
        // The where clause names one segment id, so only the first row is read.
        cursor.moveToFirst();
        List<LatLng> points = PolyUtil.decode(new Segment(cursor).getEncodedPoints());
        cursor.close();
        int red = Color.parseColor("#D62828");
        List<PolylineOptions> routes = new ArrayList<>();
        routes.add(new PolylineOptions().addAll(points).color(red));

        RouteAndStopTileProvider provider = new RouteAndStopTileProvider(fixture.app);
        provider.setRoutes(routes);

        // The segment runs north from its first point, which lies inside the tile: above the
        // point the tile is red along the street, below it is not.
        double[] start = world(points.get(0));
        // Coordinates are positive, so the int cast truncates to the tile index.
        int tileX = (int) start[0];
        int tileY = (int) start[1];
        Tile holding = provider.getTile(tileX, tileY, ZOOM);
        assertEquals(256, holding.width);
        // The fractional part scaled by the 256-px tile width gives the pixel column of the point
        // inside the tile; the next line does the same for the row.
        int x = (int) ((start[0] - tileX) * 256);
        int y = (int) ((start[1] - tileY) * 256);
        // Because y grows southward, y - 20 is 20 px north of the start point, where the segment
        // runs.
        assertEquals(red, bitmap(holding).getPixel(x, y - 20));
        // A pixel value of 0 means fully transparent, so nothing was drawn 20 px south of the
        // start point.
        assertEquals(0, bitmap(holding).getPixel(x, y + 20));

        // 40 tiles east lies well away from this segment, the only route given to the provider.
        Tile far = provider.getTile(tileX + 40, tileY, ZOOM);
        // The far tile is expected to come back as a 16-px image rather than a full 256-px one.
        assertEquals(16, far.width);
        assertEquals(0, bitmap(far).getPixel(8, 8));
    }
}
