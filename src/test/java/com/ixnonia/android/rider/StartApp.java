/*
 * Drives the app end to end under Robolectric, against the server that ServerRule starts, using
 * AppHost to start activities, feed a position and run the main looper. The gate is granted what
 * it asks for, and the welcome dialog's first system is confirmed. The route chooser opened from
 * the drawer gets every route row ticked, and the map is resumed until vehicle markers appear. The
 * map's tiles, markers and bubbles are then painted into the map view's background so the window
 * capture shows them. DecodingImages, installed through @Config, makes MediaStore image loading
 * return real bitmaps.
 */
package com.ixnonia.android.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.ixnonia.android.rider.model.NavigationItem;
import com.ixnonia.android.rider.ui.activity.GPFCheckActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README, "Start"): starts the replacement server and the app from its
 * launcher as a user would (grants the permissions it asks for, picks the nearest transit system
 * in the welcome dialog, ticks its routes in the route chooser, comes back to the map), lets it run
 * so the vehicles show, and leaves target/start/screen.png and target/start/screen.txt. Not a test
 * surefire picks up by itself: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.DecodingImages.class)
public class StartApp {

    /**
     * The rule starts the server before the test, points the app at it through a system property,
     * and clears that property and stops the server afterwards.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();

        // The launcher's intent; the gate asks for the permissions and the user allows them.
        ActivityController<GPFCheckActivity> gate =
                host.start(host.launcher());
        // The permissions are read back from the gate's own last request, so exactly what it asked
        // for is granted without naming anything here.
        String[] asked = shadowOf(gate.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // An int array of zeros means every result is PackageManager.PERMISSION_GRANTED. host.next
        // below fails unless the gate has started an activity in response.
        gate.get().onRequestPermissionsResult(
                shadowOf(gate.get()).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        ActivityController<MapActivity> map = host.next(gate.get());
        // The gate goes through pause, stop and destroy by hand, as the system would once the map
        // has taken over.
        gate.pause().stop().destroy();
        host.location(47.605, -122.335);

        // First start: the welcome dialog lists the systems near the rider; take the nearest.
        host.waitFor(() -> welcomeList() != null && welcomeList().getChildCount() > 0);
        ListView systems = welcomeList();
        // The position and id of 0 select the first row; the positive button then confirms that
        // choice.
        systems.performItemClick(systems.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stop name showing marks the map as loaded, and offers are only declined after that.
        host.waitFor(() -> map.get().findViewById(R.id.stop_name).isShown());
        // Once a day the app checks the chosen system's app for updates: not now. The trip
        // planner's first showing points at its button: tap elsewhere.
        host.declineOffers(map.get());

        // The map shows vehicles of the rider's routes: tick them in Routes, from the drawer.
        map.get().findViewById(R.id.menu_toggle).performClick();
        // Half a second lets the drawer open and fill its list before its adapter is searched.
        host.run(500);
        ListView navigation = map.get().findViewById(R.id.navigation_list);
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            Object item = navigation.getAdapter().getItem(i);
            if (item instanceof NavigationItem && "Routes".equals(((NavigationItem) item).getTitle())) {
                navigation.performItemClick(navigation.getChildAt(i), i, i);
            }
        }
        // The map is paused and stopped, as when another activity covers it, before the activity
        // it asked for is started.
        map.pause().stop();
        // The chooser's class is resolved from the map's started intent, so it is held as a plain
        // Activity.
        ActivityController<Activity> chooser = host.next(map.get());
        ListView routes = chooser.get().findViewById(R.id.route_list);
        host.waitFor(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 1);
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            if (routes.getAdapter().getItemViewType(i) == 1) {
                // A null view still reaches the list's item click handling, so rows need not be
                // laid out to be ticked.
                routes.performItemClick(null, i, i);
            }
        }
        // Back finishes the chooser. Finishing is awaited before it is torn down, and the map then
        // goes through restart, start and resume, as when the rider returns to it.
        chooser.get().onBackPressed();
        host.waitFor(() -> chooser.get().isFinishing());
        chooser.pause().stop().destroy();
        map.restart().start().resume();

        // Let it run so the vehicles come in and move.
        GoogleMap googleMap = AppHost.map(map.get());
        // Waits for the first vehicles to appear, then gives them five more seconds to receive
        // updates and move.
        host.waitFor(() -> vehicleMarkers(googleMap) > 0);
        host.run(5000);

        File out = new File("target/start");
        out.mkdirs();
        View screen = map.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        View mapView = ((ViewGroup) map.get().findViewById(com.ixnonia.android.transmap.R.id.map_frame)).getChildAt(0);
        // The map view does not paint tiles or markers itself, so the painted layer becomes its
        // background for this one draw and is removed right after.
        mapView.setBackground(new BitmapDrawable(map.get().getResources(), drawMap(mapView, googleMap, bubbles(map.get()))));
        screen.draw(new Canvas(bitmap));
        mapView.setBackground(null);
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder text = new StringBuilder("Screen texts:\n");
        texts(screen, text);
        text.append("\nMap camera: ").append(googleMap.getCameraPosition()).append("\nMap markers:\n");
        Projection projection = googleMap.getProjection();
        for (Marker marker : googleMap.getMarkers()) {
            // The projection gives points relative to the map view, not to the window.
            Point at = projection.toScreenLocation(marker.getPosition());
            text.append("  ").append(marker.getTitle()).append(" at ").append(marker.getPosition())
                    .append(", screen ").append(at.x).append(',').append(at.y)
                    .append(marker.isInfoWindowShown() ? ", bubble shown" : "").append('\n');
            if (marker.isInfoWindowShown()) {
                View bubble = bubbles(map.get()).getInfoContents(marker);
                if (bubble != null) {
                    StringBuilder said = new StringBuilder();
                    texts(bubble, said);
                    // Folds the bubble into one line: texts writes "  Stop\n  Route 5\n", and the
                    // two replaces turn it into "  Stop |Route 5".
                    text.append("    bubble:").append(said.toString().replace("\n  ", " |").replace("\n", "")).append('\n');
                }
            }
        }
        Files.write(new File(out, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(text);
    }

    /**
     * Returns null unless the latest dialog is showing and holds the systems list, so waitFor can
     * keep polling.
     */
    private static ListView welcomeList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.transit_systems) : null;
    }

    /** Markers centred on their point other than the rider's position: the vehicles. */
    private static int vehicleMarkers(GoogleMap map) {
        int count = 0;
        for (Marker marker : map.getMarkers()) {
            // An anchor V of 0.5 centres the icon vertically on its point. The rider's own marker
            // is excluded by its title.
            if (marker.getAnchorV() == 0.5f && !"Your location".equals(marker.getTitle())) {
                count++;
            }
        }
        return count;
    }

    /**
     * What the map would draw, which the stand-in map does not: the tiles of its overlays and its
     * markers' icons.
     */
    private static Bitmap drawMap(View mapView, GoogleMap map, GoogleMap.InfoWindowAdapter bubbles) {
        Bitmap layer = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        canvas.drawColor(0xFFEDEAE2);
        Projection projection = map.getProjection();
        // The zoom is truncated to a whole tile level: at zoom 12.7 the level is 12, so 1 << 12 =
        // 4096 tiles span each axis.
        int zoom = (int) map.getCameraPosition().zoom;
        int tiles = 1 << zoom;
        // farLeft is the top-left corner of the visible region and nearRight the bottom-right one.
        // So x runs from the west edge's tile to the east edge's, and y from the north edge's to
        // the south edge's.
        LatLng northWest = projection.getVisibleRegion().farLeft;
        LatLng southEast = projection.getVisibleRegion().nearRight;
        for (TileOverlay overlay : map.getTileOverlays()) {
            for (int x = tileX(northWest.longitude, tiles); x <= tileX(southEast.longitude, tiles); x++) {
                for (int y = tileY(northWest.latitude, tiles); y <= tileY(southEast.latitude, tiles); y++) {
                    // Every overlay's provider is asked directly for each tile in range. A tile
                    // that is null or has no data is skipped, leaving the background colour drawn
                    // above.
                    Tile tile = overlay.getTileProvider().getTile(x, y, zoom);
                    if (tile == null || tile.data == null) {
                        continue;
                    }
                    Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    // Each tile is stretched between the screen points of its own north-west
                    // corner and that of the next tile diagonally, so it lines up with the map at
                    // fractional zooms.
                    Point topLeft = projection.toScreenLocation(corner(x, y, tiles));
                    Point bottomRight = projection.toScreenLocation(corner(x + 1, y + 1, tiles));
                    canvas.drawBitmap(image, null, new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y), null);
                }
            }
        }
        for (Marker marker : map.getMarkers()) {
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon == null || !marker.isVisible()) {
                continue;
            }
            Point at = projection.toScreenLocation(marker.getPosition());
            canvas.save();
            // The icon rotates around the marker's own point, and save and restore keep that
            // rotation from reaching later drawing.
            canvas.rotate(marker.getRotation(), at.x, at.y);
            // The anchor shifts the icon so its anchor point lands on the marker. With anchor
            // (0.5, 1), a 40x60 icon at screen (100, 200) is drawn from (80, 140).
            canvas.drawBitmap(icon, at.x - marker.getAnchorU() * icon.getWidth(),
                    at.y - marker.getAnchorV() * icon.getHeight(), null);
            canvas.restore();
            if (marker.isInfoWindowShown()) {
                drawBubble(canvas, bubbles, marker, at.x, at.y - marker.getAnchorV() * icon.getHeight());
            }
        }
        return layer;
    }

    /** The marker's bubble from the map's info window adapter, its bottom on the icon's top. */
    private static void drawBubble(Canvas canvas, GoogleMap.InfoWindowAdapter bubbles, Marker marker, float x, float y) {
        // A whole window from getInfoWindow takes precedence. Only when it returns null are the
        // contents used, and those get a frame drawn here.
        View bubble = bubbles.getInfoWindow(marker);
        boolean framed = bubble == null;
        if (framed) {
            bubble = bubbles.getInfoContents(marker);
        }
        if (bubble == null) {
            return;
        }
        // Measuring with UNSPECIFIED gives the bubble its natural size, and layout must run before
        // getWidth and getHeight return that size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubble.measure(unspecified, unspecified);
        bubble.layout(0, 0, bubble.getMeasuredWidth(), bubble.getMeasuredHeight());
        // Example: contents of 200x80 with the point at (300, 500) give a frame spanning x
        // 184..416 and y 388..500. The contents are then drawn from (200, 404).
        int pad = framed ? 16 : 0;
        float left = x - bubble.getWidth() / 2f;
        float top = y - bubble.getHeight() - 2 * pad;
        if (framed) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setColor(0xFFFFFFFF);
            frame.setShadowLayer(6, 0, 2, 0x55000000);
            canvas.drawRoundRect(new RectF(left - pad, top, left + bubble.getWidth() + pad, y), 12, 12, frame);
        }
        canvas.save();
        canvas.translate(left, top + pad);
        bubble.draw(canvas);
        canvas.restore();
    }

    private static GoogleMap.InfoWindowAdapter bubbles(Activity activity) throws Exception {
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
        // The adapter is read by reflection from the fragment's private infoWindow field, so this
        // breaks if that field is renamed or retyped.
        Field field = TransitMapFragment.class.getDeclaredField("infoWindow");
        field.setAccessible(true);
        return (GoogleMap.InfoWindowAdapter) field.get(fragment);
    }

    /**
     * Tile columns count eastward from longitude -180, each tile spanning 360 / tiles degrees.
     * With 4096 tiles, longitude 0 gives floor(180 / 360 * 4096) = 2048.
     */
    private static int tileX(double longitude, int tiles) {
        return (int) Math.floor((longitude + 180) / 360 * tiles);
    }

    /**
     * Tile rows count southward from the north edge using the Mercator y. Latitude 0 gives sin 0,
     * a log of 0 and so row tiles / 2, for example 2048 of 4096.
     */
    private static int tileY(double latitude, int tiles) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * tiles);
    }

    /**
     * This inverts tileX and tileY for a tile's north-west corner; x + 1 and y + 1 give its
     * south-east corner. For example, x = 0 and y = 0 give about (85.05, -180), since sinh(pi) is
     * about 11.55.
     */
    private static LatLng corner(int x, int y, int tiles) {
        double longitude = (double) x / tiles * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / tiles))));
        return new LatLng(latitude, longitude);
    }

    /**
     * MediaStore.Images.Media.getBitmap as a device runs it (the tile provider loads the stop
     * markers with it); Robolectric's own stand-in gives a blank bitmap. Robolectric's pipes are
     * files that a reader can find still empty, so an empty read is tried again.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            // The whole stream is read on each attempt, and an empty read is retried after 20 ms.
            // On attempt 50 even an empty result is decoded, which makes BitmapFactory return
            // null, so the wait is bounded at about one second.
            for (int attempt = 0; ; attempt++) {
                try (InputStream in = resolver.openInputStream(uri)) {
                    byte[] image = in.readAllBytes();
                    if (image.length > 0 || attempt == 50) {
                        return BitmapFactory.decodeByteArray(image, 0, image.length);
                    }
                }
                Thread.sleep(20);
            }
        }
    }

    /** The texts of the visible views, in the order they are drawn. */
    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with text becomes one line, its own breaks turned into " | ". Any other view
        // with a content description is listed in brackets, so views without text are still named.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", " | ")).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
