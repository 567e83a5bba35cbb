/*
 * Synchronous Retrofit endpoints to register and cancel arrival alerts, both tied to a push
 * registration id. Registering returns a request id, which cancelling later needs.
 */
package com.ixnonia.android.transdata.service;

import com.google.gson.annotations.SerializedName;

import retrofit.http.GET;
import retrofit.http.Query;

public interface NotifyApi {
    /**
     * RegisterStopAlertTask passes the alert's alert time as the minutes parameter.
     */
    @GET("/android/1/arrival/register")
    RegisterStopAlertResponse registerStopAlert(@Query("route_id") int routeId,
            @Query("stop_id") int stopId, @Query("registration_id") String regId,
            @Query("minutes") int minutes);

    @GET("/android/1/arrival/cancel")
    CancelStopAlertResponse cancelStopAlert(@Query("request_id") String reqId,
            @Query("registration_id") String regId);

    static class RegisterStopAlertResponse {
        public RegisterStopAlertResponseDataDto data;
    }

    static class RegisterStopAlertResponseDataDto {
        @SerializedName("request_id")
        public String requestId;
    }

    static class CancelStopAlertResponse {
        /**
         * Gson leaves this false when the key is missing, which CancelStopAlertTask treats as
         * failure.
         */
        public boolean success;
    }
}
