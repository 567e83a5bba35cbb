package com.ixnonia.android.rider.account;

import android.os.Bundle;
import android.widget.ScrollView;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import javax.inject.Inject;

/**
 * The Rider account screen, opened from Settings: log in, sign up, or show and edit the account.
 * The presenter wires the cards to the model and picks the first card when it is injected.
 */
public class RiderAccountActivity extends LegacyBaseActivity {

    /**
     * This field is not read here. Injecting it is what wires the cards to the model.
     */
    @Inject
    RiderAccountPresenter presenter;

    @Inject
    RiderAccountCardLayout accountCardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sign-up card is taller than a phone held sideways, so the cards scroll.
        ScrollView scrollView = new ScrollView(this);
        // The card layout is one instance per graph. A view that already has a parent cannot be
        // added again, so this is its only parent.
        scrollView.addView(accountCardLayout);
        setContentView(scrollView);
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        // The injected card layout is the content, set in onCreate.
        return 0;
    }
}
