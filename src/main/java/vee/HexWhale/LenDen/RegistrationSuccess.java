/*
 * A dialog fragment shown after registration whose button signs the user in with the email and
 * password saved in preferences. Sign-in is a two-step chain through one GetDataFromUrl listener:
 * the email login (type 6) and, on success, the current user's profile (type 18). The profile
 * fields are saved to preferences and Home is opened as a fresh task, and then the dialog closes.
 * A failed or rejected login, a fetch or token error, or a missing profile closes the progress
 * dialog and shows a toast, leaving this dialog open.
 */
package vee.HexWhale.LenDen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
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

import vee.HexWhale.LenDen.Parsers.AccessToken.GetAccessToken;
import vee.HexWhale.LenDen.Parsers.Profile.GetProfile;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

public class RegistrationSuccess extends DialogFragment {

	Button getStarted;
	private GlobalSharedPrefs mPrefs;
	/**
	 * Read once when the view is created; a value of 1 adds the device token to the login body.
	 */
	private int notificationStatus;
	private GetDataFromUrl mDataFromUrl;
	private ProgressDialog progressDialog ;
	private String loginEmail ;
	private String loginPassword ;
	private String tag = "UNKNOWN";

	/**
	 * The arguments bundle is empty; the fragment reads what it needs from preferences.
	 */
	public static RegistrationSuccess newInstance() {

		RegistrationSuccess frag = new RegistrationSuccess();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	
		Dialog dialog = getDialog();
		// The title feature must be requested before the dialog's content is set, so it is done
		// here; alpha 0.9 makes the whole dialog window slightly translucent.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().alpha = 0.9f;

		View v = inflater.inflate(R.layout.registration_success, container, false);
		getStarted = (Button) v.findViewById(R.id.ok);
		mDataFromUrl = new GetDataFromUrl(getActivity(), mFetcherListener);
		progressDialog = Loading.setup(getActivity());
		mPrefs = new GlobalSharedPrefs(getActivity());
		// The credentials are read at view creation and written back unchanged after a successful
		// login.
		loginEmail = mPrefs.getStringInPref("LOGINEMAIL");
		loginPassword = mPrefs.getStringInPref("LOGINPASSWORD");
		notificationStatus = mPrefs.getIntInPref("NOTIFICATIONSTATUS");
		setButtonEvents();
		
		return v;
	}

	private void setButtonEvents() {
		getStarted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				SignIn();
			
			}
			
		});
		
	}
	
	public static void startActivity(Activity parentActivity, String message) {
		
		// A dialog fragment, so it is shown on the parent, not started as an activity.
		newInstance().show(parentActivity.getFragmentManager(), "RegistrationSuccess");
		
	}
	
	private void SignIn() {

		// The progress dialog stays up across both requests and is dismissed by the listener.
		progressDialog.show();
		mDataFromUrl.setAccessToken();

		mDataFromUrl.GetString(6, getBody(6), GetData.getUrl("users/login/email/"));
	}
	
	private final FetcherListener mFetcherListener = new FetcherListener() {

	

		@Override
		public void finishedFetching(int type, String response) {
			LogR("+++ " + response);

			

		}

		@Override
		public void errorFetching(int type, VolleyError error) {

			try {

				// The finally block closes the dialog and shows the toast even if logging the
				// error throws.
				error.printStackTrace();
				LogR("---Error");

			} finally {
				progressDialog.dismiss();
				ToastL("Error");
			}
		}

		@Override
		public void beforeParsing(int type) {

		}

		@Override
		public void startedParsing(int type) {
		}

		@Override
		public void ParsingException(Exception e) {
			e.printStackTrace();

		}

		@SuppressLint("InlinedApi")
		@Override
		public void finishedParsing(int typ) {

			switch (typ) {
			
			case 6:
				GetAccessToken mLogin = SettersNGetters.isLoggedInViaEmail();
				if (mLogin != null) {
					if (mLogin.getStatus().equalsIgnoreCase("success")) {
						// Unless the previous login type was also 2, the cached name and email are
						// blanked before the type is set to 2.
						if (mPrefs.getIntInPref("LOGINTYPE") != 2) {

							mPrefs.setStringInPref("MYFNAME", "");
							mPrefs.setStringInPref("MYLNAME", "");
							mPrefs.setStringInPref("MYEMAIL", "");
						}
						mPrefs.setIntInPref("LOGINTYPE", 2);
						mPrefs.setStringInPref("LOGINEMAIL", loginEmail);
						mPrefs.setStringInPref("LOGINPASSWORD", loginPassword);
						

						// getBody builds only the type 6 body, so getBody(18) returns null and the
						// profile request is sent without one.
						mDataFromUrl.setAccessToken();
						mDataFromUrl.GetString(18, getBody(18),
								GetData.getUrl("users/me/"));
					
				
				} else {
					progressDialog.dismiss();
					ToastL("Error : " + mLogin.getError_message());
				}
			}else{
				progressDialog.dismiss();
				ToastL("{Unknown ERROR }");
			}
			break;
				
			case 18:
				GetProfile profile = SettersNGetters.getProfile();
				if (profile == null) {
					progressDialog.dismiss();
					ToastL("{ Unknown Profile }");
				} else {

					mPrefs.setStringInPref("MYFNAME", profile.getResponse().getFirst_name());
					mPrefs.setStringInPref("MYLNAME", profile.getResponse().getLast_name());
					mPrefs.setStringInPref("MYEMAIL", profile.getResponse().getEmail());
					mPrefs.setStringInPref("MYUSERID", profile.getResponse().getId());
					// The stored photo URL is built from the user id, in the same form other
					// screens use for user photos.
					mPrefs.setStringInPref("MYIURL", ""+GetData.getImageUrl("users/photo/" + profile.getResponse().getId()));
					
					Intent intent = new Intent(getActivity(), Home.class);

					// From Honeycomb on, CLEAR_TASK together with NEW_TASK empties the existing
					// task so Home becomes its root; older versions fall back to CLEAR_TOP with
					// SINGLE_TOP.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						System.out.println("FLAG_ACTIVITY_CLEAR_TASK");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} 
					else {
						System.out.println("FLAG_ACTIVITY_CLEAR_TOP");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(intent);
					
					// Both the registration dialog and the progress dialog close once Home has
					// been launched.
					dismiss();
					progressDialog.dismiss();
				}
			
				break;
			default:
				break;
			}
		}

		@Override
		public void tokenError(String tokenError) {

			progressDialog.dismiss();
			ToastL(tokenError);

		}

	};
	
	
	/**
	 * Returns the JSON body for type 6, or null for any other type or when a put fails.
	 */
	private String getBody(int tokenType) {
		JSONObject mJsonObject = new JSONObject();
		switch (tokenType) {

		
		case 6:
			try {
				// A login with an email that differs, ignoring case, from the cached one blanks
				// the cached email.
				if (!loginEmail.equalsIgnoreCase(mPrefs.getStringInPref("MYEMAIL"))) {
					mPrefs.setStringInPref("MYEMAIL", "");
				}
				mJsonObject.put("email", loginEmail);
				mJsonObject.put("password", loginPassword);

				// The device token and type are sent only when notificationStatus is 1.
				if (notificationStatus == 1) {
					mJsonObject.put("device_token", mPrefs.getStringInPref("GCMREGID"));
					mJsonObject.put("device_type", "android");
				}

				return mJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		
		default:
			break;
		}
		return null;
	}
	
	

	private void LogR(String msg) {
		Log.wtf(tag, msg);
	}
	
	private void ToastL(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
}
