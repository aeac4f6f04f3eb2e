/*
 * Shows the items returned by the items/me/ endpoint in a grid and reloads them from page one on
 * every onResume. Requests go out through GetDataFromUrl and come back to mFetcherListener as type
 * 19. There, the parsed result read from SettersNGetters creates the adapter, adds to it, or
 * replaces its data. Paging is driven from outside through nextPage(), and the nextPage flag
 * allows only one such request at a time. The reply handler always clears that flag, and
 * errorFetching also rolls back the page number.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.ListingAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class ListingFragment extends Fragment {
    Activity sActivity;
    GridView mGridView;
    ListingAdapter adapter;
    GetProfileItems profileItems;
    List<Items> list;
    GetDataFromUrl mDataFromUrl;
    /**
     * Page number sent in the request body, starting at 1. offset acts as the page size, so page *
     * offset is how many items have been asked for.
     */
    int page = 1;
    int offset = 10;
    /**
     * Set by nextPage() and cleared by every type-19 reply or failure, so it is true only while a
     * following page is on its way.
     */
    private boolean nextPage;
    private String tag = "UNKNOWN2";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.grid, container, false);
        sActivity = getActivity();

        mGridView = (GridView) v.findViewById(R.id.home_grid);

        // The fetcher is created here, but the first request waits for onResume.
        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the fragment always shows the first page again.
        reload();
    }

    private void sendRequest() {
        mDataFromUrl.setAccessToken();
        // 19 is the request type that finishedParsing switches on when the reply arrives.
        mDataFromUrl.GetString(19, getBody(19), GetData.getUrl("items/me/"));

    }

    /**
     * Loads the listing again from the first page.
     */
    public void reload() {
        page = 1;
        sendRequest();
    }

    /**
     * Asks for the next page while the server has more and no page is on its way.
     */
    public void nextPage() {
        // profileItems stays null until the first reply, so no paging happens before then. With
        // offset 10 and a total of 20, page 2 gives 2 * 10 = 20, which is not below 20, so no
        // third page is requested.
        if (!nextPage && profileItems != null
                && page * offset < profileItems.getResponse().getTotal_item_count()) {
            page = page + 1;
            nextPage = true;
            sendRequest();
        }
    }

    /**
     * Builds the page and offset as strings from the current fields. Returns null only if building
     * the JSON throws.
     */
    public String getBody(int mType) {

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("page", page + "");
            mJsonObject.put("offset", offset + "");
            System.out.println(mJsonObject.toString());
            return mJsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void tokenError(String tokenError) {
            ToastL(tokenError);
        }

        @Override
        public void startedParsing(int type) {

        }

        @Override
        public void finishedParsing(int typ) {
            switch (typ) {
                case 1:
                    LogR("DO NOTHING");
                    break;
                case 2:
                    LogR("LOGOUT HERE");
                    break;
                case 3:
                    LogR("RESEND REQUEST HERE");
                    // Calls sendRequest again, which asks for the current page once more.
                    sendRequest();
                    break;
                case 19:
                    profileItems = SettersNGetters.getProfileItems();
                    if (profileItems == null) {
                        mGridView.setVisibility(View.GONE);
                        ToastL("{ Unknown Error }");
                    } else if (profileItems.getResponse().getItems().size() == 0) {
                        mGridView.setVisibility(View.GONE);
                    } else {
                        // Shown again here because an earlier null or empty reply may have hidden
                        // the grid.
                        mGridView.setVisibility(View.VISIBLE);
                        if (mGridView.getAdapter() == null) {
                            list = profileItems.getResponse().getItems();
                            adapter = new ListingAdapter(sActivity, list);
                            mGridView.setAdapter(adapter);
                        } else if (nextPage) {
                            adapter.addPage(profileItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.updateAdapter(profileItems);
                        }
                    }
                    // Cleared after every outcome, including null and empty replies, so later
                    // calls to nextPage() are not blocked.
                    nextPage = false;
                    break;

            }

        }

        @Override
        public void ParsingException(Exception e) {

        }

        @Override
        public void finishedFetching(int type, String result) {
            LogR(result);

        }

        @Override
        public void errorFetching(int type, VolleyError e) {
            // A next page that failed may be asked for again.
            if (nextPage) {
                // Steps back to the last page that loaded, so the next call to nextPage() asks for
                // the failed page again.
                page = page - 1;
                nextPage = false;
            }
        }

        @Override
        public void beforeParsing(int type) {

        }
    };

    protected void LogR(String msg) {
        Log.wtf(tag, msg);

    }

    private void ToastL(String text) {
        Toast.makeText(sActivity, text, Toast.LENGTH_LONG).show();

    }
}
