package com.ixnonia.android.rider.util;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serialization and deserialization of {@code Date} objects for Gson, as ISO 8601 text with a
 * numeric zone offset, such as 2026-12-14T08:30:00+0000.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Z writes the offset as four digits, which is +0000 here because the zone is UTC.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static DateFormat format() {
        // SimpleDateFormat is not thread safe, so each use gets its own.
        DateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        // Parsing takes the offset from the text, so this zone only affects writing.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format().format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null becomes a null Date, and it still has to be consumed.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return format().parse(text);
        } catch (ParseException e) {
            // Malformed text surfaces as a Gson error that carries the text.
            throw new JsonParseException(text, e);
        }
    }
}
