/*
 * Reads every preferred agency row from the trans-data content provider, with no filter or sort
 * order, and turns each row into a PreferredAgency through its cursor constructor. The only state
 * kept is the application context, so each call queries the provider afresh and returns a new
 * list.
 */
package com.ixnonia.android.rider.db;

import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferredAgencyDatabase {
    private Context context;

    @Inject
    public PreferredAgencyDatabase(@ForApplication Context context) {
        this.context = context;
    }

    public List<PreferredAgency> getPreferredAgencies() {
        List<PreferredAgency> preferredAgencies = new ArrayList<>();

        // Retrieve preferred agencies from the provider.
        Cursor preferredAgenciesQuery = context.getContentResolver().query(
                TransDataContract.PreferredAgency.CONTENT_URI,
                TransDataContract.PreferredAgency.PreferredAgencyProjections.PROJECTION_LIST, null, null, null);
        // If the cursor is null, then bail.
        if (preferredAgenciesQuery != null) {
            try {
                // getCount guards the do-while, because the loop body reads the current row before
                // moving; on an empty cursor there would be no row to read.
                if (preferredAgenciesQuery.getCount() > 0) {
                    preferredAgenciesQuery.moveToFirst();
                    do {
                        PreferredAgency agency = new PreferredAgency(preferredAgenciesQuery);
                        preferredAgencies.add(agency);
                    } while (preferredAgenciesQuery.moveToNext());
                }
            } catch (RuntimeException e) {
                // A failure mid-read is logged and the agencies built so far are still returned. A
                // null cursor gives an empty list.
                e.printStackTrace();
                Crashlytics.log("Error loading preferred agencies from database");
                Crashlytics.logException(e);
            } finally {
                preferredAgenciesQuery.close();
            }
        }

        return preferredAgencies;
    }
}
