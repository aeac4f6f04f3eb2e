/*
 * Runs a change-password dialog. On OK the three fields are checked in a fixed order, and only
 * when every check passes is request type 23 sent with the current and new password. A progress
 * dialog covers the wait; the listener ends it, then either dismisses the fragment on a "success"
 * status or toasts the server's error message. The result is not returned by the request call but
 * read afterwards from SettersNGetters, and the same type 23 is what getBody and finishedParsing
 * switch on.
 */
package vee.HexWhale.LenDen;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Storage.SettersNGetters;
import vee.HexWhale.LenDen.Utils.Loading;
import vee.HexWhale.LenDen.bg.Threads.FetcherListener;
import vee.HexWhale.LenDen.bg.Threads.GetData;
import vee.HexWhale.LenDen.bg.Threads.GetDataFromUrl;
import vee.HexWhale.LenDen.bg.Threads.Validator;

public class ChangePass extends DialogFragment {

    GetDataFromUrl mDataFromUrl;
    ChangePassword mChangePassword;
    Button getStarted, cancel;
    EditText mOldPsw, mPsw, mRePsw;

    private ProgressDialog progressDialog;

    /**
     * Creates the fragment with an empty argument bundle; it needs no arguments.
     */
    public static ChangePass newInstance() {
        ChangePass frag = new ChangePass();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The no-title feature is requested on the dialog's window before the view is inflated and
        // returned, the stage at which window features can still be requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.change_pass, container, false);

        // The progress dialog is created once per view and reused by every request from this
        // fragment.
        progressDialog = Loading.setup(getActivity());
        getStarted = (Button) v.findViewById(R.id.ok);
        cancel = (Button) v.findViewById(R.id.cancel);

        mOldPsw = (EditText) v.findViewById(R.id.old_pass);
        mPsw = (EditText) v.findViewById(R.id.new_pass);
        mRePsw = (EditText) v.findViewById(R.id.re_new_pass);

        setButtonEvents();
        // Built after the buttons are wired but still before any click can reach Validate, so
        // mDataFromUrl is set when getBody uses it.
        mDataFromUrl = new GetDataFromUrl(getActivity(), mFetcherListener);
        return v;
    }

    
    private void setButtonEvents() {
        getStarted.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Validate();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	dismiss();
            }
        });
    }

    /**
     * Stops at the first failing check and marks only that field. With old password "abc", the
     * first check fails and nothing else is looked at. With "secret1" and "secret2" as the new and
     * retyped values, the length checks pass and the match check sets the error on the retype
     * field. An empty retype field fails its one-character check and gets the same mismatch text.
     */
    public void Validate() {
        // Validator.hasMinChars returns "k" when the field is valid, otherwise the error text
        if (!Validator.hasMinChars(mOldPsw, 6).equals("k")) {
            mOldPsw.setError(Validator.hasMinChars(mOldPsw, 6));
        } else if (!Validator.hasMinChars(mPsw, 6).equals("k")) {
            mPsw.setError(Validator.hasMinChars(mPsw, 6));
        } else if (!Validator.hasMinChars(mRePsw, 1).equals("k")) {
            mRePsw.setError("Password doesn't match");
        } else if (!Validator.doesPasswordMatch(mPsw, mRePsw)) {
            mRePsw.setError("Password doesn't match");
        } else {
            // The progress dialog is closed when the answer is parsed, and when the request
            // fails.
            progressDialog.show();
        	// getBody(23) is evaluated before GetString runs, and getBody also sets the access
        	// token, so the token is in place for this call.
        	mDataFromUrl.GetString(
        			23,
                    getBody(23),
                    GetData.getUrl("users/me/change/password/"));
        }
    }

    private final FetcherListener mFetcherListener = new FetcherListener() {
        @Override
        public void startedParsing(int typ) {

        }

        @Override
        public void finishedFetching(int type, String responseString) {
            Log.d("++++-+ ", responseString);
        }

        @Override
        public void finishedParsing(int typ) {
            switch (typ) {

            case 23:
                // The progress dialog is dismissed before the result is checked, so it closes on
                // every outcome of type 23.
                progressDialog.dismiss();
            	mChangePassword = SettersNGetters
                        .getChangePassword();
                // A null result is only logged, so the dialog stays open with no message to the
                // user.
                if (mChangePassword != null) {
                    if (mChangePassword.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "GOOD!!",
                                Toast.LENGTH_SHORT).show();
                        // The fragment closes only on a "success" status, compared without regard
                        // to case.
                        dismiss();
                    } else {
                        Log.d("MyLogs",
                                "Error - " + mChangePassword.getError_message());
                        Toast.makeText(getActivity(),
                                mChangePassword.getError_message(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d("MyLogs", "Error - { ERROR }");
                }
                break;
            }
        }

        @Override
        public void beforeParsing(int typ) {

        }

        @Override
        public void errorFetching(int type, VolleyError error) {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ParsingException(Exception e) {


        }

        @Override
        public void tokenError(String tokenError) {
            // A token error ends the wait as well, then shows the helper's text.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), tokenError, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the body for type 23 and, as a side effect, sets the access token on the helper. With
     * old "secret0" and new "secret1", it returns
     * {"current_password":"secret0","new_password":"secret1"}. The retype field is sent as the new
     * password; Validate has already checked that it matches. Other types return "{}"; any
     * exception returns null.
     */
    private String getBody(int mType) {
        JSONObject mJsonObject = new JSONObject();
        try {
            switch (mType) {
            case 23:
                System.out.println("REGISTER_EMAIL 4");
                mDataFromUrl.setAccessToken();
                mJsonObject.put("current_password", mOldPsw.getText()
                        .toString());
                mJsonObject.put("new_password", mRePsw.getText().toString());
                break;
            }
            return mJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
