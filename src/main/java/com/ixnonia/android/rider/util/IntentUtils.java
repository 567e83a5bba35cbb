package com.ixnonia.android.rider.util;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

/**
 * Wrapper for a number of common Intents, with variants that allow for
 * customizable behavior where applicable.
 */
public class IntentUtils {
    private static final String PACKAGE_NAME = "com.ixnonia.android.rider";
    private static final String PLAY_STORE_URI = "market://details?id=" + PACKAGE_NAME;
    private static final String PLAY_STORE_WEB_URI = "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

    /**
     * Activity context, so startActivity works here without FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    @Inject
    public IntentUtils(@ForActivity Context context) {
        this.context = context;
    }

    /**
     * Prepare and launch an Intent via {@link android.content.Context#startActivity}
     * @param intent Intent to start
     */
    public void launch(Intent intent) {
        // Throws ActivityNotFoundException if no app handles the intent. launchRiderPlayStorePage
        // relies on that.
        context.startActivity(intent);
    }

    /**
     * Prepare and launch an Intent for a URI.
     * @param uri URI to launch
     */
    public void launchUri(Uri uri) {
        launch(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Run a service.
     * @param cls Class of the service to run
     */
    public void launchService(Class<? extends Service> cls) {
        try {
            // Any exception is caught and logged, so callers never see a failure to start the
            // service.
            context.startService(new Intent(context, cls));
        } catch (Exception e) {
            // Log failures to start the service to Crashlytics
            Crashlytics.log("Probably trying to resume an Activity while the screen is locked.");
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Launches an Activity, resuming an existing instance if present.
     * @param cls Class to start
     */
    public void launchActivity(Class<? extends Activity> cls) {
        launchActivity(cls, null);
    }

    /**
     * Launches an Activity, resuming an existing instance if present.
     * Sets FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP.
     * @param cls Class to start
     * @param extras Bundle (extras) to use as an Intent extra
     */
    public void launchActivity(Class<? extends Activity> cls, Bundle extras) {
        // CLEAR_TOP plus SINGLE_TOP removes the activities above an existing instance and hands it
        // the intent instead of creating a new one.
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    public void launchUberOAuth() {
        // %% yields a literal %, so the scope parameter reads "request%20profile".
        String uri = String.format("https://login.uber.com/oauth/v2/authorize?response_type=code&client_id=%s&scope=request%%20profile&redirect_uri=%s",
                "YOUR_UBER_CLIENT_ID",
                "ixnonia://com.ixnonia.android.rider/trip_planner_details");
        launchUri(Uri.parse(uri));
    }

    public void launchRiderPlayStorePage() {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse(PLAY_STORE_URI));

        // Fall back to the web page if nothing handles the market URI
        try {
            launch(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            playStoreIntent.setData(Uri.parse(PLAY_STORE_WEB_URI));
            launch(playStoreIntent);
        }
    }
}
