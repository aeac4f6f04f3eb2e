/*
 * Tests ProfileOther, the screen that shows another user's name, stats and items and lets the
 * viewer like and favourite those items. Each test signs Asha in and stores Bob's value from
 * user() in bob. open() then turns that into Bob's id through users/me/, starts the activity with
 * it as the userID extra and waits for grid rows. bob must be set before open(), and open() writes
 * bobId.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileOtherTest extends ServerTest {
    /**
     * bob is what user() returns and is passed to api as the caller; bobId is the id users/me/
     * reports for that caller.
     */
    private String bobId, bob;

    private ProfileOther open() {
        bobId = api(bob, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString();
        ProfileOther profile = Robolectric.buildActivity(ProfileOther.class,
                new Intent(app, ProfileOther.class).putExtra("userID", bobId)).setup().get();
        GridView grid = profile.findViewById(R.id.listview);
        // Waits for at least one row, so open() is only called after Bob has items.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return profile;
    }

    @Test
    public void showsTheUserTheirStatsAndItemsAndTheTappedItemOpens() {
        signedIn("Asha", "asha@example.com");
        bob = user("Bob", "bob@example.com");
        String carol = user("Carol", "carol@example.com");
        String vase = item(carol, "Vase", "3", 0, LAT, LNG);
        api(bob, "items/favorite/", "{\"item_id\":\"" + vase + "\"}");
        // Bob's favourites and likes here are on Carol's vase, not his own items.
        api(bob, "items/like/", "{\"item_id\":\"" + vase + "\"}");
        String first = item(bob, "Bike", "12", 0, LAT, LNG);
        String second = item(bob, "Doll", "14", 3, LAT, LNG);
        String third = item(bob, "Radio", "1", 0, LAT, LNG);
        // With this like Bob has made 2 likes and 1 favourite, which are the stats asserted below.
        api(bob, "items/like/", "{\"item_id\":\"" + third + "\"}");
        ProfileOther profile = open();
        View screen = profile.getWindow().getDecorView();
        assertEquals("Bob Test", HomeTest.text(screen, R.id.name));
        assertEquals("1", HomeTest.text(screen, R.id.profile_stats_favs));
        assertEquals("2", HomeTest.text(screen, R.id.profile_stats_likes));
        assertEquals("Last active just now", HomeTest.text(screen, R.id.last_update));

        GridView grid = profile.findViewById(R.id.listview);
        assertEquals(3, grid.getAdapter().getCount());
        // The grid lists Bob's items newest first, so the last created comes first.
        String[] ids = {third, second, first};
        for (int i = 0; i < 3; i++) {
            // Builds the row for position i and clicks it, which must start the detail screen for
            // that item's id.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(ids[i], shadowOf(profile).getNextStartedActivity().getStringExtra("item_id"));
        }
    }

    @Test
    public void likeAndFavoriteWorkOnItsCards() {
        signedIn("Asha", "asha@example.com");
        bob = user("Bob", "bob@example.com");
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        ProfileOther profile = open();
        GridView grid = profile.findViewById(R.id.listview);
        grid.getChildAt(0).findViewById(R.id.like).performClick();
        waitFor(() -> HomeTest.text(grid.getChildAt(0), R.id.tv_like_count).equals("1"));
        grid.getChildAt(0).findViewById(R.id.fav).performClick();
        waitFor(() -> HomeTest.text(grid.getChildAt(0), R.id.tv_fav_count).equals("1"));
        grid.getChildAt(0).findViewById(R.id.like).performClick();
        // Like, favourite, then like again, which leaves the server with 0 likes and 1 favourite.
        waitFor(() -> HomeTest.text(grid.getChildAt(0), R.id.tv_like_count).equals("0"));
        String details = api(bob, "items/details/", "{\"item_id\":\"" + bike + "\"}").toString();
        // Checks both counts by searching the serialized details JSON for the two fields.
        assertEquals(true, details.contains("\"like_count\":0") && details.contains("\"favorite_count\":1"));
    }

    @Test
    public void twoLikesBeforeTheFirstAnswerCountOnTheirOwnCards() {
        signedIn("Asha", "asha@example.com");
        bob = user("Bob", "bob@example.com");
        item(bob, "Bike", "12", 0, LAT, LNG);
        item(bob, "Doll", "14", 3, LAT, LNG);
        GridView grid = open().findViewById(R.id.listview);
        grid.getChildAt(0).findViewById(R.id.like).performClick();
        // The second like is sent before the first answer, and each card must end at 1.
        grid.getChildAt(1).findViewById(R.id.like).performClick();
        waitFor(() -> HomeTest.text(grid.getChildAt(0), R.id.tv_like_count).equals("1")
                && HomeTest.text(grid.getChildAt(1), R.id.tv_like_count).equals("1"));
    }

    @Test
    public void anUnreachableServerClosesTheLoading() {
        signedIn("Asha", "asha@example.com");
        // Opens the screen for user id "1" inside failing with the text "Error".
        failing(() -> Robolectric.buildActivity(ProfileOther.class,
                new Intent(app, ProfileOther.class).putExtra("userID", "1")).setup(), "Error");
    }
}
