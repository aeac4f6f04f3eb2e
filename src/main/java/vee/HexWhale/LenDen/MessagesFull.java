/*
 * Shows one conversation as lines of text and sends new messages from the input box. onCreate
 * reads the item, partner and partner name from the intent and asks for the thread as request type
 * 13, and the send button posts the box text as type 16. Both answers come back through one
 * FetcherListener, which tells them apart by type and reads the parsed answer from
 * SettersNGetters. A successful send clears the box and asks for the thread again, and a thread
 * answer rebuilds the list.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Conversation.GetConversation;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Fragments.ShareDialog;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * The conversation with one partner about one item, and the box to write to them; the share
 * button puts one of the user's own items into the box.
 */
public class MessagesFull extends Activity implements View.OnClickListener {
    /**
     * Read from the intent once in onCreate and sent in every request body; partnerName also
     * labels the partner's lines.
     */
    private String itemId, partnerId, partnerName;
    private EditText mInput;
    private ArrayAdapter<String> adapter;
    private GetDataFromUrl mDataFromUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_full);
        // A missing extra is null, and JSONObject.put with a null value leaves that key out of the
        // body.
        itemId = getIntent().getStringExtra("item_id");
        partnerId = getIntent().getStringExtra("partner_id");
        partnerName = getIntent().getStringExtra("partner_first_name");
        // Without a name the window keeps its default title and the partner's lines are labelled
        // "Them".
        if (partnerName != null) {
            setTitle(partnerName);
        } else {
            partnerName = "Them";
        }
        mInput = (EditText) findViewById(R.id.message_input);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        // One fetcher serves both requests, so every answer reaches mFetcherListener with the type
        // it was sent with.
        mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(13, getBody(13), GetData.getUrl("messages/item/"));
    }

    @Override
    public void onClick(View v) {
        // Any click other than share counts as send; an empty box sends nothing, but text of only
        // spaces is still sent.
        if (v.getId() == R.id.share) {
            ShareDialog.newInstance().show(getFragmentManager(), "ShareDialog");
        } else if (!"".equals(getText())) {
            sendMessage();
        }
    }

    /**
     * The body is built from the box text now; the box is cleared only after a success answer, so
     * a failed message stays for another try.
     */
    public void sendMessage() {
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(16, getBody(16), GetData.getUrl("messages/send/"));
    }

    public void setText() {
        mInput.setText("");
    }

    public String getText() {
        return mInput.getText().toString();
    }

    /**
     * Puts a shared item into the box as "*IMG*<item_id>|<title>".
     */
    public void getItem(String id, String title, String description, String itemID) {
        mInput.setText("*IMG*" + id + "|" + title);
    }

    private String getBody(int type) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("item_id", itemId);
            mJsonObject.put("partner_id", partnerId);
            // Type 16 carries the box text; any other type carries paging as strings, page "1"
            // with offset "100".
            if (type == 16) {
                mJsonObject.put("message", getText());
            } else {
                mJsonObject.put("page", "1");
                mJsonObject.put("offset", "100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject.toString();
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            // On success, clear the box and fetch the thread again so the new message shows;
            // otherwise toast the server's error_message, or a fixed text when no answer was
            // stored.
            if (type == 16) {
                ChangePassword mSend = SettersNGetters.getSendMessage();
                if (mSend != null && "success".equalsIgnoreCase(mSend.getStatus())) {
                    setText();
                    mDataFromUrl.GetString(13, getBody(13), GetData.getUrl("messages/item/"));
                } else {
                    Toast.makeText(MessagesFull.this, mSend == null ? "{ Unknown Error }" : mSend.getError_message(),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Every type other than 16 is read as a thread answer; with no stored answer or no
            // response, the list is left as it was.
            GetConversation mConversation = SettersNGetters.getConversation();
            if (mConversation == null || mConversation.getResponse() == null) {
                return;
            }
            // The list is rebuilt from scratch, so refetching after a send does not repeat lines.
            adapter.clear();
            for (GetConversation.Message m : mConversation.getResponse().getMessages()) {
                String text = m.getMessage();
                // A shared item shows as its title
                if (text.startsWith("*IMG*")) {
                    // Only the text after the last bar is kept: in "*IMG*42|Bike" the bar is at
                    // index 7, so substring(8) gives "Bike"; with no bar, lastIndexOf gives -1 and
                    // the whole text stays.
                    text = text.substring(text.lastIndexOf("|") + 1);
                }
                // Lines from partnerId get partnerName and all others "Me"; if partnerId is null,
                // equals(null) is false and every line reads "Me".
                adapter.add((m.getFrom_user_id().equals(partnerId) ? partnerName : "Me") + ": " + text);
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
            Toast.makeText(MessagesFull.this, "Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            Toast.makeText(MessagesFull.this, error_message, Toast.LENGTH_LONG).show();
        }
    };
}
