/*
 * Drives the home screen and what hangs off it: the three-tab pager, the category grid leading to
 * Preview and then Detailed, the action-bar menu, the paged Favorites list, the ChangePass dialog
 * and the rate prompt. The static helpers started and text are shared with the other screen tests.
 * Checks that depend on the server wait with waitFor for the asynchronous replies.
 * shadowOf(...).idle() runs posted main-looper work, such as fragment transactions, before a
 * dialog's views are looked up.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vee.HexWhale.LenDen.Utils.Utilities;

public class HomeTest extends ServerTest {

    private Home home() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests are sent on return.
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * Consumes the next started intent and names it. An explicit component gives its short class
     * name without dots, so ".Profile" becomes "Profile". An implicit intent, such as the market
     * link, gives its data URI, and nothing started gives null.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getShortClassName().replace(".", "");
    }

    static String text(View view, int id) {
        // The id must name a TextView under the given view, since the result is cast before its
        // text is read.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsMoveBetweenCategoriesNearbyAndMap() {
        signedIn("Asha", "asha@example.com");
        Home home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        // tab3 selects index 2 and tab2 index 1, so the tabs are numbered from 1 while pages start
        // at 0.
        assertEquals(3, pager.getAdapter().getCount());
        home.findViewById(R.id.tab3).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aCategoryOpensPreviewWhoseItemOpensDetailed() {
        signedIn("Asha", "asha@example.com");
        String bob = user("Bob", "bob@example.com");
        String lamp = item(bob, "Desk lamp", "1", 0, LAT, LNG);
        item(bob, "Sofa", "2", 3, LAT, LNG);
        Home home = home();
        GridView grid = home.findViewById(R.id.home_grid);
        // The grid is ready once all 14 categories are bound. The first is Electronics &
        // Computers, which carries cate_id "1".
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 14);
        assertEquals("Electronics & Computers", text(grid.getChildAt(0), R.id.home_frnt_grid_txt));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("cate_id"));
        assertEquals("Electronics & Computers", open.getStringExtra("cate_name"));

        Preview preview = Robolectric.buildActivity(Preview.class, open).setup().get();
        GridView items = preview.findViewById(R.id.home_grid);
        // Only the Desk lamp is in category 1; the Sofa went under category 2, so the preview
        // holds exactly one row.
        waitFor(() -> items.getChildCount() == 1);
        assertEquals("Desk lamp", text(items.getChildAt(0), R.id.name));
        // textView3 on a preview row shows the owner's first name.
        assertEquals("Bob", text(items.getChildAt(0), R.id.textView3));
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals(lamp, shadowOf(preview).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void theMenuOpensEachEntryAndRateCallsTheHost() {
        signedIn("Asha", "asha@example.com");
        Home home = home();
        int[] entries = {R.id.menu_profile, R.id.menu_messages, R.id.menu_favorites};
        String[] screens = {"Profile", "Messages", "Favorites"};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(R.id.ab_menu).performClick();
            // The menu is a DialogFragment shown by transaction. Idling the looper commits it so
            // findFragmentByTag can return it.
            shadowOf(home.getMainLooper()).idle();
            DialogFragment menu = (DialogFragment) home.getFragmentManager().findFragmentByTag("menu");
            // started() also consumes the intent, so each pass sees only the activity its own
            // entry opened.
            menu.getView().findViewById(entries[i]).performClick();
            assertEquals(screens[i], started(home));
            // Idling again lets any work posted by the click run before the menu is opened once
            // more.
            shadowOf(home.getMainLooper()).idle();
        }
        home.findViewById(R.id.ab_menu).performClick();
        shadowOf(home.getMainLooper()).idle();
        ((DialogFragment) home.getFragmentManager().findFragmentByTag("menu")).getView()
                .findViewById(R.id.menu_change_pass).performClick();
        shadowOf(home.getMainLooper()).idle();
        // Change password opens a dialog fragment tagged ChangePass rather than starting an
        // activity.
        assertNotNull(home.getFragmentManager().findFragmentByTag("ChangePass"));

        home.findViewById(R.id.ab_menu).performClick();
        shadowOf(home.getMainLooper()).idle();
        ((DialogFragment) home.getFragmentManager().findFragmentByTag("menu")).getView()
                .findViewById(R.id.menu_rate).performClick();
        // Rate starts an implicit intent for the market link of the app's package, which started()
        // reports as the data string.
        assertEquals("market://details?id=vee.HexWhale.LenDen", started(home));
    }

    @Test
    public void favoritesListsThemPagesOnScrollOpensDetailedAndShowsEmpty() {
        String asha = user("Asha", "asha@example.com");
        signedIn("Ravi", "ravi@example.com");
        // With no favourites, the empty view turns visible once the reply arrives.
        Favorites none = Robolectric.buildActivity(Favorites.class).setup().get();
        waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        String token = new Utilities(app).getAccesstoken(), first = null;
        // Twelve favourites are more than the 10 the first page shows, so a second page is needed.
        for (int i = 1; i <= 12; i++) {
            String id = item(asha, "Thing " + i, "12", 0, LAT, LNG);
            api(token, "items/favorite/", "{\"item_id\":\"" + id + "\"}");
            first = first == null ? id : first;
        }
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        GridView grid = favorites.findViewById(R.id.home_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(10, grid.getAdapter().getCount());
        // Newest comes first, so Thing 12 heads the grid and the first one added ends up at
        // position 11.
        assertEquals("Thing 12", text(grid.getChildAt(0), R.id.name));
        // Selecting row 9, the last one loaded, asks for the next page, which adds the remaining 2
        // for 12 in all.
        grid.setSelection(9);
        waitFor(() -> grid.getAdapter().getCount() == 12);
        grid.performItemClick(null, 11, 11);
        assertEquals(first, shadowOf(favorites).getNextStartedActivity().getStringExtra("item_id"));

        // The back button lives in the action bar's custom view and finishes the activity.
        favorites.getActionBar().getCustomView().findViewById(R.id.ab_back).performClick();
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void favoritesCloseTheLoadingOnAFailureAndAskAgainForAPageThatFailed() {
        String asha = user("Asha", "asha@example.com");
        signedIn("Ravi", "ravi@example.com");
        // The first load is run through failing with "Error" before any favourites exist. A later
        // Favorites must still load normally.
        failing(() -> Robolectric.buildActivity(Favorites.class).setup(), "Error");
        String token = new Utilities(app).getAccesstoken();
        for (int i = 1; i <= 12; i++) {
            api(token, "items/favorite/", "{\"item_id\":\"" + item(asha, "Thing " + i, "12", 0, LAT, LNG) + "\"}");
        }
        GridView grid = Robolectric.buildActivity(Favorites.class).setup().get().findViewById(R.id.home_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        // The second page is requested under failing. Moving to the top and back to row 9 must
        // request that same page again, and this time it arrives, making 12.
        failing(() -> grid.setSelection(9), "Error");
        grid.setSelection(0);
        // Idling between the two selections lets the move to the top take effect before the grid
        // is scrolled back to the end.
        shadowOf(grid.getContext().getMainLooper()).idle();
        grid.setSelection(9);
        waitFor(() -> grid.getAdapter().getCount() == 12);
    }

    @Test
    public void favoritesComingBackFromAnItemKeepsTheWholeList() {
        String asha = user("Asha", "asha@example.com");
        signedIn("Ravi", "ravi@example.com");
        String token = new Utilities(app).getAccesstoken();
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            String id = item(asha, "Thing " + i, "12", 0, LAT, LNG);
            api(token, "items/favorite/", "{\"item_id\":\"" + id + "\"}");
            // Inserting each id at the front builds the expected newest-first order for the final
            // comparison.
            newestFirst.add(0, id);
        }
        ActivityController<Favorites> controller = Robolectric.buildActivity(Favorites.class).setup();
        Favorites favorites = controller.get();
        GridView grid = favorites.findViewById(R.id.home_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        grid.setSelection(9);
        // Two pages are loaded now, 20 of the 25.
        waitFor(() -> grid.getAdapter().getCount() == 20);
        grid.performItemClick(null, 15, 15);
        // Opening item 15 and cycling the activity through stop and restart makes it load again
        // from the first page of 10.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // The loop runs for 20 and then 25. Each pass scrolls to the last row to pull the next
        // page, and the last page holds only 5.
        for (int count = 20; count <= 25; count += 5) {
            grid.setSelection(grid.getAdapter().getCount() - 1);
            int expected = count;
            waitFor(() -> grid.getAdapter().getCount() == expected);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicking every position and collecting the started item ids reads back the whole
            // list, so a lost or repeated favourite would show up.
            grid.performItemClick(null, i, i);
            shown.add(shadowOf(favorites).getNextStartedActivity().getStringExtra("item_id"));
        }
        assertEquals(newestFirst, shown);
    }

    @Test
    public void changePassChecksItsFieldsInOrder() {
        signedIn("Asha", "asha@example.com");
        Home home = home();
        ChangePass dialog = ChangePass.newInstance();
        dialog.show(home.getFragmentManager(), "ChangePass");
        shadowOf(home.getMainLooper()).idle();
        EditText old = dialog.getView().findViewById(R.id.old_pass), psw = dialog.getView().findViewById(R.id.new_pass),
                again = dialog.getView().findViewById(R.id.re_new_pass);
        // Each case breaks one rule, in field order: a 3-character current password, a 3-character
        // new one, an empty repeat, then a repeat that differs. flagged names the field expected
        // to carry the error in each case.
        String[][] cases = {{"abc", "newpass1", "newpass1"}, {"secret1", "abc", "abc"}, {"secret1", "newpass1", ""},
                {"secret1", "newpass1", "newpass2"}};
        EditText[] flagged = {old, psw, again, again};
        for (int i = 0; i < cases.length; i++) {
            for (EditText field : new EditText[]{old, psw, again}) {
                // Errors are cleared first so one left over from an earlier case can't satisfy the
                // assertion.
                field.setError(null);
            }
            old.setText(cases[i][0]);
            psw.setText(cases[i][1]);
            again.setText(cases[i][2]);
            dialog.getView().findViewById(R.id.ok).performClick();
            assertNotNull("case " + i, flagged[i].getError());
        }
        // Only the last case, the mismatched repeat, is checked for its exact message.
        assertEquals("Password doesn't match", again.getError().toString());
    }

    @Test
    public void changePassSendsAndTheServerChecksTheCurrentPassword() {
        signedIn("Asha", "asha@example.com");
        Home home = home();
        ChangePass dialog = ChangePass.newInstance();
        dialog.show(home.getFragmentManager(), "ChangePass");
        shadowOf(home.getMainLooper()).idle();
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.old_pass)).setText("wrong12");
        ((EditText) v.findViewById(R.id.new_pass)).setText("newpass1");
        ((EditText) v.findViewById(R.id.re_new_pass)).setText("newpass1");
        v.findViewById(R.id.ok).performClick();
        // The fields pass the local checks, so the wrong current password is caught by the server
        // and reported as a toast.
        waitFor(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) v.findViewById(R.id.old_pass)).setText("secret1");
        v.findViewById(R.id.ok).performClick();
        waitFor(() -> "GOOD!!".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in through the API with the new password shows that the server stored it.
        assertEquals("success", api(null, "users/login/email/",
                "{\"email\":\"asha@example.com\",\"password\":\"newpass1\"}").get("status").getAsString());
    }

    @Test
    public void changePassClosesTheLoadingWhenTheServerCannotBeReached() {
        signedIn("Asha", "asha@example.com");
        Home home = home();
        ChangePass dialog = ChangePass.newInstance();
        dialog.show(home.getFragmentManager(), "ChangePass");
        shadowOf(home.getMainLooper()).idle();
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.old_pass)).setText("secret1");
        ((EditText) v.findViewById(R.id.new_pass)).setText("newpass1");
        ((EditText) v.findViewById(R.id.re_new_pass)).setText("newpass1");
        // The OK click, whose fields pass every local check, is run through failing with "Error"
        // as the expected message.
        failing(() -> v.findViewById(R.id.ok).performClick(), "Error");
    }

    @Test
    public void everyFourthStartAsksToRateAndYesRates() {
        signedIn("Asha", "asha@example.com");
        // The first three starts show no prompt; only the fourth shows the rate question.
        for (int i = 0; i < 3; i++) {
            home();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Home home = home();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.rate_ask), shadowOf(ask).getMessage().toString());
        // Yes leads to the same market link as the menu's Rate entry.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("market://details?id=vee.HexWhale.LenDen", started(home));
    }
}
