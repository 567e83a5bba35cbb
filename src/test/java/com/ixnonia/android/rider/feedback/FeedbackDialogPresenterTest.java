/*
 * Runs the feedback prompt presenter against a Robolectric activity. Before each call to
 * showDialogIfNeeded, launched writes a launch count and a first-launch time into shared
 * preferences. The presenter is built from a model over a repository, a view and an intent helper,
 * all on that one activity. The single test relies on the order of its steps: two launch states
 * that show no dialog, one that shows the enjoyment question, a negative answer that leads to the
 * feedback offer, and a later state that must show nothing new.
 */
package com.ixnonia.android.rider.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.activity.FeedbackActivity;
import com.ixnonia.android.rider.util.IntentUtils;
import com.ixnonia.android.rider.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogPresenterTest {

    /** Stands in for MapActivity, which shows the prompt as it starts. */
    private final Activity map = Robolectric.buildActivity(Activity.class).setup().get();
    /** Joined as the activity graph joins them for MapActivity. */
    private final FeedbackDialogPresenter presenter = new FeedbackDialogPresenter(
            new FeedbackDialogModel(new FeedbackRepository(map)), new FeedbackDialogView(map), new IntentUtils(map));

    /** What MapActivity keeps as it counts its starts from the first one. */
    private void launched(int times, int daysAgo) {
        // commit writes synchronously, so the presenter reads the new values on the very next
        // call. Each call overwrites both keys, so earlier states do not add up. The first-launch
        // time is now minus daysAgo days; for example, daysAgo 3 sets it 259,200,000 ms back.
        map.getSharedPreferences(PreferenceHelper.PREFERENCE_NS, Context.MODE_PRIVATE).edit()
                .putInt("app_launch_count", times)
                .putLong("initial_launch_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo))
                .commit();
    }

    @Test
    public void aRiderWhoIsNotEnjoyingTheAppIsOfferedFeedbackOnceAndNotAskedAgain() {
        // In these cases, neither seven launches four days back nor eight launches two days back
        // brings up the prompt. The third state, eight launches three days back, does.
        launched(7, 4);
        presenter.showDialogIfNeeded();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launched(8, 2);
        presenter.showDialogIfNeeded();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launched(8, 3);
        presenter.showDialogIfNeeded();
        AlertDialog enjoying = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you enjoying Rider?", shadowOf(enjoying).getTitle().toString());
        // Robolectric queues the click handling on the main looper. Idling the looper runs it, so
        // the offer dialog exists before it is read as the latest dialog.
        enjoying.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.give_feedback), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent feedback = shadowOf(map).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The default of 0 makes a missing FEEDBACK_TYPE extra fail the check against 2.
        assertEquals(2, feedback.getIntExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE, 0));

        // Thirty launches over 400 days exceeds the earlier counts. Even so, the latest dialog is
        // still the same offer object, so nothing new was shown once the rider had been offered
        // feedback.
        launched(30, 400);
        presenter.showDialogIfNeeded();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
