/*
 * Gson TypeAdapter that maps a LatLng to and from a JSON object with latitude and longitude number
 * fields, with JSON null standing for a null LatLng.
 */
package com.ixnonia.android.rider.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Serialization and deserialization of {@code LatLng} objects for Gson.
 */
public class LatLngAdapter extends TypeAdapter<LatLng> {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    @Override
    public void write(JsonWriter out, LatLng value) throws IOException {
        // A null LatLng is written as JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
        } else {
            // Latitude is always written first, for example {"latitude":1.5,"longitude":2.5}.
            out.beginObject();

            out.name(LATITUDE);
            out.value(value.latitude);

            out.name(LONGITUDE);
            out.value(value.longitude);

            out.endObject();
        }
    }

    @Override
    public LatLng read(JsonReader in) throws IOException {
        // A JSON null is consumed here and returns null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        in.beginObject();
        Double latitude = null;
        Double longitude = null;

        // Accept the two fields in either order
        String propertyName = in.nextName();
        if (propertyName.equals(LATITUDE)) {
            latitude = in.nextDouble();
            if (in.nextName().equals(LONGITUDE)) {
                longitude = in.nextDouble();
            }
        } else if (propertyName.equals(LONGITUDE)) {
            longitude = in.nextDouble();
            if (in.nextName().equals(LATITUDE)) {
                latitude = in.nextDouble();
            }
        }

        in.endObject();
        // Both fields must have been read. For {"longitude":2.5,"latitude":1.5}, the second branch
        // sets both, and the result is LatLng(1.5, 2.5).
        if (longitude != null && latitude != null) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

}
