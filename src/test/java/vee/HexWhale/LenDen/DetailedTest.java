/*
 * Exercises the item detail screen and the screens it opens: the fields shown for an item, the
 * message button and its intent, the full-screen picture pager with its arrows, and the
 * report-abuse alert. Tests seed the server through ServerTest helpers and build each activity
 * with Robolectric. They then wait for the asynchronous load before reading views.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DetailedTest extends ServerTest {

    /** A JPEG of one colour, as base64 for items/add/. */
    static String picture(int color) {
        // A small 40x30 bitmap of one colour is enough to give the server a real, decodable JPEG.
        // NO_WRAP keeps the base64 on one line so it can be spliced into a JSON string.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private Detailed detailed(String itemId) {
        // Opens Detailed with the item_id and FROM extras, then waits until the name view has
        // text, which shows the item reply has been bound.
        Detailed detailed = Robolectric.buildActivity(Detailed.class,
                new Intent(app, Detailed.class).putExtra("item_id", itemId).putExtra("FROM", "home")).setup().get();
        waitFor(() -> HomeTest.text(detailed.getWindow().getDecorView(), R.id.name).length() > 0);
        return detailed;
    }

    @Test
    public void showsTheItemAndMessagesItsOwner() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        // The fourth argument is 0 for the bike and 3 for the doll. That difference is what makes
        // the price line read "$25" or "Act Now" below.
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        String doll = item(bob, "Doll", "14", 3, LAT, LNG);
        Detailed detailed = detailed(bike);
        View screen = detailed.getWindow().getDecorView();
        assertEquals("Bike", HomeTest.text(screen, R.id.name));
        assertEquals("about Bike", HomeTest.text(screen, R.id.disc));
        assertEquals("Sports & Health", HomeTest.text(screen, R.id.category));
        assertEquals("$25", HomeTest.text(screen, R.id.tv_price));
        assertEquals("Bob", HomeTest.text(screen, R.id.user_name));
        assertEquals("just now", HomeTest.text(screen, R.id.time));
        detailed.findViewById(R.id.message).performClick();
        Intent message = shadowOf(detailed).getNextStartedActivity();
        assertEquals(MessagesFull.class.getName(), message.getComponent().getClassName());
        assertEquals(bike, message.getStringExtra("item_id"));
        // partner_id must be Bob's user id as users/me/ reports it, not his access token.
        assertEquals(api(bob, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString(),
                message.getStringExtra("partner_id"));

        assertEquals("Act Now", HomeTest.text(detailed(doll).getWindow().getDecorView(), R.id.tv_price));
    }

    @Test
    public void theOwnerGetsNoMessageButton() {
        signedIn("Asha", "asha@example.com");
        String mine = item(new vee.HexWhale.LenDen.Utils.Utilities(app).getAccesstoken(), "Lamp", "1", 0, LAT, LNG);
        // For one's own item the message button is removed from the layout (GONE), not merely
        // hidden.
        assertEquals(View.GONE, detailed(mine).findViewById(R.id.message).getVisibility());
    }

    @Test
    public void itsPicturesOpenFullScreenWithArrowsAtTheEnds() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        // Three pictures of different colours give the full-screen pager three pages, indexes 0 to
        // 2.
        String id = api(bob, "items/add/", "{\"title\":\"Chair\",\"category_id\":\"2\",\"trade_mode\":\"0\","
                + "\"pictures\":[\"" + picture(0xFFFF0000) + "\",\"" + picture(0xFF00FF00) + "\",\"" + picture(0xFF0000FF)
                + "\"]}").getAsJsonObject("response").get("item_id").getAsString();
        Detailed detailed = detailed(id);
        detailed.findViewById(R.id.pic).performClick();
        Intent open = shadowOf(detailed).getNextStartedActivity();
        // The extra under key "1" carries the picture count.
        assertEquals(3, open.getIntExtra("1", 0));

        DetailedViewPagerFullscreen full = Robolectric.buildActivity(DetailedViewPagerFullscreen.class, open).setup().get();
        View left = full.findViewById(R.id.iv_left), right = full.findViewById(R.id.iv_right);
        ViewPager pager = full.findViewById(R.id.pager_fullscreen);
        // On the first page there is nothing to the left, so the left arrow is INVISIBLE while the
        // right one shows.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // the picture from the server, not the noimage placeholder
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // A drawable made from a resource would report its resource id. -1 shows it was decoded
        // from the downloaded picture.
        assertEquals(-1, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        right.performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        // The second right click reaches the last page, index 2, where the right arrow hides. One
        // left click returns to 1 and shows it again.
        right.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, right.getVisibility());
        left.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void reportAbuseSendsTheReportOrShowsTheRefusal() {
        String asha = signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        Detailed detailed = detailed(bike);
        // Report opens AlertForReportAbuse as its own activity. The same intent is reused below to
        // open it a second time.
        detailed.findViewById(R.id.report).performClick();
        Intent open = shadowOf(detailed).getNextStartedActivity();
        AlertForReportAbuse alert = Robolectric.buildActivity(AlertForReportAbuse.class, open).setup().get();
        assertEquals("Report Abuse", HomeTest.text(alert.getWindow().getDecorView(), R.id.comment_popup_title));
        alert.findViewById(R.id.yesButton).performClick();
        // The alert finishes only after the server accepts the report, so waiting on isFinishing
        // waits for that reply.
        waitFor(alert::isFinishing);
        assertEquals("Abuse reported", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(asha), server.getReporters(bike));

        AlertForReportAbuse again = Robolectric.buildActivity(AlertForReportAbuse.class, open).setup().get();
        // Deleting the item first makes the second report fail. The alert stays open, the toast
        // shows the refusal, and the reporter list keeps only Asha.
        api(bob, "items/delete/", "{\"item_id\":\"" + bike + "\"}");
        again.findViewById(R.id.yesButton).performClick();
        waitFor(() -> "No such item".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(List.of(asha), server.getReporters(bike));
    }
}
