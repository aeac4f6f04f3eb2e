/*
 * Shows the current user's item history in a grid, loaded page by page from the items/me/history/
 * endpoint. onCreateView asks for page 1, and the result is read back from SettersNGetters when
 * finishedParsing is called with type 32. The first non-empty result builds the ProfileAdapter and
 * a scroll listener. From then on, reaching the grid's end raises page, sets nextPage and sends
 * another request, and the reply is appended rather than replacing what is shown. page, nextPage
 * and preLastItem are shared by the scroll listener, the fetch callbacks and sendRequest, and
 * errorFetching rolls them back if a page request fails.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import vee.HexWhale.LenDen.aUI.Adapters.ProfileAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class FavoritesFragment extends Fragment {

    GridView mGridView;
    Activity sActivity;
    GetDataFromUrl mDataFromUrl;
    GetProfileItems profileItems;
    List<Items> list;
    ProfileAdapter adapter;
    /**
     * One-based page number written into the request body; together with offset it gives page *
     * offset, the number of items requested so far, in the end-of-list check.
     */
    int page = 1;
    int offset = 10;
    /**
     * True while a request for a page after the first is outstanding; it makes the next type 30
     * result get appended instead of updating the adapter.
     */
    private boolean nextPage;
    /**
     * The end position that last asked for a page, so repeated onScroll calls at the same spot do
     * not send the same request again; a grown list gives a new lastItem.
     */
    private int preLastItem = -1;


    private String tag = "UNKNOWN2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.grid, container, false);

        sActivity = getActivity();

        mGridView = (GridView) v.findViewById(R.id.home_grid);

        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

        // Resetting here makes a recreated view start again from page 1 and lets the end of the
        // list request pages again.
        page = 1;
        preLastItem = -1;
        sendRequest();

        return v;
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void startedParsing(int typ) {
        }

        @Override
        public void finishedParsing(int typ) {

            // typ is the request type code; 1 to 3 are only logged, except that 3 sends the
            // request again with the current page and offset.
            switch (typ) {

                case 1:
                    LogR("DO NOTHING");
                    break;
                case 2:
                    LogR("LOGOUT HERE");
                    break;
                case 3:
                    LogR("RESEND REQUEST HERE");
                    sendRequest();
                    break;


                case 30: {

                    // The parsed result is not passed to this method; it is read from
                    // SettersNGetters.
                    profileItems = SettersNGetters.getProfileItems();
                    if (profileItems == null) {
                        mGridView.setVisibility(View.GONE);
                        ToastL("{ Unknown Error }");
                    } else if (profileItems.getResponse().getItems().size() == 0) {
                        mGridView.setVisibility(View.GONE);
                    } else {
                        // No adapter yet means this is the first result, so the list and the
                        // scroll listener are set up once; later results go to the else branch.
                        if (mGridView.getAdapter() == null) {
                            list = profileItems.getResponse().getItems();

                            adapter = new ProfileAdapter(sActivity, list, false, true, false);
                            mGridView.setAdapter(adapter);

                            // Request the next page once the last item scrolls into view
                            mGridView
                                    .setOnScrollListener(new AbsListView.OnScrollListener() {
                                        public void onScrollStateChanged(
                                                AbsListView view, int scrollState) {
                                        }

                                        public void onScroll(AbsListView view,
                                                             int firstVisibleItem, int visibleItemCount,
                                                             int totalItemCount) {

                                            // lastItem is one past the last visible position, so
                                            // equality with totalItemCount means the final row is
                                            // on screen; with 10 items loaded and positions 4 to 9
                                            // visible, 4 + 6 = 10.
                                            int lastItem = firstVisibleItem
                                                    + visibleItemCount;
                                            if (lastItem == totalItemCount) {
                                                if (preLastItem != lastItem) {
                                                    LogR("====last Item reached============");
                                                    // The total comes from the latest response. With
                                                    // offset 10 and a total of 25, page 1 gives 10 < 25
                                                    // and requests page 2, and page 2 gives 20 < 25 and
                                                    // requests page 3. Page 3 gives 30, which is not
                                                    // below 25, so no further request is sent.
                                                    if ((page * offset) < profileItems
                                                            .getResponse()
                                                            .getTotal_item_count()) {
                                                        page += 1;
                                                        nextPage = true;
                                                        sendRequest();
                                                    }
                                                    // Recorded even when no page was requested, so
                                                    // further scroll events at this same end do nothing
                                                    // until the list grows.
                                                    preLastItem = lastItem;
                                                }
                                            }
                                        }
                                    });

                        } else {
                            // nextPage set means this result is the page asked for by scrolling,
                            // so it is added to the adapter's data; clearing the flag makes the
                            // next other result update the data instead.
                            if (nextPage) {
                                adapter.addPage(profileItems);
                                adapter.notifyDataSetChanged();
                                nextPage = false;
                            } else {
                                adapter.updateAdapter(profileItems);
                            }
                        }
                    }

                    break;
                }


            }

        }

        @Override
        public void beforeParsing(int type) {
        }

        @Override
        public void finishedFetching(int type, String response) {
            LogR(response);
        }

        @Override
        public void errorFetching(int type, VolleyError error) {
            // A next page that failed is asked for again at the next arrival at the end.
            if (nextPage) {
                // Undoes the page += 1 from onScroll, so the retry asks for the same page number.
                page -= 1;
                nextPage = false;
                preLastItem = -1;
            }
        }

        @Override
        public void tokenError(String result) {
            ToastL(result);
        }

        @Override
        public void ParsingException(Exception e) {
        }

    };

    private void sendRequest() {

        // The access token is set again before every request, including pages fetched by
        // scrolling.
        mDataFromUrl.setAccessToken();
        // 30 is the type code that finishedParsing switches on for this fragment's results.
        mDataFromUrl.GetString(30, getBody(30), GetData.getUrl("items/me/favorite/"));

    }

    /**
     * Puts page and offset into the body as strings, for example page "2" and offset "10" for the
     * second page; on a JSONException it prints the trace and returns null, which sendRequest
     * still passes to GetString.
     */
    public String getBody(int mType) {

        JSONObject mJsonObject = new JSONObject();
        try {

            mJsonObject.put("page", "" + page);
            mJsonObject.put("offset", "" + offset);

            System.out.println(mJsonObject.toString());

            return mJsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


    }


    protected void LogR(String msg) {
        Log.wtf(tag, msg);
    }

    /**
     * Uses the activity captured in onCreateView, so it is only usable after that method has run.
     */
    private void ToastL(String text) {
        Toast.makeText(sActivity, text, Toast.LENGTH_LONG).show();
    }

}
