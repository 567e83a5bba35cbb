/*
 * Retrofit interface whose single call sends origin and destination coordinates as query
 * parameters to the options endpoint and emits the resulting TripPlan as an Observable.
 */
package com.ixnonia.android.rider.clownfish;

import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * Service interface to the Clownfish trip planner API.
 */
public interface ClownfishService {

    @GET("/tripplanner/v1/options")
    Observable<TripPlan> getTripPlan(
        @Query("origin.latitude") double originLatitude,
        @Query("origin.longitude") double originLongitude,
        @Query("destination.latitude") double destinationLatitude,
        @Query("destination.longitude") double destinationLongitude
    );
}
