/*
 * Checks the conversation list (Messages), a single chat (MessagesFull), sharing an item into a
 * chat, and the notifications dialog on Home. people() signs Asha in, creates Bob, and keeps both
 * tokens and user ids in fields that the tests and chat() read, so every test calls it first.
 * Messages are seeded through the messages/send/ API. rows() walks the view tree to find message
 * rows in display order inside the nested sticky-header grid.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import vee.HexWhale.LenDen.Utils.Utilities;

public class MessagesTest extends ServerTest {
    /**
     * me and bob hold access tokens for API calls; meId and bobId hold user ids, which are what
     * partner_id takes.
     */
    private String me, meId, bob, bobId;

    private void people() {
        meId = signedIn("Asha", "asha@example.com");
        me = new Utilities(app).getAccesstoken();
        bob = user("Bob", "bob@example.com");
        bobId = api(bob, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString();
    }

    private void send(String token, String item, String to, String text) {
        // The text goes into the JSON unescaped, so it must not contain quotes or backslashes.
        api(token, "messages/send/", "{\"item_id\":\"" + item + "\",\"partner_id\":\"" + to + "\",\"message\":\"" + text + "\"}");
    }

    /** The rows with this id under the view, in order. */
    private static List<View> rows(View view, int id, List<View> found) {
        // The search is depth-first over children in order, so the list follows on-screen order. A
        // matching view's own children are not searched.
        if (view.getId() == id) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    @Test
    public void theConversationListShowsNewestFirstAndOpensOne() throws Exception {
        people();
        String carol = user("Carol", "carol@example.com");
        String carolId = api(carol, "users/me/", "{}").getAsJsonObject("response").get("id").getAsString();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG), vase = item(carol, "Vase", "3", 0, LAT, LNG);
        send(bob, lamp, meId, "Is it free?");
        // Waiting over a second gives the next message a later time even at whole-second
        // precision, so the newest-first order is settled.
        Thread.sleep(1100);
        // A shared-item message is *IMG*, the item id, then | and the title. The list shows it as
        // the title, Lamp.
        send(me, vase, carolId, "*IMG*" + lamp + "|Lamp");
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        View grid = messages.findViewById(R.id.grid);
        waitFor(() -> rows(grid, R.id.msg_list_msg, new ArrayList<>()).size() == 2);
        List<View> texts = rows(grid, R.id.msg_list_msg, new ArrayList<>());
        // Newest first: Asha's shared Lamp message in the Vase conversation, then Bob's earlier
        // question.
        assertEquals("Lamp", ((android.widget.TextView) texts.get(0)).getText().toString());
        assertEquals("Is it free?", ((android.widget.TextView) texts.get(1)).getText().toString());
        // The first header names the item of the newest conversation, Carol's Vase.
        assertEquals("Vase", HomeTest.text(((StickyGridHeadersGridView) grid).getHeaderAt(0), R.id.textView1));

        ((View) texts.get(1).getParent()).performClick();
        // The click went to the row's parent, which holds the handler. Bob sent that message, so
        // he is the partner passed on.
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(lamp, open.getStringExtra("item_id"));
        assertEquals(bobId, open.getStringExtra("partner_id"));
        assertEquals("Bob", open.getStringExtra("partner_first_name"));
    }

    @Test
    public void eachConversationSitsUnderItsOwnItem() throws Exception {
        people();
        String carol = user("Carol", "carol@example.com");
        String lamp = item(me, "Desk lamp", "1", 0, LAT, LNG), chair = item(me, "Folding chair", "2", 0, LAT, LNG);
        send(bob, lamp, meId, "Bob asks for the lamp");
        Thread.sleep(1100);
        send(carol, chair, meId, "Carol asks for the chair");
        Thread.sleep(1100);
        send(carol, lamp, meId, "Carol asks for the lamp");
        StickyGridHeadersGridView grid = Robolectric.buildActivity(Messages.class).setup().get().findViewById(R.id.grid);
        waitFor(() -> rows(grid, R.id.msg_list_msg, new ArrayList<>()).size() == 3);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getHeaderAt(i) != null) {
                seen.add(HomeTest.text(grid.getHeaderAt(i), R.id.textView1));
            }
            for (View row : rows(grid.getChildAt(i), R.id.msg_list_msg, new ArrayList<>())) {
                seen.add(((android.widget.TextView) row).getText().toString());
            }
        }
        // Conversations are grouped under their item. The lamp group comes first because it holds
        // the newest message, and within it Carol's later message precedes Bob's.
        assertEquals(List.of("Desk lamp", "Carol asks for the lamp", "Bob asks for the lamp", "Folding chair",
                "Carol asks for the chair"), seen);
    }

    private MessagesFull chat(String item) {
        MessagesFull chat = Robolectric.buildActivity(MessagesFull.class, new Intent(app, MessagesFull.class)
                .putExtra("item_id", item).putExtra("partner_id", bobId).putExtra("partner_first_name", "Bob")).setup().get();
        // Idling runs the chat's posted work so its first load has been handled before the test
        // reads it.
        shadowOf(chat.getMainLooper()).idle();
        return chat;
    }

    private List<String> lines(MessagesFull chat) {
        ListView list = chat.findViewById(R.id.list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are display strings of the form "sender: text", with "Me" for
            // the signed-in user.
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    @Test
    public void sendsTypedTextAndSharesAnItem() {
        people();
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        item(me, "Lamp", "1", 0, LAT, LNG);
        MessagesFull chat = chat(bike);
        ((EditText) chat.findViewById(R.id.message_input)).setText("Hi Bob");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> lines(chat).size() == 1);
        assertEquals("Me: Hi Bob", lines(chat).get(0));
        // A successful send empties the input box.
        assertEquals("", chat.getText());
        // Bob's reply is sent through the API, and it shows up in the chat by the time the shared
        // message is listed.
        send(bob, bike, meId, "Hello");

        chat.findViewById(R.id.share).performClick();
        // Asha owns just the Lamp, so the share dialog's list is ready once it holds one row.
        waitFor(() -> chat.getFragmentManager().findFragmentByTag("ShareDialog") != null
                && ((ListView) ((DialogFragment) chat.getFragmentManager().findFragmentByTag("ShareDialog")).getView()
                .findViewById(R.id.list)).getChildCount() == 1);
        View dialog = ((DialogFragment) chat.getFragmentManager().findFragmentByTag("ShareDialog")).getView();
        ((ListView) dialog.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.area).performClick();
        // Picking a row fills the input box with the *IMG*id|title form of the chosen item.
        assertTrue(chat.getText().startsWith("*IMG*") && chat.getText().endsWith("|Lamp"));
        dialog.findViewById(R.id.share).performClick();
        waitFor(() -> lines(chat).size() == 3);
        assertEquals(List.of("Me: Hi Bob", "Bob: Hello", "Me: Lamp"), lines(chat));

        // Bob's conversation list still names the chat after Bike, the item it concerns, even
        // though Lamp was shared into it.
        assertEquals("Bike", api(bob, "messages/me/", "{}").getAsJsonObject("response").getAsJsonArray("messages")
                .get(0).getAsJsonObject().get("item_title").getAsString());
    }

    @Test
    public void cancellingAShareClearsTheBox() {
        people();
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        item(me, "Lamp", "1", 0, LAT, LNG);
        MessagesFull chat = chat(bike);
        // Fills the share box directly through getItem. Cancel in the dialog must then empty it.
        chat.getItem("7", "Lamp", "", "7");
        chat.findViewById(R.id.share).performClick();
        shadowOf(chat.getMainLooper()).idle();
        ((DialogFragment) chat.getFragmentManager().findFragmentByTag("ShareDialog")).getView()
                .findViewById(R.id.cancel).performClick();
        assertEquals("", chat.getText());
    }

    @Test
    public void notificationsListWhatHappenedAndOpenItsScreen() throws Exception {
        people();
        String lamp = item(me, "Lamp", "1", 0, LAT, LNG);
        String bike = item(bob, "Bike", "12", 0, LAT, LNG);
        api(bob, "items/like/", "{\"item_id\":\"" + lamp + "\"}");
        send(bob, lamp, meId, "Still there?");
        // Status 3 with for_user_id set is the change that yields the notification "Bob marked
        // Bike as yours".
        api(bob, "items/change/status/", "{\"item_id\":\"" + bike + "\",\"status\":\"3\",\"for_user_id\":\"" + meId + "\"}");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.notifications).performClick();
        shadowOf(home.getMainLooper()).idle();
        ListView list = ((DialogFragment) home.getFragmentManager().findFragmentByTag("notification")).getView()
                .findViewById(R.id.listView1);
        // Three events, the like, the message and the status change, are listed newest first.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Bob marked Bike as yours", HomeTest.text(list.getChildAt(0), R.id.msg_list_msg));
        assertEquals("Bob liked Lamp", HomeTest.text(list.getChildAt(2), R.id.msg_list_msg));
        // The status change opens Home, the message opens MessagesFull and the like opens
        // Detailed. The last two pass the lamp's id.
        String[] screens = {"Home", "MessagesFull", "Detailed"};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], open.getComponent().getShortClassName().replace(".", ""));
            if (i > 0) {
                assertEquals(lamp, open.getStringExtra("item_id"));
            }
        }
        ((vee.HexWhale.LenDen.Parsers.Notification.Notifications) list.getAdapter().getItem(0)).setShow_screen("offers");
        // Once show_screen is set to "offers", clicking the row starts no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
