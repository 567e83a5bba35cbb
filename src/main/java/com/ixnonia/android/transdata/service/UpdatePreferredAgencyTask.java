/*
 * Refreshes one preferred agency's transit data from the remote feed and reports the outcome
 * through the agency row and an optional Messenger. doInBackground first writes status 100 and an
 * attempt time to the agency row, then calls the feed API. On success, updateRoutes turns the
 * response into ContentValues lists, deletes the agency's old routes, stops, segments and link
 * rows in one batch, bulk-inserts the new rows, and writes status 200. On a RetrofitError, the
 * status is set from the HTTP code, written back, and a result code is sent. The agency object is
 * mutated in place and re-serialized before each row update.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

/**
 * AsyncTask class that fetches the route feed of the supplied
 * {@link com.ixnonia.android.transdata.model.PreferredAgency} and stores its
 * routes, stops and segments in the database
 */
public class UpdatePreferredAgencyTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UpdatePreferredAgencyTask.class.getSimpleName();
    /**
     * Used for a single getRoutes call per run.
     */
    private FeedsApi api;
    private ContentResolver contentResolver;
    /**
     * Mutated in place with status, counts and timestamps; each write-back re-serializes the whole
     * object with toContentValues, so earlier field changes are carried into later updates.
     */
    private PreferredAgency agency;
    /**
     * May be null, and every send is guarded for that; when present it receives one Message per
     * run whose what is one of the constants below and whose arg1 and arg2 are both 0.
     */
    private Messenger messenger;

    public static final int MSG_PREFERRED_FEED_DATA_UPDATED = 658;
    public static final int MSG_BAD_REQUEST = 642;
    public static final int MSG_NO_CONNECTION = 885;

    /**
     * Constructor
     *
     * @param api (required) - the API used to fetch the route feed
     * @param contentResolver (required) - the ContentResolver
     * @param agency (required) - PreferredAgency object to update
     * @param messenger (optional) - this is the Messenger object from the caller thread. We use it
     *                  to notify the caller when the update has finished or failed
     */
    public UpdatePreferredAgencyTask(FeedsApi api, ContentResolver contentResolver, PreferredAgency agency, Messenger messenger) {
        // Only stores references; no null checks happen here, and api, contentResolver and agency
        // are dereferenced unconditionally in doInBackground.
        this.api = api;
        this.contentResolver = contentResolver;
        this.agency = agency;
        this.messenger = messenger;
    }

    /**
     * Runs on the AsyncTask worker thread, so the blocking network call and database work do not
     * run on the caller's thread.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // The same timestamp is used for the attempt time and, on a 304 response, for the success
        // time.
        Date attemptDate = new Date();
        // Written before the network call, so the stored row reflects this attempt even while
        // getRoutes is still blocking.
        agency.setStatus(100);
        agency.setLastAttemptTimestamp(attemptDate.getTime());

        // update the PA on status change before processing routes
        ContentValues updateValues = agency.toContentValues();
        contentResolver.update(TransDataContract.PreferredAgency.buildPreferredAgencyUri(agency.getAgencySlug()),
                updateValues, null, null);

        try {
            // Synchronous Retrofit call; HTTP error statuses and network failures arrive as
            // RetrofitError instead of a response object.
            FeedsApi.RoutesResponse routesResponse = api.getRoutes(agency.getAgencySlug());
            // Exceptions other than RetrofitError thrown while storing the data are not caught in
            // this method.
            updateRoutes(routesResponse);
        } catch (RetrofitError e) {

            // Both start at 0, and status codes not named in the switch keep those values.
            int newProcessStatus = 0;
            int msg = 0;
            if (e.getResponse() != null) {
                switch (e.getResponse().getStatus()) {
                    // A 304 leaves the stored routes untouched but counts as success: status 200,
                    // the success time is set to attemptDate, and the caller gets the same message
                    // as after a full update.
                    case 304:
                        // route data has not changed, update lastSuccessfulUpdate
                        newProcessStatus = 200;
                        agency.setLastSuccessTimestamp(attemptDate.getTime());
                        Log.d("000", " ****************** PA update 304");
                        msg = MSG_PREFERRED_FEED_DATA_UPDATED;
                        break;
                    // These codes set status 0 and report MSG_BAD_REQUEST; the status code is
                    // logged.
                    case 400:
                    case 403:
                    case 401:
                    case 500:
                        newProcessStatus = 0;
                        Log.e(TAG, "Error while fetching Route feed. " +
                                "Status code " + e.getResponse().getStatus());
                        msg = MSG_BAD_REQUEST;
                        break;
                }
            } else {
                // error without a response object, treat as a connection error
                newProcessStatus = 0;
                msg = MSG_NO_CONNECTION;
            }

            // update agency process status
            agency.setStatus(newProcessStatus);
            // Rebuilt so the update carries the new status and, for 304, the success timestamp set
            // above.
            updateValues = agency.toContentValues();
            contentResolver.update(TransDataContract.PreferredAgency.buildPreferredAgencyUri(agency.getAgencySlug()),
                    updateValues, null, null);
            // A RemoteException from send is only printed; the stored status has already been
            // written.
            if (messenger != null) {
                try {
                    messenger.send(Message.obtain(null, msg, 0, 0));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The Void result carries nothing; outcomes are reported only through the agency row and
        // the Messenger.
        return null;
    }

    /**
     * Compiles all of the objects to be inserted and updated in the database
     * i.e. routes, stops, segments and their relationships
     * @param responseDto - routes response from the server
     */
    private void updateRoutes(FeedsApi.RoutesResponse responseDto) {
        // construct collections for insertion
        ArrayList<ContentValues> routeInserts = new ArrayList<ContentValues>();
        // All five lists are filled before any delete or insert, so the database is only touched
        // after the whole response has been converted.
        ArrayList<ContentValues> segmentInserts = new ArrayList<ContentValues>();
        ArrayList<ContentValues> stopInserts = new ArrayList<ContentValues>();
        ArrayList<ContentValues> routeSegmentInserts = new ArrayList<ContentValues>();
        ArrayList<ContentValues> routeStopInserts = new ArrayList<ContentValues>();

        // update process status
        Date attemptDate = new Date();
        // Status and attempt time are written again here, now with route and stop counts taken
        // from the response arrays; a null array counts as 0.
        agency.setStatus(100);
        agency.setRouteCount(responseDto.routes != null ? responseDto.routes.length : 0);
        agency.setStopCount(responseDto.stops != null ? responseDto.stops.length : 0);
        agency.setLastAttemptTimestamp(attemptDate.getTime());
        // The agency slug serves both as the key in the agency URI and as the agency_name value
        // stored on route and stop rows.
        String agencyName = agency.getAgencySlug();
        ContentValues updateValues = agency.toContentValues();
        contentResolver.update(TransDataContract.PreferredAgency.buildPreferredAgencyUri(agencyName),
                updateValues, null, null);

        // construct insert collection for routes
        if (responseDto.routes != null) {
            // Each route yields one route row plus one link row per segment entry and per stop
            // entry.
            for (int i = 0; i < responseDto.routes.length; i++) {
                FeedsApi.RouteDto routeDto = responseDto.routes[i];

                // construct a route insert
                ContentValues routeValues = new ContentValues();
                routeValues.put("agency_name", agencyName);
                routeValues.put("route_id", routeDto.id);
                // Nullable fields are only put when non-null, so a missing value leaves the column
                // out of the insert instead of storing null explicitly.
                if (routeDto.longName != null)
                    routeValues.put("long_name", routeDto.longName);
                if (routeDto.shortName != null)
                    routeValues.put("short_name", routeDto.shortName);
                if (routeDto.type != null)
                    routeValues.put("type", routeDto.type);
                if (routeDto.color != null)
                    routeValues.put("color", routeDto.color);
                if (routeDto.textColor != null)
                    routeValues.put("text_color", routeDto.textColor);
                if (routeDto.description != null)
                    routeValues.put("description", routeDto.description);
                // The boolean is stored as 1 or 0.
                routeValues.put("is_active", routeDto.isActive ? 1 : 0);
                if (routeDto.url != null)
                    routeValues.put("url", routeDto.url);
                // Bounds map by index to two corners: [40.1, -74.2, 40.9, -73.7] gives
                // bound_one_lat 40.1, bound_one_lng -74.2, bound_two_lat 40.9, bound_two_lng
                // -73.7. Entries past index 3 are ignored and a shorter array leaves the remaining
                // columns out.
                if (routeDto.bounds != null) {
                    for (int j = 0; j < routeDto.bounds.length; j++) {
                        switch (j) {
                            case 0:
                                routeValues.put("bound_one_lat",
                                        routeDto.bounds[j]);
                                break;
                            case 1:
                                routeValues.put("bound_one_lng",
                                        routeDto.bounds[j]);
                                break;
                            case 2:
                                routeValues.put("bound_two_lat",
                                        routeDto.bounds[j]);
                                break;
                            case 3:
                                routeValues.put("bound_two_lng",
                                        routeDto.bounds[j]);
                                break;
                        }
                    }
                }

                // if there are segments related to this route
                if (routeDto.segments != null) {
                    for (int j = 0; j < routeDto.segments.length; j++) {
                        // build out the content values
                        ContentValues routeSegmentValue = new ContentValues();
                        // A segment entry's sign gives its direction and its absolute value the
                        // segment id; order_num is its position in the route. For segments [12,
                        // -7]: (12, order 0, direction 1) and (7, order 1, direction -1). An entry
                        // of 0 gets direction 0.
                        routeSegmentValue.put("route_id", routeDto.id);
                        routeSegmentValue.put("segment_id",
                                Math.abs(routeDto.segments[j]));
                        routeSegmentValue.put("order_num", j);
                        routeSegmentValue.put("direction",
                                (int)Math.signum(routeDto.segments[j]));

                        // add to the route segments insert array
                        routeSegmentInserts.add(routeSegmentValue);
                    }
                }

                // if there are stops for this route
                if (routeDto.stops != null) {
                    // Ordering is the index in the route's stop array: stops [5, 9] give (5, 0)
                    // and (9, 1).
                    for (int j = 0; j < routeDto.stops.length; j++) {
                        ContentValues routeStopValue = new ContentValues();

                        routeStopValue.put("route_id", routeDto.id);
                        routeStopValue.put("stop_id", routeDto.stops[j]);
                        routeStopValue.put("ordering", j);

                        // add to the route stops insert array
                        routeStopInserts.add(routeStopValue);
                    }
                }

                // add the route to the insert array
                routeInserts.add(routeValues);
            }
        }

        // construct insert collection for segments
        if (responseDto.segments != null) {
            // Segment rows carry no agency_name; they are tied to an agency only through route
            // segment rows, which is how the delete step finds them.
            for (int i = 0; i < responseDto.segments.length; i++) {
                // build out the content value
                FeedsApi.SegmentDto segment = responseDto.segments[i];
                ContentValues segmentValue = new ContentValues();
                segmentValue.put("segment_id", segment.id);
                if (segment.points != null)
                    segmentValue.put("points", segment.points);

                // add the segmentValue to the insert array
                segmentInserts.add(segmentValue);
            }
        }

        // construct an insert collection for stops
        if (responseDto.stops != null) {
            // Stop rows are keyed by agency_name like routes, so they can be deleted by agency.
            for (int i = 0; i < responseDto.stops.length; i++) {
                FeedsApi.StopDto stopDto = responseDto.stops[i];

                // construct stop insert
                ContentValues stopValues = new ContentValues();
                stopValues.put("agency_name", agencyName);
                stopValues.put("stop_id", stopDto.id);
                if (stopDto.description != null)
                    stopValues.put("description", stopDto.description);
                if (stopDto.code != null)
                    stopValues.put("code", stopDto.code);
                if (stopDto.locationType != null)
                    stopValues.put("location_type", stopDto.locationType);
                if (stopDto.name != null)
                    stopValues.put("name", stopDto.name);
                if (stopDto.url != null)
                    stopValues.put("url", stopDto.url);
                if (stopDto.parentStationId != null)
                    stopValues.put("parent_station_id", stopDto.parentStationId);
                // Position must hold at least two values, latitude then longitude; a shorter array
                // throws ArrayIndexOutOfBoundsException here.
                if (stopDto.position != null) {
                    stopValues.put("position_lat", stopDto.position[0]);
                    stopValues.put("position_lng", stopDto.position[1]);
                }

                // add to the stop insert array
                stopInserts.add(stopValues);
            }
        }

        // delete existing data of this agency, placing delete ops in array to batch apply
        ArrayList<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();

        // The same args feed the route id query and are written to Crashlytics if anything in this
        // block throws.
        String[] agencyWhereArgs = new String[]{agencyName};
        // Any exception from querying or building delete operations is logged to Crashlytics, and
        // execution still continues to the inserts below.
        try {
        // get all route ids for this agency
            Cursor routes = contentResolver.query(TransDataContract.Route.CONTENT_URI,
                    new String[]{"route_id"},
                    "agency_name" + " = ?", agencyWhereArgs, null);

            if (routes != null) {
                try {
                    // Route ids of 0 or below are skipped, so an all-invalid cursor queues no link
                    // or segment deletes.
                    if (routes.getCount() > 0) {
                        List<Integer> routeIds = new ArrayList<Integer>();
                        routes.moveToFirst();
                        do {
                            int routeId = routes.getInt(routes.getColumnIndex(
                                    "route_id"));
                            if (routeId > 0)
                                routeIds.add(routeId);
                        } while (routes.moveToNext());

                        // get all route segment, route stop and segment delete ops, add to the deleteOps array
                        if (!routeIds.isEmpty()) {
                            // Segment ids are looked up through RouteSegment now, before the batch
                            // runs, because the batch removes those link rows.
                            deleteOps.add(queueDeleteRouteSegments(routeIds));
                            deleteOps.add(queueDeleteRouteStops(routeIds));
                            deleteOps.addAll(getDeleteSegmentsOps(routeIds));
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();

                    Crashlytics.log("Error loading routes from database");
                    Crashlytics.logException(e);
                } finally {
                    // Closed in finally even after a RuntimeException; in that case only the
                    // deletes queued so far plus the route and stop deletes below are applied.
                    routes.close();
                }
            }

            // delete operations for routes and stops
            deleteOps.add(queueDeleteRoutes(agencyName));
            deleteOps.add(queueDeleteStops(agencyName));

            // apply all delete operations in one batch operation
            try {
                // Failures of the batch are only printed, so the inserts below still run after a
                // failed delete.
                contentResolver.applyBatch("com.ixnonia.android.rider.transdata.provider", deleteOps);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // log the whereArgs
            Crashlytics.logException(e);
            if (agencyWhereArgs != null) {
                for (int i = 0; i < agencyWhereArgs.length; i++) {
                    Crashlytics.log("whereArgs[" + i + "]: " + agencyWhereArgs[i]);
                }
            } else {
                Crashlytics.log("whereArgs is null");
            }
        }

        // do batch inserts to db
        BatchInsertHelper.insertValues(contentResolver, segmentInserts, TransDataContract.Segment.CONTENT_URI);
        BatchInsertHelper.insertValues(contentResolver, routeSegmentInserts, TransDataContract.RouteSegment.CONTENT_URI);
        BatchInsertHelper.insertValues(contentResolver, routeStopInserts, TransDataContract.RouteStop.CONTENT_URI);
        BatchInsertHelper.insertValues(contentResolver, stopInserts, TransDataContract.Stop.CONTENT_URI);
        BatchInsertHelper.insertValues(contentResolver, routeInserts, TransDataContract.Route.CONTENT_URI);

        // update process status
        agency.setStatus(200);
        Date finishedDate = new Date();
        agency.setLastSuccessTimestamp(finishedDate.getTime());
        updateValues = agency.toContentValues();
        contentResolver.update(TransDataContract.PreferredAgency.buildPreferredAgencyUri(agencyName),
                updateValues, null, null);

        // notify handler
        if (messenger != null) {
            try {
                // Sends the same success code as the 304 path in doInBackground.
                messenger.send(Message.obtain(null, MSG_PREFERRED_FEED_DATA_UPDATED, 0, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every route row whose agency_name equals the given slug, using a bound argument.
     */
    private ContentProviderOperation queueDeleteRoutes(String agencyName) {
        String selection = "agency_name" + " = ?";
        String[] selectionArgs = new String[]{agencyName};

        return getDeleteOperation(TransDataContract.Route.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Builds a literal IN list from the ids, e.g. [3, 7, 12] gives "route_id IN (3,7,12)", so no
     * selection args are passed. The only call site passes a non-empty list, which keeps the
     * clause from becoming "IN ()".
     */
    private ContentProviderOperation queueDeleteRouteStops(List<Integer> routeIds) {
        StringBuilder selection = new StringBuilder();
        selection.append("route_id").append(" IN (");
        for (Iterator<Integer> it = routeIds.iterator(); it.hasNext();) {
            selection.append(it.next());
            if (it.hasNext())
                selection.append(',');
        }
        selection.append(")");

        return getDeleteOperation(TransDataContract.RouteStop.CONTENT_URI, selection.toString(), null);
    }

    /**
     * Same IN-list construction as queueDeleteRouteStops, applied to RouteSegment rows.
     */
    private ContentProviderOperation queueDeleteRouteSegments(List<Integer> routeIds) {
        StringBuilder selection = new StringBuilder();
        selection.append("route_id").append(" IN (");
        for (Iterator<Integer> it = routeIds.iterator(); it.hasNext();) {
            selection.append(it.next());
            if (it.hasNext())
                selection.append(',');
        }
        selection.append(")");

        return getDeleteOperation(TransDataContract.RouteSegment.CONTENT_URI, selection.toString(), null);
    }

    /**
     * Deletes every stop row whose agency_name equals the given slug, using a bound argument.
     */
    private ContentProviderOperation queueDeleteStops(String agencyName) {
        String selection = "agency_name" + " = ?";
        String[] selectionArgs = new String[]{agencyName};

        return getDeleteOperation(TransDataContract.Stop.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Builds "segment_id IN (...)" from the ids; the caller only invokes it with a non-empty list.
     * A segment referenced by several routes may appear more than once, which does not change the
     * IN match.
     */
    private ContentProviderOperation queueDeleteSegments(List<Integer> segmentIds) {
        StringBuilder selection = new StringBuilder();
        selection.append("segment_id").append(" IN (");
        for (Iterator<Integer> it = segmentIds.iterator(); it.hasNext();) {
            selection.append(it.next());
            if (it.hasNext())
                selection.append(',');
        }
        selection.append(")");

        return getDeleteOperation(TransDataContract.Segment.CONTENT_URI, selection.toString(), null);
    }

    /**
     * Returns either an empty list or a single delete operation. It reads segment ids from the
     * RouteSegment rows of the given routes, skips ids of 0 or below, and queues one delete for
     * the remaining ones.
     */
    private List<ContentProviderOperation> getDeleteSegmentsOps(List<Integer> routeIds) {
        List<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();

        if (!routeIds.isEmpty()) {
            StringBuilder selection = new StringBuilder();
            selection.append("route_id").append(" IN (");
            for (Iterator<Integer> it = routeIds.iterator(); it.hasNext(); ) {
                selection.append(it.next());
                if (it.hasNext())
                    selection.append(',');
            }
            selection.append(")");

            // get segment ids from route segments
            Cursor segments = contentResolver.query(TransDataContract.RouteSegment.CONTENT_URI,
                    new String[]{"segment_id"},
                    selection.toString(), null, null);

            // A null cursor or an empty result yields no operation; a RuntimeException while
            // reading is logged and the list is returned as filled so far.
            if (segments != null) {
                try {
                    if (segments.getCount() > 0) {
                        List<Integer> segmentIds = new ArrayList<Integer>();
                        segments.moveToFirst();
                        do {
                            int segmentId = segments.getInt(segments.getColumnIndex(
                                    "segment_id"));
                            if (segmentId > 0)
                                segmentIds.add(segmentId);
                        } while (segments.moveToNext());

                        // get all segment ops to delete, add to the deleteOps array
                        if (!segmentIds.isEmpty()) {
                            deleteOps.add(queueDeleteSegments(segmentIds));
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();

                    Crashlytics.log("Error loading segments from database");
                    Crashlytics.logException(e);
                } finally {
                    segments.close();
                }
            }
        }
        return deleteOps;
    }

    /**
     * Shared builder for all delete operations; selectionArgs is null when values are inlined in
     * an IN list and a one-element array for the agency_name filters.
     */
    private ContentProviderOperation getDeleteOperation(Uri uri, String selection, String[] selectionArgs) {
        return ContentProviderOperation.newDelete(uri)
                .withSelection(selection, selectionArgs)
                .build();
    }

}
