/*
 * Retrofit 1 interface for the rider survey HTTP API: fetching surveys and survey preferences for
 * a device, submitting a survey response, and posting preferences. Each endpoint has a synchronous
 * method that returns the parsed body or the raw Response. All endpoints except submit also have
 * an asynchronous void variant that delivers its result to a Callback. Every call sends the
 * caller's language in the Accept-Language header.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.dto.get.survey.SurveyPreference;
import com.ixnonia.android.rider.dto.get.survey.Surveys;
import com.ixnonia.android.rider.dto.post.survey.SurveyPreferenceResponse;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SurveyService {

    /**
     * The request accepts a cached survey list up to 500 seconds old; the callback variant below
     * does the same.
     */
    @GET("/api/1/rider/surveys")
    @Headers("Cache-Control: public, max-age=500")
    Surveys getSurveys(@Header("Accept-Language") String acceptLangauge, @Query("device_id") String deviceId);

    @GET("/api/1/rider/surveys")
    @Headers("Cache-Control: public, max-age=500")
    void getSurveys(
            @Header("Accept-Language") String acceptLangauge,
            @Query("device_id") String deviceId,
            Callback<Surveys> callback);

    /**
     * Returns the raw Response so callers can check the status code themselves, as
     * SurveyResponseModel does for 200.
     */
    @POST("/api/1/rider/submit")
    Response postSurveyResponse(@Header("Accept-Language") String acceptLangauge, @Body SurveyResponse surveyResponse);

    @GET("/api/1/rider/preferences")
    SurveyPreference getSurveyPreference(@Header("Accept-Language") String acceptLangauge, @Query("device_id") String deviceId);

    @GET("/api/1/rider/preferences")
    void getSurveyPreference(
        @Header("Accept-Language") String acceptLangauge,
        @Query("device_id") String deviceId,
        Callback<SurveyPreference> callback);

    @POST("/api/1/rider/preferences")
    Response postSurveyPreference(
        @Header("Accept-Language") String acceptLangauge,
        @Body SurveyPreferenceResponse surveyPreference);

    @POST("/api/1/rider/preferences")
    void postSurveyPreference(
        @Header("Accept-Language") String acceptLangauge,
        @Body SurveyPreferenceResponse surveyPreference,
        Callback<Void> callback);
}
