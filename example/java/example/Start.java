/*
 * Runs the app's launcher screen inside a JVM test and reports what it shows. The test starts
 * LenDenServer and publishes its address as the lenden.server system property, then grants the
 * location permission and fixes a simulated position before building Login. Once Login is built,
 * it lets queued main-thread work run, walks the view tree to print visible texts, and renders the
 * decor view into a PNG. The order matters: the server, address, permission and location all have
 * to be ready before the activity is created.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.LenDenServer;
import vee.HexWhale.LenDen.Login;

/**
 * Starts LenDen: the stand-in server on a free loopback port, then the launcher under Robolectric,
 * with the host's part done here (a location fix). Prints the texts on the screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 leaves the choice of port open, and the address below is built from getPort, so
        // the number printed is the one actually in use.
        LenDenServer server = new LenDenServer(0);
        // This is set before Login is built, so the address is already in place when the screens
        // start their requests.
        System.setProperty("lenden.server", "http://127.0.0.1:" + server.getPort() + "/");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the location is simulated and before any activity
        // exists, so a location request from the app is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);

        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        // Advances the paused main looper by one second of simulated time, so that posted
        // callbacks, such as request results delivered on the main thread, run before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = login.getWindow().getDecorView();
        System.out.println("LenDen, server on port " + server.getPort() + ":");
        print(screen);
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The target directory has to exist already, otherwise FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
        server.stop();
    }

    /**
     * Prints depth first, in child order, and skips a hidden view together with its whole subtree.
     * TextView is tested before ViewGroup, so EditText and Button print as text. An empty text
     * prints the hint in brackets, and a missing hint prints as "[null]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
