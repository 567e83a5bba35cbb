/*
 * Declares one Retrofit endpoint that sends app feedback as query parameters of an HTTP GET.
 */
package com.ixnonia.android.transdata.service;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface for the Feedback API
 */
public interface FeedbackApi {
    /**
     * With a void return and a Callback, Retrofit runs the request asynchronously and reports the
     * String body or the error to cb.
     */
    @GET("/m/appuser-feedback")
    void sendFeedback(@Query("org") String slug, @Query("type") int type,
            @Query("comments") String feedbackText, @Query("email") String email,
            @Query("os") String os, @Query("model") String model, @Query("ver") String versionNum,
            Callback<String> cb);
}
