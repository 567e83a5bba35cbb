package com.ixnonia.android.rider.account;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RiderAccountActivityTest {

    private static final int LOGIN = 0;
    private static final int CREATE = 1;
    private static final int DISPLAY = 2;

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the account screen with the intent Settings' rider account row starts. */
    private RiderAccountActivity open() throws Exception {
        Intent intent = new Intent(app, RiderAccountActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RiderAccountActivity activity = Robolectric.buildActivity(RiderAccountActivity.class, intent).setup().get();
        waitFor(() -> shown(activity) >= 0);
        return activity;
    }

    private static ViewGroup cards(RiderAccountActivity activity) {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    /** The index of the card showing, or -1 for none. */
    private static int shown(RiderAccountActivity activity) {
        ViewGroup cards = cards(activity);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private static View on(RiderAccountActivity activity, int card, int id) {
        return cards(activity).getChildAt(card).findViewById(id);
    }

    private static void type(RiderAccountActivity activity, int card, int id, String text) {
        ((EditText) on(activity, card, id)).setText(text);
    }

    private static String text(RiderAccountActivity activity, int card, int id) {
        return ((TextView) on(activity, card, id)).getText().toString();
    }

    private static void signUp(RiderAccountActivity activity, String email, String password) {
        on(activity, LOGIN, R.id.newUserButton).performClick();
        assertEquals(CREATE, shown(activity));
        type(activity, CREATE, R.id.usernameEdit, "ada");
        type(activity, CREATE, R.id.firstNameEdit, "Ada");
        type(activity, CREATE, R.id.lastNameEdit, "Lovelace");
        type(activity, CREATE, R.id.emailEdit, email);
        type(activity, CREATE, R.id.phoneEdit, "555-0100");
        type(activity, CREATE, R.id.passwordEdit, password);
        on(activity, CREATE, R.id.createButton).performClick();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCreatedAccountIsShownAndStaysLoggedIn() throws Exception {
        RiderAccountActivity activity = open();
        assertEquals(LOGIN, shown(activity));

        signUp(activity, "ada@example.com", "engine");
        waitFor(() -> shown(activity) == DISPLAY && text(activity, DISPLAY, R.id.emailEdit).length() > 0);
        assertEquals("ada", text(activity, DISPLAY, R.id.usernameEdit));
        assertEquals("Lovelace", text(activity, DISPLAY, R.id.lastNameEdit));
        assertEquals("ada@example.com", text(activity, DISPLAY, R.id.emailEdit));

        // The login that follows the sign-up keeps its token: the screen opens on the account.
        RiderAccountActivity again = open();
        waitFor(() -> shown(again) == DISPLAY && text(again, DISPLAY, R.id.firstNameEdit).equals("Ada"));
    }

    @Test
    public void aMissingFieldOrAWrongPasswordIsRefused() throws Exception {
        RiderAccountActivity activity = open();
        signUp(activity, "ada@example.com", "");
        waitFor(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.unable_to_fetch_rider_account), alertMessage());
        assertEquals(CREATE, shown(activity));

        type(activity, CREATE, R.id.passwordEdit, "engine");
        on(activity, CREATE, R.id.createButton).performClick();
        waitFor(() -> shown(activity) == DISPLAY);
        on(activity, DISPLAY, R.id.logoutButton).performClick();
        assertEquals(LOGIN, shown(activity));

        ShadowAlertDialog.reset();
        type(activity, LOGIN, R.id.emailEdit, "ada@example.com");
        type(activity, LOGIN, R.id.passwordEdit, "engines");
        on(activity, LOGIN, R.id.loginButton).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.unable_to_fetch_rider_account), alertMessage());
        assertEquals(LOGIN, shown(activity));

        type(activity, LOGIN, R.id.passwordEdit, "engine");
        on(activity, LOGIN, R.id.loginButton).performClick();
        waitFor(() -> shown(activity) == DISPLAY && text(activity, DISPLAY, R.id.lastNameEdit).equals("Lovelace"));
    }

    @Test
    public void anUpdateIsReadBackFromTheServer() throws Exception {
        RiderAccountActivity activity = open();
        signUp(activity, "ada@example.com", "engine");
        waitFor(() -> shown(activity) == DISPLAY && text(activity, DISPLAY, R.id.emailEdit).length() > 0);

        type(activity, DISPLAY, R.id.firstNameEdit, "Augusta");
        type(activity, DISPLAY, R.id.phoneEdit, "555-0199");
        on(activity, DISPLAY, R.id.saveButton).performClick();
        waitFor(() -> app.getString(R.string.updated_rider_account).equals(alertMessage()));

        RiderAccountActivity again = open();
        waitFor(() -> shown(again) == DISPLAY && text(again, DISPLAY, R.id.firstNameEdit).equals("Augusta"));
        assertEquals("555-0199", text(again, DISPLAY, R.id.phoneEdit));
        assertEquals("ada", text(again, DISPLAY, R.id.usernameEdit));
    }
}
