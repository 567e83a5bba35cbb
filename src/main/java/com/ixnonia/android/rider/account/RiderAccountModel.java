/*
 * Holds the rider account logic. It calls the remote account service for login, sign-up, fetch and
 * update, keeps the auth token in the local key-value database, and reports outcomes to a single
 * listener. Each remote call runs on the injected scheduler and delivers its result on the Android
 * main thread. There, success goes to the listener and failure to an error dialog. The token is
 * stored raw and gets the "Token " prefix only when sent. checkForTokenToDetermineStartView uses
 * the stored token to pick the first screen.
 */
package com.ixnonia.android.rider.account;

import android.app.Activity;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.db.RiderDatabase;
import com.ixnonia.android.rider.dto.get.rideraccount.RiderToken;
import com.ixnonia.android.rider.util.AlertDialogUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observer;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

@Singleton
public class RiderAccountModel {

    /**
     * Database key under which the token persists. logout overwrites this entry rather than
     * removing it.
     */
    private static final String ACCOUNT_TOKEN_KEY = "rider_account_token";

    private Activity activity;
    private RiderAccountService accountService;
    private Scheduler scheduler;
    private AlertDialogUtil alertDialogUtil;
    private RiderAccountModelListener listener;
    private RiderDatabase database;

    @Inject public RiderAccountModel(Activity activity,
                                     RiderAccountService accountService,
                                     Scheduler scheduler,
                                     AlertDialogUtil alertDialogUtil,
                                     RiderAccountModelListener listener,
                                     RiderDatabase database) {
        this.accountService = accountService;
        this.listener = listener;
        this.scheduler = scheduler;
        this.alertDialogUtil = alertDialogUtil;
        this.activity = activity;
        this.database = database;
    }

    public void setListener(RiderAccountModelListener listener) {
        this.listener = listener;
    }

    /**
     * A successful login yields a RiderToken whose token string goes to onLoginComplete. The token
     * is not stored here; that is left to the listener.
     */
    public void authorize(String email, String password) {
        // subscribeOn moves the network call onto the injected scheduler. observeOn brings the
        // callbacks back to the main thread, so dialogs and listener code may touch views.
        accountService.login(email, password).subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RiderToken>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        alertDialogUtil.show(R.string.error, R.string.unable_to_fetch_rider_account, R.string.ok, null, null);
                    }

                    @Override
                    public void onNext(RiderToken token) {
                        listener.onLoginComplete(token.token);
                    }
                });
    }

    /**
     * After this write, getToken returns an empty string, which the token checks below treat as no
     * token.
     */
    public void logout() {
        database.setKeyValue(ACCOUNT_TOKEN_KEY, "");

        listener.onLogout();
    }

    public void storeToken(String token) {
        database.setKeyValue(ACCOUNT_TOKEN_KEY, token);
    }

    public String getToken() {
        return database.getKeyValue(ACCOUNT_TOKEN_KEY);
    }

    /**
     * sentAccount is final because the callback needs its email and password. On success the rider
     * is logged in with them, and the returned account is reported at once. onAccountFetched
     * therefore fires again when the login's own account fetch completes.
     */
    public void createAccount(final RiderAccount sentAccount) {
        accountService.createAccount(sentAccount).subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RiderAccount>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        alertDialogUtil.show(R.string.error, R.string.unable_to_fetch_rider_account, R.string.ok, null, null);
                    }

                    @Override
                    public void onNext(RiderAccount account) {
                        authorize(sentAccount.email, sentAccount.password);
                        listener.onAccountFetched(account);
                    }
        });
    }

    public void getAccountInfo(String token) {
        // The raw token becomes an Authorization header value, for example abc becomes Token abc.
        token = "Token " + token;

        accountService.getAccount(token).subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RiderAccount>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        alertDialogUtil.show(R.string.error, R.string.unable_to_fetch_rider_account, R.string.ok, null, null);
                    }

                    @Override
                    public void onNext(RiderAccount account) {
                        listener.onAccountFetched(account);
                    }
                });
    }

    public void editAccountDetails(RiderAccount account) {
        String token = getToken();

        // With no stored token, the edit is dropped without a request or a message.
        if ((token != null) && (!token.isEmpty())) {
            token = "Token " + token;

            accountService.updateAccount(token, account).subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RiderAccount>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            alertDialogUtil.show(R.string.error, R.string.unable_to_update_rider_account, R.string.ok, null, null);
                        }

                        @Override
                        public void onNext(RiderAccount account) {
                            // This account is the server's reply, which shadows the parameter, so
                            // the display shows what the server holds.
                            listener.onAccountFetched(account);
                            alertDialogUtil.show(R.string.success, R.string.updated_rider_account, R.string.ok, null, null);
                        }
                    });
        }
    }

    /**
     * If a token is stored but the fetch fails, the error dialog is shown and no listener method
     * runs, so no start card is chosen.
     */
    public void checkForTokenToDetermineStartView() {
        String token = getToken();

        if ((token != null) && (!token.isEmpty())) {
            getAccountInfo(token);
        } else {
            listener.startWithAccountLogin();
        }
    }
}
