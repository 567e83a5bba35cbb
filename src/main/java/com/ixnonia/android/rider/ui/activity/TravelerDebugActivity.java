/*
 * Shows a new TravelerDebugFragment as the only pane of the single pane layout, with an up arrow
 * in the action bar. On KitKat alone it applies transparent UI margins to the saran_wrap view, and
 * it asks for a colored UI.
 */
package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.fragment.TravelerDebugFragment;

/**
 * Hidden debug screen for traveler logging, reached from the settings extras.
 */
public class TravelerDebugActivity extends SinglePaneActivity {
    public static final String TAG = TravelerDebugActivity.class.getSimpleName();

    @Override
    protected Fragment onCreatePane() {
        return new TravelerDebugFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the action bar nav mode
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Strict equality, so this runs on API 19 only and not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.single_pane_activity;
    }

    @Override
    protected boolean isUiColored() {
        return true;
    }
}
