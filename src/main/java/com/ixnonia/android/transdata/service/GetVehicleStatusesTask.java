/*
 * Fetches live vehicle statuses for the given agencies and routes and stores them in the local
 * vehicle table. Each vehicle with a position becomes one row, and optional fields are left out
 * when null or zero. Rows older than five minutes are deleted just before the batch insert. A
 * RetrofitError, with a quiet 304, or a null vehicles array changes nothing.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;
import com.ixnonia.android.transdata.util.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class GetVehicleStatusesTask extends AsyncTask<Void, Void, Void> {
    /**
     * Five minutes in milliseconds, compared against stored timestamps with the current time in
     * milliseconds.
     */
    private static final long EXPIRE_TIME_MS = 300 * 1000L;
    private FeedsApi api;
    private ContentResolver contentResolver;
    private List<String> agencySlugs;
    private List<Integer> routeIds;

    public GetVehicleStatusesTask(FeedsApi api, ContentResolver contentResolver,
            List<String> agencySlugList, List<Integer> routeIdList) {
        this.api = api;
        this.contentResolver = contentResolver;
        this.agencySlugs = agencySlugList;
        this.routeIds = routeIdList;
    }

    @Override protected Void doInBackground(Void... params) {
        String slugString = ListUtils.getCommaDelimitedString(agencySlugs);
        String routeIdsString = ListUtils.getCommaDelimitedString(routeIds);

        try {
            FeedsApi.VehicleStatusesResponse response =
                    api.getVehicleStatuses(slugString, routeIdsString);
            updateVehicleStatuses(response);
        } catch (RetrofitError e) {
            // ignore 304 errors
            if (e.getResponse() == null || e.getResponse().getStatus() != 304) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void updateVehicleStatuses(FeedsApi.VehicleStatusesResponse response) {
        ArrayList<ContentValues> vehicleInserts = new ArrayList<ContentValues>();
        if (response.vehicles != null) {
            int vehicleCount = response.vehicles.length;
            for (int i = 0; i < vehicleCount; i++) {
                FeedsApi.VehicleStatusDto vehicle = response.vehicles[i];
                // A vehicle with no position produces no row at all. Because of this check, the
                // inner position check further down is always true.
                if (vehicle.position != null) {
                    ContentValues newVehicle = new ContentValues();
                    newVehicle.put("vehicle_id", vehicle.id);
                    newVehicle.put("route_id", vehicle.routeId);
                    // Gson leaves a missing int at 0, so 0 is read as "not given" and the column
                    // is omitted. The same applies to currentStopId and numCars.
                    if (vehicle.segmentId != 0) {
                        newVehicle.put("segment_id", vehicle.segmentId);
                    }
                    if (vehicle.apcStatus != null) {
                        newVehicle.put("apc_status", vehicle.apcStatus);
                    }
                    if (vehicle.callName != null) {
                        newVehicle.put("call_name", vehicle.callName);
                    }
                    if (vehicle.currentStopId != 0) {
                        newVehicle.put("current_stop_id", vehicle.currentStopId);
                    }
                    // A load of exactly 0.0 is also omitted, the same as a missing value.
                    if (vehicle.load != 0.0) {
                        newVehicle.put("load", vehicle.load);
                    }
                    if (vehicle.numCars != 0) {
                        // numCars is stored under the column name car_count.
                        newVehicle.put("car_count", vehicle.numCars);
                    }
                    // 2 lat / lng values
                    if (vehicle.position != null) {
                        int positionCount = vehicle.position.length;
                        // Index 0 goes to position_lat and index 1 to position_lng. Any further
                        // elements are ignored. A one-element array leaves position_lng unset.
                        for (int j = 0; j < positionCount; j++) {
                            switch(j) {
                                case 0:
                                    newVehicle.put("position_lat",
                                            vehicle.position[j]);
                                    break;
                                case 1:
                                    newVehicle.put("position_lng",
                                            vehicle.position[j]);
                                    break;
                            }
                        }
                    }
                    newVehicle.put("heading", vehicle.heading);
                    newVehicle.put("speed", vehicle.speed);
                    newVehicle.put("timestamp", vehicle.timestamp);
                    vehicleInserts.add(newVehicle);
                }
            }
            // Expiry happens only when a vehicles array arrived, and it runs before the insert.
            // Rows just built are inserted even if their own timestamps are old.
            removeOldVehicleStatuses();
            BatchInsertHelper.insertValues(contentResolver, vehicleInserts,
                    TransDataContract.Vehicle.CONTENT_URI);
        }
    }

    private void removeOldVehicleStatuses() {
        Date now = new Date();
        // For example, now = 1,000,000 ms gives a cutoff of 700,000. Rows with timestamp below it
        // are deleted.
        long expired = now.getTime() - EXPIRE_TIME_MS;
        contentResolver.delete(TransDataContract.Vehicle.CONTENT_URI,
                "timestamp < ?", new String[] {
                        String.valueOf(expired)
                });
    }
}
