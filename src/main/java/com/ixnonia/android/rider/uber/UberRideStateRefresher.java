/*
 * Polls Uber for the booking state of rides that are both saved as booked and shown in the last
 * trip plan. start cancels earlier polls, then builds one Rx chain per such ride. Each chain
 * rereads the saved Request, fetches its current state from UberService with a bearer token, and
 * repeats every ten seconds while the config allows. Results are stored in UberDatabase and
 * reported to the listener on the main thread. The subscriptions list is shared by start and stop,
 * and setListener can swap the listener.
 */
package com.ixnonia.android.rider.uber;

import android.content.Context;
import android.view.View;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.dto.get.uber.Request;
import com.ixnonia.android.rider.dto.get.uber.Status;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

@Singleton
public class UberRideStateRefresher {

    private Context context;
    private Scheduler scheduler;
    private final UberDatabase database;
    private final UberService uberService;
    private TripPlannerDatabase tripPlannerDatabase;
    private UberRideStateRefresherListener listener;
    private IntentUtils intentUtils;
    private UberRefesherConfig config;
    /**
     * Holds one entry per ride that start is polling; stop empties it.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    @Inject
    public UberRideStateRefresher(@ForActivity Context context, Scheduler scheduler, UberDatabase uberDatabase,
                                  UberService uberService, TripPlannerDatabase tripPlannerDatabase,
                                  UberRideStateRefresherListener listener, IntentUtils intentUtils,
                                  UberRefesherConfig config) {
        this.context = context;
        this.scheduler = scheduler;
        this.database = uberDatabase;
        this.uberService = uberService;
        this.tripPlannerDatabase = tripPlannerDatabase;
        this.listener = listener;
        this.intentUtils = intentUtils;
        this.config = config;
    }

    /**
     * Return the list of Uber ride IDs that are both visible in the Trip Planner
     * results and marked as booked in the {@link UberDatabase}.
     */
    private List<String> getVisibleSavedRideIds() {
        List<String> savedRideIds = database.getRideIdentifiersWithBookingStatus();
        List<String> visibleRideIds = UberRideId.from(tripPlannerDatabase.getLastTripPlan());
        // Duplicates collapse in the hash sets, and the order of the result follows the set view
        // rather than either input. For example, saved [a, b, c] and visible [b, c, d] give b and
        // c in no fixed order.
        Set<String> intersection = Sets.intersection(Sets.newHashSet(savedRideIds),
                Sets.newHashSet(visibleRideIds));
        return Lists.newArrayList(intersection);
    }

    public void start() {
        // Cancels earlier polls first, so calling start twice does not leave duplicate chains
        // running for the same ride.
        stop();
        List<String> rideIds = getVisibleSavedRideIds();

        // one request per rideId
        for (final String rideId : rideIds) {
            subscriptions.add(Observable.just(rideId)
                    .flatMap(new Func1<String, Observable<Request>>() {
                        @Override
                        public Observable<Request> call(String rideId) {
                            // repeatWhen resubscribes from just(rideId), so this read runs again
                            // on every cycle, and a terminal status stored by onNext ends the
                            // polling on a later cycle.
                            Request request = database.getUberBookingStatus(rideId);

                            // don't bother contacting uber if we know it's in a terminal state
                            // or if we don't know the request id.  throwing here can be done
                            // since we won't need continued retry on the chain anyway.
                            if (request == null
                                    || request.requestId == null
                                    || isTerminalState(request)) {

                                // No retry operator follows, so this error ends the chain for this
                                // ride, and onError keeps it from being reported as a failure.
                                Observable<Request> observable = Observable.error(new UberTerminalStateError());
                                return observable;
                            }

                            // The token is read on each cycle, so a token that has changed is used
                            // on the next poll.
                            String authorization = String.format("Bearer %s", database.getUberAccessToken());
                            return uberService.getRequest(authorization, request.requestId);
                        }
                    })
                    .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Void> observable) {
                            // Each time the upstream completes, it is resubscribed after a
                            // ten-second delay on the injected scheduler; an error is not
                            // repeated.
                            return observable.delay(10, TimeUnit.SECONDS, scheduler);
                        }
                    })
                    .takeUntil(new Func1<Request, Boolean>() {
                        @Override
                        public Boolean call(Request request) {
                            // When repeat is disabled, the first Request is still passed on and
                            // the chain then completes. When it is enabled, the predicate stays
                            // false and polling continues until an error or stop.
                            return !config.repeatEnabled();
                        }
                    })
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Request>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Any other error, such as a network or HTTP failure, is reported once
                            // and ends polling for this ride until start is called again.
                            if (!(throwable instanceof UberTerminalStateError)) {
                                listener.onRideRefreshFailure();
                            }
                        }

                        @Override
                        public void onNext(Request request) {
                            // rideId is the loop variable captured by the closure, not an id read
                            // back from the response.
                            database.setUberBookingStatus(rideId, request);
                            listener.onRideStateRefresh();
                        }
                    }));
        }
    }

    public void stop() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    /**
     * Builds the error text and a reauthorize action whose click starts Uber OAuth; the listener
     * decides how to display them.
     */
    public void showRefreshError() {
        String msg = context.getString(R.string.uber_snackbar_refresh_error);
        String action = context.getString(R.string.uber_snackbar_action_reauthorize);
        listener.onShowError(msg, action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentUtils.launchUberOAuth();
            }
        });
    }

    public void setListener(UberRideStateRefresherListener listener) {
        this.listener = listener;
    }

    private boolean isTerminalState(Request request) {
        // A null request or null status counts as not terminal; only completed, driver_canceled
        // and rider_canceled count as terminal.
        return request != null && request.status != null
                && (request.status.equals(Status.completed)
                || request.status.equals(Status.driver_canceled)
                || request.status.equals(Status.rider_canceled));
    }
}
