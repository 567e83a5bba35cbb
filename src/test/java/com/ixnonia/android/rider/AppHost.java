package com.ixnonia.android.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixnonia.android.rider.service.RiderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What Android does for the app when it runs under Robolectric: binds RiderService for the screens
 * that ask for it, hands it the intents started for it, starts the activity an intent names and
 * feeds positions. Each step runs the main looper with its clock moving on with real time.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RiderService> service;
    private int startId;

    /** Binds RiderService as the system would: one instance, created on the first bind. */
    public AppHost() {
        service = Robolectric.buildService(RiderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RiderService.class), service.get().onBind(new Intent()));
    }

    /** Runs the looper for the given time, handing RiderService the intents started for it. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after twenty seconds. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
        }
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (RiderService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
        Thread.sleep(20);
    }

    /** A position from the GPS, as the Play services stand-in hands it on. */
    public void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /**
     * Starts the activity the intent resolves to, as the system would for startActivity; fails
     * when no activity of the app takes it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the next activity the given one asked for. */
    public <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return start(intent);
    }
}
