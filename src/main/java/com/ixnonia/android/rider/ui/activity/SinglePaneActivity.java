/*
 * Base class for activities that host one fragment. On a fresh start, onCreate gets the fragment
 * from the subclass through onCreatePane, gives it the launching intent as arguments, and adds it
 * to R.id.body tagged with its class's simple name; subclasses look it up again by that tag. On
 * KitKat, activities whose isUiColored returns true get tinted status and navigation bars.
 */
package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnonia.android.rider.R;

public abstract class SinglePaneActivity extends LegacyBaseActivity {
    public static final String TAG = SinglePaneActivity.class.getSimpleName();
    protected Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would create a duplicate; mFragment stays null in that case.
        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            // The intent is merged with any arguments onCreatePane already set on the fragment.
            mFragment.setArguments(intentToFragmentArguments(getIntent(), mFragment.getArguments()));
            getSupportFragmentManager().beginTransaction().add(R.id.body, mFragment, mFragment.getClass().getSimpleName()).commit();
        }
        //if this is kit Kat we need to paint the status bar and navigation bar, if the ui is supposed to be colored
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && isUiColored()){
            getSystemTintManager().setStatusBarTintColor(getResources().getColor(R.color.system_ui_color));
            getSystemTintManager().setNavigationBarTintColor(getResources().getColor(R.color.rider_blue));
        }
    }

    protected abstract Fragment onCreatePane();

    /**
     * Returns null when the activity was recreated from saved state.
     */
    public Fragment getFragment() {
        return mFragment;
    }
}
