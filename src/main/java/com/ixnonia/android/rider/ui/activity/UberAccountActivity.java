package com.ixnonia.android.rider.ui.activity;

import android.os.Bundle;

import com.ixnonia.android.rider.uber.account.UberAccountPresenter;
import com.ixnonia.android.rider.uber.account.UberAccountView;

import javax.inject.Inject;

/**
 * The linked Uber account, opened from Settings. The presenter wires the view to the model and
 * starts loading the account when it is injected; the view brings its own single pane layout.
 * Unlinking, or a sign-in that has expired, leaves the screen through onBackPressed.
 */
public class UberAccountActivity extends LegacyBaseActivity {

    /**
     * Package-private so the adapter can assign it directly, without reflection.
     */
    @Inject
    UberAccountPresenter presenter;

    @Inject
    UberAccountView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must already be injected here, so injection has to happen no later than
        // super.onCreate.
        setContentView(view);
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        // The injected view is the content, set in onCreate.
        return 0;
    }
}
