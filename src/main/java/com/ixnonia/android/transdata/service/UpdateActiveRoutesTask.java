/*
 * Fetches the ids of currently active routes for a set of agencies, replaces the stored
 * active-route table with them, then notifies a Messenger. doInBackground joins the agency slugs
 * into one query value, makes a blocking call, and passes the response to updateActiveRoutes,
 * which deletes old rows before batch-inserting new ones. onPostExecute sends the same message
 * whether or not the fetch succeeded.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public class UpdateActiveRoutesTask extends AsyncTask<Void, Void, Void> {

    private FeedsApi api;
    private ContentResolver contentResolver;
    private Messenger messenger;
    private List<String> agencySlugs;

    private static final int MSG_ACTIVE_ROUTES = 574921;

    public UpdateActiveRoutesTask(FeedsApi api, ContentResolver contentResolver, Messenger messenger, List<String> agencySlugs) {
        this.api = api;
        this.contentResolver = contentResolver;
        this.messenger = messenger;
        this.agencySlugs = agencySlugs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Joins slugs with commas and no trailing separator, e.g. [a, b] gives "a,b"; an empty
        // list gives an empty string.
        StringBuilder slugString = new StringBuilder();
        Iterator<String> iterator = agencySlugs.iterator();
        while (iterator.hasNext()) {
            slugString.append(iterator.next());

            if (iterator.hasNext()) {
                slugString.append(",");
            }
        }

        try {
            FeedsApi.ActiveRoutesResponse response = api.getActiveRoutes(slugString.toString());
            updateActiveRoutes(response);

        } catch (RetrofitError e) {
            // A 304 means not modified and is not printed; the stored routes stay as they were.
            if (e.getResponse() == null || e.getResponse().getStatus() != 304) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        try {
            // The what is MSG_ACTIVE_ROUTES and both args are 0, so the receiver learns only that
            // the task ended.
            messenger.send(Message.obtain(null, MSG_ACTIVE_ROUTES, 0, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void updateActiveRoutes(FeedsApi.ActiveRoutesResponse response) {
        ArrayList<ContentValues> activeRouteInserts = new ArrayList<>();
        // A null id array leaves the table untouched, while an empty array clears it, since the
        // delete still runs before an empty insert.
        if (response.activeRouteIds != null) {
            for (int i=0; i < response.activeRouteIds.length; i++) {
                ContentValues newActiveRoute = new ContentValues();
                newActiveRoute.put("route_id", response.activeRouteIds[i]);
                newActiveRoute.put("is_active", 1);
                activeRouteInserts.add(newActiveRoute);
            }

            removeExistingActiveRoutes();
            BatchInsertHelper.insertValues(contentResolver, activeRouteInserts, TransDataContract.ActiveRoute.CONTENT_URI);
        }
    }

    private void removeExistingActiveRoutes() {
        // The clause "_id > 0" targets every row with a positive id.
        contentResolver.delete(TransDataContract.ActiveRoute.CONTENT_URI,
                "_id > 0",
                null);
    }
}
