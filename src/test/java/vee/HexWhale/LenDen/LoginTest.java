package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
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

    @Test
    public void registersThenGetStartedSignsInToHome() {
        Login login = start();
        type(login, R.id.first_name, "Asha");
        type(login, R.id.last_name, "Rao");
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.register).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentByTag("RegistrationSuccess") != null);
        assertEquals("asha@example.com", new GlobalSharedPrefs(login).getStringInPref("LOGINEMAIL"));

        DialogFragment success = (DialogFragment) login.getFragmentManager().findFragmentByTag("RegistrationSuccess");
        success.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals("Asha", new GlobalSharedPrefs(login).getStringInPref("MYFNAME"));
    }
}
