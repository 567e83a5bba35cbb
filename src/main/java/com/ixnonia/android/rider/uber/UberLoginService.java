/*
 * Declares three OAuth calls as form-encoded POSTs, each returning an Observable that performs the
 * request when subscribed. Both token calls hit the same endpoint and differ only in their last
 * field, refresh_token or code, so the caller's grantType must match the field that is sent.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.dto.get.uber.Token;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface UberLoginService {
    @FormUrlEncoded
    @POST("/oauth/v2/token")
    Observable<Token> getRefreshToken(@Field("client_secret") String clientSecret,
                                      @Field("client_id") String clientId,
                                      @Field("grant_type") String grantType,
                                      @Field("redirect_uri") String redirectUri,
                                      @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("/oauth/v2/token")
    Observable<Token> getTokenFromCode(@Field("client_secret") String clientSecret,
                                       @Field("client_id") String clientId,
                                       @Field("grant_type") String grantType,
                                       @Field("redirect_uri") String redirectUri,
                                       @Field("code") String code);

    /**
     * Yields the raw Response, with no body converted into a DTO.
     */
    @FormUrlEncoded
    @POST("/oauth/revoke")
    Observable<Response> revokeAccount(@Field("client_secret") String clientSecret,
                                       @Field("client_id") String clientId,
                                       @Field("token") String token);
}
