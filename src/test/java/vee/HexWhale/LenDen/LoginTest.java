/*
 * Covers the sign-in screen: its fields, skipping it when a token is stored, registration with its
 * success and situation dialogs, email sign-in, a wrong password, forgot-password and a token the
 * server rejects. Results are read from several places: the next started activity, values saved
 * through GlobalSharedPrefs and Utilities, toasts, and dialog fragments. Dialogs are looked up by
 * tag once waitFor sees them.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Utils.Utilities;

public class LoginTest extends ServerTest {

    private Login start() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void type(Login login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView inside a dialog fragment's view, so the dialog must already be shown and
     * its view created.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsSignInFields() {
        Login login = start();
        assertNotNull(login.findViewById(R.id.email));
        assertNotNull(login.findViewById(R.id.password));
        assertNotNull(login.findViewById(R.id.sign_in));
    }

    @Test
    public void withAStoredTokenGoesStraightToHome() {
        // Any non-empty stored token is enough: Login opens Home and finishes even though the
        // server never issued this one.
        new Utilities(app).setAccesstoken("a token");
        Login login = start();
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registersThenGetStartedSignsInToHome() {
        Login login = start();
        type(login, R.id.first_name, "Asha");
        type(login, R.id.last_name, "Rao");
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.register).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentByTag("RegistrationSuccess") != null);
        // The email is saved to preferences by the time the success dialog appears.
        assertEquals("asha@example.com", new GlobalSharedPrefs(login).getStringInPref("LOGINEMAIL"));

        DialogFragment success = (DialogFragment) login.getFragmentManager().findFragmentByTag("RegistrationSuccess");
        // OK on the success dialog signs in with the new account. Once the server replies it opens
        // Home, stores the first name and saves a token.
        success.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha", new GlobalSharedPrefs(login).getStringInPref("MYFNAME"));
        assertTrue(new Utilities(login).getAccesstoken().length() > 0);
    }

    @Test
    public void theSuccessHelperShowsTheDialogWhoseFailedSignInClosesTheLoading() {
        Login login = start();
        // Shows the dialog through its static helper with an empty string. Idling the looper
        // commits the fragment so it can be found by tag.
        RegistrationSuccess.startActivity(login, "");
        shadowOf(login.getMainLooper()).idle();
        DialogFragment success = (DialogFragment) login.getFragmentManager().findFragmentByTag("RegistrationSuccess");
        // The sign-in behind OK is run under failing, and no activity may start afterwards.
        failing(() -> success.getView().findViewById(R.id.ok).performClick(), "Error");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aTakenEmailShowsTheSituationWithItsHint() {
        // Registering an email that already exists brings up RegistrationSituation, carrying the
        // server's error and a hint below it.
        user("Asha", "asha@example.com");
        Login login = start();
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.register).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentByTag("RegistrationSituation") != null);
        DialogFragment situation = (DialogFragment) login.getFragmentManager().findFragmentByTag("RegistrationSituation");
        assertEquals("User already exists", text(situation, R.id.error));
        assertEquals("Choose other user name", text(situation, R.id.error2));
    }

    @Test
    public void signsInLoadsTheProfileAndOpensHome() {
        String id = signedIn("Asha", "asha@example.com");
        // Clearing the token keeps Login on its form instead of going straight to Home.
        new Utilities(app).setAccesstoken("");
        Login login = start();
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored user id matches the one signedIn returned, which shows the profile was loaded
        // after signing in.
        assertEquals(id, new GlobalSharedPrefs(login).getStringInPref("MYUSERID"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNoToken() {
        user("Asha", "asha@example.com");
        Login login = start();
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "wrong12");
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The token stays empty and no screen starts after a rejected sign-in.
        assertEquals("", new Utilities(login).getAccesstoken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsPassRestoreOrTheError() {
        user("Asha", "asha@example.com");
        Login login = start();
        // An unknown email gives the server's error as a toast. The known one below opens the
        // PassRestore dialog with the success text.
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.forgot).performClick();
        waitFor(() -> "No user with this email".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.email, "asha@example.com");
        login.findViewById(R.id.forgot).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentByTag("PassRestore") != null);
        DialogFragment restore = (DialogFragment) login.getFragmentManager().findFragmentByTag("PassRestore");
        assertEquals(login.getString(R.string.forgot_password_success_message), text(restore, R.id.error2));
    }

    @Test
    public void aTokenTheServerRejectsReachesTheScreen() {
        // Favorites sends a token the server never issued, and the server's refusal is shown as a
        // toast.
        new Utilities(app).setAccesstoken("not-issued");
        Robolectric.buildActivity(Favorites.class).setup();
        waitFor(() -> "Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
    }
}
