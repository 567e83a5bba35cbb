/*
 * Registers a stop alert with the notify server in the background and saves it locally only if the
 * server returns a request id. On success the alert gets the current time and that request id, and
 * is then inserted through the content provider. A RetrofitError or an incomplete response stores
 * nothing.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.Date;

import retrofit.RetrofitError;

public class RegisterStopAlertTask extends AsyncTask<Void,Void,Void> {
    private final ContentResolver contentResolver;
    private final NotifyApi api;
    private final String fcmToken;
    private final StopAlert alert;

    public RegisterStopAlertTask(ContentResolver contentResolver, NotifyApi api,
            String fcmToken, StopAlert alert) {
        this.contentResolver = contentResolver;
        this.api = api;
        this.fcmToken = fcmToken;
        this.alert = alert;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            NotifyApi.RegisterStopAlertResponse response = api.registerStopAlert(alert.getRouteId(),
                    alert.getStopId(), fcmToken, alert.getAlertTime());
            updateStopAlert(response);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }

        return null;
    }

    private void updateStopAlert(NotifyApi.RegisterStopAlertResponse response) {
        // Each link of the response chain may be null. Without a request id the alert could not be
        // cancelled later, so it is not saved.
        if (response != null && response.data != null && response.data.requestId != null) {
            Date now = new Date();
            // Epoch milliseconds from Date.getTime().
            alert.setAddedTimestamp(now.getTime());
            alert.setRequestId(response.data.requestId);
            contentResolver.insert(TransDataContract.StopAlert.CONTENT_URI,
                    alert.toContentValues());
        }
    }
}
