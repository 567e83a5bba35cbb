/*
 * Declares the Retrofit endpoints for rider accounts, each returning an RxJava Observable. They
 * cover JSON sign-up, form-encoded login that yields a token, and fetch and update of the current
 * rider, which take the Authorization header value.
 */
package com.ixnonia.android.rider.account;

import com.ixnonia.android.rider.dto.get.rideraccount.RiderToken;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;

import rx.Observable;

public interface RiderAccountService {

    @POST("/v1/users")
    Observable<RiderAccount> createAccount(@Body RiderAccount account);

    @FormUrlEncoded
    @POST("/v1/me/login")
    Observable<RiderToken> login(@Field("email") String email, @Field("password") String password);

    @GET("/v1/me")
    Observable<RiderAccount> getAccount(@Header ("Authorization") String authtoken);

    @PUT("/v1/me")
    Observable<RiderAccount> updateAccount(@Header ("Authorization") String authtoken, @Body RiderAccount account);

}
