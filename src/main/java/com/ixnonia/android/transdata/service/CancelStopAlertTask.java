/*
 * Cancels a stop alert on the notify server in the background and, if the server confirms, deletes
 * the matching local row and tells a listener. doInBackground sends the alert's request id and the
 * FCM token, then deletes the row by its row id. onPostExecute runs on the UI thread and sends
 * MSG_ALERT_CANCELED to the Messenger. A RetrofitError or an unconfirmed response keeps the local
 * row and sends nothing.
 */
package com.ixnonia.android.transdata.service;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.provider.TransDataContract;

import retrofit.RetrofitError;

public class CancelStopAlertTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Goes in Message.what, and the canceled row id goes in arg1, so a handler can match the
     * message and find which alert to drop.
     */
    public static final int MSG_ALERT_CANCELED = 22321231;

    private final ContentResolver contentResolver;
    private final NotifyApi api;
    private final String fcmToken;
    private final StopAlert alert;
    private final Messenger messenger;

    public CancelStopAlertTask(ContentResolver contentResolver, NotifyApi api, String fcmToken,
            StopAlert alert, Messenger messenger) {
        this.contentResolver = contentResolver;
        this.api = api;
        this.fcmToken = fcmToken;
        this.alert = alert;
        this.messenger = messenger;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        try {
            NotifyApi.CancelStopAlertResponse response =
                    api.cancelStopAlert(alert.getRequestId(), fcmToken);
            // A null response or success == false counts as failure, so the local row stays and
            // onPostExecute sends no message.
            if (response != null && response.success) {
                success = true;
                contentResolver.delete(
                        TransDataContract.StopAlert.buildStopAlertUri(String.valueOf(alert.getRowId())),
                        null, null);
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The messenger may be null when no listener was given. In that case the delete still
        // happens, but no one is told.
        if (success && messenger != null) {
            try {
                // Tell the listener which alert row was canceled
                messenger.send(Message.obtain(null, MSG_ALERT_CANCELED, alert.getRowId(), 0));
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }
}
