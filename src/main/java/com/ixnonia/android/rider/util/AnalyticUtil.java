/*
 * Sends Google Analytics hits for the current activity: screen views, events, timings and session
 * restarts. Each event and screen view hit carries the app-wide dimensions from
 * GlobalAnalyticDimensions plus this instance's own. They are added in that order, so a local
 * value for the same index replaces the global one on that hit. Screen names come from the caller
 * or from the activity's manifest metadata. Every send goes through one lazily created tracker
 * configured from an XML resource.
 */
package com.ixnonia.android.rider.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonia.android.rider.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticUtil {
    public static final String TAG = AnalyticUtil.class.getSimpleName();
    private static final String SCREEN_NAME_META_KEY = "screenName";
    private final Activity activity;
    private GlobalAnalyticDimensions globalAnalyticDimensions;
    /**
     * Per-instance dimensions, applied after the global ones; putting an index that is already
     * present replaces its value.
     */
    private Map<Integer, String> mAnalyticDimensions = new HashMap<Integer, String>();
    /**
     * Never read directly; getTracker creates it on first use.
     */
    private Tracker mRiderTracker = null;

    @Inject
    public AnalyticUtil(Activity activity, GlobalAnalyticDimensions globalAnalyticDimensions) {
        this.activity = activity;
        this.globalAnalyticDimensions = globalAnalyticDimensions;
    }

    public void setAnalyticDimension(Integer index, String value) {
        mAnalyticDimensions.put(index, value);
    }

    public void trackPageView(String screenName) {
        // The tracker's screen name is set even when null, which clears it, but a hit is only sent
        // for a non-null name.
        getTracker().setScreenName(screenName);
        if (screenName != null) {
            HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder();
            addDimensionsToScreenView(screenView);
            getTracker().send(screenView.build());
        }
    }

    public void trackActivityScreen() {
        String analyticScreenName = getScreenNameMeta();
        // Does nothing when the activity declares no screenName metadata.
        if (analyticScreenName != null) trackPageView(analyticScreenName);
    }

    /**
     * Reads the screenName entry from the current activity's manifest metadata. Returns null if
     * there is no metadata, no such key, or the component lookup fails.
     */
    private String getScreenNameMeta() {
        String screenName = null;
        try {
            ActivityInfo activityInfo = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle metaData = activityInfo.metaData;

            if (metaData != null) {
                screenName = metaData.getString(SCREEN_NAME_META_KEY);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return screenName;
    }

    /**
     * Changes the name that later hits report, without sending a hit itself.
     */
    public void setScreenName(String screenName) {
        getTracker().setScreenName(screenName);
    }

    public void trackEvent(String category, String action) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        addDimensionsToEvent(event);
        getTracker().send(event.build());
    }

    public void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        // The value is attached only together with a label; with a null label it is dropped.
        if (label != null) event.setLabel(label).setValue(value);
        addDimensionsToEvent(event);
        getTracker().send(event.build());
    }

    public void trackEvent(String category, String action, String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        if (label != null) event.setLabel(label);
        addDimensionsToEvent(event);
        getTracker().send(event.build());
    }

    /**
     * Unlike events and screen views, timing hits get no custom dimensions.
     */
    public void recordTiming(String category, long value, String variableName, String label) {
        HitBuilders.TimingBuilder timing = new HitBuilders.TimingBuilder().setCategory(category).setValue(value);
        if (variableName != null) timing.setVariable(variableName);
        if (label != null) timing.setLabel(label);
        getTracker().send(timing.build());
    }

    public void restartSession() {
        // setNewSession makes this screen view start a new analytics session.
        HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder().setNewSession();
        addDimensionsToScreenView(screenView);
        getTracker().send(screenView.build());
    }

    private HitBuilders.EventBuilder addDimensionsToEvent(HitBuilders.EventBuilder builder) {
        // Works on a copy, so writes to the global map during the loop do not disturb it.
        Map<Integer, String> analyticDimensions = globalAnalyticDimensions.getAnalyticDimensions();
        for (Map.Entry<Integer, String> dimensionEntry : analyticDimensions.entrySet())
            builder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());

        // Applied second, so a shared index takes the local value; for example, global {1: "a"}
        // with local {1: "b"} sends "b".
        for (Map.Entry<Integer, String> dimensionEntry : mAnalyticDimensions.entrySet())
            builder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());
        return builder;
    }

    private void addDimensionsToScreenView(HitBuilders.ScreenViewBuilder builder) {
        Map<Integer, String> analyticDimensions = globalAnalyticDimensions.getAnalyticDimensions();
        for (Map.Entry<Integer, String> dimensionEntry : analyticDimensions.entrySet())
            builder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());

        for (Map.Entry<Integer, String> dimensionEntry : mAnalyticDimensions.entrySet())
            builder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());
    }

    /**
     * Synchronized so that concurrent first calls cannot create two trackers.
     */
    synchronized private Tracker getTracker() {
        if (mRiderTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
            // With dry run off, hits are actually dispatched.
            analytics.setDryRun(false);

            analytics.getLogger().setLogLevel(0);

            mRiderTracker = analytics.newTracker(R.xml.rider_tracker_config);
            // Hits are sent over HTTPS.
            mRiderTracker.setUseSecure(true);
        }

        return mRiderTracker;
    }
}
