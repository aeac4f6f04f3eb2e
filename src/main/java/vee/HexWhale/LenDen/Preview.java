/*
 * Shows the items of one category in a grid. onCreate posts the category id from the intent with
 * page 1 and offset 50 as request type 10, and the listener reads the parsed answer from
 * SettersNGetters. A missing or failed answer shows an error toast, an empty page shows the empty
 * view, and otherwise the grid gets a NearbyAdapter and a tap opens Detailed for that item.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.ItemCategory.GetItemCategory;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.NearbyAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * The items of one category, opened from CategoriesFragment with cate_id and cate_name.
 */
public class Preview extends Activity {
    private GridView mGridView;
    private View empty;
    /**
     * Kept so the click listener reads the same answer the grid was built from, since
     * SettersNGetters can hold a later answer by the time of a tap.
     */
    private GetItemCategory mItemCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        setTitle(getIntent().getStringExtra("cate_name"));
        mGridView = (GridView) findViewById(R.id.home_grid);
        empty = findViewById(R.id.empty);

        // Paging values go as strings; a put failure is only printed, and a null cate_id leaves
        // category_id out of the body.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("category_id", getIntent().getStringExtra("cate_id"));
            mJsonObject.put("page", "1");
            mJsonObject.put("offset", "50");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetDataFromUrl mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(10, mJsonObject.toString(), GetData.getUrl("items/category/"));
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            mItemCategory = SettersNGetters.getItemCategory();
            // Status is compared ignoring case, so "SUCCESS" passes too; anything else, including
            // a missing status, shows the error toast.
            if (mItemCategory == null || !"success".equalsIgnoreCase(mItemCategory.getStatus())) {
                Toast.makeText(Preview.this, "{ Unknown Error }", Toast.LENGTH_LONG).show();
            } else if (mItemCategory.getResponse().getItems().size() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                mGridView.setAdapter(new NearbyAdapter(Preview.this, mItemCategory));
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent mIntent = new Intent(Preview.this, Detailed.class);
                        // The tap position indexes the same list the adapter was given, so
                        // position 2 opens the third item's id; FROM marks Detailed as opened from
                        // this screen.
                        mIntent.putExtra("item_id", mItemCategory.getResponse().getItems().get(position).getItem_id());
                        mIntent.putExtra("FROM", "preview");
                        startActivity(mIntent);
                    }
                });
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
            Toast.makeText(Preview.this, "Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            Toast.makeText(Preview.this, error_message, Toast.LENGTH_LONG).show();
        }
    };
}
