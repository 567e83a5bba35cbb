/*
 * Tests the survey card in MapActivity's bottom drawer and the survey preference screen against
 * ServerRule's stub server. SurveyIntentService starts queued by the app do not run on their own
 * here. runSurveyService drains them into one service instance, and submitted reads the
 * survey_submit bodies the stub recorded. The flow is: the map shows an intro card, the app
 * reports when it was presented, tapping the intro shows the question, and answering or dismissing
 * sends a second submission with the same presented_at. Activities started through open are
 * recorded and torn down after each test.
 */
package com.ixnonia.android.rider.survey;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity;
import com.ixnonia.android.rider.util.DeviceId;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyCardTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers are kept in opening order, so opened.get(0) is the first screen a test opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Taken through pause, stop and destroy in that order, as the lifecycle requires.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The map, whose resume refreshes the survey card in its bottom drawer. */
    private MapActivity openMap() {
        // Both location permissions are granted before the map starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return open(MapActivity.class, null);
    }

    /** Hands the SurveyIntentService starts asked for so far to one service, as the system would. */
    private void runSurveyService() {
        ServiceController<SurveyIntentService> service = null;
        int startId = 0;
        Intent intent;
        // Empties the whole queue of started services. Starts for other services are dropped. One
        // controller is made for the first survey intent and reused, with start ids 1, 2, and so
        // on, as one running service would see them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SurveyIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(SurveyIntentService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private List<JsonObject> submitted() {
        return server.server.received("survey_submit");
    }

    private static SurveyCardLayout card(MapActivity map) {
        View view = map.findViewById(R.id.survey_question);
        // Walks up from the question view to the enclosing SurveyCardLayout. Returns null when the
        // question view is not found.
        while (view != null && !(view instanceof SurveyCardLayout)) {
            view = (View) view.getParent();
        }
        return (SurveyCardLayout) view;
    }

    private static boolean showing(MapActivity map, int id) {
        View view = map.findViewById(id);
        // A view counts as showing only if it and every ancestor up to and including the card are
        // VISIBLE. An id that is not found returns false.
        for (; view != null && view != card(map); view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Opens the fetched survey's question from its intro card. */
    private MapActivity openSurveyQuestion() throws Exception {
        MapActivity map = openMap();
        // Waits for the card to be fetched and its intro text to be visible.
        waitFor(() -> card(map) != null && showing(map, R.id.survey_intro_text));
        assertEquals(app.getString(R.string.quick_survey_intro),
                ((TextView) map.findViewById(R.id.survey_intro_text)).getText().toString());

        // Being shown is reported first, with the time it was shown.
        runSurveyService();
        waitFor(() -> submitted().size() == 1);
        // The first submission is the presentation report, with a positive presented_at time.
        assertTrue(submitted().get(0).get("presented_at").getAsLong() > 0);

        View intro = map.findViewById(R.id.survey_intro_text); // the whole intro card takes the tap
        // Climbs to the SurveyIntroView, which takes the tap for the whole intro card.
        while (!(intro instanceof SurveyIntroView)) {
            intro = (View) intro.getParent();
        }
        intro.performClick();
        assertTrue(showing(map, R.id.survey_question));
        return map;
    }

    @Test
    public void theFetchedQuestionIsShownAndItsAnswerReachesTheServer() throws Exception {
        // The fix is 30 seconds old with 12.9 m accuracy, so the submission's location values can
        // be traced back to it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6057);
        fix.setLongitude(-122.3400);
        fix.setAccuracy(12.9f);
        fix.setTime(System.currentTimeMillis() - 30000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        MapActivity map = openSurveyQuestion();
        assertEquals("How was your ride today?",
                ((TextView) map.findViewById(R.id.survey_question)).getText().toString());
        ViewGroup circles = map.findViewById(R.id.circle_container);
        // The question has five answer circles; the fourth is labelled "4".
        assertEquals(5, circles.getChildCount());
        assertEquals("4", ((SurveyCircleView) circles.getChildAt(3)).getText());
        assertEquals("I didn't ride",
                ((TextView) map.findViewById(R.id.none_of_the_above)).getText().toString());

        long presentedAt = submitted().get(0).get("presented_at").getAsLong();
        circles.getChildAt(3).performClick();
        // Once a circle is tapped, the question view is no longer visible.
        assertFalse(showing(map, R.id.survey_question)); // the thank-you card

        runSurveyService();
        waitFor(() -> submitted().size() == 2);
        JsonObject answer = submitted().get(1);
        // The answer keeps the first submission's sample_id and presented_at. completed_at is at
        // or after presented_at, app_resumed_at is at or before it, and dismissed_at is absent.
        assertEquals(submitted().get(0).get("sample_id"), answer.get("sample_id"));
        assertEquals(presentedAt, answer.get("presented_at").getAsLong());
        assertTrue(answer.get("completed_at").getAsLong() >= presentedAt);
        assertTrue(answer.get("app_resumed_at").getAsLong() <= presentedAt);
        assertNull(answer.get("dismissed_at"));
        JsonObject given = answer.getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals(501, given.get("question_id").getAsLong());
        assertEquals("4", given.getAsJsonObject("data").get("value").getAsString());
        JsonObject location = answer.getAsJsonObject("location");
        // Read back as a long, the 12.9 m accuracy gives 12. The timestamp is in seconds, compared
        // with the fix time divided by 1,000 within 300 seconds.
        assertEquals(47.6057, location.get("latitude").getAsDouble(), 0.001);
        assertEquals(-122.34, location.get("longitude").getAsDouble(), 0.001);
        assertEquals(12, location.get("accuracy").getAsLong());
        assertEquals(fix.getTime() / 1000, location.get("timestamp").getAsLong(), 300);

        // The thank-you card fades, then the survey leaves the drawer.
        waitFor(() -> card(map).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aDismissedCardSendsItsDismissalTime() throws Exception {
        MapActivity map = openSurveyQuestion();
        long presentedAt = submitted().get(0).get("presented_at").getAsLong();

        map.findViewById(R.id.survey_close).performClick();
        // The close button hides the card at once, before any service runs.
        assertTrue(card(map).getVisibility() != View.VISIBLE);

        runSurveyService();
        waitFor(() -> submitted().size() == 2);
        JsonObject dismissal = submitted().get(1);
        assertEquals(presentedAt, dismissal.get("presented_at").getAsLong());
        assertTrue(dismissal.get("dismissed_at").getAsLong() >= presentedAt);
        // A dismissal carries neither completed_at nor answers.
        assertNull(dismissal.get("completed_at"));
        assertNull(dismissal.get("answers"));
    }

    @Test
    public void anAnswerTheServerRefusedIsSentAgainWhenTheMapResumes() throws Exception {
        MapActivity map = openSurveyQuestion();
        ((ViewGroup) map.findViewById(R.id.circle_container)).getChildAt(0).performClick();

        // The stub answers the next submit with 500. The recorded list stays at the single
        // presentation report, so the failed answer is not counted.
        server.server.failNext("/api/1/rider/submit", 500);
        runSurveyService();
        waitFor(() -> server.server.failuresPending() == 0);
        assertEquals(1, submitted().size());

        // Pausing and resuming the first opened screen, the map, makes the app send the refused
        // answer again, the first circle's value "1".
        opened.get(0).pause().resume();
        runSurveyService();
        waitFor(() -> submitted().size() == 2);
        assertEquals("1", submitted().get(1).getAsJsonArray("answers").get(0).getAsJsonObject()
                .getAsJsonObject("data").get("value").getAsString());
    }

    /** Opens the survey preferences screen with the intent Settings' survey row starts. */
    private SurveyPreferenceActivity openPreferences() throws Exception {
        // These are the flags Settings' survey row starts the screen with.
        Intent intent = new Intent(app, SurveyPreferenceActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SurveyPreferenceActivity activity = open(SurveyPreferenceActivity.class, intent);
        // Waits until the loading dialog has closed, which means the preference has been fetched.
        waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()); // the loading dialog
        return activity;
    }

    @Test
    public void surveysTurnedOffAreKeptByTheServerAndNoCardIsShown() throws Exception {
        SurveyPreferenceActivity preferences = openPreferences();
        CheckBox box = preferences.findViewById(R.id.survey_checkbox);
        assertTrue(box.isChecked());

        // Tapping the opt-in row clears the checkbox and sends the preference to the server.
        preferences.findViewById(R.id.survey_opt_in).performClick();
        assertFalse(box.isChecked());
        waitFor(() -> server.server.received("survey_preferences").size() == 1);
        JsonObject sent = server.server.received("survey_preferences").get(0);
        // The post carries this device's id and survey_enabled false.
        assertEquals(new DeviceId(app).getId(), sent.get("device_id").getAsString());
        assertFalse(sent.get("survey_enabled").getAsBoolean());

        SurveyPreferenceActivity again = openPreferences();
        assertFalse(((CheckBox) again.findViewById(R.id.survey_checkbox)).isChecked());
        // No shown dialog has the failure message, so the app took the post's answer as success.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the post's answer was taken as success
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(message.getText().toString().equals(app.getString(R.string.survey_preference_failure)));
        }

        MapActivity map = openMap();
        // waitFor polls until 1,500 ms have passed, giving the map's survey refresh time to be
        // answered.
        long end = System.currentTimeMillis() + 1500; // the refresh has been answered by then
        waitFor(() -> System.currentTimeMillis() > end);
        // With surveys turned off, the card is absent or hidden, and running the survey service
        // then sends nothing.
        assertTrue(card(map) == null || card(map).getVisibility() != View.VISIBLE);
        runSurveyService();
        Thread.sleep(300);
        assertTrue(submitted().isEmpty());
    }
}
