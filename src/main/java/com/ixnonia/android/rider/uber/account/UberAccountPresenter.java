/*
 * Wires an UberModel to an UberAccountView in both directions from its constructor. Account
 * results from the model are shown on the view, and the view's unlink click revokes the account on
 * the model. Nothing is kept in fields; the two anonymous listeners capture model and view.
 */
package com.ixnonia.android.rider.uber.account;

import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem;
import com.ixnonia.android.rider.uber.UberModel;
import com.ixnonia.android.rider.uber.UberModelListener;

import javax.inject.Inject;

public class UberAccountPresenter {

    @Inject
    public UberAccountPresenter(
            final UberModel model,
            final UberAccountView view) {

        model.setListener(new UberModelListener() {
            @Override
            public void confirmButtonPress(TripLegItem legItem) {
                // do nothing
            }

            @Override
            public void onAuthTokenGranted() {
                // do nothing
            }

            @Override
            public void onAuthTokenFailure() {
                // do nothing
            }

            @Override
            public void onAccount(Account account) {
                view.showAccountInfo(account);
            }

            @Override
            public void onRideStatusChanged() {
                // do nothing
            }

            @Override
            public void onCancelFailure() {
                // do nothing
            }
        });

        view.setListener(new UberAccountViewListener() {
            @Override
            public void onUnlinkUberClicked() {
                model.revokeAccount();
            }
        });

        // Runs last, once both listeners are in place, so the account the model reports has a
        // listener that forwards it to the view.
        model.refreshTokenAndGetAccountInfo();
    }
}
