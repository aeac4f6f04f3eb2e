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

import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * Confirm dialog for reporting an item; both buttons only show a toast and close, and no request
 * is sent.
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
		// mDataFromUrl and sItemId are never set here, so neither button sends anything.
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
				ToastL("Abuse reported");
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The message argument is not used.
	 */
	public static void startActivity(Activity parentActivity, String message) {
		Intent startAlertWithYesNoIntent = new Intent(parentActivity,
				AlertForReportAbuse.class);
		parentActivity.startActivity(startAlertWithYesNoIntent);
	}

	protected void LogR(String msg) {
		Log.wtf(tag, msg);
	}

	private void ToastL(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
