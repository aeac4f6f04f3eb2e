/*
 * Shows one item, asked for by the item_id in the intent as a single type 11 request. When the
 * result arrives, the listener stores the item and calls showItem, which fills the texts, loads
 * picture 1 and attaches the click handlers that depend on the item. onClick then opens the
 * full-screen pictures, the report dialog or a conversation with the owner. The report button is
 * wired in onCreate and uses the intent's id, so it works even if the details never load.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ItemDetails.GetItemDetails;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.GeneralMethods;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * One item, opened with its item_id: its first picture, text, price and owner; the picture opens
 * all pictures full screen, and the buttons report it or message its owner.
 */
public class Detailed extends Activity implements View.OnClickListener {
    /**
     * Set only just before showItem runs; the pic and message handlers that read it are attached
     * inside showItem, so they never see it null.
     */
    private Items mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed);
        findViewById(R.id.report).setOnClickListener(this);

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("item_id", getIntent().getStringExtra("item_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetDataFromUrl mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
        mDataFromUrl.setAccessToken();
        // Only one request is made, so the listener ignores the type and always reads the item
        // details.
        mDataFromUrl.GetString(11, mJsonObject.toString(), GetData.getUrl("items/details/"));
    }

    /**
     * Trade mode 3 shows "Act Now"; any other mode shows the currency name followed by the price
     * without its fraction, so 250.75 appears as the currency name and then 250. The time text
     * comes from GeneralMethods.convertTime applied to the creation date.
     */
    private void showItem() {
        ((TextView) findViewById(R.id.name)).setText(mItem.getTitle());
        ((TextView) findViewById(R.id.disc)).setText(mItem.getDescription());
        ((TextView) findViewById(R.id.category)).setText(mItem.getCategory_name());
        ((TextView) findViewById(R.id.user_name)).setText(mItem.getUser_first_name());
        ((TextView) findViewById(R.id.time)).setText(GeneralMethods.convertTime(mItem.getCreation_date()));
        ((TextView) findViewById(R.id.tv_price)).setText(mItem.getTrade_mode() == 3 ? "Act Now"
                : mItem.getCurrency_name() + (int) mItem.getSelling_price());

        ImageView pic = (ImageView) findViewById(R.id.pic);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // The noimage drawable stands in both when the URL is empty and when loading fails; the
        // result is cached in memory.
        ImageLoader.getInstance().displayImage(GetData.getImageUrl("items/" + mItem.getItem_id() + "/picture/1"), pic,
                new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage)
                        .showImageOnFail(R.drawable.noimage).cacheInMemory(true).build());
        // The picture only opens the full-screen view when the item reports at least one picture.
        if (mItem.getPicture_count() > 0) {
            pic.setOnClickListener(this);
        }

        // The owner's id is compared with MYUSERID, which Login stores after sign-in, so the
        // message button is hidden on the user's own items.
        boolean mine = mItem.getUser_id().equals(new GlobalSharedPrefs(this).getStringInPref("MYUSERID"));
        findViewById(R.id.message).setVisibility(mine ? View.GONE : View.VISIBLE);
        findViewById(R.id.message).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                // The picture count travels under the extra key "1", and position 0 opens the
                // first picture.
                startActivity(new Intent(this, DetailedViewPagerFullscreen.class)
                        .putExtra("item_id", mItem.getItem_id()).putExtra("1", mItem.getPicture_count())
                        .putExtra("position", 0));
                break;
            case R.id.report:
                // Uses the intent's item_id, not mItem's, because this button is live before the
                // details arrive.
                AlertForReportAbuse.startActivity(this, getIntent().getStringExtra("item_id"));
                break;
            case R.id.message:
                startActivity(new Intent(this, MessagesFull.class).putExtra("item_id", mItem.getItem_id())
                        .putExtra("partner_id", mItem.getUser_id())
                        .putExtra("partner_first_name", mItem.getUser_first_name()));
                break;
        }
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            GetItemDetails details = SettersNGetters.getItemDetails();
            // A null response shows the server's error_message and leaves the screen unfilled.
            if (details == null || details.getResponse() == null) {
                Toast.makeText(Detailed.this, details == null ? "{ Unknown Error }" : details.getError_message(),
                        Toast.LENGTH_LONG).show();
            } else {
                mItem = details.getResponse();
                showItem();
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

        @Override
        public void errorFetching(int type, VolleyError error) {
            Toast.makeText(Detailed.this, "Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            Toast.makeText(Detailed.this, error_message, Toast.LENGTH_LONG).show();
        }
    };
}
