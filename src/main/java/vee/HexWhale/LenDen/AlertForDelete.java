/*
 * Shows a yes/no confirmation window and, on yes, asks the server to delete one item. The static
 * startActivity stores its arguments in static fields and passes the item id in the intent's
 * "item_id" extra; onCreate reads that id, builds the GetDataFromUrl helper and wires the buttons.
 * The yes click sends request type 38 with a body holding just the item id to the delete endpoint.
 * When parsing ends, finishedParsing reads the delete result from SettersNGetters and closes the
 * window if there is one, otherwise it shows a toast.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

public class AlertForDelete extends Activity {
	private TextView noButton, yesButton;
	private static String message;
	private String tag = "UNKNOWN";
	private static Activity parentActivity;
	GetDataFromUrl mDataFromUrl;
	/**
	 * Item id read from the intent; if it is null the body built by getBody comes out as an empty
	 * JSON object.
	 */
	private String sItemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The no-title feature has to be requested before setContentView; the title and body text
		// are the layout's delete question.
		setContentView(R.layout.alert_with_yes_no);
		noButton = (TextView) findViewById(R.id.noButton);
		yesButton = (TextView) findViewById(R.id.yesButton);
		// message holds whatever the most recent startActivity call stored, since the field is
		// static; here it is only logged.
		Log.d("  ", "Message : " + message);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			sItemId = mIntent.getStringExtra("item_id");
			// Built before the buttons are wired, as the yes click uses it; replies go to
			// mFetcherListener.
			mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
			setButtonEvents();
		} else {
			ToastL("Unknown Error");
			finish();
		}
	}

	private void setButtonEvents() {
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The access token has to be set on the helper before GetString so the request
				// carries it.
				mDataFromUrl.setAccessToken();
				// 38 ties together this call, the case in getBody and the case in finishedParsing;
				// all three must agree.
				mDataFromUrl.GetString(
						38,
						getBody(38),
						GetData.getUrl("items/delete/"));
			}
		});
	}

	/**
	 * For type 38 and item "17" the body is {"item_id":"17"}, with no status field; any other type
	 * or a JSONException gives null.
	 */
	private String getBody(int mType) {
		switch (mType) {
		case 38: {
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("item_id", sItemId);
				System.out.println(mJsonObject.toString());
				return mJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
		return null;
	}

	public static void startActivity(Activity parentActivity, String message, String itemId) {
		AlertForDelete.message = message;
		AlertForDelete.parentActivity = parentActivity;
		Intent startAlertWithYesNoIntent = new Intent(parentActivity,
				AlertForDelete.class);
		startAlertWithYesNoIntent.putExtra("item_id", itemId);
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
			// Only type 38 is acted on. A null delete status leaves the window open with a toast
			// so the user can retry or press no.
			switch (typ) {
			case 38:
				ChangePassword mDeleteStatus = SettersNGetters.getDeleteStatus();
				if (mDeleteStatus == null) {
					ToastL("{ Unknown Error }");
				} else {
					finish();
				}
				break;
			}
		}

		@Override
		public void beforeParsing(int typ) {

		}

		@Override
		public void errorFetching(int type, VolleyError error) {
			// Request failures only toast; the window stays open.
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
