/*
 * Builds the root dependency graph once when the process starts, injects this application from it,
 * and then runs the start-up work in a fixed order: app start time, launch usage, notification
 * channels, and a broadcast to the location receiver. The graph has to exist before inject runs,
 * and inject has to run before the three injected fields are used. The class also keeps simple
 * named timings that are logged on end, and reads version data from the package manager.
 */
package com.ixnonia.android.rider;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.ixnonia.android.rider.base.BaseApplication;
import com.ixnonia.android.rider.modules.RiderModule;
import com.ixnonia.android.rider.notifications.NotificationChannelUtil;
import com.ixnonia.android.rider.usage.UsageModel;
import com.ixnonia.android.rider.util.AppStartTimestamp;
import com.ixnonia.android.rider.util.receiver.LocationReceiver;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The application: builds the root graph that every activity and service graph extends, and does
 * the work each start needs.
 */
public class Rider extends BaseApplication {
    private static final String TAG = Rider.class.getSimpleName();

    /**
     * Null until onCreate assigns it, so getApplicationGraph returns null if it is called before
     * the application is created.
     */
    private ObjectGraph applicationGraph;

    // Profiling marks by name, in elapsed milliseconds.
    private final Map<String, Long> profilingStarts = new HashMap<>();

    @Inject
    AppStartTimestamp appStartTimestamp;

    @Inject
    NotificationChannelUtil notificationChannelUtil;

    @Inject
    UsageModel usageModel;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationGraph = ObjectGraph.create(new RiderModule(this));
        // Fills the three injected fields below; if this were skipped, the start-up calls that
        // follow would throw NullPointerException.
        applicationGraph.inject(this);

        appStartTimestamp.start();
        usageModel.postAppLaunched();
        notificationChannelUtil.initNotificationChannels();
        // Starts or stops traveler location tracking as the opt-in says.
        sendBroadcast(new Intent(LocationReceiver.APPLICATION_STARTED, null, this, LocationReceiver.class));
    }

    @Override
    public ObjectGraph getApplicationGraph() {
        return applicationGraph;
    }

    /**
     * A second start under the same name overwrites the earlier mark, so only the latest start is
     * measured.
     */
    public void startProfiling(String name) {
        synchronized (profilingStarts) {
            profilingStarts.put(name, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Removing the mark means each start is logged at most once, and an end with no start logs
     * nothing. For example, a start at 1000 ms and an end at 1250 ms logs "name took 250 ms".
     */
    public void endProfiling(String name) {
        Long start;
        synchronized (profilingStarts) {
            start = profilingStarts.remove(name);
        }
        if (start != null) {
            Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * Returns null on NameNotFoundException, and the two getters turn that into null and 0.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
