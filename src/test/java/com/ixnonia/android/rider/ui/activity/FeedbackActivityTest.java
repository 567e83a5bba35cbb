/*
 * Drives FeedbackActivity under Robolectric against a recording server. The tests check validation
 * toasts, the fields a sent feedback request carries, the back-press discard flow, how preferred
 * slugs narrow the agency spinner, and a reply that lands after recreation. Each test marks a
 * preferred system on the rider binding and starts the activity with a feedback type through
 * start. It waits on the form before typing and then submits through send. Outcomes are read from
 * the activity's finishing state, the latest toast's text and the requests the server recorded
 * under "feedback".
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * As a JUnit rule the server is set up around each test, and the requests it records are what
     * the assertions read.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private RiderServiceBinding rider;

    @Before
    public void bindTheServiceToTheServer() {
        // Created before each test, so every test works with its own binding.
        rider = new RiderServiceBinding();
    }

    /** As the settings screen opens it: type 1 is feedback to an agency, 2 on the app. */
    private ActivityController<FeedbackActivity> start(int type) {
        Intent intent = new Intent(rider.app, FeedbackActivity.class)
                .putExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE, type);
        // setup runs create, start, postCreate, resume and visible, so onResume has already run
        // when the controller comes back.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    private FeedbackActivity open(int type) {
        return start(type).get();
    }

    private void fillIn(FeedbackActivity activity) throws Exception {
        Spinner agencies = activity.findViewById(R.id.feedback_agency);
        // The form is ready once the spinner has an adapter with its first item selected.
        rider.waitFor(() -> agencies.getAdapter() != null && agencies.getSelectedItemPosition() == 0);
        ((EditText) activity.findViewById(R.id.email)).setText("rider@example.com");
        ((EditText) activity.findViewById(R.id.comments)).setText("The 101 came on time.");
    }

    private void send(FeedbackActivity activity) {
        // The button is found by its label text anywhere under the decor view, not by its id.
        RiderServiceBinding.findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.fragment_feedback_send)).performClick();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fancy_toast_text)).getText().toString();
    }

    @Test
    public void anEmptyCommentIsRefusedAndAFilledOneReachesTheAgency() throws Exception {
        rider.prefer("metro");
        FeedbackActivity activity = open(1);
        Spinner agencies = activity.findViewById(R.id.feedback_agency);
        rider.waitFor(() -> agencies.getAdapter() != null && agencies.getSelectedItemPosition() == 0);
        // The preferred slug "metro" shows as its agency name, so the spinner holds names rather
        // than slugs.
        assertEquals("Cascade Metro Transit", agencies.getSelectedItem());

        ((EditText) activity.findViewById(R.id.email)).setText("rider@example");
        ((EditText) activity.findViewById(R.id.comments)).setText("The 101 came on time.");
        send(activity);
        // "rider@example" fails the email check, so the no-email toast shows and nothing is sent.
        assertEquals(activity.getString(R.string.fragment_error_no_email), toast());

        ((EditText) activity.findViewById(R.id.email)).setText("rider@example.com");
        ((EditText) activity.findViewById(R.id.comments)).setText("");
        send(activity);
        assertEquals(activity.getString(R.string.fragment_error_no_comment), toast());
        // Neither refusal closes the activity.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.comments)).setText("The 101 came on time.");
        send(activity);
        // The activity finishes only after the send completes, and the success toast and a single
        // recorded request follow.
        rider.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.fragment_feedback_service_success), toast());
        assertEquals(1, server.server.received("feedback").size());
        JsonObject sent = server.server.received("feedback").get(0);
        // host and org follow from the preferred system, and type is the intent extra sent as a
        // string.
        assertEquals("metro.rider-feedback.example", sent.get("host").getAsString());
        assertEquals("metro", sent.get("org").getAsString());
        assertEquals("1", sent.get("type").getAsString());
        assertEquals("The 101 came on time.", sent.get("comments").getAsString());
        assertEquals("rider@example.com", sent.get("email").getAsString());
    }

    @Test
    public void backLeavesAnEmptyFormAtOnceAndAsksBeforeDiscardingAComment() throws Exception {
        rider.prefer("metro");
        FeedbackActivity empty = open(2);
        // Type 2 hides the agency spinner.
        assertEquals(View.GONE, empty.findViewById(R.id.feedback_agency).getVisibility());
        // Nothing has been typed, so the form counts as empty and back finishes the activity at
        // once.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        FeedbackActivity activity = open(2);
        // the form takes what is typed once the service has given it the preferred agencies
        rider.waitFor(() -> activity.getFeedbackFragment().getPreferredAgencies() != null);
        ((EditText) activity.findViewById(R.id.comments)).setText("Please add a dark map.");
        // A comment makes the form non-empty, so back opens the discard dialog instead of
        // finishing.
        activity.onBackPressed();
        rider.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        // Confirming the discard finishes the activity and sends nothing.
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rider.waitFor(activity::isFinishing);
        assertTrue(server.server.received("feedback").isEmpty());
    }

    @Test
    public void aPreferredSystemWithNoLoadedAgencyTakesNoPlaceInTheChoice() throws Exception {
        rider.prefer("metro");
        FeedbackActivity activity = open(1);
        fillIn(activity);
        // Only "metro" matches a loaded agency, so "gone" is left out and the spinner keeps one
        // entry.
        activity.getFeedbackFragment().setPreferredAgencies(new ArrayList<>(Arrays.asList("gone", "metro")));
        Spinner agencies = activity.findViewById(R.id.feedback_agency);
        assertEquals(1, agencies.getAdapter().getCount());
        assertEquals("Cascade Metro Transit", agencies.getSelectedItem());

        send(activity);
        rider.waitFor(activity::isFinishing);
        assertEquals("metro", server.server.received("feedback").get(0).get("org").getAsString());
    }

    @Test
    public void aReplyThatComesAfterTheFormIsTurnedIsLeftAlone() throws Exception {
        rider.prefer("metro");
        ActivityController<FeedbackActivity> controller = start(1);
        fillIn(controller.get());
        send(controller.get());
        // The activity is recreated while the send is still in flight.
        controller.recreate();
        rider.waitFor(() -> server.server.received("feedback").size() == 1);
        // the reply reaches the fragment that sent it, now detached
        Thread.sleep(500);
        rider.waitFor(() -> true);
        assertFalse(controller.get().isFinishing());
    }
}
