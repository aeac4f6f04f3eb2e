/*
 * Sends an abuse report for one item after the user confirms in a yes/no window. startActivity
 * passes the item id in the "item_id" extra, and onCreate reads it, builds the GetDataFromUrl
 * helper and wires the buttons. The yes click builds a JSON body with the item id and sends
 * request type 21 to the report endpoint. Unlike the other confirm windows, finishedParsing here
 * does not check the type: it reads the report result from SettersNGetters, and on a "success"
 * status toasts and closes, otherwise it shows the server's error message and stays open.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * Confirm dialog for reporting the item named by the "item_id" extra; yes sends the report, no
 * only shows a toast and closes.
 */
public class AlertForReportAbuse extends Activity {
	private TextView noButton, yesButton, okContents, comment_popup_title;
	private String tag = "UNKNOWN";
	GetDataFromUrl mDataFromUrl;
	private String sItemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.alert_with_yes_no);
		noButton = (TextView) findViewById(R.id.noButton);
		yesButton = (TextView) findViewById(R.id.yesButton);
		okContents = (TextView) findViewById(R.id.okContents);
		comment_popup_title = (TextView) findViewById(R.id.comment_popup_title);
		comment_popup_title.setText("Report Abuse");
		okContents.setText("Are you sure you want report this item ?");
		// No null check on the intent is made here, unlike the activate, deactivate and delete
		// dialogs.
		sItemId = getIntent().getStringExtra("item_id");
		// Built before setButtonEvents so the yes click always has a helper; replies arrive in
		// mFetcherListener.
		mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
		setButtonEvents();
	}

	private void setButtonEvents() {
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastL("Abuse reporting cancelled");
				finish();
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The body is built inline rather than by a getBody method; if put throws, the
				// request still goes out with an empty object.
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("item_id", sItemId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The token is set before each send so the request carries it.
				mDataFromUrl.setAccessToken();
				mDataFromUrl.GetString(21, mJsonObject.toString(),
						GetData.getUrl("items/report/"));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu stays empty.
		return true;
	}

	/**
	 * The message argument is the id of the item to report.
	 */
	public static void startActivity(Activity parentActivity, String message) {
		Intent startAlertWithYesNoIntent = new Intent(parentActivity,
				AlertForReportAbuse.class);
		startAlertWithYesNoIntent.putExtra("item_id", message);
		parentActivity.startActivity(startAlertWithYesNoIntent);
	}

	/**
	 * FetchListener
	 */
	private final FetcherListener mFetcherListener = new FetcherListener() {

		@Override
		public void finishedFetching(int type, String responseString) {
			LogR(responseString);
		}

		@Override
		public void startedParsing(int typ) {

		}

		@Override
		public void finishedParsing(int typ) {
			// Runs for any parsed type, not only 21, and uses whatever report result
			// SettersNGetters holds at that moment.
			ChangePassword mReportStatus = SettersNGetters.getReportStatus();
			if (mReportStatus == null) {
				ToastL("{ Unknown Error }");
			} else if ("success".equalsIgnoreCase(mReportStatus.getStatus())) {
				ToastL("Abuse reported");
				finish();
			} else {
				ToastL(mReportStatus.getError_message());
			}
		}

		@Override
		public void beforeParsing(int typ) {

		}

		@Override
		public void errorFetching(int type, VolleyError error) {
			// A failed request toasts and leaves the window open.
			ToastL("Error");
		}

		@Override
		public void ParsingException(Exception e) {

		}

		@Override
		public void tokenError(String tokenError) {
			ToastL(tokenError);
		}
	};

	protected void LogR(String msg) {
		Log.wtf(tag, msg);
	}

	private void ToastL(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
