/*
 * Exercises the login screen against the API server. Each test starts the app from MainActivity,
 * follows its intent into LoginEmailActivity, fills the email and nickname fields and clicks a
 * button. It then waits for either the TeamSetupActivity intent or a dialog with an expected
 * message. Outcomes are read from field errors, dialogs, the user JSON stored in the preferences
 * and the button colours. Expired or unknown tokens are set up on the server or in the preferences
 * before the click, to drive the refresh and re-registration paths.
 */
package com.synotro.amateurvoetbalapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginEmailActivityTest extends AppTestBase {
    private LoginEmailActivity login;

    /** Starts the app fresh and follows it to the login screen it opens. */
    private void openLogin(String email, String nickname) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The login activity is built from the very intent MainActivity started, so any extras it
        // carries reach the screen just as in the app.
        login = Robolectric.buildActivity(LoginEmailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.nickname)).setText(nickname);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private void awaitTeamSetup() {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a later wait needs a new
        // start.
        assertEquals(TeamSetupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog can still be the latest one, so it counts as no message. This lets
        // awaitDialog wait for a later dialog with different text.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void awaitDialog(String message) {
        // The full message is compared, so the expected text must match exactly.
        waitFor(() -> message.equals(latestMessage()));
    }

    @Test
    public void fieldChecksStopARegistration() {
        openLogin("", "");
        click(R.id.email_sign_in_button);
        // An empty email must fail the required-field check.
        assertEquals(login.getString(R.string.error_field_required), ((TextView) login.findViewById(R.id.email)).getError());

        ((TextView) login.findViewById(R.id.email)).setText("piet@example");
        click(R.id.email_sign_in_button);
        // This address must be refused with the invalid-email error.
        assertEquals(login.getString(R.string.error_invalid_email), ((TextView) login.findViewById(R.id.email)).getError());

        ((TextView) login.findViewById(R.id.email)).setText("piet@example.nl");
        ((TextView) login.findViewById(R.id.nickname)).setText("abc");
        click(R.id.email_sign_in_button);
        // A nickname of three letters must be refused while the email is valid.
        assertEquals(login.getString(R.string.error_invalid_nickname), ((TextView) login.findViewById(R.id.nickname)).getError());
        // None of the three clicks may open a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registeringANewEmailStoresTheUserAndOpensTeamSetup() {
        openLogin("piet@example.nl", "Piet");
        click(R.id.email_sign_in_button);
        awaitTeamSetup();
        // The stored user is checked only for containing the email, not for its exact JSON.
        assertTrue(prefs.getString("com.synotro.amateurvoetbalapp.user", "").contains("piet@example.nl"));
    }

    @Test
    public void registeringATakenEmailShowsTheAlreadyInUseDialog() {
        // This address must count as taken on the server, so registration ends in the
        // already-in-use dialog.
        openLogin("jan@example.nl", "");
        click(R.id.email_sign_in_button);
        awaitDialog(login.getString(R.string.activity_loginemail_dialog_already_in_user));
    }

    @Test
    public void anExpiredSessionIsRefreshedAndTheRegistrationRetried() {
        openLogin("piet@example.nl", "");
        // The regex extracts the token from the stored session JSON: the text between "token":"
        // and the next quote, so {"token":"abc"} gives abc.
        server.expireSession(prefs.getString("com.synotro.amateurvoetbalapp.session", "").replaceAll(".*\"token\":\"([^\"]*)\".*", "$1"));
        // The first request with the expired token fails. The test passes only if the app
        // refreshes the session and repeats the registration by itself.
        click(R.id.email_sign_in_button);
        awaitTeamSetup();
    }

    @Test
    public void anUnknownSessionLeadsToADeviceRegistrationAndARetry() {
        // Committed before MainActivity starts, so the app begins with a token the server never
        // issued.
        prefs.edit().putString("com.synotro.amateurvoetbalapp.session", "{\"token\":\"onbekend\"}").commit();
        openLogin("piet@example.nl", "");
        click(R.id.email_sign_in_button);
        awaitTeamSetup();
        assertTrue(prefs.getString("com.synotro.amateurvoetbalapp.user", "").contains("piet@example.nl"));
    }

    @Test
    public void signInStoresAKnownUserAndRefusesAnUnknownOne() {
        openLogin("niemand@example.nl", "");
        // This button signs in, while email_sign_in_button registers.
        click(R.id.activity_login_email_button_sign_in);
        awaitDialog(login.getString(R.string.activity_loginemail_dialog_incorect_combo_text));

        ((TextView) login.findViewById(R.id.email)).setText("jan@example.nl");
        click(R.id.activity_login_email_button_sign_in);
        awaitTeamSetup();
        // The stored user must carry the uid the server gives this account.
        assertTrue(prefs.getString("com.synotro.amateurvoetbalapp.user", "").contains("\"uid\":\"u1\""));
    }

    private void recover(String nickname, String email) {
        click(R.id.activity_login_email_button_account);
        // The account button opens a dialog with two edit texts, which are filled before its
        // positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.forgot_password_nickname_edit_text)).setText(nickname);
        ((EditText) dialog.findViewById(R.id.forgot_password_email_address_edit_text)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recoverAccountWantsExactlyOneFieldAndTellsWhetherItWasFound() {
        openLogin("", "");
        // The dialog texts are compared exactly as the app shows them, so changing a string breaks
        // these waits.
        String warning = "Vul of een nickname of een e-mailadres in.";
        recover("", "");
        awaitDialog(warning);
        // Filling both fields gets the same warning as filling neither, so exactly one field must
        // be set.
        recover("Jan", "jan@example.nl");
        awaitDialog(warning);
        recover("Jan", "");
        awaitDialog("We hebben je accountgegevens gevonden en naar je verzonden (controleer ook je spamfolder).");
        recover("", "niemand@example.nl");
        awaitDialog("We hebben je accountgegevens niet kunnen vinden.");
    }

    @Test
    public void theButtonsTakeTheClubColours() {
        openLogin("", "");
        Button register = (Button) login.findViewById(R.id.email_sign_in_button);
        Button signIn = (Button) login.findViewById(R.id.activity_login_email_button_sign_in);
        // The colours come from the club settings the server supplies, and the two buttons swap
        // them: one colour is the register background and the sign-in text, the other the reverse.
        assertEquals(Color.parseColor("#0B3D91"), ((ColorDrawable) register.getBackground()).getColor());
        assertEquals(Color.parseColor("#FFD200"), register.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFD200"), ((ColorDrawable) signIn.getBackground()).getColor());
        assertEquals(Color.parseColor("#0B3D91"), signIn.getCurrentTextColor());
    }
}
