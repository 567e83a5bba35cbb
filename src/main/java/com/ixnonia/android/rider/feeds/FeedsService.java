/*
 * Retrofit declaration of the agencies feed request, returning an Rx Observable that emits the
 * parsed Agencies response.
 */
package com.ixnonia.android.rider.feeds;

import com.ixnonia.android.rider.dto.get.Agencies;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;

import rx.Observable;

public interface FeedsService {
    String ACCEPT_LANGUAGE = "Accept-Language";

    /**
     * The Cache-Control header lets HTTP caches reuse the response for 500 seconds, and the caller
     * passes the Accept-Language value on each call.
     */
    @GET("/3/agencies")
    @Headers("Cache-Control: public, max-age=500")
    Observable<Agencies> getAgencies(@Header(ACCEPT_LANGUAGE) String acceptLanguage);
}
