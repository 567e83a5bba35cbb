/*
 * Polls arrival estimates for each start position and product pair in the last trip plan, keeps
 * the latest seconds per product, and notifies a listener. start cancels any running polling, then
 * builds one subscription per pair: the request runs on the injected scheduler, repeats while the
 * config allows it, and delivers results on the main thread into the shared map.
 * getArrivalPredictionForProductId reads that map, and stop cancels everything and empties it, so
 * estimates exist only between start and stop.
 */
package com.ixnonia.android.rider.uber;

import android.util.Pair;

import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.LatLong;
import com.ixnonia.android.rider.dto.get.uber.Times;
import com.ixnonia.android.rider.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * This class is responsible for refreshing Uber arrival predictions for the Uber trip planner UI.
 */
@Singleton
public class UberArrivalPredictionRefresher {
    /**
     * Maps a product id to the first estimate, in seconds, from its latest response; it is written
     * only on the main thread in onNext.
     */
    private Map<String, Integer> productToArrivalPredictionMap = new HashMap<>();
    /**
     * Holds one entry per polled pair so that stop can cancel them.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private UberRefesherConfig config;
    private Scheduler scheduler;
    private TripPlannerDatabase tripPlannerDatabase;
    private UberService uberService;
    private UberDatabase uberDatabase;
    private UberArrivalPredictionRefresherListener listener;
    private TimeUtil timeUtil;

    @Inject
    public UberArrivalPredictionRefresher(UberRefesherConfig config, Scheduler scheduler,
            TripPlannerDatabase tripPlannerDatabase, UberService uberService, UberDatabase uberDatabase,
            UberArrivalPredictionRefresherListener listener, TimeUtil timeUtil) {
        this.config = config;
        this.scheduler = scheduler;
        this.tripPlannerDatabase = tripPlannerDatabase;
        this.uberService = uberService;
        this.uberDatabase = uberDatabase;
        this.listener = listener;
        this.timeUtil = timeUtil;
    }

    /**
     * Returns null both before the first response for this product and after stop has cleared the
     * map.
     */
    public String getArrivalPredictionForProductId(String productId) {
        Integer seconds = productToArrivalPredictionMap.get(productId);
        if (seconds != null) {
            return timeUtil.secondsToFormattedString(seconds);
        } else {
            return null;
        }
    }

    public void start() {
        // Clearing first keeps repeated start calls from running two polls per pair, and it drops
        // estimates left from the previous trip plan.
        stop();
        final List<Pair<LatLong, String>> startPositionProductId = UberStartPositionToProductId.from(tripPlannerDatabase.getLastTripPlan());

        for(final Pair<LatLong, String> pair : startPositionProductId) {
            subscriptions.add(
                    Observable.just(pair.second)
                            .flatMap(new Func1<String, Observable<Times>>() {
                                @Override public Observable<Times> call(String productId) {
                                    // The token is read inside flatMap, so each repeated request
                                    // picks up whatever token the database holds at that moment.
                                    String authToken = String.format("Bearer %s", uberDatabase.getUberAccessToken());
                                    return uberService.getEstimateTimes(authToken, pair.first.latitude, pair.first.longitude, pair.second);
                                }
                            })
                            .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                                @Override public Observable<?> call(Observable<? extends Void> observable) {
                                    // Each completion of the request turns into a resubscription
                                    // 60 seconds later on the injected scheduler: a response that
                                    // finishes at t=0 triggers the next request at about t=60s.
                                    return observable.delay(60, TimeUnit.SECONDS, scheduler);
                                }
                            })
                            .takeUntil(new Func1<Times, Boolean>() {
                                @Override public Boolean call(Times times) {
                                    // Checked after each response; when repeat is off, that
                                    // response is still emitted and the chain then completes, so
                                    // exactly one estimate is fetched.
                                    return !config.repeatEnabled();
                                }
                            })
                            .subscribeOn(scheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Times>() {
                                @Override public void onCompleted() {

                                }

                                // An error ends this pair's polling with no retry, and the map
                                // keeps its last value.
                                @Override public void onError(Throwable e) {

                                }

                                @Override public void onNext(Times times) {
                                    if (times != null && times.times.length > 0) {
                                        // Pairs that share a product id write the same key, so the
                                        // latest response wins.
                                        productToArrivalPredictionMap.put(pair.second, times.times[0].estimate);
                                        listener.onUpdate();
                                    }
                                }
                            })
            );
        }
    }

    public void stop() {
        for(Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        productToArrivalPredictionMap.clear();
    }

    /**
     * Replaces the injected listener; onNext reads the field as each response arrives, so later
     * updates go to the new one.
     */
    public void setListener(UberArrivalPredictionRefresherListener listener) {
        this.listener = listener;
    }
}
