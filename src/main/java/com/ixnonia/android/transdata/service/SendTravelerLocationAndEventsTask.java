/*
 * Uploads queued traveler events and then location logs read from a content provider, deleting
 * each uploaded set of rows only after the server reports success. doInBackground runs the event
 * pass and then the location pass. Each pass reads rows through its request-building helper, which
 * records their row ids in reportedRowIDs, sends the request, and calls the matching delete helper
 * with those ids. The number of location logs accepted is kept in locationUploadCount and handed
 * to the callback on the main thread once both passes end.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnonia.android.transdata.model.TravelerEvent;
import com.ixnonia.android.transdata.model.TravelerLog;
import com.ixnonia.android.transdata.provider.TravelerContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

/**
 *AsyncTask for Traveler requests
 *
 */
public class SendTravelerLocationAndEventsTask extends AsyncTask<Void, Void, Void> {

    private TravelerApi api;
    private ContentResolver contentResolver;
    private TravelerUploadCompleteCallback callback;
    private boolean travelerLocationEnabled;

    private final String uuid;
    private final String fcmToken;

    /**
     * Stays 0 unless a non-empty location upload succeeds; it is the value handed to the callback.
     */
    private int locationUploadCount;
    
    /**
     * Row ids read for both events and locations collect in this one list; it is cleared before
     * the location query, so the location delete sees only location ids.
     */
    private ArrayList<Integer> reportedRowIDs = new ArrayList<>();
    
    /**
     * The uuid and fcmToken fill the device and registration ids of the event request; location
     * logs take their device id from each stored row instead.
     */
    public SendTravelerLocationAndEventsTask(TravelerApi travelerIxnoNiaApi, ContentResolver contentResolver,
                                             String uuid, String fcmToken,
                                             boolean travelerLocationEnabled, TravelerUploadCompleteCallback callback) {
        this.api = travelerIxnoNiaApi;
        this.contentResolver = contentResolver;
        this.travelerLocationEnabled = travelerLocationEnabled;
        this.uuid = uuid;
        this.fcmToken = fcmToken;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Events go first; the list of row ids is cleared before the location query fills it.
        sendTravelerEvents();
        sendTravelerLocations();
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the main thread after doInBackground returns, so the callback may
        // touch the UI; a null callback just drops the count.
        if (callback != null) {
            callback.onFinished(locationUploadCount);
        }
    }

    private void sendTravelerLocations() {
        reportedRowIDs.clear();
        TravelerApi.TravelerLogRequest request = getTravelerLocationRequest();

        // The log list is never null, only empty when there are no rows or the query returned
        // null, so an empty list skips the network call and leaves locationUploadCount at 0.
        if (!request.logs.isEmpty()) {
            try {
                TravelerApi.TravelerResponse response = api.sendLogs(request);

                if (response.success) {
                    // Counts the logs sent in this request, e.g. 12 rows read gives 12 even if
                    // more rows were written since the query.
                    locationUploadCount = request.logs.size();

                    deleteTravelerLocations();
                }
            } catch (RetrofitError e) {
                // A network or HTTP failure leaves the rows in place for a later run.
                e.printStackTrace();
            }
        }
    }
    
    private void sendTravelerEvents() {
        TravelerApi.EventUsageRequest request = getTravelerEventRequest();

        // if there is no request abort
        if (request.events == null) return;

        // A fresh response has success false by default, so if the call throws, the check below
        // skips the delete and the events stay queued.
        TravelerApi.TravelerResponse response = new TravelerApi.TravelerResponse();
        try {
            response = api.sendEventUsage(request);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }

        if (response.success) {
            deleteTravelerEvents();
        }
    }
    
    /**
     * Joins the ids with commas, e.g. ids 3, 7 and 9 give the clause "_id in (3,7,9)"; with no ids
     * no delete is issued. Provider errors are caught and printed so the location pass still runs.
     */
    private void deleteTravelerEvents() {
        try
        {
            if (reportedRowIDs.size() > 0)
            {
                String whereIn = "";
                
                for(Integer rowID : reportedRowIDs)
                {
                    whereIn += whereIn.length() > 0? "," : "";
                    whereIn += rowID;
                }
                
                String where = "_id in ("+ whereIn +")";
                contentResolver.delete(TravelerContract.TravelerEvent.CONTENT_URI, where, null);
            }
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private void deleteTravelerLocations() {
        // Only the collected ids are deleted, so rows written after the query ran are kept. The
        // clause is built as in the event delete, e.g. "_id IN (4,5)".
        if (reportedRowIDs.size() > 0) {
            StringBuilder where = new StringBuilder("_id IN (");
            Iterator<Integer> rowIterator = reportedRowIDs.iterator();
            while (rowIterator.hasNext()) {
                where.append(rowIterator.next());
                if (rowIterator.hasNext()) {
                    where.append(',');
                }
            }
            where.append(')');
            contentResolver.delete(TravelerContract.Traveler.CONTENT_URI, where.toString(), null);
        }
    }
    
    /**
     * The returned body keeps events null when the cursor is null or empty, which is the signal
     * sendTravelerEvents uses to skip the upload; otherwise each row read becomes one EventDto.
     */
    private TravelerApi.EventUsageRequest getTravelerEventRequest() {
        TravelerApi.EventUsageRequest body = new TravelerApi.EventUsageRequest();
        body.deviceId = uuid;
        body.registrationId = fcmToken;

        Cursor cursor = contentResolver.query(TravelerContract.TravelerEvent.CONTENT_URI,
                TravelerContract.TravelerEvent.TravelerEventProjections.PROJECTION_LIST,
                null, null, null);
        if (cursor != null) {
	        try
	        {
		        if (cursor.getCount() > 0) {
			        body.events = new ArrayList<>();
			
			        // The count check above ensures at least one row, which the do-while relies
			        // on.
			        cursor.moveToFirst();
			
			        do {
				        TravelerEvent event = new TravelerEvent(cursor);
				
				        TravelerApi.EventDto eventDto = new TravelerApi.EventDto();
				        eventDto.type = event.getType();
				        eventDto.timestamp = event.getTimestamp();
				        eventDto.data = new ArrayList<>();
				
				        // Data is comma delimited
				        String[] dataList = TextUtils.split(event.getData(), ",");
				        for (String s : dataList) {
					        // Key value is separated by :
					        String[] keyValue = TextUtils.split(s, ":");
					        // Only pieces with exactly one colon are kept, e.g. data "a:1,b:2,c"
					        // yields ["a=1", "b=2"]; pieces like "c" or "d:e:f" are dropped.
					        if (keyValue.length == 2) {
						        eventDto.data.add(
								        String.format("%s=%s", keyValue[0], keyValue[1])
						        );
					        }
				        }

				        // The id is recorded next to the event so the delete after a successful
				        // upload removes exactly the rows that were sent.
				        reportedRowIDs.add(event.getRowId());

						body.events.add(eventDto);
			        } while (cursor.moveToNext());
		        }
	        }
	        catch (RuntimeException e)
	        {
		        // On an error mid-read, the events read so far are still sent and their ids kept
		        // for deletion.
		        e.printStackTrace();
	        }
	        finally
	        {
		        // The cursor is closed on every path, including after an error.
		        cursor.close();
	        }
        }

        return body;
    }
    
    /**
     * Unlike the event request, logs is an empty list rather than null when nothing is read.
     */
    private TravelerApi.TravelerLogRequest getTravelerLocationRequest() {
        Cursor cursor = contentResolver.query(TravelerContract.Traveler.CONTENT_URI,
                TravelerContract.Traveler.TravelerProjections.PROJECTION_LIST, null, null, null);
        
        List<TravelerApi.TravelerLogDto> logs = new ArrayList<>();
        
        if (cursor != null) {
	        try
	        {
		        if (cursor.getCount() > 0) {
			        cursor.moveToFirst();
			
			        do {
				        TravelerLog travelerLog = new TravelerLog(cursor);
				
				        TravelerApi.TravelerLogDto log = new TravelerApi.TravelerLogDto();
				        log.deviceId = travelerLog.getDeviceId();
				        log.latitude = travelerLog.getLatitude();
				        log.longitude = travelerLog.getLongitude();
				        log.timestamp = travelerLog.getTimestamp();
				        log.horizontalAccuracy = travelerLog.getAccuracy();
				        log.speed = travelerLog.getSpeed();
				        log.state = travelerLog.getState();
				        
				        logs.add(log);

				        reportedRowIDs.add(travelerLog.getRowId());
			        } while (cursor.moveToNext());
		        }
	        }
	        catch (RuntimeException e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
		        cursor.close();
	        }
        }
        
        TravelerApi.TravelerLogRequest request = new TravelerApi.TravelerLogRequest();
        
        request.logs = logs;
        
        return request;
    }
    
    /**
     * Receives the number of location logs uploaded in this run, 0 when none were sent or the
     * upload failed.
     */
    public interface TravelerUploadCompleteCallback {
        void onFinished(int uploadCount);
    }
}
