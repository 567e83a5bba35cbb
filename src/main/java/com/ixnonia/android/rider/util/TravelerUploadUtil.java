/*
 * Uploads stored traveler locations and events. It builds a Retrofit client for the configured
 * server endpoint and reads the opt-in preference and the device id. Once FirebaseUtil hands over
 * a messaging token, it runs SendTravelerLocationAndEventsTask with those values and the optional
 * completion callback. The last-reported timestamp is updated in this method whether or not the
 * upload succeeds.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import com.ixnonia.android.transdata.service.SendTravelerLocationAndEventsTask;
import com.ixnonia.android.transdata.service.TravelerApi;

import java.util.Date;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit.RestAdapter;

/**
 * Uploads the stored traveler locations and events.
 */
public class TravelerUploadUtil {
    private FirebaseUtil firebaseUtil = new FirebaseUtil();

    @Inject
    public TravelerUploadUtil() {}

    public void uploadTravelerData(final Context context) {
        // Starts the same upload without a completion callback.
        uploadTravelerData(context, null);
    }

    public void uploadTravelerData(final Context context, final SendTravelerLocationAndEventsTask.TravelerUploadCompleteCallback callback) {
        RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(ServerSetting.endpoint("https://api.rider.example"))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .build();
        final TravelerApi travelerApi = restAdapter.create(TravelerApi.class);

        // A missing preference reads as false; the flag is passed to the task along with the data.
        final boolean travelerLocationEnabled = PreferenceHelper.getBooleanPreference(context, "transit_opt_in", false);
        final DeviceId deviceId = new DeviceId(context.getApplicationContext());
        firebaseUtil.callFunWithToken(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String fcmToken) {
                // The task is built and run only when the token function calls back, using the
                // resolver of the context passed in.
                new SendTravelerLocationAndEventsTask(travelerApi,
                    context.getContentResolver(),
                    deviceId.getId(),
                    fcmToken,
                    travelerLocationEnabled,
                    callback
                ).execute();
                return null;
            }
        });

        // Store last reported traveler location timestamp
        Date date = new Date();
        // Stores the current wall-clock time in milliseconds.
        PreferenceHelper.updateLongPreference(context.getApplicationContext(),
            "last_reported_traveler_timestamp",
            date.getTime()
        );
    }
}
