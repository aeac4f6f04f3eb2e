/*
 * Tests the Profile screen's four pager pages (listing, likes, favourites, history) and the alert
 * activities and MarkItem dialogs reached from listing cards. Tests seed items and actions through
 * api, build the screen with profile(), and reach a page's grid through grid(page), which waits
 * for an adapter. run() takes the activity the screen just started and builds it from the same
 * intent so its buttons can be pressed. items() fetches the server's lists for comparison with the
 * screen.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import vee.HexWhale.LenDen.Utils.Utilities;

public class ProfileTest extends ServerTest {
    /**
     * Set by profile() and read by grid, run and toTheEnd.
     */
    private Profile profile;
    /**
     * The signed-in user's token, set at the start of each test that needs it.
     */
    private String me;

    private Profile profile() {
        profile = Robolectric.buildActivity(Profile.class).setup().get();
        return profile;
    }

    /** The grid of page 0 listing, 1 likes, 2 favourites, 3 history, once it has items. */
    private GridView grid(int page) {
        // The page's fragment view is taken from the pager's own PagerAdapter.
        GridView grid = ((PagerAdapter) ((ViewPager) profile.findViewById(R.id.pager)).getAdapter())
                .getFragment(page).getView().findViewById(R.id.home_grid);
        // Waits only for an adapter, not for rows.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private JsonArray items(String token, String path) {
        // Requests page "1" with offset "50" and returns the response's items array; the lists in
        // these tests hold at most 12 items.
        return api(token, path, "{\"page\":\"1\",\"offset\":\"50\"}").getAsJsonObject("response").getAsJsonArray("items");
    }

    /** Runs the activity the screen started with that intent; the activity. */
    private Activity run(Class<? extends Activity> type, Activity from) {
        // Each call consumes one started intent, so calls must follow the order the screen started
        // activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started some other activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theListingPagesAtItsLastRowAndItsPencilEdits() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        for (int i = 1; i <= 12; i++) {
            item(me, "Thing " + i, "1", 0, LAT, LNG);
        }
        profile();
        GridView listing = grid(0);
        // The first load shows 10 of the 12 items, newest first.
        assertEquals(10, listing.getAdapter().getCount());
        assertEquals("Thing 12", HomeTest.text(listing.getAdapter().getView(0, null, listing), R.id.name));
        // Building the row at position 9, the last of the first ten, must load the remaining two.
        listing.getAdapter().getView(9, null, listing);
        waitFor(() -> listing.getAdapter().getCount() == 12);

        listing.getChildAt(0).findViewById(R.id.imageView1).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddItems.class.getName(), edit.getComponent().getClassName());
        // The pencil opens AddItems for the newest item, which is also first in the server's
        // items/me/ list.
        assertEquals(items(me, "items/me/").get(0).getAsJsonObject().get("item_id").getAsString(),
                edit.getStringExtra("item_id"));
    }

    /**
     * One routine covers both directions. To test activation the new item is first set to status
     * "0", so the toggle has an inactive item to turn on.
     */
    private void toggle(boolean activate) {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG);
        if (activate) {
            api(me, "items/change/status/", "{\"item_id\":\"" + lamp + "\",\"status\":\"0\"}");
        }
        profile();
        grid(0).getChildAt(0).findViewById(R.id.toggleButton1).performClick();
        // The alert expected depends on the direction being tested.
        Activity alert = run(activate ? AlertForActivate.class : AlertForDeactivate.class, profile);
        alert.findViewById(R.id.yesButton).performClick();
        // Waits for the alert to close before reading the server.
        waitFor(alert::isFinishing);
        assertEquals(activate, items(me, "items/me/").get(0).getAsJsonObject().get("active").getAsBoolean());
    }

    @Test
    public void theToggleDeactivates() {
        toggle(false);
    }

    @Test
    public void theToggleActivates() {
        toggle(true);
    }

    @Test
    public void theBinDeletes() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        item(me, "Lamp", "1", 0, LAT, LNG);
        profile();
        // imageView2 is the bin on the card.
        grid(0).getChildAt(0).findViewById(R.id.imageView2).performClick();
        Activity alert = run(AlertForDelete.class, profile);
        assertEquals("Are you sure you want to delete this item?", HomeTest.text(alert.getWindow().getDecorView(), R.id.okContents));
        alert.findViewById(R.id.yesButton).performClick();
        waitFor(alert::isFinishing);
        // The server list is empty once the alert has closed.
        assertEquals(0, items(me, "items/me/").size());
        ((vee.HexWhale.LenDen.aUI.Adapters.ListingAdapter) grid(0).getAdapter()).delete();
        // grid(0) is looked up again on every poll.
        waitFor(() -> grid(0).getAdapter().getCount() == 0);
    }

    @Test
    public void theAlertHelpersActOnTheItemTheyAreGiven() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG);
        profile();
        // The helpers get an empty first argument and the lamp's id. The three steps must run in
        // this order, as each relies on the state the previous one left.
        AlertForDeactivate.startActivity(profile, "", lamp);
        Activity alert = run(AlertForDeactivate.class, profile);
        alert.findViewById(R.id.yesButton).performClick();
        waitFor(alert::isFinishing);
        assertEquals(false, items(me, "items/me/").get(0).getAsJsonObject().get("active").getAsBoolean());
        AlertForActivate.startActivity(profile, "", lamp);
        Activity again = run(AlertForActivate.class, profile);
        again.findViewById(R.id.yesButton).performClick();
        waitFor(again::isFinishing);
        assertEquals(true, items(me, "items/me/").get(0).getAsJsonObject().get("active").getAsBoolean());
        AlertForDelete.startActivity(profile, "", lamp);
        Activity delete = run(AlertForDelete.class, profile);
        delete.findViewById(R.id.yesButton).performClick();
        waitFor(delete::isFinishing);
        assertEquals(0, items(me, "items/me/").size());
    }

    @Test
    public void markingAnItemNobodyWroteAboutAsksAtOnceAndReloadsTheListing() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        item(me, "Lamp", "1", 0, LAT, LNG);
        item(me, "Desk", "2", 0, LAT, LNG);
        profile();
        GridView listing = grid(0);
        // Row 0 is the newest item, Desk. Nobody has messaged about it, and the test then expects
        // MarkItemSuccess instead of MarkItem.
        listing.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        waitFor(() -> profile.getFragmentManager().findFragmentByTag("MarkItemSuccess") != null);
        ((DialogFragment) profile.getFragmentManager().findFragmentByTag("MarkItemSuccess")).getView()
                .findViewById(R.id.yes).performClick();
        // After confirming, the listing reloads with Desk gone and only Lamp left.
        waitFor(() -> listing.getAdapter().getCount() == 1);
        assertEquals("Lamp", HomeTest.text(listing.getAdapter().getView(0, null, listing), R.id.name));
    }

    @Test
    public void markingShowsTheEmptyListOnAFailedAnswerAndClosesTheLoadingOnAFailure() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG);
        profile();
        // Stores a failed messages answer before the dialog opens; the test then expects
        // MarkItem's empty view.
        vee.HexWhale.LenDen.Storage.SettersNGetters.setMessagesItems(new com.google.gson.Gson().fromJson(
                "{\"status\":\"failed\",\"error_message\":\"No such item\"}",
                vee.HexWhale.LenDen.Parsers.MessagesItems.GetMessagesItems.class));
        MarkItem.newInstance(lamp).show(profile.getFragmentManager(), "MarkItem");
        // Running the main looper's queued work commits the fragment so its view exists.
        shadowOf(profile.getMainLooper()).idle();
        DialogFragment mark = (DialogFragment) profile.getFragmentManager().findFragmentByTag("MarkItem");
        assertEquals(android.view.View.VISIBLE, mark.getView().findViewById(R.id.empty).getVisibility());

        // Cancel must lead to MarkItemSuccess, as the lookup below expects.
        mark.getView().findViewById(R.id.cancel).performClick();
        shadowOf(profile.getMainLooper()).idle();
        DialogFragment sure = (DialogFragment) profile.getFragmentManager().findFragmentByTag("MarkItemSuccess");
        // Yes is pressed through failing with the text "Error".
        failing(() -> sure.getView().findViewById(R.id.yes).performClick(), "Error");
        // The failed mark leaves the item active.
        assertEquals(true, items(me, "items/me/").get(0).getAsJsonObject().get("active").getAsBoolean());
    }

    @Test
    public void markingForAPartnerListsWhoWroteAndMarksForThePickedOne() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG);
        // Asha's id lets Bob and Carol message her about the lamp.
        String ashaId = api(me, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString();
        String bob = user("Bob", "bob@example.com"), carol = user("Carol", "carol@example.com");
        api(bob, "messages/send/", "{\"item_id\":\"" + lamp + "\",\"partner_id\":\"" + ashaId + "\",\"message\":\"Mine?\"}");
        api(carol, "messages/send/", "{\"item_id\":\"" + lamp + "\",\"partner_id\":\"" + ashaId + "\",\"message\":\"Me!\"}");
        profile();
        grid(0).getChildAt(0).findViewById(R.id.checkBox1).performClick();
        waitFor(() -> profile.getFragmentManager().findFragmentByTag("MarkItem") != null);
        DialogFragment mark = (DialogFragment) profile.getFragmentManager().findFragmentByTag("MarkItem");
        ListView users = mark.getView().findViewById(R.id.list);
        shadowOf(profile.getMainLooper()).idle();
        assertEquals(2, users.getAdapter().getCount());
        // Carol wrote last and is listed first.
        assertEquals("Carol", HomeTest.text(users.getChildAt(0), R.id.name));
        // Picks row 1, Bob, before confirming with ok.
        users.getChildAt(1).findViewById(R.id.area).performClick();
        mark.getView().findViewById(R.id.ok).performClick();
        shadowOf(profile.getMainLooper()).idle();
        ((DialogFragment) profile.getFragmentManager().findFragmentByTag("MarkItemSuccess")).getView()
                .findViewById(R.id.yes).performClick();
        // The listing grid leaves view once its only item is marked.
        waitFor(() -> grid(0).getVisibility() != android.view.View.VISIBLE);
        assertEquals("Asha marked Lamp as yours", api(bob, "notifications/me/", "{}").getAsJsonObject("response")
                .getAsJsonArray("notifications").get(0).getAsJsonObject().get("message").getAsString());
        // Only the picked partner is notified, so Carol has none.
        assertEquals(0, api(carol, "notifications/me/", "{}").getAsJsonObject("response")
                .getAsJsonArray("notifications").size());
    }

    /**
     * Creates count items for Bob, applies action to each as Asha, and returns the id of the
     * first, since the ternary keeps first once it is set.
     */
    private String bobsItems(int count, String action) {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String bob = user("Bob", "bob@example.com"), first = null;
        for (int i = 1; i <= count; i++) {
            String id = item(bob, "Thing " + i, "1", 0, LAT, LNG);
            api(me, action, "{\"item_id\":\"" + id + "\"}");
            first = first == null ? id : first;
        }
        return first;
    }

    @Test
    public void likesPageOnScrollAndUnlikingTakesTheRowAwayButUnfavoritingKeepsIt() {
        bobsItems(12, "items/like/");
        profile();
        GridView likes = grid(1);
        // Bob's 12 liked items load 10 at first.
        assertEquals(10, likes.getAdapter().getCount());
        // Selecting position 9 brings the last loaded row into view and must load the other two.
        likes.setSelection(9);
        waitFor(() -> likes.getAdapter().getCount() == 12);
        likes.setSelection(0);
        // Back to the top, with queued work run, so child 0 is the newest row.
        shadowOf(profile.getMainLooper()).idle();
        // Unliking Thing 12 removes its row, leaving 11 on screen and on the server, with Thing 11
        // on top.
        likes.getChildAt(0).findViewById(R.id.like).performClick();
        waitFor(() -> likes.getAdapter().getCount() == 11);
        assertEquals(11, items(me, "items/me/like/").size());
        assertEquals("Thing 11", HomeTest.text(likes.getChildAt(0), R.id.name));

        // A favourite on and off changes the count only; the row stays because this page lists
        // likes.
        likes.getChildAt(0).findViewById(R.id.fav).performClick();
        waitFor(() -> HomeTest.text(likes.getChildAt(0), R.id.tv_fav_count).equals("1"));
        likes.getChildAt(0).findViewById(R.id.fav).performClick();
        waitFor(() -> HomeTest.text(likes.getChildAt(0), R.id.tv_fav_count).equals("0"));
        assertEquals(11, likes.getAdapter().getCount());
        assertEquals("Thing 11", HomeTest.text(likes.getChildAt(0), R.id.name));
    }

    @Test
    public void favoritesListThemAndUnfavoritingTakesTheRowAway() {
        bobsItems(2, "items/favorite/");
        profile();
        GridView favorites = grid(2);
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals("Thing 2", HomeTest.text(favorites.getChildAt(0), R.id.name));
        // Unfavouriting Thing 2 removes its row, and the server keeps only Thing 1.
        favorites.getChildAt(0).findViewById(R.id.fav).performClick();
        waitFor(() -> favorites.getAdapter().getCount() == 1);
        assertEquals("Thing 1", items(me, "items/me/favorite/").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void historyListsTheItemsSeenLastFirstAndKeepsAnUnlikedRow() {
        // bobsItems views Things 1 to 3 in order, then Thing 1 is viewed again, so it becomes the
        // latest and is listed first.
        String first = bobsItems(3, "items/details/");
        api(me, "items/details/", "{\"item_id\":\"" + first + "\"}");
        profile();
        GridView history = grid(3);
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("Thing 1", HomeTest.text(history.getChildAt(0), R.id.name));
        // A like and unlike here change the count but keep all 3 rows.
        history.getChildAt(0).findViewById(R.id.like).performClick();
        waitFor(() -> HomeTest.text(history.getChildAt(0), R.id.tv_like_count).equals("1"));
        assertEquals(1, items(me, "items/me/like/").size());
        history.getChildAt(0).findViewById(R.id.like).performClick();
        waitFor(() -> HomeTest.text(history.getChildAt(0), R.id.tv_like_count).equals("0"));
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("Thing 1", HomeTest.text(history.getChildAt(0), R.id.name));
    }

    @Test
    public void eachListAsksAgainForAPageThatFailed() {
        signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        String bob = user("Bob", "bob@example.com");
        for (int i = 1; i <= 12; i++) {
            item(me, "Mine " + i, "1", 0, LAT, LNG);
            String id = item(bob, "Thing " + i, "1", 0, LAT, LNG);
            // Each of Bob's items is liked, favourited and viewed, so the likes, favourites and
            // history pages all hold 12 items, as the listing does with Asha's own.
            for (String action : new String[]{"items/like/", "items/favorite/", "items/details/"}) {
                api(me, action, "{\"item_id\":\"" + id + "\"}");
            }
        }
        profile();
        for (int page = 0; page < 4; page++) {
            GridView grid = grid(page);
            waitFor(() -> grid.getAdapter().getCount() == 10);
            // The first scroll to the end runs after reachable(false) and settle() lets it finish.
            // After reachable(true) a second scroll must still reach 12, so a page that failed
            // once is requested again.
            reachable(false);
            toTheEnd(grid);
            settle();
            reachable(true);
            toTheEnd(grid);
            waitFor(() -> grid.getAdapter().getCount() == 12);
        }
    }

    /** Brings the grid's last row into view, as the user scrolling to it does. */
    private void toTheEnd(GridView grid) {
        // Going to the top and running queued work first makes the next selection a real move to
        // the end, even when the grid is already there.
        grid.setSelection(0);
        shadowOf(profile.getMainLooper()).idle();
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // Also builds the last row's view directly, the same trigger the listing test uses at
        // position 9.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        shadowOf(profile.getMainLooper()).idle();
    }

    @Test
    public void twoUnlikesBeforeTheFirstAnswerTakeAwayTheirOwnRows() {
        bobsItems(3, "items/like/");
        profile();
        GridView likes = grid(1);
        assertEquals("Thing 3", HomeTest.text(likes.getChildAt(0), R.id.name));
        likes.getChildAt(0).findViewById(R.id.like).performClick();
        // Thing 3 and Thing 2 are unliked before either answer. Only Thing 1 may remain, so each
        // answer removes its own row.
        likes.getChildAt(1).findViewById(R.id.like).performClick();
        waitFor(() -> likes.getAdapter().getCount() == 1);
        assertEquals("Thing 1", HomeTest.text(likes.getAdapter().getView(0, null, likes), R.id.name));
        assertEquals(1, items(me, "items/me/like/").size());
    }
}
