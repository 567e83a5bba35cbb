/*
 * Wires the account model, the login, create and display views and the card layout together, then
 * starts the flow. In the constructor each of them gets a listener. Taps go from the views to
 * model calls, and model outcomes come back to switch cards and fill the display view. A login,
 * for example, runs authorize. onLoginComplete then stores the token and fetches the account, and
 * onAccountFetched shows card 2 and populates it.
 */
package com.ixnonia.android.rider.account;

import javax.inject.Inject;

public class RiderAccountPresenter {

    @Inject
    public RiderAccountPresenter(final RiderAccountModel model,
                                 final RiderAccountLoginView loginView,
                                 final RiderAccountCreateView createView,
                                 final RiderAccountDisplayView displayView,
                                 final RiderAccountCardLayout accountCardLayout) {
        // Card indices: 0 = login, 1 = create, 2 = display
        model.setListener(new RiderAccountModelListener() {
            @Override
            public void startWithAccountLogin() {
                accountCardLayout.showViewAtIndex(0);
            }

            @Override
            public void onLoginComplete(String token) {
                model.storeToken(token);

                model.getAccountInfo(token);
            }

            @Override
            public void onAccountFetched(RiderAccount account) {
                accountCardLayout.showViewAtIndex(2);

                displayView.populateAccountInfo(account);
            }

            @Override
            public void onLogout() {
                accountCardLayout.showViewAtIndex(0);
            }
        });

        loginView.setListener(new RiderAccountLoginView.RiderAccountLoginViewListener() {
            @Override
            public void onLogin(String email, String password) {
                model.authorize(email, password);
            }

            @Override
            public void onNewUser() {
                accountCardLayout.showViewAtIndex(1);
            }
        });

        createView.setListener(new RiderAccountCreateView.RiderAccountCreateViewListener() {
            @Override
            public void onCreate(RiderAccount account) {
                model.createAccount(account);
            }
        });

        displayView.setListener(new RiderAccountDisplayView.RiderAccountDisplayViewListener() {
            @Override
            public void onLogout() {
                model.logout();
            }

            @Override
            public void onEdit(RiderAccount account) {
                model.editAccountDetails(account);
            }
        });

        // Runs last, so every listener is in place before the model can call back. Each new
        // presenter replaces the listeners an earlier one set on the model and views.
        model.checkForTokenToDetermineStartView();
    }
}
