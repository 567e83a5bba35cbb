/*
 * Fetches announcements for the given agencies and mirrors them into the local announcement table.
 * Agencies already stored by the provider supply each announcement's agency name. Rows whose
 * announcement_id is absent from the response are deleted, then every announcement in the response
 * is batch inserted. A RetrofitError, including a quiet 304, or a null announcements array leaves
 * the table unchanged.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public class GetAnnouncementsTask extends AsyncTask<Void, Void, Void> {
    private FeedsApi api;
    private ContentResolver contentResolver;
    private List<String> agencySlugs;

    public GetAnnouncementsTask(FeedsApi api, ContentResolver contentResolver,
            List<String> agencySlugs) {
        this.api = api;
        this.contentResolver = contentResolver;
        this.agencySlugs = agencySlugs;
    }

    @Override protected Void doInBackground(Void... params) {
        // Joins the slugs with commas and no trailing separator, so ["a", "b"] becomes "a,b".
        StringBuilder slugString = new StringBuilder();
        Iterator<String> slugIterator = agencySlugs.iterator();
        while (slugIterator.hasNext()) {
            slugString.append(slugIterator.next());
            if (slugIterator.hasNext()) {
                slugString.append(",");
            }
        }

        try {
            FeedsApi.AnnouncementsResponse response = api.getAnnouncements(slugString.toString());
            updateAnnouncements(response);
        } catch (RetrofitError e) {
            // ignore 304 errors
            if (e.getResponse() == null || e.getResponse().getStatus() != 304) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void updateAnnouncements(FeedsApi.AnnouncementsResponse response) {
        // With a null array, nothing is deleted or inserted, so the existing rows survive.
        if (response.announcements != null) {
            List<Agency> agencies = new ArrayList<Agency>();

            // We need the agency info in order to look up the agency name for each announcement
            Cursor agenciesResults = contentResolver.query(TransDataContract.Agency.CONTENT_URI,
                    TransDataContract.Agency.AgencyProjections.PROJECTION_LIST, null, null, null);
            if (agenciesResults.getCount() > 0) {
                try {
                    // The do/while starts only after moveToFirst on a non-empty cursor, so it
                    // reads every row. If one row fails to build, reading stops, the agencies read
                    // so far are kept, and finally closes the cursor.
                    agenciesResults.moveToFirst();
                    do {
                        Agency agency = new Agency(agenciesResults);
                        agencies.add(agency);
                    } while (agenciesResults.moveToNext());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    agenciesResults.close();
                }
            }

            ArrayList<ContentValues> announcementInserts = new ArrayList<ContentValues>();
            List<Integer> idsToExcludeFromDeletion = new ArrayList<Integer>();

            int announcementCount = response.announcements.length;
            for (int i = 0; i < announcementCount; i++) {
                FeedsApi.AnnouncementDto announcement = response.announcements[i];
                ContentValues newAnnouncement = new ContentValues();

                newAnnouncement.put("announcement_id", announcement.id);
                // Each id received is kept out of the delete, so announcements still on the server
                // are not wiped before the insert.
                idsToExcludeFromDeletion.add(announcement.id);

                // Gives "" when no stored agency has this id.
                String agencyName = getAgencyNameFromId(agencies, announcement.agencyId);
                newAnnouncement.put("agency_name", agencyName);

                if (announcement.title != null) {
                    newAnnouncement.put("title", announcement.title);
                }

                if (announcement.date != null) {
                    newAnnouncement.put("date", announcement.date);
                }

                if (announcement.html != null) {
                    newAnnouncement.put("html", announcement.html);
                }

                // The provider stores booleans as 1 and 0. For example, hasContent true gives 1
                // and isUrgent false gives 0.
                int hasContent = 0;
                if (announcement.hasContent) {
                    hasContent = 1;
                }
                newAnnouncement.put("has_content", hasContent);
                newAnnouncement.put("urgent", announcement.isUrgent ? 1 : 0);
                announcementInserts.add(newAnnouncement);
            }

            // Stale rows go first, then the batch insert writes the fresh rows.
            removeExistingAnnouncements(idsToExcludeFromDeletion);
            BatchInsertHelper.insertValues(contentResolver, announcementInserts,
                    TransDataContract.Announcement.CONTENT_URI);
        }
    }

    private void removeExistingAnnouncements(List<Integer> idsToExclude) {
        // For ids [3, 7, 9] this builds "announcement_id NOT IN (3,7,9)". The ids are ints, so
        // they are appended straight into the clause.
        StringBuilder where = new StringBuilder("announcement_id NOT IN (");
        Iterator<Integer> idIterator = idsToExclude.iterator();
        while (idIterator.hasNext()) {
            where.append(idIterator.next());
            if (idIterator.hasNext()) {
                where.append(',');
            }
        }
        where.append(")");
        contentResolver.delete(TransDataContract.Announcement.CONTENT_URI, where.toString(), null);
    }

    /**
     * Linear scan that stops at the first agency with a matching id.
     */
    private String getAgencyNameFromId(List<Agency> agencies, int agencyId) {
        String name = "";
        int listSize = agencies.size();
        for (int i = 0; i < listSize ; i++) {
            if (agencies.get(i).getAgencyId() == agencyId) {
                name = agencies.get(i).getName();
                break;
            }
        }
        return name;
    }
}
