package com.ixnonia.android.rider.usage;

import com.ixnonia.android.rider.dto.post.survey.UsageResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

import rx.Observable;

/**
 * Interface for consuming the web usage API
 */
public interface UsageService {

  /**
   * Posts a {@link com.ixnonia.android.rider.dto.post.survey.UsageResponse} object to the usage
   * endpoint
   *
   * @param language      the language header
   * @param usageResponse the usage response
   *
   * @return an {@link rx.Observable} that yields the {@link retrofit.client.Response} of the request
   */
  @POST("/usage")
  Observable<Response> postUsageResponse(@Header("Accept-Language") String language,
                                         @Body UsageResponse usageResponse);
}
