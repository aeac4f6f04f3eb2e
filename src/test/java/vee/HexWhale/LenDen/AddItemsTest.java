/*
 * Robolectric tests that drive the AddItems activity against the server set up by ServerTest. They
 * cover adding, editing, title validation and the AddPhoto dialog. Photos come from files written
 * to external storage and resolved through the Media provider, which stands in for the media
 * store. Results are checked through direct api calls to items/me/.
 */
package vee.HexWhale.LenDen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vee.HexWhale.LenDen.Utils.Utilities;
import vee.HexWhale.LenDen.aUI.Fragments.AddPhoto;

public class AddItemsTest extends ServerTest {
    /**
     * The activity under test, set by start().
     */
    private AddItems add;

    private AddItems start(Intent intent) {
        add = Robolectric.buildActivity(AddItems.class, intent).setup().get();
        // Waits until the category spinner has an adapter, that is, until the categories are
        // loaded.
        waitFor(() -> ((Spinner) add.findViewById(R.id.category)).getAdapter() != null);
        return add;
    }

    private DialogFragment dialog(String tag) {
        // Runs pending main-thread work, such as fragment transactions, so a fragment shown just
        // before can be found by its tag.
        shadowOf(add.getMainLooper()).idle();
        return (DialogFragment) add.getFragmentManager().findFragmentByTag(tag);
    }

    /** The host's media store: the gallery's one picture, and the camera's file scan. */
    public static class Media extends ContentProvider {
        /**
         * The path every query reports. photo() sets it before delivering the result.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI, the query returns a single row whose DATA column is the picked
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the file URI of arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Fills a slot with a picture of one colour, from the camera (choice 0) or the gallery (1). */
    private void photo(AddPhoto photos, int slot, int choice, int color) throws Exception {
        // Registers Media under the MediaStore authority so the app's media queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        photos.getView().findViewById(slot).performClick();
        // The choice doubles as the list position in the source dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        // The camera choice must ask for image capture and the gallery choice for a pick.
        assertEquals(choice == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // The file name depends on the source: temp.jpg for the camera, gallery.jpg for the
        // gallery.
        File file = new File(dir, choice == 0 ? "temp.jpg" : "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's bytes are the Base64 picture of that colour from DetailedTest.picture.
            out.write(Base64.decode(DetailedTest.picture(color), Base64.NO_WRAP));
        }
        Media.picked = file.getPath();
        // The request code is the choice. The data URI points at a media row, which Media resolves
        // to the file just written.
        photos.onActivityResult(choice, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
    }

    private void type(int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    private JsonObject mine(String token) {
        // Returns the first entry of items/me/ for that token.
        return api(token, "items/me/", "{}").getAsJsonObject("response").getAsJsonArray("items").get(0).getAsJsonObject();
    }

    @Test
    public void addsASoldItemWithTwoPictures() throws Exception {
        signedIn("Asha", "asha@example.com");
        start(new Intent(app, AddItems.class));
        AddPhoto photos = (AddPhoto) dialog("AddPhoto");
        photo(photos, R.id.add_item_img_1, 0, 0xFFFF0000);
        photo(photos, R.id.add_item_img_3, 1, 0xFF00FF00);
        assertEquals("2", HomeTest.text(photos.getView(), R.id.count));
        photos.getView().findViewById(R.id.done).performClick();
        dialog("SelectAction").getView().findViewById(R.id.relativeLayout2).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.price).getVisibility());

        type(R.id.title, "Guitar");
        type(R.id.description, "Six strings");
        type(R.id.price, "120");
        ((Spinner) add.findViewById(R.id.category)).setSelection(10);
        add.findViewById(R.id.submit).performClick();
        // A submit that succeeds finishes the activity.
        waitFor(add::isFinishing);

        JsonObject guitar = mine(new Utilities(app).getAccesstoken());
        assertEquals("Guitar", guitar.get("title").getAsString());
        assertEquals("Movies & Music", guitar.get("category_name").getAsString());
        assertEquals(0, guitar.get("trade_mode").getAsInt());
        assertEquals(120.0, guitar.get("selling_price").getAsDouble(), 0);
        assertEquals(LAT, guitar.get("location_latitude").getAsDouble(), 1e-9);
        assertEquals(2, guitar.get("picture_count").getAsInt());
        // Slots 1 and 3 come out as pictures 1 and 2. Each must answer 200 with a non-empty body.
        for (int n = 1; n <= 2; n++) {
            HttpURLConnection picture = (HttpURLConnection) new URL(vee.HexWhale.LenDen.bg.Threads.GetData.getImageUrl(
                    "items/" + guitar.get("item_id").getAsString() + "/picture/" + n)).openConnection();
            assertEquals(200, picture.getResponseCode());
            assertTrue(picture.getContentLength() > 0);
        }
    }

    @Test
    public void editsAnItemAsAGiftKeepingItsPictures() throws Exception {
        signedIn("Asha", "asha@example.com");
        String me = new Utilities(app).getAccesstoken();
        String lamp = api(me, "items/add/", "{\"title\":\"Lamp\",\"category_id\":\"1\",\"trade_mode\":\"0\","
                + "\"pictures\":[\"" + DetailedTest.picture(0xFFFF0000) + "\"]}").getAsJsonObject("response")
                .get("item_id").getAsString();
        start(new Intent(app, AddItems.class).putExtra("item_id", lamp));
        waitFor(() -> ((EditText) add.findViewById(R.id.title)).getText().toString().equals("Lamp"));
        assertEquals(0, ((Spinner) add.findViewById(R.id.category)).getSelectedItemPosition());
        AddPhoto photos = (AddPhoto) dialog("AddPhoto");
        photo(photos, R.id.add_item_img_2, 1, 0xFF0000FF);
        photos.getView().findViewById(R.id.done).performClick();
        dialog("SelectAction").getView().findViewById(R.id.relativeLayout1).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.price).getVisibility());
        type(R.id.title, "Old lamp");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        JsonObject edited = mine(me);
        // The edit updates the same item instead of adding a new one.
        assertEquals(lamp, edited.get("item_id").getAsString());
        assertEquals("Old lamp", edited.get("title").getAsString());
        assertEquals(3, edited.get("trade_mode").getAsInt());
        // picture_count stays 1, the count the item was created with, though a gallery photo was
        // picked in the editor.
        assertEquals(1, edited.get("picture_count").getAsInt());
    }

    @Test
    public void anEmptyTitleIsRefusedBeforeSending() {
        signedIn("Asha", "asha@example.com");
        start(new Intent(app, AddItems.class));
        type(R.id.title, "  ");
        add.findViewById(R.id.submit).performClick();
        shadowOf(add.getMainLooper()).idle();
        assertNotNull(((EditText) add.findViewById(R.id.title)).getError());
        assertEquals(0, api(new Utilities(app).getAccesstoken(), "items/me/", "{}").getAsJsonObject("response")
                .get("total_item_count").getAsInt());
    }

    @Test
    public void photosHandedToTheDialogGoOnToDoneAndCloseButALaterDialogStartsEmpty() throws Exception {
        signedIn("Asha", "asha@example.com");
        start(new Intent(app, AddItems.class));
        photo((AddPhoto) dialog("AddPhoto"), R.id.add_item_img_1, 1, 0xFFFF0000);
        // The path of a file named 1000.jpg in the same directory as the gallery picture.
        String red = Media.picked.replace("gallery.jpg", "1000.jpg");
        AddPhoto given = AddPhoto.newInstance(java.util.Arrays.asList(red, null, null, null, null));
        given.show(add.getFragmentManager(), "Given");
        assertEquals("1", HomeTest.text(dialog("Given").getView(), R.id.count));
        given.getView().findViewById(R.id.done).performClick();
        assertEquals(red, dialog("SelectAction").getArguments().getStringArray("picList")[0]);
        given.getView().findViewById(R.id.close1).performClick();
        assertEquals("0", HomeTest.text(given.getView(), R.id.count));

        // The return value is thrown away. This checks that building a list-based dialog leaves
        // nothing behind for a dialog made afterwards.
        AddPhoto.newInstance(java.util.Arrays.asList(red, null, null, null, null));
        AddPhoto.newInstance(false).show(add.getFragmentManager(), "Fresh");
        // The fresh dialog must start with a count of 0.
        assertEquals("0", HomeTest.text(dialog("Fresh").getView(), R.id.count));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCameraThatLeftNoPictureLeavesTheSlotEmpty() {
        signedIn("Asha", "asha@example.com");
        start(new Intent(app, AddItems.class));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Environment.getExternalStorageDirectory().mkdirs();
        AddPhoto photos = (AddPhoto) dialog("AddPhoto");
        photos.getView().findViewById(R.id.add_item_img_1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // An OK result with no intent data must leave the count at 0.
        photos.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("0", HomeTest.text(photos.getView(), R.id.count));
    }
}
