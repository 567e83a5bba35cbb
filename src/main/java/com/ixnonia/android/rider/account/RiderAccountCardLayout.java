package com.ixnonia.android.rider.account;

import android.content.Context;
import android.view.View;

import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.CardLayout;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Rider account screen's content: one card at a time, 0 = login, 1 = create, 2 = display.
 * RiderAccountPresenter switches between them by these indices.
 *
 * A singleton so that the activity, which shows it, and the presenter, which drives it, share one
 * instance, as they share the card views.
 */
@Singleton
public class RiderAccountCardLayout extends CardLayout {

    /**
     * The create view is a graph singleton, so this card is the same object every other injection
     * point receives.
     */
    @Inject
    public RiderAccountCardLayout(@ForActivity Context context,
                                  RiderAccountLoginView loginView,
                                  RiderAccountCreateView createView,
                                  RiderAccountDisplayView displayView) {
        super(context);

        // Order must match the indices the presenter uses.
        setViews(Arrays.<View>asList(loginView, createView, displayView));
    }
}
