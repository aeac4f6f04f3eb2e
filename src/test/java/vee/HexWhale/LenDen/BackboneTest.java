/*
 * Checks two shared pieces: GeneralMethods.convertTime, which turns a "yyyy-MM-dd HH:mm:ss"
 * timestamp into a relative phrase, and GetDataFromUrl, which reports each request through a
 * FetcherListener. The recorder appends one label per callback to calls. Once waitFor sees the
 * request settle, a test can assert which callbacks ran and in what order.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class BackboneTest extends ServerTest {

    /**
     * Formats the moment that many seconds before now in the pattern convertTime reads. For
     * example, ago(61) gives a time one minute and one second back.
     */
    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void timesReadAsHowLongAgo() {
        assertEquals("just now", GeneralMethods.convertTime(ago(5)));
        assertEquals("1 min ago", GeneralMethods.convertTime(ago(61)));
        // The extra 30 seconds keep the age well inside the 5-hour bucket however long the
        // formatting and converting take.
        assertEquals("5 hours ago", GeneralMethods.convertTime(ago(5 * 3600 + 30)));
        assertEquals("2 days ago", GeneralMethods.convertTime(ago(2 * 86400 + 30)));
        // Text that can't be parsed and null both give an empty string rather than an exception.
        assertEquals("", GeneralMethods.convertTime("yesterday"));
        assertEquals("", GeneralMethods.convertTime(null));
    }

    /** Records the callbacks of one request. */
    private final List<String> calls = new ArrayList<>();
    /**
     * The two parsing-start hooks record nothing, which keeps the expected sequences short.
     */
    private final FetcherListener recorder = new FetcherListener() {
        public void finishedFetching(int type, String response) {
            calls.add("fetched");
        }

        public void beforeParsing(int type) {
        }

        public void startedParsing(int type) {
        }

        public void finishedParsing(int type) {
            calls.add("parsed " + type);
        }

        public void errorFetching(int type, VolleyError error) {
            calls.add("error " + type);
        }

        public void ParsingException(Exception e) {
            calls.add("unreadable");
        }

        public void tokenError(String error_message) {
            calls.add("token " + error_message);
        }
    };

    @Test
    public void anUnreadableAnswerStoresNullAndAnUnreachableServerIsAnError() {
        signedIn("Asha", "asha@example.com");
        // The item is added with one picture, so the picture URL below returns image bytes rather
        // than JSON.
        String id = api(new vee.HexWhale.LenDen.Utils.Utilities(app).getAccesstoken(), "items/add/",
                "{\"title\":\"Lamp\",\"category_id\":\"1\",\"pictures\":[\"" + DetailedTest.picture(0xFF000000) + "\"]}")
                .getAsJsonObject("response").get("item_id").getAsString();
        GetDataFromUrl data = new GetDataFromUrl(app, recorder);
        // Parsing that answer fails, so the order is: fetched, the parse error, then
        // finishedParsing still firing for type 11. No item details are stored.
        data.GetString(11, null, GetData.getUrl("items/" + id + "/picture/1"));
        waitFor(() -> calls.contains("parsed 11"));
        assertEquals(List.of("fetched", "unreadable", "parsed 11"), calls);
        assertNull(SettersNGetters.getItemDetails());

        calls.clear();
        server.stop();
        // With the server stopped nothing is fetched, so the only callback is errorFetching,
        // carrying type 9.
        data.GetString(9, null, GetData.getUrl("categories/"), false);
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("error 9"), calls);
    }
}
