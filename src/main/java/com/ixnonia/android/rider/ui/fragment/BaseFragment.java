package com.ixnonia.android.rider.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

/**
 * Base fragment that initializes the dependency injection for Fragment classes
 * in the rider app
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach( Activity activity ) {
        // The host activity must be a LegacyBaseActivity, or this cast throws. Injecting in
        // onAttach fills the @Inject fields before onCreate runs.
        super.onAttach( activity );
        ((LegacyBaseActivity) activity).inject( this );
    }
}
