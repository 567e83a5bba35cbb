package com.ixnonia.android.transmap.provider;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void aVehicleMarkerIsADiscOfTheVehiclesColour() throws Exception {
        Bitmap marker = read(MarkerContract.VehicleMarker.buildVehicleMarkerUri("#D62828", 15, false));
        // 32 px at density 1; the colour fills the disc beside the white direction arrow
        assertEquals(32, marker.getWidth());
        assertEquals(0xFFD62828, marker.getPixel(7, 16));
        assertEquals(0, marker.getPixel(0, 0));
    }
}
