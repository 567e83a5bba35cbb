/*
 * Fetches arrival predictions for the given agencies, narrowed by favorites, a route filter or a
 * stop filter, and refreshes the local arrival table. First it deletes expired predictions and
 * those in the requested scope. Then it batch inserts the returned arrivals. doInBackground
 * returns true only when the call and the update finish without a RetrofitError, so a 304 also
 * yields false. Null filters become null query values, which Retrofit omits.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;
import com.ixnonia.android.transdata.util.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public class GetArrivalPredictionsTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Five minutes in seconds, because arrival timestamps are compared against epoch seconds here.
     */
    private static final long FIVE_MIN_SEC = 300L;
    private FeedsApi api;
    private ContentResolver contentResolver;
    private List<String> agencySlugs;
    private List<Favorite> favoriteArrivalStops;
    private List<Integer> routeFilter;
    private List<Integer> stopFilter;


    public GetArrivalPredictionsTask(FeedsApi api, ContentResolver contentResolver,
            List<String> agencySlugs, List<Favorite> favoriteArrivalStops,
            ArrayList<Integer> routeFilter, ArrayList<Integer> stopFilter) {
        this.api = api;
        this.contentResolver = contentResolver;
        this.agencySlugs = agencySlugs;
        this.favoriteArrivalStops = favoriteArrivalStops;
        this.routeFilter = routeFilter;
        this.stopFilter = stopFilter;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false for every RetrofitError, including the 304 that is not logged.
        boolean isSuccess = false;

        String agencySlugs = ListUtils.getCommaDelimitedString(this.agencySlugs);
        String favoritesListString = getFavoritesString(favoriteArrivalStops);
        String routeIdsString = ListUtils.getCommaDelimitedString(routeFilter);
        String stopIdsString = ListUtils.getCommaDelimitedString(stopFilter);

        try {
            FeedsApi.ArrivalsResponse response = api.getArrivals(agencySlugs, favoritesListString,
                    routeIdsString, stopIdsString);
            updateArrivalPredictions(response);
            isSuccess = true;
        } catch (RetrofitError e) {
            // ignore 304 errors
            if (e.getResponse() == null || e.getResponse().getStatus() != 304) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * GetArrivalPredictions endpoint has a specific format for the route_stops parameter that
     * doesn't use a lot of the normal conventions like square brackets and whatnot.
     * If favorites is null, null is returned instead.
     *
     * @param favorites List of favorites whose route and stop IDs make up the string
     * @return Vertical bar delimited string of route and stop IDs
     */
    private String getFavoritesString(List<Favorite> favorites) {
        if (favorites == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (Iterator<Favorite> iterator = favorites.iterator(); iterator.hasNext(); ) {
                Favorite favorite = iterator.next();
                int routeId = favorite.getRouteId();
                int stopId = favorite.getStopId();
                // Favorites (route 4, stop 12) and (route 4, stop 15) give "4,12|4,15". An empty
                // list gives an empty string.
                sb.append(routeId).append(',').append(stopId);
                if (iterator.hasNext()) {
                    sb.append('|');
                }
            }

            return sb.toString();
        }
    }

    private void updateArrivalPredictions(FeedsApi.ArrivalsResponse response) {
        // Removal happens before the null check. Even a response with no arrivals array clears
        // expired and in-scope rows.
        removeOldArrivalPredictions();
        if (response.arrivals != null) {
            ArrayList<ContentValues> arrivalInserts = new ArrayList<ContentValues>();
            int arrivalCount = response.arrivals.length;
            for (int i = 0; i < arrivalCount; i++) {
                FeedsApi.ArrivalDto arrival = response.arrivals[i];
                ContentValues newArrival = new ContentValues();
                newArrival.put("distance", arrival.distance);
                newArrival.put("route_id", arrival.routeId);
                newArrival.put("stop_id", arrival.stopId);
                newArrival.put("vehicle_id", arrival.vehicleId);
                newArrival.put("timestamp", arrival.timestamp);
                // A null type is left out of the row instead of being stored as text.
                if (arrival.type != null) {
                    newArrival.put("type", arrival.type);
                }
                arrivalInserts.add(newArrival);
            }

            BatchInsertHelper.insertValues(contentResolver, arrivalInserts,
                    TransDataContract.Arrival.CONTENT_URI);
        }
    }

    private void removeOldArrivalPredictions() {
        // Remove any predictions with a timestamp > 5 minutes old
        Date now = new Date();
        // getTime() is in milliseconds, so it is divided by 1000 before the 300 seconds are
        // subtracted. For example, now = 10,000,000 ms gives 10,000 s and a cutoff of 9,700.
        long expirationTime = (now.getTime() / 1000L) - FIVE_MIN_SEC;
        contentResolver.delete(TransDataContract.Arrival.CONTENT_URI, "timestamp < ?", new String[] { String.valueOf(expirationTime) });

        // Depending on which route or stop IDs were filtered, remove all arrivals with that route ID or stop ID
        if (routeFilter != null) {
            String routeIdsString = ListUtils.getCommaDelimitedString(routeFilter);
            // The joined ids are inlined into an IN clause instead of passed as selection
            // arguments.
            contentResolver.delete(TransDataContract.Arrival.CONTENT_URI, "route_id IN (" + routeIdsString + ")", null);
        } else if (stopFilter != null) {
            String stopIdsString = ListUtils.getCommaDelimitedString(stopFilter);
            contentResolver.delete(TransDataContract.Arrival.CONTENT_URI, "stop_id IN (" + stopIdsString + ")", null);
        } else if (favoriteArrivalStops != null) {
            // Remove all arrivals of whichever arrivals are being requested by the user's favorites
            int size = favoriteArrivalStops.size();
            for (int i = 0; i < size; i++) {
                Favorite favorite = favoriteArrivalStops.get(i);
                int routeId = favorite.getRouteId();
                int stopId = favorite.getStopId();
                // Runs one delete per favorite, binding route and stop ids as arguments, so only
                // that exact route/stop pair is cleared.
                contentResolver.delete(TransDataContract.Arrival.CONTENT_URI, "route_id = ? AND stop_id = ?", new String[] { String.valueOf(routeId), String.valueOf(stopId) });
            }
        }
    }
}
