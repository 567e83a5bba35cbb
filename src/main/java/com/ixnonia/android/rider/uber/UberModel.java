/*
 * Runs the ride-booking flow for a selected trip leg: it handles OAuth token exchange and refresh,
 * books and cancels rides, and loads account info. UberDatabase is the shared state between steps:
 * it holds the selected leg, the tokens, a pending auth code, surge confirmation ids and booking
 * statuses. Statuses and surge ids are keyed by UberRideId. A typical run is selectLegItem, then
 * authorize (refresh, or launch OAuth), then setTokenFromIntent when the redirect returns. The
 * host's listener reacts to onAuthTokenGranted, and performActionAfterAuth then books or cancels.
 * Every network call subscribes on the injected scheduler and delivers on the Android main thread,
 * so dialogs and listener callbacks run on the UI thread.
 */
package com.ixnonia.android.rider.uber;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Strings;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.dto.get.uber.Request;
import com.ixnonia.android.rider.dto.get.uber.Token;
import com.ixnonia.android.rider.dto.post.uber.RequestBody;
import com.ixnonia.android.rider.uber.account.Account;
import com.ixnonia.android.rider.util.AlertDialogUtil;
import com.ixnonia.android.rider.util.IntentUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

@Singleton
public class UberModel {

    /**
     * All collaborators come from injection. The listener given here can later be replaced through
     * setListener.
     */
    @Inject
    public UberModel(Activity activity,
                     Scheduler scheduler,
                     IntentUtils intentUtils,
                     UberLoginService uberLoginService,
                     UberDatabase database,
                     UberService uberService,
                     UberBookingErrorParser bookingErrorFactory,
                     AlertDialogUtil alertDialogUtil,
                     UberSurgeModel uberSurgeModel,
                     UberModelListener listener) {
        this.activity = activity;
        this.scheduler = scheduler;
        this.intentUtils = intentUtils;
        this.uberLoginService = uberLoginService;
        this.database = database;
        this.uberService = uberService;
        this.bookingErrorFactory = bookingErrorFactory;
        this.alertDialogUtil = alertDialogUtil;
        this.uberSurgeModel = uberSurgeModel;
        this.listener = listener;
    }

    /**
     * Only a button whose text equals the localized cancel-ride label gets a confirmation dialog,
     * and the press then reaches the listener through the dialog's callback. Any other label is
     * forwarded to the listener at once.
     */
    public void showButtonPressWarningIfNecessary(final TripLegItem legItem) {
        if (activity.getString(R.string.button_cancel_ride).equals(legItem.buttonText)) {
            alertDialogUtil.show(R.string.cancel_uber_question,
                    R.string.uber_may_charge_fee_for_cancel,
                    R.string.ok,
                    R.string.button_cancel,
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.confirmButtonPress(legItem);
                        }
                    });
        } else {
            listener.confirmButtonPress(legItem);
        }
    }

    /**
     * A stored refresh token that is non-null and non-empty triggers a refresh. If that refresh
     * fails, it too falls back to launching OAuth, so both paths can end at the OAuth screen.
     */
    public void authorize() {
        String refreshToken = database.getUberRefreshToken();
        if (!Strings.isNullOrEmpty(refreshToken)) {
            refreshToken();
        } else {
            intentUtils.launchUberOAuth();
        }
    }

    /**
     * Acts only when a leg is selected, the intent carries a data URI and that URI has a code
     * query parameter. For example, a URI ending in ?code=abc exchanges abc. In every other case
     * nothing happens.
     */
    public void setTokenFromIntent(final Intent intent) {
        if (database.getSelectedTripLegItem() != null && intent.getData() != null) {
            String code = intent.getData().getQueryParameter("code");
            if (code != null) {
                getTokenFromCode(code);
            }
        }
    }

    /**
     * getTokenFromCode stores the auth code before its request and clears it when the request
     * succeeds or fails. A null code with a leg still selected therefore means no exchange is
     * pending, so the selection is dropped and the UI is told to refresh.
     */
    public void resetSelectedTripLegIfNoAuthCodeReturned() {
        if (database.getSelectedTripLegItem() != null && database.getUberAuthCode() == null) {
            database.clearSelectedTripLegItem();
            listener.onRideStatusChanged();
        }
    }

    /**
     * Reads the selected leg back from the database and picks the action with the same
     * cancel-label test used in showButtonPressWarningIfNecessary.
     */
    public void performActionAfterAuth() {
        TripLegItem legItem =  database.getSelectedTripLegItem();
        if (activity.getString(R.string.button_cancel_ride).equals(legItem.buttonText)) {
            cancelRide();
        } else {
            bookRide();
        }
    }

    /**
     * The leg goes into the database rather than a field, so that the later steps (token exchange,
     * booking, cancelling) all read the same selection.
     */
    public void selectLegItem(TripLegItem legItem) {
        database.setSelectedTripLegItem(legItem);
        listener.onRideStatusChanged();
    }

    public void showAuthError() {
        alertDialogUtil.show(R.string.error, R.string.uber_error_bad_auth, R.string.ok, null, null);
    }

    public void showCancelError() {
        alertDialogUtil.show(R.string.error, R.string.uber_error_cancel_failed, R.string.ok, null, null);
    }

    /**
     * Both tokens are stored before getAccountInfo runs, because that method reads the access
     * token back from the database. On failure the dialog's callback wipes both tokens and leaves
     * the screen.
     */
    public void refreshTokenAndGetAccountInfo() {
        refreshTokenHelper(new Action1<Token>() {
            @Override
            public void call(Token token) {
                database.setUberRefreshToken(token.refreshToken);
                database.setUberAccessToken(token.accessToken);
                getAccountInfo();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                alertDialogUtil.show(
                        R.string.error,
                        R.string.uber_credentials_expired,
                        R.string.ok,
                        new Runnable() {
                            @Override
                            public void run() {
                                clearTokensAndActivityBack();
                            }
                        },
                        null);
            }
        });
    }

    /**
     * The access token is read into a local before anything is cleared, so the revoke request
     * still carries it.
     */
    public void revokeAccount() {
        String token = database.getUberAccessToken();
        uberLoginService.revokeAccount("YOUR_UBER_CLIENT_SECRET", "YOUR_UBER_CLIENT_ID", token)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onNext(Response response) { }
                });

        // This runs straight after subscribing, without waiting for the revoke response, whose
        // callbacks ignore both its result and its errors.
        clearTokensAndActivityBack();
    }

    public void setListener(UberModelListener listener) {
        this.listener = listener;
    }

    private Activity activity;
    private Scheduler scheduler;
    private IntentUtils intentUtils;
    private UberLoginService uberLoginService;
    private UberDatabase database;
    private UberService uberService;
    private UberBookingErrorParser bookingErrorFactory;
    private AlertDialogUtil alertDialogUtil;
    private UberSurgeModel uberSurgeModel;
    private UberModelListener listener;

    /**
     * Clears both tokens, so a later authorize finds no refresh token and starts a fresh OAuth
     * flow.
     */
    private void clearTokensAndActivityBack() {
        database.setUberAccessToken(null);
        database.setUberRefreshToken(null);
        activity.onBackPressed();
    }

    private void getAccountInfo() {
        // Builds the authorization header from the stored token; a token abc becomes "Bearer abc".
        String token = String.format("Bearer %s", database.getUberAccessToken());

        uberService.getAccount(token)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Account>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // A failed account fetch shows an error whose callback leaves the screen
                        // through the activity's back action.
                        alertDialogUtil.show(R.string.error,
                                R.string.uber_unable_to_fetch_account,
                                R.string.ok,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.onBackPressed();
                                    }
                                },
                                null);

                    }

                    @Override
                    public void onNext(Account account) {
                        listener.onAccount(account);
                    }
                });
    }

    /**
     * The code is saved before the request, which marks an exchange as pending for
     * resetSelectedTripLegIfNoAuthCodeReturned.
     */
    private void getTokenFromCode(String code) {
        database.setUberAuthCode(code);

        String grantType = "authorization_code";
        uberLoginService.getTokenFromCode("YOUR_UBER_CLIENT_SECRET",
                "YOUR_UBER_CLIENT_ID",
                grantType,
                "ixnonia://com.ixnonia.android.rider/trip_planner_details",
                code)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Token>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the selection and the pending code are both dropped, and
                        // status listeners are told before the auth failure is reported.
                        database.clearSelectedTripLegItem();
                        database.setUberAuthCode(null);
                        listener.onRideStatusChanged();
                        listener.onAuthTokenFailure();
                    }

                    @Override
                    public void onNext(Token token) {
                        // Tokens are stored and the pending code is cleared before the listener is
                        // told of the grant, so any handler that reads the database sees the new
                        // tokens.
                        database.setUberRefreshToken(token.refreshToken);
                        database.setUberAccessToken(token.accessToken);
                        database.setUberAuthCode(null);
                        listener.onAuthTokenGranted();
                        listener.onRideStatusChanged();
                    }
                });
    }

    /**
     * Success stores the refreshed pair and reports a grant. Failure sends the user into the full
     * OAuth flow.
     */
    private void refreshToken() {
        refreshTokenHelper(new Action1<Token>() {
            @Override
            public void call(Token token) {
                database.setUberRefreshToken(token.refreshToken);
                database.setUberAccessToken(token.accessToken);

                listener.onAuthTokenGranted();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                intentUtils.launchUberOAuth();
            }
        });
    }

    /**
     * Shared refresh request used by authorize and by refreshTokenAndGetAccountInfo. It sends the
     * stored refresh token with grant type refresh_token. Each emitted Token goes to success and
     * any error goes to error, both on the main thread; completion does nothing.
     */
    private void refreshTokenHelper(final Action1<Token> success, final Action1<Throwable> error) {
        String grantType = "refresh_token";
        String uberRefreshToken = database.getUberRefreshToken();

        uberLoginService.getRefreshToken("YOUR_UBER_CLIENT_SECRET",
                "YOUR_UBER_CLIENT_ID",
                grantType,
                "ixnonia://com.ixnonia.android.rider/trip_planner_details",
                uberRefreshToken)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Token>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        error.call(e);
                    }

                    @Override
                    public void onNext(Token token) {
                        success.call(token);
                    }
                });
    }

    private void bookRide() {
        // The ride id is worked out once, up front, and captured by the dialog callbacks and by
        // handleBookingError, so all of them key the same database entries.
        final TripLegItem unbookedTripLegItem = database.getSelectedTripLegItem();
        final String rideId = UberRideId.from(unbookedTripLegItem);

        if (unbookedTripLegItem != null) {

            // The confirmation dialog has two callbacks. The first sends the booking request; the
            // second drops the pending surge id and the selection.
            alertDialogUtil.show(R.string.book_uber_question,
                    R.string.uber_may_charge_fee_if_canceled,
                    R.string.ok,
                    new Runnable() {
                        @Override
                        public void run() {
                            String authorization = String.format("Bearer %s", database.getUberAccessToken());

                            RequestBody body = new RequestBody();
                            body.productId = unbookedTripLegItem.uberProductId;
                            body.startLatitude = unbookedTripLegItem.startPosition.latitude;
                            body.startLongitude = unbookedTripLegItem.startPosition.longitude;
                            body.endLatitude = unbookedTripLegItem.endPosition.latitude;
                            body.endLongitude = unbookedTripLegItem.endPosition.longitude;
                            // A surge confirmation id saved by handleBookingError under the same
                            // ride id goes into the body, so a retry after the user accepts surge
                            // pricing carries it.
                            body.surgeConfirmationId = database.getSurgeConfirmationId(rideId);

                            uberService.postRequest(authorization, body)
                                    .subscribeOn(scheduler)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Request>() {
                                        @Override
                                        public void onCompleted() { }

                                        @Override
                                        public void onError(Throwable error) {
                                            handleBookingError(error, rideId);
                                        }

                                        @Override
                                        public void onNext(Request request) {
                                            // UberRideId.from is deterministic, so recomputing it
                                            // from the same leg gives the same id as the captured
                                            // rideId.
                                            String rideId = UberRideId.from(unbookedTripLegItem);
                                            database.setUberBookingStatus(rideId, request);
                                            // Once the booking is stored, the surge id has been
                                            // used and the selection is done, so both are cleared
                                            // before the UI refresh.
                                            database.clearSurgeConfirmationId(rideId);
                                            database.clearSelectedTripLegItem();
                                            listener.onRideStatusChanged();
                                        }
                                    });
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            String rideId = UberRideId.from(unbookedTripLegItem);
                            database.clearSurgeConfirmationId(rideId);
                            database.clearSelectedTripLegItem();
                            listener.onRideStatusChanged();
                        }
                    });
        }
    }

    /**
     * When the parser finds a surge confirmation, the dialog's first callback saves its id under
     * rideId and opens the surge view. The selection is kept in that case so the booking can be
     * retried. Every other error leads only to clearing the selection.
     */
    private void handleBookingError(final Throwable e, final String rideId) {
        String message = bookingErrorFactory.messageFromThrowable(e);
        if (bookingErrorFactory.surgeConfirmationFromThrowable(e) != null) {
            alertDialogUtil.show(activity.getString(R.string.error),
                    message,
                    activity.getString(R.string.ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            database.setSurgeConfirmationId(rideId, uberSurgeModel.getSurgeConfirmationId(e));
                            uberSurgeModel.launchSurgeViewIfNecessary(e);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            database.clearSelectedTripLegItem();
                            listener.onRideStatusChanged();
                        }
                    });
        } else {
            alertDialogUtil.show(activity.getString(R.string.error),
                    message,
                    activity.getString(R.string.ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            database.clearSelectedTripLegItem();
                            listener.onRideStatusChanged();
                        }
                    },
                    null);
        }
    }

    private void cancelRide() {
        final TripLegItem legItem = database.getSelectedTripLegItem();
        final String authorization = String.format("Bearer %s", database.getUberAccessToken());
        // The booking status stored by bookRide under this leg's ride id supplies the requestId
        // for both the delete and the follow-up get.
        final Request status = database.getUberBookingStatus(UberRideId.from(legItem));

        // Get runs only after delete has returned; the status from get is stored, and
        // if either fails the whole cancel fails.
        uberService.deleteRequest(authorization, status.requestId)
                .flatMap(new Func1<Response, Observable<Request>>() {
                    @Override
                    public Observable<Request> call(Response response) {
                        return uberService.getRequest(authorization, status.requestId);
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Request>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the chain clears the selection and refreshes the UI
                        // before reporting the cancel failure.
                        database.clearSelectedTripLegItem();
                        listener.onRideStatusChanged();
                        listener.onCancelFailure();
                    }

                    @Override
                    public void onNext(Request request) {
                        String rideId = UberRideId.from(legItem);
                        // The status fetched after the delete replaces the stored one, so the UI
                        // shows the ride's state after cancelling.
                        database.setUberBookingStatus(rideId, request);
                        database.clearSelectedTripLegItem();
                        listener.onRideStatusChanged();
                    }
                });
    }

}
