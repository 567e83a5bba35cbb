package com.ixnonia.android.transmap.provider;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The image the provider answers for the URI. Robolectric's pipes are files, so a read can
     * find nothing yet when it comes before the provider's thread has written: it is read again.
     */
    private Bitmap read(Uri uri) throws Exception {
        AtomicReference<Bitmap> image = new AtomicReference<>();
        waitFor(() -> {
            // A fresh stream is opened on every try and closed before the next one.
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                image.set(BitmapFactory.decodeStream(in));
            }
            return image.get() != null;
        });
        return image.get();
    }

    @Test
    public void aVehicleMarkerIsADiscOfTheVehiclesColour() throws Exception {
        Bitmap marker = read(MarkerContract.VehicleMarker.buildVehicleMarkerUri("#D62828", 15, false));
        // 32 px at density 1; the colour fills the disc beside the white direction arrow
        assertEquals(32, marker.getWidth());
        // The opaque ARGB form of the given colour string.
        assertEquals(0xFFD62828, marker.getPixel(7, 16));
        // The corner lies outside the disc and stays transparent.
        assertEquals(0, marker.getPixel(0, 0));
    }

    @Test
    public void aStopMarkerIsADiscInTheColoursOfItsRoutesSideBySide() throws Exception {
        // Zoom state 15 selects the large form measured below.
        Bitmap marker = read(MarkerContract.StopMarker.updateZoomState(
                MarkerContract.StopMarker.buildStopMarkerUri("#2A9D8F:#D62828", 16, false), 15));
        // at zoom 15 and up: an 18 px disc in a white outline and a shadow, 26 px in all
        assertEquals(26, marker.getWidth());
        // The colours split on ':' in URI order: the first fills the left half, the second the
        // right.
        assertEquals(0xFF2A9D8F, marker.getPixel(8, 13));
        assertEquals(0xFFD62828, marker.getPixel(18, 13));
    }
}
