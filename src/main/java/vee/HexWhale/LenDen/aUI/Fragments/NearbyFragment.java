/*
 * Shows items near the device's location in a grid, filtered by a range bar and, optionally, by
 * search text. When the LocationFinder reports a position, the fragment first fetches the user's
 * profile from users/me/ (type 18). That reply sends the item search (type 29) and stores the id
 * that the adapter receives. Moving the range bar, a call to setValue from the activity, or
 * fetchDataforSearch each send a new search whose body uses the latest location, range and search
 * text. The instance is retained, so its fields survive recreation, while onCreateView rebuilds
 * the view, the location finder and the fetcher.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Detailed;
import vee.HexWhale.LenDen.Parsers.Common.Items;
import vee.HexWhale.LenDen.Parsers.MapItems.GetMapItems;
import vee.HexWhale.LenDen.Parsers.Profile.GetProfile;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.NearbyAdapter;
import vee.HexWhale.LenDen.aUI.Adapters.NotificationCounter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.LocationFinder;

public class NearbyFragment extends Fragment {

    private Activity sActivity;
    private GridView mGridView;
    private List<Items> list;
    private NearbyAdapter adapter;
    private GetMapItems searchCategory;
    private LocationFinder myLocation;
    private double latitude = 0;
    private double longitude = 0;
    private LatLng latlon = null;
    private GetDataFromUrl mDataFromUrl;
    private String myID;
    private ProgressBar loading;
    private View convertView;
    private GetMapItems mapItems;
    private LinearLayout empty;
    private String searchText;
    private String itemID;
    private GlobalSharedPrefs mPrefs;
    private Location location;
    private RangeBar rangebar;
    private GetProfile profile;
    /**
     * Search range sent in every type-29 body, chosen by the range bar's right thumb.
     */
    private int filter_range;
    private String tag = "UNKNOWN2";
    /**
     * Flag that is false only while setValue moves the thumb.
     */
    private Boolean mChangedByUser = true;
    /**
     * The hosting activity, cast to NotificationCounter in onAttach, which is told about thumb
     * moves made by the user.
     */
    private NotificationCounter mNotificationCounter;

    public NearbyFragment() {
        // Set in both the constructor and onCreate. A retained instance keeps its location, search
        // text and id when the activity is recreated.
        setRetainInstance(true);
    }

    public static NearbyFragment newInstance() {
        NearbyFragment frag = new NearbyFragment();

        return frag;
    }

    RangeBar.OnRangeBarChangeListener mBarChangeListener = new RangeBar.OnRangeBarChangeListener() {

        @Override
        public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
                                          int rightThumbIndex) {
            // thumb position selects the search range in metres
            switch (rightThumbIndex + 1) {
                // Right thumb indices 0 to 3 pick one of four ranges. For example, setValue(2)
                // gives rightThumbIndex 2, so case 3 applies and the range is 40250. Any other
                // index keeps the previous range.
                case 1:
                    filter_range = 8050;
                    break;
                case 2:
                    filter_range = 24150;
                    break;
                case 3:
                    filter_range = 40250;
                    break;
                case 4:
                    filter_range = 80500;
                    break;
                default:
                    break;
            }

            // mChangedByUser is false only while setValue moves the thumb, so a change pushed in
            // from the activity is not reported back to it.
            if (mChangedByUser) {
                mNotificationCounter.setValue(rightThumbIndex);
            }

            // Every change sends a search, whether the user dragged the thumb or setValue moved
            // it.
            sendRequest();

        }
    };

    /**
     * Lets the activity move the thumb. The listener then updates filter_range and searches, but
     * does not notify the activity back. The finally block restores the flag even if
     * setThumbIndices throws, so later drags by the user are reported again.
     */
    public void setValue(int index) {
        System.out.println("value" + index);
        try {
            mChangedByUser = false;
            rangebar.setThumbIndices(0, index);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mChangedByUser = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sActivity = activity;
        try {
            // If the activity is not a NotificationCounter, the failed cast is only printed and
            // the field keeps its earlier value.
            mNotificationCounter = (NotificationCounter) sActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        myLocation.stopUpdates();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A retained instance gets a new view, and finder, on each recreation; the old finder stops.
        if (myLocation != null) {
            myLocation.stopUpdates();
        }
        // The finder reports positions to mLocListner, which starts the chain of a profile request
        // followed by a search.
        myLocation = new LocationFinder(sActivity, mLocListner);
        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

        // A known location, if there is one, fills the coordinate fields before the first update
        // arrives.
        if (myLocation.getLocation() != null) {
            latitude = myLocation.getLocation().getLatitude();
            longitude = myLocation.getLocation().getLongitude();
        }

        View v = inflater.inflate(R.layout.nearby, container, false);
        loading = (ProgressBar) v.findViewById(R.id.loading);
        mGridView = (GridView) v.findViewById(R.id.home_grid);
        empty = (LinearLayout) v.findViewById(R.id.empty);
        // 24150 is the range for thumb index 1, the position set just below, so the range and the
        // bar agree at the start.
        filter_range = 24150;
        rangebar = (RangeBar) v.findViewById(R.id.rangebar1);
        rangebar.setThumbIndices(0, 1);
        // The listener is attached after the initial setThumbIndices, so that first placement does
        // not run it or send a search.
        rangebar.setOnRangeBarChangeListener(mBarChangeListener);

        return v;
    }

    private LocationFinder.LocListner mLocListner = new LocationFinder.LocListner() {

        @Override
        public void gotLocation(Location loc) {
            if (loc != null) {
                location = loc;
                LogR("====+================ " + location.getLatitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                latlon = new LatLng(latitude, longitude);
                // Each new position asks for the profile again, and that reply sends the search,
                // so the listed items follow the device.
                myID();
            }
        }
    };

    private void showLoad() {
        mGridView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

    }

    /**
     * Only the spinner is hidden here. The response handler sets the grid and the empty view.
     */
    private void hideLoad() {
        loading.setVisibility(View.GONE);

    }

    /**
     * Can be called from outside before onCreateView has created mDataFromUrl, which is why the
     * fetcher is null-checked. In that case the text is only stored, and the next search uses it.
     */
    public void fetchDataforSearch(String searchText, boolean showDialog) {
        if (showDialog) {
            showLoad();
        }
        // Kept in the field, so every later search from the range bar or a location update also
        // carries this text.
        this.searchText = searchText;

        if (mDataFromUrl != null) {
            mDataFromUrl.setAccessToken();
        }
        if (mDataFromUrl != null) {
            mDataFromUrl.GetString(29, getBody(29), GetData.getUrl("items/"), false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the coordinates known at this point, which are still the initial zeros if no
        // location was available.
        latlon = new LatLng(latitude, longitude);

    }

    public void myID() {
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(18, null, GetData.getUrl("users/me/"));
    }

    public void sendRequest() {
        showLoad();
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(29, getBody(29), GetData.getUrl("items/"), false);
    }

    /**
     * Builds the request body for the given type. Types other than 29 and 33 get null, and so does
     * a failure while building the JSON.
     */
    private String getBody(int tokenType) {

        switch (tokenType) {

            case 29:

                JSONObject mJsonObject = new JSONObject();
                // Falls back to the finder's location when no update has arrived. The body reads
                // its coordinates from location, not from the latitude and longitude fields.
                location = location == null ? myLocation.getLocation() : location;
                try {
                    ToastL(location == null ? "Unknown Latitude, Longitude" : "Latitude" + location.getLatitude()
                            + "\nLongitude" + location.getLongitude());
                    // With no location at all, a fixed placeholder string is sent for both
                    // coordinates.
                    mJsonObject.put("latitude",
                            location == null ? "00" : "" + location.getLatitude());
                    mJsonObject.put("longitude",
                            location == null ? "00" : "" + location.getLongitude());
                    mJsonObject.put("range", "" + filter_range);
                    // The search key is added only after fetchDataforSearch has set a text.
                    if (searchText != null) {
                        mJsonObject.put("search", searchText);
                    }
                    System.out.println(mJsonObject.toString());
                    return mJsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 33:

                JSONObject mJsonObject2 = new JSONObject();
                try {

                    // The type-33 body holds only itemID.
                    mJsonObject2.put("item_id", itemID);
                    return mJsonObject2.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        return null;

    }

    private void ToastL(String text) {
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

                    break;
                case 18:
                    // own profile response
                    LogR("PROFILE_ME ");
                    // The search goes out first. myID is set just after, and the type-29 reply
                    // passes it to NearbyAdapter.
                    sendRequest();
                    profile = SettersNGetters.getProfile();
                    if (profile == null) {
                        ToastL("{ Unknown Profile }");
                    } else {
                        try {
                            // A failure while reading the id is printed, and myID keeps its
                            // previous value.
                            myID = profile.getResponse().getId();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 29:
                    // nearby items response
                    mapItems = SettersNGetters.getMapItems();
                    if (mapItems == null) {
                        ToastL("{ Unknown Error }");

                    } else {

                        // A status other than success leaves the views as they are, including the
                        // spinner shown by showLoad.
                        if (mapItems.getStatus().equalsIgnoreCase("success")) {
                            list = mapItems.getResponse().getItems();

                            // The total count, not the size of the list, decides between the empty
                            // view and the grid.
                            if (mapItems.getResponse().getTotal_item_count() == 0) {

                                empty.setVisibility(View.VISIBLE);
                                mGridView.setVisibility(View.GONE);
                                loading.setVisibility(View.GONE);
                            } else {

                                empty.setVisibility(View.GONE);
                                mGridView.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);

                                adapter = null;

                                if (adapter == null) {

                                    if (mapItems != null
                                            || mapItems.getResponse().getTotal_item_count() > 0) {
                                        // A new adapter is created on every successful search
                                        // reply and replaces the previous one, with the user's id
                                        // passed along.
                                        adapter = new NearbyAdapter(sActivity, list, myID);

                                        mGridView.setAdapter(adapter);

                                        loading.setVisibility(View.GONE);
                                        empty.setVisibility(View.GONE);
                                        mGridView.setVisibility(View.VISIBLE);
                                    } else {
                                        loading.setVisibility(View.GONE);
                                        empty.setVisibility(View.VISIBLE);
                                        mGridView.setVisibility(View.GONE);
                                    }

                                }
                                // The click handler reads list, which this reply has just set, so
                                // each position matches the adapter shown.
                                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {

                                        Intent mIntent = new Intent(sActivity
                                                .getApplicationContext(),
                                                Detailed.class);
                                        // Detailed receives the clicked item's id, with FROM set
                                        // to home.
                                        mIntent.putExtra("item_id",
                                                list.get(position).getItem_id());
                                        mIntent.putExtra("FROM", "home");
                                        startActivity(mIntent);
                                        // Called right after startActivity so that this transition
                                        // uses the enter and exit animations.
                                        AnimNext();
                                    }
                                });

                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }

        @Override
        public void ParsingException(Exception e) {
            ToastL("{ Unknown Error }");
        }

        @Override
        public void finishedFetching(int type, String result) {
            LogR("++++-+ " + result);

        }

        @Override
        public void errorFetching(int type, VolleyError e) {

        }

        @Override
        public void beforeParsing(int type) {

        }
    };

    protected void AnimNext() {
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    private void LogR(String msg) {
        Log.wtf(tag, msg);

    }

}
