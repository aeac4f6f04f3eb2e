/*
 * Tests Home's Nearby and Map pages under Robolectric, with each test signing Asha in and creating
 * users and items through the base helpers before opening the screen. home() builds a fresh Home,
 * moves the device to LAT, LNG and blocks until the first search has finished, so every test reads
 * settled views. page, grid and map all go through the shared home field, so home() must run
 * before any of them. Server state is checked again through api after screen actions.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NearbyTest extends ServerTest {
    /**
     * Reassigned by each home() call, so the helpers always act on the newest activity.
     */
    private Home home;

    /** Home with a new fix, once Nearby has shown its first search. */
    private Home home() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        moveDevice(LAT, LNG);
        // Either outcome ends the wait: a grid with an adapter, or the empty view shown. A search
        // with no results therefore also lets home() return.
        waitFor(() -> page(false).findViewById(R.id.loading).getVisibility() == View.GONE
                && (grid().getAdapter() != null || page(false).findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        return home;
    }

    /** The page of Nearby, or of Map. */
    private View page(boolean map) {
        ViewPager pager = home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Both pages carry rangebar1, and only the Map page also has mapFrame. Comparing that
            // presence with the map flag picks the page, and children without a range bar are
            // skipped.
            if (page.findViewById(R.id.rangebar1) != null && (page.findViewById(R.id.mapFrame) != null) == map) {
                return page;
            }
        }
        // Reached only when no child of the pager matches, which fails the calling test.
        throw new AssertionError("no page");
    }

    private GridView grid() {
        return page(false).findViewById(R.id.home_grid);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // getView with a null convertView builds a new row for each position, so rows that are off
        // screen are read too.
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            titles.add(HomeTest.text(grid().getAdapter().getView(i, null, grid()), R.id.name));
        }
        return titles;
    }

    private GoogleMap map() {
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** An item of Bob's this many km north of the device. */
    private String north(String bob, String title, double km) {
        // One degree of latitude is taken as 111.2 km, so 5 km gives LAT + 5 / 111.2 ≈ LAT + 0.045
        // at the same longitude. The returned string is used later as the item's id.
        return item(bob, title, "5", 0, LAT + km / 111.2, LNG);
    }

    @Test
    public void showsTheItemsInRangeOrTheEmptyView() {
        signedIn("Asha", "asha@example.com");
        home();
        // With no items from anyone, the first search shows the empty view.
        assertEquals(View.VISIBLE, page(false).findViewById(R.id.empty).getVisibility());

        String bob = user("Bob", "bob@example.com");
        north(bob, "Near book", 5);
        north(bob, "Far book", 30);
        // A second activity is built so the search runs again and sees the two new items.
        home();
        assertEquals(View.VISIBLE, grid().getVisibility());
        // Under the bar's starting range the item 5 km away is listed and the one 30 km away is
        // not.
        assertEquals(List.of("Near book"), titles());
    }

    @Test
    public void theBarsIndexesSearch8To80Km() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        north(bob, "7 km", 7);
        north(bob, "20 km", 20);
        north(bob, "38 km", 38);
        north(bob, "75 km", 75);
        north(bob, "90 km", 90);
        home();
        RangeBar bar = page(false).findViewById(R.id.rangebar1);
        // counts[i] is the number of items expected at right index i. Index 3 keeps 7, 20, 38 and
        // 75 km (4 items) and drops 90 km, while index 0 keeps only 7 km (1 item).
        int[] counts = {1, 2, 3, 4};
        // Walking from the widest index down makes each step drop the count by one, so a grid left
        // over from the previous index cannot satisfy the next wait.
        for (int index = 3; index >= 0; index--) {
            bar.setThumbIndices(0, index);
            // The lambda needs an effectively final copy of the count.
            final int expected = counts[index];
            waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == expected);
        }
    }

    @Test
    public void theSearchBoxFiltersNearbyAndMapByWords() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        north(bob, "Red bike", 1);
        north(bob, "Blue bike", 1);
        north(bob, "Red chair", 1);
        home();
        EditText search = home.findViewById(R.id.search);
        search.setText("red bike");
        // Sends the keyboard's search action, as pressing search on the soft keyboard does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "red bike" matches only "Red bike". The map count of 2 is that item's marker plus the
        // "My Location" marker that the map test also expects.
        waitFor(() -> grid().getAdapter().getCount() == 1 && map().getMarkers().size() == 2);
        assertEquals(List.of("Red bike"), titles());
    }

    private static int icon(View row, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from, so
        // icons are compared as R.drawable ids.
        return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndFavoriteChangeCountsAndIconsOnceTheServerAgrees() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        String bike = north(bob, "Bike", 1);
        home();
        // Each row holds the view to click, its icon view, its count view, the icon expected after
        // the click and the count expected after it. The rows run like, unlike, favorite,
        // unfavorite, and each row depends on the state the previous one left.
        int[][] steps = {{R.id.like, R.id.iv_like, R.id.tv_like_count, R.drawable.ic_like_selected, 1},
                {R.id.like, R.id.iv_like, R.id.tv_like_count, R.drawable.ic_like, 0},
                {R.id.fav, R.id.iv_fav, R.id.tv_fav_count, R.drawable.ic_fav_selected, 1},
                {R.id.fav, R.id.iv_fav, R.id.tv_fav_count, R.drawable.ic_fav, 0}};
        for (int[] step : steps) {
            grid().getChildAt(0).findViewById(step[0]).performClick();
            // "" + step[4] turns the expected count into the text the card shows.
            waitFor(() -> HomeTest.text(grid().getChildAt(0), step[2]).equals("" + step[4]));
            assertEquals(step[3], icon(grid().getChildAt(0), step[1]));
            String key = step[0] == R.id.like ? "like_count" : "favorite_count";
            // The same count is read back from the server through Bob's token, confirming the card
            // only shows what the server stored.
            assertEquals(step[4], api(bob, "items/details/", "{\"item_id\":\"" + bike + "\"}")
                    .getAsJsonObject("response").get(key).getAsInt());
        }
    }

    @Test
    public void theOwnersPhotoOpensTheirProfileAndTheCardOpensDetailed() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        String bike = north(bob, "Bike", 1);
        // This item belongs to the signed-in user, whose token comes from Utilities.
        north(new vee.HexWhale.LenDen.Utils.Utilities(app).getAccesstoken(), "My lamp", 2);
        home();
        waitFor(() -> grid().getChildCount() == 2);
        // The test expects the user's own item at row 0, whose photo opens Profile, and Bob's bike
        // at row 1, whose photo opens ProfileOther.
        grid().getChildAt(0).findViewById(R.id.imageView1).performClick();
        assertEquals("Profile", HomeTest.started(home));
        grid().getChildAt(1).findViewById(R.id.imageView1).performClick();
        assertEquals("ProfileOther", HomeTest.started(home));
        // A click on the bike card passes the bike's id as the item_id extra.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        assertEquals(bike, shadowOf(home).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void theMapMarksEachItemAndItsInfoWindowOpensDetailed() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        String bike = north(bob, "Bike", 1);
        // Doll sits 0.01 degrees east of the device at the same latitude.
        item(bob, "Doll", "14", 3, LAT, LNG + 0.01);
        home();
        // Three markers are the two items plus "My Location".
        waitFor(() -> map().getMarkers().size() == 3);
        List<String> titles = new ArrayList<>();
        Marker bikeMarker = null;
        for (Marker marker : map().getMarkers()) {
            titles.add(marker.getTitle());
            // Keeps the marker titled Bike and leaves the earlier value in place for every other
            // marker.
            bikeMarker = "Bike".equals(marker.getTitle()) ? marker : bikeMarker;
        }
        assertTrue(titles.containsAll(List.of("My Location", "Bike", "Doll")));
        map().clickMarker(bikeMarker);
        assertEquals("about Bike", HomeTest.text(bikeMarker.getInfoWindow(), R.id.disc));
        assertEquals("$25", HomeTest.text(bikeMarker.getInfoWindow(), R.id.tv_price));
        // A click on the info window opens the detail screen with the bike's id.
        map().clickInfoWindow(bikeMarker);
        assertEquals(bike, shadowOf(home).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void aRangePickedOnOnePageMovesTheOthersBar() {
        signedIn("Asha", "asha@example.com");
        home();
        RangeBar nearby = page(false).findViewById(R.id.rangebar1), map = page(true).findViewById(R.id.rangebar1);
        home.findViewById(R.id.tab2).performClick();
        // Moving the Nearby bar after the tab click must move the Map bar to the same right index.
        nearby.setThumbIndices(0, 3);
        assertEquals(3, map.getRightIndex());
        assertEquals(3, nearby.getRightIndex());
        home.findViewById(R.id.tab3).performClick();
        // The reverse direction: the Map bar set to 0 must bring the Nearby bar back to 0.
        map.setThumbIndices(0, 0);
        assertEquals(0, nearby.getRightIndex());
        assertEquals(0, map.getRightIndex());
    }

    @Test
    public void twoLikesBeforeTheFirstAnswerCountOnTheirOwnCards() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        north(bob, "Bike", 1);
        north(bob, "Doll", 2);
        home();
        waitFor(() -> grid().getChildCount() == 2);
        grid().getChildAt(0).findViewById(R.id.like).performClick();
        // Both likes are sent before either answer arrives. Requiring "1" on each card catches an
        // answer applied to the wrong card.
        grid().getChildAt(1).findViewById(R.id.like).performClick();
        waitFor(() -> HomeTest.text(grid().getChildAt(0), R.id.tv_like_count).equals("1")
                && HomeTest.text(grid().getChildAt(1), R.id.tv_like_count).equals("1"));
    }

    @Test
    public void aRangeTheServerCannotAnswerClosesTheMapsLoading() {
        signedIn("Asha", "asha@example.com");
        home();
        home.findViewById(R.id.tab3).performClick();
        // The bar move on the Map page is run through failing with the text "{ Error }".
        failing(() -> ((RangeBar) page(true).findViewById(R.id.rangebar1)).setThumbIndices(0, 3), "{ Error }");
    }

    @Test
    public void aRecreatedHomeKeepsOneLocationListenerEachForNearbyAndMap() {
        signedIn("Asha", "asha@example.com");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // The set counts each distinct listener once, even if it is registered twice.
        int listeners = new HashSet<>(locations.getLocationUpdateListeners()).size();
        controller.recreate();
        // An equal count after recreate means the rebuilt activity does not add listeners on top
        // of the old ones.
        assertEquals(listeners, new HashSet<>(locations.getLocationUpdateListeners()).size());
    }
}
