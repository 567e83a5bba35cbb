/*
 * Records rider interactions (favorites, route selections, stop and route clicks, arrival alerts)
 * as rows in the traveler event content provider. Each public log method first checks that its ids
 * are positive. It then takes the type and timestamp values from getBasicTravelerEvent and adds a
 * comma-separated "key:value" data string. Finally it passes the values to writeEvent, which
 * inserts them off the calling thread. If an id check fails, the event is dropped silently.
 */
package com.ixnonia.android.rider.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build.VERSION_CODES;

import com.ixnonia.android.transdata.provider.TravelerContract;

import java.util.Date;

public class TravelerServiceHelper {

    public static final String TAG = TravelerServiceHelper.class.getSimpleName();

    public static void logTravelerFavoriteEvent(Context context, int routeId, int stopID, boolean undo) {
        // Both ids must be positive; a zero or negative id records nothing.
        if (routeId > 0 && stopID > 0) {
            ContentValues insert = getBasicTravelerEvent("favorite");

            // Example: routeId 12, stopID 34, undo true gives "route_id:12,stop_id:34,undo:true".
            String dataString = "route_id:" + routeId
                    + ",stop_id:" + stopID
                    + ",undo:" + undo;

            insert.put("data", dataString);
            writeEvent(context, insert);
        }
    }

    public static void logTravelerRouteSelectionEvent(Context context, int routeId, boolean undo) {
        if (routeId > 0) {
            ContentValues insert = getBasicTravelerEvent("route-selection");
            String dataString = "route_id:" + routeId + ",undo:" + undo;
            insert.put("data", dataString);
            writeEvent(context, insert);
        }
    }

    public static void logTravelerStopClickEvent(Context context, int stopId) {
        if (stopId > 0) {
            ContentValues insert = getBasicTravelerEvent("stop-click");
            String dataString = "stop_id:" + stopId;
            insert.put("data", dataString);
            writeEvent(context, insert);
        }
    }

    public static void logTravelerRouteClickEvent(Context context, int routeId, int stopID) {
        if (routeId > 0) {
            ContentValues insert = getBasicTravelerEvent("route-click");
            String dataString = "route_id:" + routeId
                    + "," + "stop_id"
                    + ":" + ((stopID == 0) ? "null" : stopID);

            insert.put("data", dataString);
            writeEvent(context, insert);
        }
    }

    public static void logTravelerArrivalAlertEvent(Context context,
                                                    int routeId,
                                                    int stopId,
                                                    int minutesOffset,
                                                    boolean undo) {
        if (routeId > 0 && stopId > 0) {
            ContentValues insert = TravelerServiceHelper.getBasicTravelerEvent("arrival-alert");

            String dataString = "route_id:" + routeId
                    + ",stop_id:" + stopId
                    + ",minutes:" + minutesOffset
                    + ",undo:" + undo;

            insert.put("data", dataString);

            TravelerServiceHelper.writeEvent(context, insert);
        }
    }

    protected static ContentValues getBasicTravelerEvent(String type) {
        Date currentTime = new Date();

        ContentValues insert = new ContentValues();
        insert.put("type", type);
        // Dividing milliseconds by 1000 stores whole seconds since the epoch and drops the
        // remainder, so 1,234,567 ms becomes 1234.
        insert.put("timestamp", currentTime.getTime() / 1000L);

        return insert;
    }

    protected static void writeEvent(final Context context, final ContentValues insert) {
        if (insert != null) {
            // The insert runs on an AsyncTask background thread, so the caller returns before the
            // row exists and never learns whether it was written.
            new AsyncTask<Void, Void, Void>() {
                @Override
                @TargetApi(VERSION_CODES.HONEYCOMB)
                protected Void doInBackground(Void... params) {

                    // A null context skips the insert inside the task rather than failing.
                    if (context != null) {
                        context.getContentResolver().insert(TravelerContract.TravelerEvent.CONTENT_URI, insert);
                    }
                    return null;
                }
            }.execute();
        }
    }
}
