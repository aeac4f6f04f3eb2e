/*
 * Shows the categories in an animated grid that is loaded from the server. The retained fragment
 * inflates a grid and a progress bar, then about 3.5 seconds after its view is created asks
 * GetDataFromUrl for the categories with request type 9. The parse result reaches
 * mFetcherListener, which reads the parsed categories from SettersNGetters, fills the grid, and
 * opens Preview with the tapped category's id and name. A type 3 callback sends the same request
 * again.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

import vee.HexWhale.LenDen.Parsers.Categories.Response;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Preview;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.HomeGridAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class CategoriesFragment extends Fragment {

    GlobalSharedPrefs mPrefs;
    List<Response> mResponse;
    /**
     * Kept by the retained instance, so it has to be removed from its old parent before reuse.
     */
    private View view;
    /**
     * Log tag used by LogR.
     */
    private String tag = "UNKNOWN";
    View convertView;
    GetDataFromUrl mDataFromUrl;
    ProgressBar loading;
    /**
     * Set in onAttach and used as the context for the fetcher and the grid adapter.
     */
    Activity sActivity;
    GridView mGridView;
    List<Items> list;

    /**
     * Retaining the instance keeps the fields, including the view, across configuration changes
     * instead of building a new fragment.
     */
    public CategoriesFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState == null) {
            setRetainInstance(true);
        }

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist. The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed. Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }
        // Detach the kept view from its previous parent before re-inflating.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // A fresh layout is inflated each time; the old view was only detached above so it does
        // not stay attached to its former parent.
        try {
            view = inflater.inflate(R.layout.categories, container, false);
        } catch (InflateException e) {
            Log.wtf("S*****", e.getMessage());
        }

        loading = (ProgressBar) view.findViewById(R.id.loading);
        mGridView = (GridView) view.findViewById(R.id.home_grid);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new fetcher is made for each created view, bound to the stored activity and to
        // mFetcherListener, which receives every callback for its requests.
        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);
        loading.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // Runs sendRequest on the main thread after 3500 milliseconds, while the progress bar is
        // already showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        }, 3500);

    }

    /**
     * Hides the grid and shows the progress bar until finishedParsing reports type 9. The access
     * token is set before each request, so resends from type 3 go through this same path.
     */
    private void sendRequest() {
        mGridView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        mDataFromUrl.setAccessToken();
        // 9: categories request
        mDataFromUrl.GetString(9, null,
                GetData.getUrl("categories/"), false);
    }

    protected void AnimNext() {
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void startedParsing(int type) {

        }

        @Override
        public void finishedParsing(int type) {
            // Types 1 and 2 only log a message; type 3 sends the categories request again; type 9
            // fills the grid.
            switch (type) {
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
                case 9:
                    // The grid is shown only when the parsed status equals "success", ignoring
                    // case; for any other status the progress bar stays visible and the grid stays
                    // hidden.
                    if (SettersNGetters.getCategory().getStatus()
                            .equalsIgnoreCase("success")) {
                        mGridView.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        mResponse = SettersNGetters.getCategory().getResponse();
                        HomeGridAdapter adapter = new HomeGridAdapter(sActivity,
                                mResponse);
                        // HomeGridAdapter is wrapped in SwingBottomInAnimationAdapter with the
                        // values 110 and 400, and the wrapper is given the grid before it becomes
                        // the grid's adapter.
                        SwingBottomInAnimationAdapter mAnimationAdapter = new SwingBottomInAnimationAdapter(
                                adapter, 110, 400);
                        mAnimationAdapter.setAbsListView(mGridView);
                        mGridView.setAdapter(mAnimationAdapter);
                        mGridView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Uses the same list the adapter was built from, so
                                        // position indexes the category that was tapped.
                                        Intent i = new Intent(getActivity(),
                                                Preview.class);
                                        i.putExtra(
                                                "cate_id",
                                                mResponse.get(position)
                                                        .getCategory_id());
                                        i.putExtra(
                                                "cate_name",
                                                mResponse.get(position)
                                                        .getCategory_name());
                                        startActivity(i);
                                        AnimNext();

                                    }
                                });

                    } else {
                        ToastL("{ Error }");
                    }
                    break;

            }

        }

        @Override
        public void finishedFetching(int type, String response) {
            // Only logs the raw response; grid updates wait for finishedParsing.
            LogR("+++ " + response);

        }

        @Override
        public void errorFetching(int type, VolleyError error) {

        }

        @Override
        public void beforeParsing(int type) {

        }

        @Override
        public void ParsingException(Exception e) {
            ToastL("{ Unknown Error }");

        }

        @Override
        public void tokenError(String message) {
            ToastL(message);

        }
    };

    /**
     * Writes through Log.wtf under the tag "UNKNOWN".
     */
    private void LogR(String msg) {
        Log.wtf(tag, msg);
    }

    private void ToastL(String text) {
    }
}
