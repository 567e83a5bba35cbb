/*
 * Declares the Retrofit endpoints that post location logs and event usage, along with the request
 * and response shapes Gson serializes for them. Both calls are synchronous, return the parsed
 * TravelerResponse, and report failure by throwing RetrofitError, so callers wrap them in
 * try-catch.
 */
package com.ixnonia.android.transdata.service;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface TravelerApi {

    @POST("/log")
    TravelerResponse sendLogs(@Body TravelerLogRequest request);

    @POST("/usage")
    TravelerResponse sendEventUsage(@Body EventUsageRequest request);

    class TravelerLogRequest {
        public List<TravelerLogDto> logs;
    }

    /**
     * Fields are package-private and filled by tasks in this package; SerializedName sets the JSON
     * keys registration_id and device_id.
     */
    class EventUsageRequest {
        @SerializedName("registration_id")
        String registrationId;
        @SerializedName("device_id")
        String deviceId;
        List<EventDto> events;
    }

    class EventDto {
        public String type;
        public long timestamp;
        /**
         * Each entry is a "key=value" string.
         */
        public ArrayList<String> data;
    }
    
    class TravelerLogDto {
        @SerializedName("device_id")
        public String deviceId;
        public double latitude;
        public double longitude;
        public long timestamp;
        @SerializedName("horizontal_accuracy")
        public double horizontalAccuracy;
        public double speed;
        public String state;
    }

    class TravelerResponse {
        public boolean success;
    }

}
