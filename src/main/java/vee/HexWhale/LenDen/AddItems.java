/*
 * A form that creates a new item, or edits one when an item_id arrives with the intent. onCreate
 * opens AddPhoto, requests the categories (type 9) and, when editing, the item's details (type
 * 11). One listener dispatches each result by its type number. The two loads can finish in either
 * order, and showItem fills the form only after both have arrived. selectAction records the sell
 * or give-away choice and the picture paths. submit turns the form, the location and the
 * Base64-encoded pictures into one JSON body and posts it as type 17; a "success" status closes
 * the screen. LocationFinder's callback keeps the latest fix, and submit asks the finder directly
 * if no fix has come.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Categories.GetCategory;
import vee.HexWhale.LenDen.Parsers.Categories.Response;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ItemDetails.GetItemDetails;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Fragments.AddPhoto;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.LocationFinder;

/**
 * Adds an item, or with the extra item_id edits it: AddPhoto takes the pictures, SelectAction
 * whether it is sold or given away, and this screen the rest.
 */
public class AddItems extends Activity {
    /**
     * A null itemId means a new item; a non-null itemId switches on edit mode in three places: the
     * flag passed to AddPhoto, the details request, and the item_id sent on submit.
     */
    private String itemId;
    private boolean sell = true;
    /**
     * Paths of picture files; null or empty entries are skipped when encoding, and a null array
     * sends an empty "pictures" list.
     */
    private String[] picList;
    private EditText mTitle, mDescription, mPrice;
    private Spinner mCategory;
    /**
     * Kept in the same order as the spinner's adapter, so the spinner's selected position indexes
     * this list directly.
     */
    private List<Response> mCategories;
    private Items mItem;
    /**
     * Set asynchronously by the finder's callback; it stays null until a fix arrives.
     */
    private Location location;
    private LocationFinder myLocation;
    private GetDataFromUrl mDataFromUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_items);
        itemId = getIntent().getStringExtra("item_id");
        mTitle = (EditText) findViewById(R.id.title);
        mDescription = (EditText) findViewById(R.id.description);
        mPrice = (EditText) findViewById(R.id.price);
        mCategory = (Spinner) findViewById(R.id.category);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        myLocation = new LocationFinder(this, new LocationFinder.LocListner() {
            @Override
            public void gotLocation(Location loc) {
                location = loc;
            }
        });

        AddPhoto.newInstance(itemId != null).show(getFragmentManager(), "AddPhoto");
        mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
        mDataFromUrl.setAccessToken();
        // Results of types 9, 11 and 17 come back through mFetcherListener.finishedParsing under
        // the same numbers.
        mDataFromUrl.GetString(9, null, GetData.getUrl("categories/"), false);
        if (itemId != null) {
            // JSONObject.quote adds the quotes and escapes the id, so the hand-built body stays
            // valid JSON whatever characters the id holds.
            mDataFromUrl.GetString(11, "{\"item_id\":" + JSONObject.quote(itemId) + "}",
                    GetData.getUrl("items/details/"));
        }
    }

    @Override
    protected void onDestroy() {
        // The finder was created with this activity, and its callback writes into this activity's
        // field, so updates stop when the activity is destroyed.
        myLocation.stopUpdates();
        super.onDestroy();
    }

    /**
     * The choice of SelectAction: sold (with a price) or given away, and the pictures to send;
     * null keeps those the item has.
     */
    public void selectAction(boolean sell, String[] picList) {
        this.sell = sell;
        this.picList = picList;
        // Hiding the price field has no effect on the data sent: submit sends "0" as the price
        // whenever sell is false.
        mPrice.setVisibility(sell ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        // A title made only of spaces counts as empty, and nothing is built or sent for it.
        if (mTitle.getText().toString().trim().length() == 0) {
            mTitle.setError("Enter a title");
            return;
        }
        // A fix from the callback takes priority; if none has come, the finder's getLocation is
        // used, which may also be null.
        location = location == null ? myLocation.getLocation() : location;
        JSONObject mJsonObject = new JSONObject();
        try {
            if (itemId != null) {
                mJsonObject.put("item_id", itemId);
            }
            mJsonObject.put("title", mTitle.getText().toString().trim());
            mJsonObject.put("description", mDescription.getText().toString());
            // category_id is left out while the categories have not loaded; otherwise the spinner
            // position picks the matching Response.
            if (mCategories != null && mCategories.size() > 0) {
                mJsonObject.put("category_id", mCategories.get(mCategory.getSelectedItemPosition()).getCategory_id());
            }
            // Trade mode "3" means given away, and showItem reads 3 back the same way; every other
            // case sends "0".
            mJsonObject.put("trade_mode", sell ? "0" : "3");
            mJsonObject.put("selling_price", sell ? mPrice.getText().toString() : "0");
            // With no location, both coordinates are sent as the string "00".
            mJsonObject.put("latitude", location == null ? "00" : "" + location.getLatitude());
            mJsonObject.put("longitude", location == null ? "00" : "" + location.getLongitude());
            JSONArray pictures = new JSONArray();
            if (picList != null) {
                for (String path : picList) {
                    if (path != null && path.length() > 0) {
                        // NO_WRAP keeps each picture as a single line with no line breaks inside
                        // the JSON string. A path to a missing file makes FileInputStream throw an
                        // IOException, which the catch below turns into the toast.
                        pictures.put(Base64.encodeToString(readFile(new File(path)), Base64.NO_WRAP));
                    }
                }
            }
            mJsonObject.put("pictures", pictures);
        } catch (JSONException | IOException e) {
            Toast.makeText(this, "Can't read the pictures", Toast.LENGTH_LONG).show();
            return;
        }
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(17, mJsonObject.toString(), GetData.getUrl("items/add/"));
    }

    /**
     * Allocates the whole file at once, sized from File.length cast to int, and loops because read
     * may fill fewer bytes than asked. Files larger than Integer.MAX_VALUE bytes do not fit this
     * cast.
     */
    private static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /**
     * Fills the form from the item being edited once both it and the categories are here.
     */
    private void showItem() {
        // Both the categories result and the details result call this method; only the second of
        // the two to arrive gets past this check. On a new item mItem stays null, so the method
        // never proceeds.
        if (mItem == null || mCategories == null) {
            return;
        }
        mTitle.setText(mItem.getTitle());
        mDescription.setText(mItem.getDescription());
        // The int cast drops the fraction, so a price of 99.5 is shown as "99".
        mPrice.setText("" + (int) mItem.getSelling_price());
        // null keeps the item's current pictures, and a trade mode of 3 hides the price field.
        selectAction(mItem.getTrade_mode() != 3, null);
        // There is no break, so the last matching category wins; with no match, the spinner keeps
        // its first entry.
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.get(i).getCategory_id().equals(mItem.getCategory_id())) {
                mCategory.setSelection(i);
            }
        }
        // The shared ImageLoader is set up with default settings only if no other screen has set
        // it up yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Only the first picture of the item is shown here.
        ImageLoader.getInstance().displayImage(GetData.getImageUrl("items/" + itemId + "/picture/1"),
                (ImageView) findViewById(R.id.pic));
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            switch (type) {
                case 9:
                    GetCategory categories = SettersNGetters.getCategory();
                    // A missing response leaves the spinner empty and mCategories null, so
                    // showItem never fills the form.
                    if (categories != null && categories.getResponse() != null) {
                        mCategories = categories.getResponse();
                        ArrayAdapter<String> names = new ArrayAdapter<String>(AddItems.this,
                                android.R.layout.simple_spinner_item);
                        for (Response category : mCategories) {
                            names.add(category.getCategory_name());
                        }
                        mCategory.setAdapter(names);
                        showItem();
                    }
                    break;
                case 11:
                    GetItemDetails details = SettersNGetters.getItemDetails();
                    if (details != null) {
                        mItem = details.getResponse();
                        showItem();
                    }
                    break;
                case 17:
                    ChangePassword mAddItem = SettersNGetters.getAddItem();
                    // The status is compared without regard to case; on failure the server's
                    // error_message is shown and the screen stays open.
                    if (mAddItem != null && "success".equalsIgnoreCase(mAddItem.getStatus())) {
                        Toast.makeText(AddItems.this, "Saved", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(AddItems.this, mAddItem == null ? "{ Unknown Error }" : mAddItem.getError_message(),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public void finishedFetching(int type, String response) {
        }

        @Override
        public void beforeParsing(int type) {
        }

        @Override
        public void startedParsing(int type) {
        }

        // The same toast appears whatever the request type, and no state is reset.
        @Override
        public void errorFetching(int type, VolleyError error) {
            Toast.makeText(AddItems.this, "Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            Toast.makeText(AddItems.this, error_message, Toast.LENGTH_LONG).show();
        }
    };
}
