/*
 * Checks the update prompt shown for a single preferred agency. checkOnAMapLaunch creates a
 * MapActivity and calls its agencyUpdateCheckUtil directly with a list built by preferred, and
 * shown collects the showing alert dialogs that have a given title. On the second launch, each
 * test arms a failure on rider_update.json, which tells a stored answer apart from a new request.
 * "lakeside" gets a non-cancelable required dialog on every launch, while "metro" gets a
 * cancelable optional one only the first time.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;

import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.transdata.model.PreferredAgency;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The map checks for agency updates with its preferred agencies once they load; here the map is
 * only created and handed them, as its preferred agency loader does.
 */
@RunWith(RobolectricTestRunner.class)
public class AgencyUpdateCheckTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Both columns hold the slug; moveToFirst is needed because a new cursor sits before its first
     * row, and the cursor is closed once the agency is built.
     */
    private static List<PreferredAgency> preferred(String slug) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"agency_name", "name"});
        cursor.addRow(new Object[] {slug, slug});
        cursor.moveToFirst();
        List<PreferredAgency> list = new ArrayList<>();
        list.add(new PreferredAgency(cursor));
        cursor.close();
        return list;
    }

    private static void checkOnAMapLaunch(String slug) {
        // Only create runs, so the map is never started or resumed and its own loader does not
        // take part.
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).create().get();
        map.agencyUpdateCheckUtil.checkForAgencyUpdates(preferred(slug));
    }

    private static List<AlertDialog> shown(String title) {
        List<AlertDialog> shown = new ArrayList<>();
        // getShownDialogs also keeps dialogs that were shown earlier, so isShowing drops dismissed
        // ones, and String.valueOf avoids a null title failing the compare.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    @Test
    public void anAgencyThatMustBeUpdatedShowsTheRequiredDialogOnEveryLaunch() throws Exception {
        checkOnAMapLaunch("lakeside");
        waitFor(() -> shown("Update Required").size() == 1);
        // A required update must not be dismissable by back or an outside tap.
        assertFalse(shadowOf(shown("Update Required").get(0)).isCancelable());

        // Within the day the stored answer is shown again, without asking the server.
        server.server.failNext("/rider_update.json", 500);
        checkOnAMapLaunch("lakeside");
        // The first dialog is still showing, so a count of 2 means this launch opened a second one
        // from the stored answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown("Update Required").size());
    }

    @Test
    public void anAgencyWithAnOptionalUpdateShowsItOnceADay() throws Exception {
        checkOnAMapLaunch("metro");
        waitFor(() -> shown("Update Available").size() == 1);
        assertTrue(shadowOf(shown("Update Available").get(0)).isCancelable());
        shown("Update Available").get(0).dismiss();

        server.server.failNext("/rider_update.json", 500);
        checkOnAMapLaunch("metro");
        // The sleep gives any background request time to happen; one failure still pending
        // afterwards means the endpoint was not called.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.server.failuresPending()); // the server was not asked again
        // The optional dialog was dismissed earlier, so empty lists mean this launch showed no new
        // prompt of either kind.
        assertTrue(shown("Update Available").isEmpty());
        assertTrue(shown("Update Required").isEmpty());
    }
}
