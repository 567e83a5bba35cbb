/*
 * Connects the trip planner details view, the trip details model and the Uber ride objects. The
 * constructor sets one listener on each of its five collaborators, turning view events into model
 * or Uber calls and model or refresher callbacks into view updates. It then loads the screen with
 * model.refresh(). The lifecycle methods start and stop the two refreshers, whose callbacks in
 * turn ask the model to reload trip details.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener;
import com.ixnonia.android.rider.uber.UberModel;
import com.ixnonia.android.rider.uber.UberModelListener;
import com.ixnonia.android.rider.uber.UberRideStateRefresher;
import com.ixnonia.android.rider.uber.UberRideStateRefresherListener;
import com.ixnonia.android.rider.uber.account.Account;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TripPlannerDetailsPresenter {

    /**
     * Kept for the lifecycle methods; the view is not stored and is reached only through the
     * listeners below.
     */
    private TripPlannerDetailsModel model;
    private UberModel uberModel;
    private UberRideStateRefresher uberRideStateRefresher;
    private UberArrivalPredictionRefresher uberArrivalPredictionRefresher;

    @Inject
    public TripPlannerDetailsPresenter(TripPlannerDetailsModel model, TripPlannerDetailsView view,
                                       final UberModel uberModel,
                                       UberRideStateRefresher uberRideStateRefresher,
                                       UberArrivalPredictionRefresher uberArrivalPredictionRefresher) {
        this.model = model;
        this.uberModel = uberModel;
        this.uberRideStateRefresher = uberRideStateRefresher;
        this.uberArrivalPredictionRefresher = uberArrivalPredictionRefresher;

        // A tapped option position goes to selectTripFromOptions, which ignores positions with no
        // stored result. A tapped leg goes to the Uber model, which decides whether to show a
        // warning.
        view.setListener(new TripPlannerDetailsViewListener() {
            @Override
            public void onTripSelected(int position) {
                model.selectTripFromOptions(position);
            }

            @Override
            public void onLegSelected(TripLegItem legItem) {
                uberModel.showButtonPressWarningIfNecessary(legItem);
            }
        });

        // Replaces the listener the model received at injection, so every model callback from here
        // on updates this view.
        model.setListener(new TripPlannerDetailsModelListener() {
            @Override
            public void onDestinationAndOrigin(String lastDestination, String lastStartLocation) {
                view.setDestination(lastDestination);
                view.setOrigin(lastStartLocation);
            }

            @Override
            public void onTripDetailsSelected(TripDetails tripDetails) {
                view.setTripDetails(tripDetails);
            }

            @Override
            public void onTripOptionsPressed(List<TripDetails> tripDetails) {
                view.showTripOptions(tripDetails);
            }

            @Override
            public void onTripPolylines(List<String> legPolylines, List<Integer> legColors, List<Integer> legMarkers) {
                view.setTripPolylines(legPolylines, legColors, legMarkers);
            }

            @Override
            public void onTripBounds(LatLngBounds bounds) {
                view.setBounds(bounds);
            }

            @Override
            public void onDestination(LatLng end) {
                view.setDestination(end);
            }

            @Override
            public void onTripPlannerWarningMessage(String message, String action) {
                // Model warnings pass no click listener, unlike refresher errors at onShowError,
                // which bring their own.
                view.setTripPlannerWarning(message, action, null);
            }

            @Override
            public void onNoRoutesFound() {
                view.noRoutesFound();
            }
        });

        // A confirmed leg is selected before authorize is called, so the leg is already recorded
        // when the granted-token callback calls performActionAfterAuth.
        uberModel.setListener(new UberModelListener() {
            @Override
            public void confirmButtonPress(TripLegItem legItem) {
                uberModel.selectLegItem(legItem);
                uberModel.authorize();
            }

            @Override
            public void onAuthTokenGranted() {
                uberModel.performActionAfterAuth();
            }

            @Override
            public void onAuthTokenFailure() {
                uberModel.showAuthError();
            }

            @Override
            public void onRideStatusChanged() {
                // A status change reloads the whole screen, including map bounds and polylines,
                // and then restarts both refreshers.
                model.refresh();
                uberRideStateRefresher.start();
                uberArrivalPredictionRefresher.start();
            }

            @Override
            public void onCancelFailure() {
                uberModel.showCancelError();
            }

            // Account data is not used by this screen.
            @Override
            public void onAccount(Account account) {
            }
        });

        // Ride state refreshes reload only the trip details, not the map. A failed refresh asks
        // the refresher to show its error, which comes back through onShowError with its own click
        // listener.
        uberRideStateRefresher.setListener(new UberRideStateRefresherListener() {
            @Override
            public void onRideStateRefresh() {
                model.refreshTripDetails();

            }

            @Override
            public void onRideRefreshFailure() {
                uberRideStateRefresher.showRefreshError();
            }

            @Override
            public void onShowError(String message, String label, View.OnClickListener onClickListener) {
                view.setTripPlannerWarning(message, label, onClickListener);
            }
        });

        uberArrivalPredictionRefresher.setListener(new UberArrivalPredictionRefresherListener() {
            @Override
            public void onUpdate() {
                model.refreshTripDetails();
            }
        });


        // Runs last, after the model listener is set, so the loaded data reaches this view.
        model.refresh();
    }

    public void onMoreOptionsSelected() {
        model.showOptions();
    }

    public void onNewIntent(Intent intent) {
        uberModel.setTokenFromIntent(intent);
    }

    /**
     * Stops both refreshers so no refresh callbacks reach the model while paused.
     */
    public void onPause() {
        uberRideStateRefresher.stop();
        uberArrivalPredictionRefresher.stop();
    }

    public void onResume() {
        // Restarts what onPause stopped, and also reloads the model so the screen matches the
        // stored trip data on return.
        uberRideStateRefresher.start();
        uberArrivalPredictionRefresher.start();
        model.refresh();
        uberModel.resetSelectedTripLegIfNoAuthCodeReturned();
    }
}
