package com.ixnonia.android.rider.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.modules.LegacyBaseModule;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Base of the app's screens: the activity graph with LegacyBaseModule, the RiderService binding
 * (a subclass that implements RiderServiceHelper.RiderServiceConnectionListener is told when the
 * service is connected), and the ActivityHelper's lifecycle work.
 */
public abstract class LegacyBaseActivity extends BaseActivity {

    @Inject
    protected RiderServiceHelper mServiceHelper;

    @Inject
    ActivityHelper activityHelper;

    @Inject
    SystemBarTintManager systemTintManager;

    @Inject
    @Named("DPI_SCALE_FACTOR")
    Double dpiScaleFactor;

    @Override
    protected List<Object> getModules() {
        // The module is given this activity, so the graph built from it belongs to this activity
        // instance.
        return Arrays.<Object>asList(new LegacyBaseModule(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having injected the fields; activityHelper is null before that.
        activityHelper.onCreate(savedInstanceState);

        // A screen that builds its own content view returns 0 and sets it itself.
        int layoutId = getInflatableLayoutIdentifier();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set before binding, so a connection that comes at once still reaches
        // this activity.
        mServiceHelper.setRideServiceConnectionListener(this);
        mServiceHelper.bindRiderService();
    }

    @Override
    protected void onStop() {
        // Unbound before super.onStop, mirroring the bind after super.onStart.
        mServiceHelper.unBindRiderService();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The helper pauses before super, the reverse of onResume's order.
        activityHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityHelper.saveInBundle(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the helper returns false, super is not called and no menu shows.
        return activityHelper.onCreateOptionsMenu(menu) && super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item the helper handles never reaches super.
        return activityHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The layout set as content view in onCreate, or 0 for none.
     */
    protected abstract int getInflatableLayoutIdentifier();

    /**
     * Whether the system bars take the app's colours.
     */
    protected boolean isUiColored() {
        return false;
    }

    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    /**
     * Null below KitKat.
     */
    public SystemBarTintManager getSystemTintManager() {
        return systemTintManager;
    }

    /**
     * Pads the view by the space the translucent system bars take.
     */
    protected void setTransparentUiMargins(int viewId) {
        View view = findViewById(viewId);
        if (view != null && systemTintManager != null) {
            SystemBarTintManager.SystemBarConfig config = systemTintManager.getConfig();
            // Left padding stays 0. The top inset includes the action bar height because of the
            // true argument.
            view.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    public double getDpiScaleFactor() {
        // Unboxes the injected Double; a null value throws NullPointerException.
        return dpiScaleFactor;
    }

    protected int getRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The fragment's arguments, if it has any already, with the intent's extras added.
     */
    public static Bundle intentToFragmentArguments(Intent intent, Bundle arguments) {
        // A given bundle is changed in place and returned. Extras overwrite arguments that have
        // the same key.
        Bundle bundle = arguments != null ? arguments : new Bundle();
        if (intent == null) {
            return bundle;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            bundle.putAll(extras);
        }
        return bundle;
    }
}
