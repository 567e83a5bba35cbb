/*
 * Downloads the full agency list, rewrites the agency and affiliated-agency tables from it, and
 * reports an outcome code plus the agency count to a Messenger. doInBackground makes the blocking
 * call and maps the result or error to one of the MSG_ constants stored in status. updateAgencies
 * turns each agency into ContentValues, clears both tables and batch-inserts the new rows.
 * onPostExecute, on the main thread, sends status as the message what and the count as arg2.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class UpdateAgenciesTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = UpdateAgenciesTask.class.getSimpleName();

    public static final int MSG_AGENCY_DATA_UPDATED = 1;
    public static final int MSG_AGENCY_NOT_FOUND = 2;
    public static final int MSG_NO_CONNECTION = 3;
    public static final int MSG_AGENCY_DATA_NOT_UPDATED = 4;

    private FeedsApi api;
    private ContentResolver contentResolver;
    private Messenger messenger;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask finishes the first before
     * running the second, so no locking is used.
     */
    private int status;

    public UpdateAgenciesTask(FeedsApi api, ContentResolver contentResolver, Messenger messenger) {
        this.api = api;
        this.contentResolver = contentResolver;
        this.messenger = messenger;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int agencyCount = 0;
        try {
            FeedsApi.AgenciesResponse response = api.getAgencies();
            agencyCount = updateAgencies(response);
            // Zero agencies, including a null array, is reported as not found.
            status = agencyCount > 0 ? MSG_AGENCY_DATA_UPDATED : MSG_AGENCY_NOT_FOUND;
        } catch(RetrofitError e) {
            if (e.getResponse() == null || e.getResponse().getStatus() != 304) {
                e.printStackTrace();
            }
            // HTTP errors map by status: 400 to not found, 304 to not updated, any other to no
            // connection; network and conversion errors also map to no connection.
            if (e.getKind() == RetrofitError.Kind.HTTP) {
                switch (e.getResponse().getStatus()) {
                    case 400:
                        status = MSG_AGENCY_NOT_FOUND;
                        break;
                    case 304:
                        status = MSG_AGENCY_DATA_NOT_UPDATED;
                        break;
                    default:
                        status = MSG_NO_CONNECTION;
                }
            } else {
                status = MSG_NO_CONNECTION;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = MSG_NO_CONNECTION;
        }

        return agencyCount;
    }

    /**
     Insert items into agency table and affiliated agency table,
     collected in ArrayLists and inserted as a batch
     */
    private int updateAgencies(FeedsApi.AgenciesResponse response) {
        ArrayList<ContentValues> agencyInserts = new ArrayList<>();
        ArrayList<ContentValues> affiliateAgencyInserts = new ArrayList<>();

        int agencyCount = 0;
        if (response.agencies != null) {
            // The count is the array length, so an entry skipped by the catch below is still
            // counted.
            agencyCount = response.agencies.length;

            for (int i = 0; i < agencyCount; i++) {
                FeedsApi.AgencyDto agency = response.agencies[i];
                try {
                    ContentValues newAgency = new ContentValues();
                    newAgency.put("agency_id", agency.agencyId);

                    // Optional columns are put only when present, so a missing value leaves that
                    // column unset in the insert.
                    if (agency.name != null) {
                        newAgency.put("name", agency.name);
                    }

                    if (agency.longName != null) {
                        newAgency.put("long_name", agency.longName);
                    }

                    if (agency.shortName != null) {
                        newAgency.put("short_name", agency.shortName);
                    }

                    if (agency.location != null) {
                        newAgency.put("location", agency.location);
                    }

                    if (agency.color != null) {
                        newAgency.put("color", agency.color);
                    }

                    if (agency.textColor != null) {
                        newAgency.put("text_color", agency.textColor);
                    }

                    if (agency.url != null) {
                        newAgency.put("url", agency.url);
                    }

                    if (agency.timezone != null) {
                        newAgency.put("timezone", agency.timezone);
                        // The offset is stored only together with a timezone.
                        newAgency.put("timezone_offset", agency.timezoneOffset);
                    }

                    if (agency.bounds != null) {
                        // The first four values map in order to two corner points, e.g. [10.0,
                        // 20.0, 11.0, 21.0] sets bound_one to 10.0/20.0 and bound_two to
                        // 11.0/21.0; extra values are ignored and missing ones leave columns
                        // unset.
                        for (int j = 0; j < agency.bounds.length; j++) {
                            switch (j) {
                                case 0:
                                    newAgency.put("bound_one_lat", agency.bounds[j]);
                                    break;
                                case 1:
                                    newAgency.put("bound_one_lng", agency.bounds[j]);
                                    break;
                                case 2:
                                    newAgency.put("bound_two_lat", agency.bounds[j]);
                                    break;
                                case 3:
                                    newAgency.put("bound_two_lng", agency.bounds[j]);
                                    break;
                                default: break;
                            }
                        }
                    }

                    if (agency.position != null) {
                        // Likewise the first two position values are latitude then longitude, and
                        // any further ones are ignored.
                        for (int j = 0; j < agency.position.length; j++) {
                            switch (j) {
                                case 0:
                                    newAgency.put("position_lat", agency.position[j]);
                                    break;
                                case 1:
                                    newAgency.put("position_lng", agency.position[j]);
                                    break;
                                default: break;
                            }
                        }
                    }

                    if (agency.affiliatedAgencies != null) {
                        for (int j = 0; j < agency.affiliatedAgencies.length; j++) {
                            ContentValues newAffiliateAgency = new ContentValues();
                            // Affiliate rows link by agency name, not agency_id, with one row per
                            // affiliated name.
                            newAffiliateAgency.put("agency_name", agency.name);
                            newAffiliateAgency.put("affiliate_name", agency.affiliatedAgencies[j]);
                            affiliateAgencyInserts.add(newAffiliateAgency);
                        }
                    }

                    // Booleans are stored as 1 or 0.
                    newAgency.put("arrival_predictions", agency.hasArrivalPredictions? 1 : 0);
                    newAgency.put("has_notifications", agency.hasNotifications? 1 : 0);
                    newAgency.put("has_schedules", agency.hasSchedules? 1 : 0);

                    agencyInserts.add(newAgency);
                } catch (Exception e) {
                    // A failing entry is logged and left out of agencyInserts, and the loop goes
                    // on with the next one.
                    Log.e(TAG, "Agency Response had an issue, Malformed JSON item");
                }
            }
            // Clearing runs only when the agencies array is present, so a non-null empty array
            // empties both tables while a null one leaves them as they were.
            removeExistingAgencies();
            BatchInsertHelper.insertValues(contentResolver, agencyInserts, TransDataContract.Agency.CONTENT_URI);
            BatchInsertHelper.insertValues(contentResolver, affiliateAgencyInserts, TransDataContract.AffiliatedAgency.CONTENT_URI);
        }

        return agencyCount;
    }

    @Override
    protected void onPostExecute(Integer agencyCount) {
        Log.d(TAG, "Agency count: " + agencyCount);
        // With no messenger the outcome is only logged.
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, status, 0, agencyCount));

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     Remove all existing agencies and affiliated agencies before
     the new ones are inserted.
     */
    private void removeExistingAgencies() {
        // A null selection asks the provider to delete all rows of each table.
        contentResolver.delete(TransDataContract.Agency.CONTENT_URI, null, null);
        contentResolver.delete(TransDataContract.AffiliatedAgency.CONTENT_URI, null, null);
    }
}
