/*
 * Tests two content providers through the application's ContentResolver, using Robolectric: one
 * for favorites and one for traveler location logs. Each test inserts rows, reads them back
 * through both the collection URI and the item URI returned by an insert, and checks row counts
 * and column values. The favorites test checks that a route and stop pair is kept once. The
 * traveler test checks insert, single-row read, delete and a bulk insert.
 */
package com.ixnonia.android.transdata.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixnonia.android.transdata.model.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Every insert, query and delete in both tests goes through this one resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The agency is fixed, but the ordering is passed in so that a test can tell which of two
     * inserts for the same route and stop survived.
     */
    private static ContentValues favorite(int routeId, int stopId, int ordering) {
        ContentValues values = new ContentValues();
        values.put("route_id", routeId);
        values.put("stop_id", stopId);
        values.put("agency_name", "metro");
        values.put("ordering", ordering);
        return values;
    }

    @Test
    public void transDataProviderKeepsOneFavoritePerRouteAndStop() {
        resolver.insert(TransDataContract.Favorite.CONTENT_URI, favorite(7, 70, 1));
        // The returned item URI is kept so that the route-8 row can be read back on its own later.
        Uri second = resolver.insert(TransDataContract.Favorite.CONTENT_URI, favorite(8, 80, 2));
        // Same route and stop again: the row is replaced, not added.
        resolver.insert(TransDataContract.Favorite.CONTENT_URI, favorite(7, 70, 3));

        // Filtering on route 7 alone must find one row, and its ordering of 3 shows that the third
        // insert replaced the first rather than being dropped.
        Cursor cursor = resolver.query(TransDataContract.Favorite.CONTENT_URI, null,
                "route_id = ?", new String[] {"7"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Favorite reads from the cursor's current row, so moveToFirst must come before it.
        Favorite favorite = new Favorite(cursor);
        assertEquals(7, favorite.getRouteId());
        assertEquals(70, favorite.getStopId());
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("ordering")));
        cursor.close();

        // Two rows means routes 7 and 8 only, so the replacing insert added nothing.
        assertEquals(2, resolver.query(TransDataContract.Favorite.CONTENT_URI, null, null, null, null).getCount());
        // an item URI reads its own row only
        cursor = resolver.query(second, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(8, new Favorite(cursor).getRouteId());
        cursor.close();
    }

    @Test
    public void travelerProviderStoresLogsThroughTheSqlCipherReplacement() {
        // One ContentValues is reused for both inserts, and only the device id changes, so the two
        // rows differ in that column alone.
        ContentValues values = new ContentValues();
        values.put(TravelerContract.Traveler.DEVICE_ID, "device-1");
        values.put(TravelerContract.Traveler.LATITUDE, 47.61);
        values.put(TravelerContract.Traveler.LONGITUDE, -122.33);
        values.put(TravelerContract.Traveler.TIMESTAMP, 1700000000L);
        values.put(TravelerContract.Traveler.STATE, "background");
        resolver.insert(TravelerContract.Traveler.CONTENT_URI, values);
        values.put(TravelerContract.Traveler.DEVICE_ID, "device-2");
        Uri second = resolver.insert(TravelerContract.Traveler.CONTENT_URI, values);
        // a row whose id the database assigns is read back by the URI the insert returns, alone
        Cursor row = resolver.query(second, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("device-2", row.getString(row.getColumnIndex(TravelerContract.Traveler.DEVICE_ID)));
        row.close();
        // Deleting by item URI leaves only the device-1 row for the collection query below.
        resolver.delete(second, null, null);

        Cursor cursor = resolver.query(TravelerContract.Traveler.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("device-1", cursor.getString(cursor.getColumnIndex(TravelerContract.Traveler.DEVICE_ID)));
        // A tolerance of 1e-9 lets the stored double be compared with a small rounding margin.
        assertEquals(-122.33, cursor.getDouble(cursor.getColumnIndex(TravelerContract.Traveler.LONGITUDE)), 1e-9);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // a bulk row without a device id is not stored under the row's before it
        values.put(TravelerContract.Traveler.DEVICE_ID, "device-3");
        values.put(TravelerContract.Traveler.HORIZONTAL_ACCURACY, 10);
        values.put(TravelerContract.Traveler.SPEED, 0);
        // The copy constructor keeps the removal below from also stripping the device id out of
        // values.
        ContentValues unnamed = new ContentValues(values);
        unnamed.remove(TravelerContract.Traveler.DEVICE_ID);
        // This timestamp is unique to the unnamed row, so the query below can only match that row.
        unnamed.put(TravelerContract.Traveler.TIMESTAMP, 1700000060L);
        resolver.bulkInsert(TravelerContract.Traveler.CONTENT_URI, new ContentValues[] {values, unnamed});
        // Zero matches means the row without a device id was not stored at all.
        assertEquals(0, resolver.query(TravelerContract.Traveler.CONTENT_URI, null,
                TravelerContract.Traveler.TIMESTAMP + " = ?", new String[] {"1700000060"}, null).getCount());
    }
}
