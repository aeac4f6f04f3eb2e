package vee.HexWhale.LenDen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.LenDenServer;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Utils.Utilities;

/**
 * Runs each test against a fresh stand-in server on a free port, with the device at HOME.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Every test starts with the device at this fix.
     */
    static final double LAT = 12.9716, LNG = 77.5946;
    protected LenDenServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets its own server.
        server = new LenDenServer(0);
        // Set again in each test because the port changes with every server.
        System.setProperty("lenden.server", "http://127.0.0.1:" + server.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        // Granted before the first fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        moveDevice(LAT, LNG);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The host's part: a new fix for the device. */
    protected void moveDevice(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper, and its clock, until the condition holds; fails after 15 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 100 ms, so delayed work and timeouts run far
            // faster than the 15 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads real time to finish their requests between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Points the app at its server, or at a port where nothing answers, so its requests fail. */
    protected void reachable(boolean up) {
        System.setProperty("lenden.server", "http://127.0.0.1:" + (up ? server.getPort() : 1) + "/");
    }

    /** Does the action with the server out of reach; waits for its new toast and for the loading to close. */
    protected void failing(Runnable action, String toast) {
        reachable(false);
        // Counted first, so an earlier toast with the same text does not end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        // Only reached on success; after a timeout, the next test's startServer sets the address
        // again.
        reachable(true);
    }

    /** Runs the main looper for a while, long enough for a request to an unreachable server to fail. */
    protected void settle() {
        // Wall-clock time; waitFor keeps the looper running meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A request to the server as another client would send it; the answer's JSON. */
    protected JsonObject api(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path)
                    .openConnection();
            if (token != null) {
                c.setRequestProperty("access_token", token);
            }
            // Writing a body turns the request into a POST.
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // For codes of 400 and up, getInputStream throws, so the JSON of a 401 or a failure is
            // read from the error stream.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(out);
            }
            return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user and signs them in; their token. */
    protected String user(String firstName, String email) {
        // The result is ignored, so an email that is already registered still signs in with the
        // shared password.
        api(null, "users/register/email/", "{\"first_name\":\"" + firstName + "\",\"last_name\":\"Test\",\"email\":\""
                + email + "\",\"password\":\"secret1\"}");
        return api(null, "users/login/email/", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}")
                .getAsJsonObject("response").get("access_token").getAsString();
    }

    /** Registers a user and makes them the app's signed-in user, as Login leaves it; their id. */
    protected String signedIn(String firstName, String email) {
        String token = user(firstName, email);
        new Utilities(app).setAccesstoken(token);
        // The login answer holds only the token, so the id is fetched separately.
        String id = api(token, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString();
        GlobalSharedPrefs prefs = new GlobalSharedPrefs(app);
        prefs.setStringInPref("MYUSERID", id);
        prefs.setStringInPref("MYFNAME", firstName);
        return id;
    }

    /** An item of the token's user at the given place; its id. */
    protected String item(String token, String title, String categoryId, int tradeMode, double lat, double lng) {
        return api(token, "items/add/", "{\"title\":\"" + title + "\",\"description\":\"about " + title
                + "\",\"category_id\":\"" + categoryId + "\",\"trade_mode\":\"" + tradeMode
                + "\",\"selling_price\":\"25\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng
                + "\",\"pictures\":[]}").getAsJsonObject("response").get("item_id").getAsString();
    }
}
