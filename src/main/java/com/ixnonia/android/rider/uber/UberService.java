/*
 * Describes Uber REST calls for Retrofit, and each one returns an rx Observable. The Authorization
 * header is passed in as a full string; the ride refresher builds it as "Bearer " followed by the
 * stored access token.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.dto.get.uber.Request;
import com.ixnonia.android.rider.dto.get.uber.Times;
import com.ixnonia.android.rider.dto.post.uber.RequestBody;
import com.ixnonia.android.rider.uber.account.Account;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface UberService {

    /**
     * Each coordinate and the product id are sent as named query parameters.
     */
    @GET("/v1/estimates/time")
    Observable<Times> getEstimateTimes(@Header("Authorization") String authorization,
                                       @Query("start_latitude") double start_latitude,
                                       @Query("start_longitude") double start_longitude,
                                       @Query("product_id") String product_id);

    @POST("/v1/requests")
    Observable<Request> postRequest(@Header("Authorization") String authorization,
                                            @Body RequestBody body);

    /**
     * The requestId is placed into the path; the ride refresher calls this on each polling cycle
     * with the request id it has saved.
     */
    @GET("/v1/requests/{requestId}")
    Observable<Request> getRequest(@Header("Authorization") String authorization,
                                   @Path("requestId") String requestId);

    /**
     * The delete call returns a raw retrofit Response, so no body is parsed into a DTO.
     */
    @DELETE("/v1/requests/{requestId}")
    Observable<Response> deleteRequest(@Header("Authorization") String authorization,
                                       @Path("requestId") String requestId);

    @GET("/v1/me")
    Observable<Account> getAccount(@Header("Authorization") String authorization);
}
