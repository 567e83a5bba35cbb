/*
 * Reaches each screen the way a user would. openFromSettings launches SettingsActivity through its
 * deep-link intent, clicks the given row, and builds the requested activity from the intent that
 * click started. It idles the main looper after each step so posted work has run before anything
 * is read. Each test then checks the text shown or the intent its screen starts.
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, Privacy policy and Open source licences, each opened from its Settings row. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T openFromSettings(int rowId, Class<T> screen) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/settings"))
                .setClass(app, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs work the settings screen posted during setup before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(rowId).performClick();
        // Builds the requested screen with the intent the row started, so it sees the same data
        // and extras as in the app.
        T activity = Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsItsTextAndItsWebLinkOpensTheSite() {
        AboutActivity about = openFromSettings(R.id.about_us_row, AboutActivity.class);
        assertEquals(about.getString(R.string.fragment_about_text), text(about, R.id.about_text));

        // The web link row is expected to start a plain ACTION_VIEW intent for the site URL string
        // resource.
        about.findViewById(R.id.web_link_row).performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(about.getString(R.string.fragment_about_ixnonia_url)), browse.getData());
    }

    @Test
    public void privacyPolicyShowsThePolicy() {
        PrivacyPolicyActivity policy = openFromSettings(R.id.privacy_policy_row, PrivacyPolicyActivity.class);
        String shown = text(policy, R.id.privacy_policy);
        assertTrue(shown.startsWith("We are committed to safeguarding the privacy"));
        assertTrue(shown.contains("(6) Contact"));
    }

    @Test
    public void openSourceListsEachLibraryWithItsLicence() {
        OpenSourceActivity licences = openFromSettings(R.id.open_source_row, OpenSourceActivity.class);
        ListView list = licences.findViewById(android.R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        // getChildAt only returns rows the list has laid out, so it is given a tall size first;
        // getItem at position 8 reads the adapter directly and needs no layout.
        list.layout(0, 0, 480, 8000);
        assertEquals("Roboto Font Family", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Apache License, Version 2.0"));
        assertEquals("android-maps-utils", list.getAdapter().getItem(8));
    }
}
