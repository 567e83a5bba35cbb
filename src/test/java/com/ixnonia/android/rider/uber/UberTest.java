/*
 * Drives the trip planner details screen under Robolectric against the fake server from
 * ServerRule, covering booking, cancelling and error cases for the Uber leg, plus the Uber account
 * screen. openTheUberOption plans a trip and switches to the first result whose modes include
 * uber. After that, uberLeg, uberLegText and uberLegButton look up that leg's row again on every
 * call, so they always reflect the latest redraw. signInAndBook needs openTheUberOption to have
 * run first, because it presses that leg's button and feeds the sign-in redirect back into the
 * same controller. send talks to the fake server directly, either to change its sandbox state or
 * to get tokens.
 */
package com.ixnonia.android.rider.uber;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.clownfish.tripplanner.TripRun;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Result;
import com.ixnonia.android.rider.ui.activity.UberAccountActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripRun.ShadowPlaceGeocoder.class)
public class UberTest {

    /**
     * The rule provides the fake server for each test; server.server records what it received and
     * lets a test change its answers.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set only by openTheUberOption and never cleared, so it stays null in the account-screen
     * test.
     */
    private ActivityController<TripPlannerDetailsActivity> details;

    @After
    public void leaveTheScreen() {
        // The null check lets tests that never opened the details screen finish without a
        // NullPointerException.
        if (details != null) {
            details.pause(); // stops the screen's polling of Uber
        }
    }

    /** Plans the trip and picks its option that begins with an Uber ride, under "more options". */
    private Leg openTheUberOption() throws Exception {
        details = TripRun.plannedTrip();
        Result[] results = TripRun.tripDatabase().getLastTripPlan().results;
        // Linear scan for the first result with an uber mode; if no result has one, the index runs
        // past the array and the test ends with ArrayIndexOutOfBoundsException.
        int uber = 0;
        while (!Arrays.asList(results[uber].modes).contains(Mode.uber)) {
            uber++;
        }
        // The option is picked through the more-options dialog, using the same index found in
        // results, so this relies on the dialog listing plans in stored order.
        shadowOf(details.get()).clickMenuItem(R.id.trip_planner_more_options);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(uber);
        // Polls until a row showing uberX is drawn; the returned Leg is the first leg of that
        // plan, which later tests compare with what was posted.
        waitFor(() -> uberLeg() != null);
        return results[uber].legs[0];
    }

    /**
     * Returns null while no row shows uberX, so uberLegText and uberLegButton may only be called
     * once the row exists.
     */
    private View uberLeg() {
        ViewGroup legs = details.get().findViewById(R.id.trip_legs_container);
        for (int i = 0; i < legs.getChildCount(); i++) {
            if (!TripRun.textViews(legs.getChildAt(i), "uberX").isEmpty()) {
                return legs.getChildAt(i);
            }
        }
        return null;
    }

    private String uberLegText() {
        return ((TextView) uberLeg().findViewById(R.id.trip_leg_text)).getText().toString();
    }

    private Button uberLegButton() {
        return uberLeg().findViewById(R.id.trip_leg_button);
    }

    /**
     * Polls until the latest alert dialog is showing and carries the wanted title, because an
     * earlier dialog, such as the option list, can still be the latest one when this is called.
     */
    private static AlertDialog dialogTitled(int title) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses "Book Uber", signs in in the browser, which hands back the redirect, and confirms. */
    private void signInAndBook() throws Exception {
        assertEquals("Book Uber", uberLegButton().getText().toString());
        uberLegButton().performClick();
        // The click starts the browser with the sign-in URI; only its host and client id are
        // checked, and nothing is opened.
        Uri signIn = shadowOf(details.get()).getNextStartedActivity().getData();
        assertEquals("login.uber.com", signIn.getHost());
        assertEquals("YOUR_UBER_CLIENT_ID", signIn.getQueryParameter("client_id"));

        // Pause and stop stand for the screen leaving the foreground while the browser is shown;
        // the redirect then arrives as a new intent with an authorization code, and restart and
        // resume let the screen handle it and show the booking question.
        details.pause().stop();
        details.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixnonia://com.ixnonia.android.rider/trip_planner_details?code=4uth")));
        details.restart().resume();
        dialogTitled(R.string.book_uber_question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds the target by putting the fake server's URL before a host-and-path string, so a path
     * like api.uber.com/v1/... reaches the fake for that host; reading the input stream sends the
     * request and throws IOException on an error status.
     */
    private String send(String method, String hostAndPath, String contentType, String body) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(server.server.url() + "/" + hostAndPath).openConnection();
        connection.setRequestMethod(method);
        // Needed for getOutputStream to accept a body with both PUT and POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void bookingAfterTheSignInRedirectPostsTheRideAndItsNextStateShows() throws Exception {
        Leg leg = openTheUberOption();
        waitFor(() -> uberLegText().contains("4 min"));  // the pickup estimate before booking

        signInAndBook();
        // The booking is done once the leg shows the next ride state fetched after the request.
        waitFor(() -> uberLegText().contains("Your driver is on the way"));
        // The first request recorded under uber_requests is the booking; the 1e-9 tolerance
        // compares coordinates after their round trip through JSON.
        JsonObject posted = server.server.received("uber_requests").get(0);
        assertEquals(leg.productId, posted.get("product_id").getAsString());
        assertEquals(leg.startPosition.latitude, posted.get("start_latitude").getAsDouble(), 1e-9);
        assertEquals(leg.endPosition.longitude, posted.get("end_longitude").getAsDouble(), 1e-9);
        assertEquals("Cancel Ride", uberLegButton().getText().toString());
    }

    @Test
    public void cancellingABookedRideDeletesItAndTheLegShowsItCanceled() throws Exception {
        openTheUberOption();
        signInAndBook();
        waitFor(() -> "Cancel Ride".equals(uberLegButton().getText().toString()));

        uberLegButton().performClick();
        dialogTitled(R.string.cancel_uber_question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> uberLegText().contains("You canceled this ride"));
        assertEquals("Book Again", uberLegButton().getText().toString());
    }

    @Test
    public void aRideWithNoDriversAvailableShowsUbersMessageAndTheLegCanBeBookedAgain() throws Exception {
        // Before booking, the sandbox product behind this leg is set to have no drivers, so the
        // booking request fails and the app shows the server's message in an error dialog.
        send("PUT", "api.uber.com/v1/sandbox/products/" + openTheUberOption().productId,
                "application/json", "{\"drivers_available\": false}");

        signInAndBook();
        AlertDialog error = dialogTitled(R.string.error);
        assertEquals("No Uber drivers are available right now.",
                shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the error is dismissed, the button goes back to its first label, so the ride can
        // be booked again.
        waitFor(() -> "Book Uber".equals(uberLegButton().getText().toString()));
    }

    @Test
    public void theAccountScreenShowsTheLinkedAccountAndUnlinksIt() throws Exception {
        // Gets tokens straight from the fake token endpoint, the same exchange as after sign-in,
        // and stores them so the account screen opens already linked.
        JsonObject token = JsonParser.parseString(send("POST", "login.uber.com/oauth/v2/token",
                "application/x-www-form-urlencoded", "client_secret=YOUR_UBER_CLIENT_SECRET"
                        + "&client_id=YOUR_UBER_CLIENT_ID&grant_type=authorization_code&code=4uth")).getAsJsonObject();
        UberDatabase database = TripRun.uberDatabase();
        database.setUberAccessToken(token.get("access_token").getAsString());
        database.setUberRefreshToken(token.get("refresh_token").getAsString());

        Activity account = Robolectric.buildActivity(UberAccountActivity.class).setup().get();
        waitFor(() -> "Riley Rider".equals(((TextView) account.findViewById(R.id.uber_name)).getText().toString()));
        assertEquals("riley.rider@example.com", ((TextView) account.findViewById(R.id.uber_email)).getText().toString());

        account.findViewById(R.id.unlink_uber_button).performClick();
        // Unlinking finishes the screen and clears both stored tokens, not only the access token.
        assertTrue(account.isFinishing());
        assertNull(database.getUberAccessToken());
        assertNull(database.getUberRefreshToken());
    }
}
