/*
 * Shows a yes/no confirmation window over a transparent background and, on yes, asks the server to
 * set one item's status to inactive. The static startActivity puts the item id into the intent;
 * onCreate reads it back, builds the GetDataFromUrl helper with this class's listener and wires
 * the two buttons. The yes click sends request type 42 with the body from getBody to the
 * status-change endpoint, the same endpoint the activate dialog uses, told apart only by the
 * status value. finishedParsing for type 42 checks the parsed result held by SettersNGetters and
 * closes the window when it is present.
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

public class AlertForDeactivate extends Activity {
	private TextView noButton, yesButton, okContents, comment_popup_title;
	private static String message;
	private String tag = "UNKNOWN";
	private static Activity parentActivity;
	GetDataFromUrl mDataFromUrl;
	/**
	 * Item id from the "item_id" extra; a null id makes JSONObject.put leave the key out of the
	 * body.
	 */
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
		comment_popup_title.setText("Deactivate");
		okContents.setText("Are you sure you want to deactivate this item?");
		Intent mIntent = getIntent();
		if (mIntent != null) {
			sItemId = mIntent.getStringExtra("item_id");
			// Created before setButtonEvents so that the yes click always finds a helper; it calls
			// back into mFetcherListener.
			mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
			setButtonEvents();
		} else {
			// With no intent the item is unknown, so the window closes right after the toast.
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
				// Sets the access token on the helper before the request is sent.
				mDataFromUrl.setAccessToken();
				// Type 42 must match the case in getBody and in finishedParsing; otherwise the
				// body is null or the reply is ignored.
				mDataFromUrl.GetString(
						42,
						getBody(42),
						GetData.getUrl("items/change/status/"));
			}
		});
	}

	/**
	 * For type 42 and item "17" this gives {"item_id":"17","status":"0"}; other types and a
	 * JSONException both return null.
	 */
	private String getBody(int mType) {
		switch (mType) {
		case 42: {
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("item_id", sItemId);
				// "0" marks the item as inactive
				mJsonObject.put("status", "0");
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

	/**
	 * The intent built here carries the item as its "item_id" extra; message and parentActivity
	 * are only kept in static fields.
	 */
	public static void startActivity(Activity parentActivity, String message, String itemId) {
		AlertForDeactivate.message = message;
		AlertForDeactivate.parentActivity = parentActivity;
		Intent startAlertWithYesNoIntent = new Intent(parentActivity,
				AlertForDeactivate.class);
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
			// Other types fall through with no action. If SettersNGetters holds no status-change
			// result, a toast is shown and the window stays open for another try.
			switch (typ) {
			case 42:
				ChangePassword mItemStatusChange = SettersNGetters
						.getItemStatusChange();
				if (mItemStatusChange == null) {
					ToastL("{ Status change error }");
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
			// Network failures only toast; the dialog is left open.
			ToastL("Error");
		}

		@Override
		public void ParsingException(Exception e) {

		}

		@Override
		public void tokenError(String tokenError) {
			// Shows the token error text as given by the helper.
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
