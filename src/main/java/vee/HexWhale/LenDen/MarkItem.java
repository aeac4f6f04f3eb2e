/*
 * Shows a dialog where the user picks one person from a list. It then opens the MarkItemSuccess
 * confirmation with this item's id and the chosen person's partner id. The list comes from an
 * already parsed response kept in SettersNGetters. sendRequest can fetch it again as request type
 * 47, and the listener's finishedParsing re-reads the store and rebuilds the adapter. The fields
 * list and adapter are shared between both loading paths and the Mark click handler. The handler
 * needs adapter to be set, so every path that leaves it unset also makes the Mark button
 * unclickable.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.MessagesItems.GetMessagesItems;
import vee.HexWhale.LenDen.Parsers.MessagesItems.Users;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.MarkAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class MarkItem extends DialogFragment {

    GetDataFromUrl mDataFromUrl;

    Activity sActivity;
    View convertView;

    // defining views
    RelativeLayout btnMark;
    Button btnCancel;

    TextView empty;
    ProgressBar pb;

    ListView mListView;
    MarkAdapter adapter;
    /**
     * Users backing the adapter; the Mark handler indexes this list with the adapter's selected
     * position, so it must be the same list the adapter was built from.
     */
    List<Users> list;

    GlobalSharedPrefs mPrefs;

    private String itemID;

    GetMessagesItems messagesItems;

    /**
     * page and offset go into the users request body as strings, for example "1" and "10".
     */
    int page = 1;
    int offset = 10;

    private String tag = "UNKNOWN2";

    /**
     * The item id is put in the arguments bundle, not a field, so it is still there if the
     * framework recreates the fragment; onCreateView reads it back.
     */
    public static MarkItem newInstance(String itemID) {
        MarkItem frag = new MarkItem();
        Bundle args = new Bundle();
        args.putString("itemID", itemID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Hides the dialog's title bar; this is done here because the window feature has to be
        // requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.mark_item, container, false);

        sActivity = getActivity();

        itemID = getArguments().getString("itemID");

        initViews(v);

        // Results for requests sent through this fetcher come back to mFetcherListener below.
        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

        setButtonEvents();

        // uses the users list that was already loaded and stored
        messagesItems = SettersNGetters.getMessagesItems();

        // No stored response at all: show the empty text instead of the spinner and disable Mark.
        if (messagesItems == null) {
            pb.setVisibility(View.GONE);

            empty.setVisibility(View.VISIBLE);

            // setButtonEvents already ran, and attaching a click listener makes a view clickable,
            // so this later call is what leaves Mark disabled.
            btnMark.setClickable(false);
            ToastL("{ Unknown Error }");
        } else {

            if (messagesItems.getStatus().equalsIgnoreCase("success")) {
                list = messagesItems.getResponse().getUsers();
            }

            // A failed answer, which may carry no response, or a zero count leaves adapter null
            // and only setClickable(false) protects the click handler from using it.
            if (!messagesItems.getStatus().equalsIgnoreCase("success")
                    || messagesItems.getResponse().getTotal_message_count() == 0) {
                btnMark.setClickable(false);
                pb.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {

                // Success with a non-zero count: swap the spinner for the list.
                mListView.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);

                list = messagesItems.getResponse().getUsers();

                // A new adapter is built on each load, so any earlier selection is lost.
                adapter = new MarkAdapter(sActivity, list);

                mListView.setAdapter(adapter);
            }
        }

        return v;
    }

    private void initViews(View v) {
        btnMark = (RelativeLayout) v.findViewById(R.id.ok);
        btnCancel = (Button) v.findViewById(R.id.cancel);

        mListView = (ListView) v.findViewById(R.id.list);

        pb = (ProgressBar) v.findViewById(R.id.progressBar1);
        empty = (TextView) v.findViewById(R.id.empty);
    }

    private void setButtonEvents() {
        btnMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no user is selected, and the tap then does nothing.
                if(adapter.getSelectedUser() != -1) {
                    // Looks up the partner id of the selected user and opens the confirmation with
                    // it.
                    DialogFragment newFragment = MarkItemSuccess.newInstance(itemID, list.get(adapter.getSelectedUser()).getPartner_id());
                    System.out.println("PartnerID - "+list.get(adapter.getSelectedUser()).getPartner_id());
                    newFragment.show(getFragmentManager(), "MarkItemSuccess");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel still opens the confirmation, but with a null partner id, so
                // MarkItemSuccess leaves for_user_id out of its request body.
                DialogFragment newFragment = MarkItemSuccess.newInstance(itemID, null);
                newFragment.show(sActivity.getFragmentManager(), "MarkItemSuccess");
            }
        });
    }

    /**
     * Shows the spinner and posts the users request; the reply is handled in finishedParsing under
     * case 47.
     */
    public void sendRequest() {
        pb.setVisibility(View.VISIBLE);

        mDataFromUrl.setAccessToken();

        mDataFromUrl.GetString(47, getBody(47), GetData.getUrl("messages/item/users/"));
    }

    /**
     * Builds the JSON body from the fields; with itemID "42" it yields page "1", offset "10" and
     * item_id "42", and a null itemID is sent as the text "null".
     */
    public String getBody(int mType) {
        String mBody = null;
        JSONObject mJsonObject = new JSONObject();

        try {
            mJsonObject.put("page", "" + page);
            mJsonObject.put("offset", "" + offset);

            mJsonObject.put("item_id", "" + itemID);

            System.out.println(mJsonObject.toString());

            mBody = mJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBody;
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {
        @Override
        public void startedParsing(int mType) {
        }

        @Override
        public void finishedParsing(int mType) {
            // Codes 1 to 3 are checked before the per-request switch for every reply; code 3 posts
            // the users request again with the same body.
            if (mType == 1) {
                LogR("DO NOTHING");
            } else if (mType == 2) {
                LogR("LOGOUT HERE");
            } else if (mType == 3) {
                LogR("RESEND REQUEST HERE");
                sendRequest();
            } else {
                switch (mType) {
                    // The users request sent by sendRequest.
                    case 47:

                        // The parser has just refreshed the shared store, so the same checks as in
                        // onCreateView run on the new data.
                        messagesItems = SettersNGetters.getMessagesItems();

                        if (messagesItems == null) {
                            pb.setVisibility(View.GONE);

                            empty.setVisibility(View.VISIBLE);

                            btnMark.setClickable(false);
                            ToastL("{ Unknown Error }");
                        } else {

                            if (messagesItems.getStatus().equalsIgnoreCase("success")) {
                                list = messagesItems.getResponse().getUsers();
                            }

                            if (!messagesItems.getStatus().equalsIgnoreCase("success")
                                    || messagesItems.getResponse().getTotal_message_count() == 0) {
                                btnMark.setClickable(false);
                                pb.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            } else {

                                mListView.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                                empty.setVisibility(View.GONE);

                                adapter = new MarkAdapter(sActivity, list);

                                mListView.setAdapter(adapter);

                                // Row taps do nothing here; Mark only reads the adapter's selected
                                // position.
                                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                    }
                                });
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void finishedFetching(int mType, String mResult) {
            // Logs the raw response text before it is parsed.
            LogR("++++-+ " + mResult);
        }

        @Override
        public void errorFetching(int mType, VolleyError mResult) {
        }

        @Override
        public void beforeParsing(int mType) {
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

    private void LogR(String st) {
        // All debug output goes through Log.wtf under the fixed tag.
        Log.wtf(tag, st);
    }

    private void ToastL(String st) {
    }
}
