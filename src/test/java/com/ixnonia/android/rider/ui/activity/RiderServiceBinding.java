package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.TransitFixture.count;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * One RiderService for a test, as the system runs it: the screens bind to it, and the intents they
 * start are handed to it while a test waits.
 */
class RiderServiceBinding {

    final Application app = RuntimeEnvironment.getApplication();
    final RiderService service = Robolectric.buildService(RiderService.class).create().get();
    /**
     * Each delivered intent gets the next id, starting at 1.
     */
    private int startId;

    RiderServiceBinding() {
        // bindService calls from the app get this service's binder, so bound screens and started
        // intents reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RiderService.class), service.onBind(new Intent()));
    }

    /** Runs the main looper, handing started intents to the service, until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        ServerRule.waitFor(() -> {
            Intent intent;
            // Drains every queued start on each poll, including starts queued while earlier ones
            // were handled.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, ++startId);
            }
            return condition.call();
        });
    }

    /** Loads the agencies and makes those with these slugs the preferred ones, with their routes. */
    void prefer(String... slugs) throws Exception {
        app.startService(RiderServiceHelper.getRefreshAgencyIntent(app));
        // Waits for more than one agency to be stored; the preference update below needs them
        // loaded.
        waitFor(() -> count(TransDataContract.Agency.CONTENT_URI) > 1);
        ArrayList<PreferredAgency> preferred = new ArrayList<>();
        for (String slug : slugs) {
            // The slug is passed as both constructor arguments.
            preferred.add(new PreferredAgency(slug, slug));
        }
        app.startService(RiderServiceHelper.updatePreferredAgencyIntent(app, preferred));
        // Routes appear once the preferred agencies have been taken up.
        waitFor(() -> count(TransDataContract.Route.CONTENT_URI) > 0);
        // the service stops itself once no preferred agency needs an update
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }


    /** The first view under root that is a TextView showing this text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals also matches styled CharSequence text. The search is depth-first and
        // returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
