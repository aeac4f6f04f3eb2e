/*
 * The launcher screen. If an access token is stored, it forwards to Home at once; otherwise it
 * shows the sign-in form. Each button builds a JSON body with the trimmed email and posts it
 * through send, and the single listener dispatches the result by type. Sign-in is two steps: a
 * successful type 6 stores the credentials and requests the profile as type 18, and only that
 * result stores the user's details and opens Home. Registration and password reset end in dialogs
 * instead.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.AccessToken.GetAccessToken;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.Profile.GetProfile;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.Utils.Utilities;
import vee.HexWhale.LenDen.aUI.Fragments.RegistrationSituation;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;

/**
 * The launcher: with a stored token it goes on to Home, otherwise it signs in (type 6), registers
 * (type 5) or asks for a new password (type 7).
 */
public class Login extends Activity implements View.OnClickListener {
    private EditText mFirstName, mLastName, mEmail, mPassword;
    /**
     * Created only when the form is shown, like the other fields below; on the stored-token path
     * none of them are set.
     */
    private GlobalSharedPrefs mPrefs;
    private GetDataFromUrl mDataFromUrl;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish removes Login from the back stack, and return stops before the layout and fields
        // are set up.
        if (new Utilities(this).getAccesstoken().length() > 0) {
            startActivity(new Intent(this, Home.class));
            finish();
            return;
        }
        setContentView(R.layout.login);
        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.last_name);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forgot).setOnClickListener(this);
        mPrefs = new GlobalSharedPrefs(this);
        mDataFromUrl = new GetDataFromUrl(this, mFetcherListener);
        progressDialog = Loading.setup(this);
    }

    @Override
    public void onClick(View v) {
        // Every request carries the email trimmed, while passwords are sent exactly as typed.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("email", mEmail.getText().toString().trim());
            switch (v.getId()) {
                case R.id.sign_in:
                    mJsonObject.put("password", mPassword.getText().toString());
                    send(6, mJsonObject, "users/login/email/");
                    break;
                case R.id.register:
                    mJsonObject.put("first_name", mFirstName.getText().toString().trim());
                    mJsonObject.put("last_name", mLastName.getText().toString().trim());
                    mJsonObject.put("password", mPassword.getText().toString());
                    send(5, mJsonObject, "users/register/email/");
                    break;
                case R.id.forgot:
                    // A password reset sends only the email.
                    send(7, mJsonObject, "users/forgot/password/");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, then posts the request; finishedParsing, errorFetching and
     * tokenError each dismiss it.
     */
    private void send(int type, JSONObject body, String path) {
        progressDialog.show();
        mDataFromUrl.setAccessToken();
        mDataFromUrl.GetString(type, body.toString(), GetData.getUrl(path));
    }

    private void ToastL(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {

        @Override
        public void finishedParsing(int type) {
            // The dialog is dismissed for every type, but case 6 calls send again, which shows it
            // anew for the profile request.
            progressDialog.dismiss();
            switch (type) {
                case 5:
                    ChangePassword mRegister = SettersNGetters.getRegister();
                    if (mRegister == null) {
                        ToastL("{ Unknown Error }");
                    } else if ("success".equalsIgnoreCase(mRegister.getStatus())) {
                        // After a successful registration the typed email and password are stored
                        // the same way a sign-in stores them, but no token is fetched and Home is
                        // not opened.
                        mPrefs.setStringInPref("LOGINEMAIL", mEmail.getText().toString().trim());
                        mPrefs.setStringInPref("LOGINPASSWORD", mPassword.getText().toString());
                        RegistrationSuccess.newInstance().show(getFragmentManager(), "RegistrationSuccess");
                    } else {
                        RegistrationSituation.newInstance(mRegister.getError_message())
                                .show(getFragmentManager(), "RegistrationSituation");
                    }
                    break;
                case 6:
                    GetAccessToken mLogin = SettersNGetters.isLoggedInViaEmail();
                    if (mLogin != null && "success".equalsIgnoreCase(mLogin.getStatus())) {
                        mPrefs.setIntInPref("LOGINTYPE", 2);
                        mPrefs.setStringInPref("LOGINEMAIL", mEmail.getText().toString().trim());
                        mPrefs.setStringInPref("LOGINPASSWORD", mPassword.getText().toString());
                        // Sign-in is not complete yet: Home opens only after this profile request
                        // (type 18) succeeds.
                        send(18, new JSONObject(), "users/me/");
                    } else {
                        ToastL(mLogin == null ? "{ Unknown Error }" : mLogin.getError_message());
                    }
                    break;
                case 7:
                    ChangePassword mForgot = SettersNGetters.getForgotPassword();
                    if (mForgot != null && "success".equalsIgnoreCase(mForgot.getStatus())) {
                        PassRestore.newInstance().show(getFragmentManager(), "PassRestore");
                    } else {
                        ToastL(mForgot == null ? "{ Unknown Error }" : mForgot.getError_message());
                    }
                    break;
                case 18:
                    GetProfile profile = SettersNGetters.getProfile();
                    // Without a profile the user stays on this screen, even though the credentials
                    // from type 6 are already stored.
                    if (profile == null || profile.getResponse() == null) {
                        ToastL("{ Unknown Profile }");
                        break;
                    }
                    mPrefs.setStringInPref("MYFNAME", profile.getResponse().getFirst_name());
                    mPrefs.setStringInPref("MYLNAME", profile.getResponse().getLast_name());
                    mPrefs.setStringInPref("MYEMAIL", profile.getResponse().getEmail());
                    // Detailed compares item owners with this id to hide the message button on the
                    // user's own items.
                    mPrefs.setStringInPref("MYUSERID", profile.getResponse().getId());
                    // The photo URL is built from the user's id, not taken from the profile.
                    mPrefs.setStringInPref("MYIURL", GetData.getImageUrl("users/photo/" + profile.getResponse().getId()));
                    startActivity(new Intent(Login.this, Home.class));
                    finish();
                    break;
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

        // Whatever the request type, the dialog closes and a plain "Error" toast appears.
        @Override
        public void errorFetching(int type, VolleyError error) {
            progressDialog.dismiss();
            ToastL("Error");
        }

        @Override
        public void ParsingException(Exception e) {
        }

        @Override
        public void tokenError(String error_message) {
            progressDialog.dismiss();
            ToastL(error_message);
        }
    };
}
