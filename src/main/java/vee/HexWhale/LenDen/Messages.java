/*
 * Lists the user's message threads in a grid with sticky headers. Each onResume, including the
 * first, refetches page "1" as a type 12 request, so the list is current after returning from a
 * conversation. The listener reads the parsed result, switches the empty view on or off, and sets
 * a new adapter built from the whole response.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import vee.HexWhale.LenDen.Parsers.Messages.GetMessages;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.aUI.Adapters.StickyGridHeadersSimpleArrayAdapter;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * The user's conversations, newest first under a header per item; a tap opens the conversation.
 */
public class Messages extends Activity {
    private StickyGridHeadersGridView mGridView;
    private GetDataFromUrl mDataFromUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid);
        // The listener is attached here, but the first request waits for onResume.
        mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataFromUrl.setAccessToken();
        // Page and offset are sent as JSON strings, "1" and "50"; only this one page is ever
        // requested.
        mDataFromUrl.GetString(12, "{\"page\":\"1\",\"offset\":\"50\"}", GetData.getUrl("messages/me/"));
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            GetMessages mMessages = SettersNGetters.getMessages();
            // A missing response leaves the previous list and empty view as they were.
            if (mMessages == null || mMessages.getResponse() == null) {
                Toast.makeText(Messages.this, "{ Unknown Error }", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty list shows the empty view, but the adapter is still replaced, which clears
            // the old entries.
            boolean none = mMessages.getResponse().getMessages().isEmpty();
            findViewById(R.id.empty).setVisibility(none ? View.VISIBLE : View.GONE);
            mGridView.setAdapter(new StickyGridHeadersSimpleArrayAdapter(Messages.this, mMessages));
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
            // A failed fetch keeps whatever list was shown before.
            Toast.makeText(Messages.this, "Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            Toast.makeText(Messages.this, error_message, Toast.LENGTH_LONG).show();
        }
    };
}
