/*
 * Confirmation dialog that marks an item for a chosen user. "Yes" posts item_id, a fixed status
 * and an optional for_user_id as request type 41. A progress dialog is shown while the request
 * runs. On a parsed success, finishedParsing dismisses this dialog and the MarkItem dialog found
 * under the tag "MarkItem", then asks the host Profile activity to reload its items. "No" closes
 * both dialogs without sending anything.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.MapItems.GetMapItems;
import vee.HexWhale.LenDen.Parsers.Messages.GetMessages;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.aUI.Adapters.MarkAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class MarkItemSuccess extends DialogFragment {

    MarkAdapter adapter;

    GetDataFromUrl mDataFromUrl;

    Activity sActivity;
    View convertView;

    // defining views
    Button no, yes;

    GlobalSharedPrefs mPrefs;

    private String itemID;
    private String partnerID;

    GetMapItems searchCategory;

    GetMessages messages;

    int page = 1;
    int offset = 10;

    private ProgressDialog progressDialog;

    private String tag = "UNKNOWN2";

    // to get current instance of the previous fragment
    Fragment markItem;

    /**
     * partnerID may be null, as it is when MarkItem's Cancel opens this dialog.
     */
    public static MarkItemSuccess newInstance(String itemID, String partnerID) {
        MarkItemSuccess frag = new MarkItemSuccess();
        Bundle args = new Bundle();
        args.putString("itemID", itemID);
        args.putString("partnerID", partnerID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.mark_item_success, container, false);

        sActivity = getActivity();

        // Progress dialog shown by sendRequest and dismissed on a type 41 reply, a fetch error or
        // a token error.
        progressDialog = Loading.setup(sActivity);

        itemID = getArguments().getString("itemID");
        partnerID = getArguments().getString("partnerID");

        // The id is logged only after it has been read from the arguments.
        initViews(v);

        Log.d("MyLogs", "Item ID - "+itemID);

        // to get current instance of the previous fragment
        markItem = getActivity().getFragmentManager().findFragmentByTag("MarkItem");

        // Replies to the status request arrive in mFetcherListener under type 41.
        mDataFromUrl = new GetDataFromUrl(sActivity, mFetcherListener);

        setButtonEvents();

        return v;
    }

    private void initViews(View v) {
        no = (Button) v.findViewById(R.id.no);
        yes = (Button) v.findViewById(R.id.yes);
    }

    private void setButtonEvents() {

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the picker dialog as well, when one is found under the tag "MarkItem";
                // the cast requires that fragment to be a MarkItem.
                if(markItem!= null){
                    ((MarkItem) markItem).dismiss();
                }
                MarkItemSuccess.this.dismiss();
            }
        });
    }

    public void sendRequest() {
        progressDialog.show();

        mDataFromUrl.setAccessToken();

        // Type 41 must match the case in finishedParsing, or the reply is ignored.
        mDataFromUrl.GetString(41, getBody(41), GetData.getUrl("items/change/status/"));
    }

    public String getBody(int mType) {
        String mBody = null;
        JSONObject mJsonObject = new JSONObject();

        try {
            // for_user_id is only added when a partner was chosen; with item "42" and partner "7"
            // the body holds for_user_id "7", item_id "42" and status "3", and without a partner
            // just the last two.
            if(partnerID != null){
                mJsonObject.put("for_user_id", "" + partnerID);
            }

            mJsonObject.put("item_id", "" + itemID);
            // The status is the same literal on every call, whatever the partner.
            mJsonObject.put("status", "3");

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
            // Codes 1 to 3 come before the switch; code 3 re-sends the status request, which shows
            // the progress dialog again.
            if (mType == 1) {
                LogR("DO NOTHING");
            } else if (mType == 2) {
                LogR("LOGOUT HERE");
            } else if (mType == 3) {
                LogR("RESEND REQUEST HERE");
                sendRequest();
            } else {
                switch (mType) {
                    case 41:
                        // The progress dialog is closed before the result is checked, so it closes
                        // on both success and failure.
                        progressDialog.dismiss();
                        ChangePassword mItemStatusChange = SettersNGetters.getItemStatusChange();

                        if (mItemStatusChange == null) {
                            ToastL("{ Message status change Error }");
                        } else {
                            if (mItemStatusChange.getStatus().equalsIgnoreCase("success")) {
                                if(markItem!= null){
                                    ((MarkItem) markItem).dismiss();
                                }
                                // Both dialogs are closed first, and then the host activity's
                                // profileItems runs; the host must be a Profile or the cast fails.
                                MarkItemSuccess.this.dismiss();

                                ((Profile) getActivity()).profileItems();

                            } else {
                                // On a non-success status the server's error message is shown; ""
                                // + turns a null message into "null".
                                ToastL("" + mItemStatusChange.getError_message());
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
            LogR("++++-+ " + mResult);
        }

        @Override
        public void errorFetching(int mType, VolleyError mResult) {
            // A network failure closes the progress dialog and shows a generic toast; no retry is
            // made.
            progressDialog.dismiss();
            ToastL("Error");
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
            // A token problem also closes the progress dialog and shows the message passed in.
            progressDialog.dismiss();
            ToastL(message);
        }
    };

    private void LogR(String st) {
        Log.wtf(tag, st);
    }

    private void ToastL(String st) {
        // Long toast on the activity captured in onCreateView.
        Toast.makeText(sActivity, st, Toast.LENGTH_LONG).show();
    }
}
