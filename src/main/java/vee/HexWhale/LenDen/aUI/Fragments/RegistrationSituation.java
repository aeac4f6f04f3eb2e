/*
 * Shows a message passed to newInstance in an untitled, slightly transparent dialog with one
 * button that closes it.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vee.HexWhale.LenDen.R;

public class RegistrationSituation extends DialogFragment {

	/**
	 * The message is kept in the arguments bundle so onCreateView can read it again after the
	 * fragment is recreated.
	 */
	public static RegistrationSituation newInstance(String message) {
		RegistrationSituation frag = new RegistrationSituation();
		Bundle args = new Bundle();
		args.putString("message", message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// An alpha of 0.9 makes the whole dialog window 90% opaque.
		dialog.getWindow().getAttributes().alpha = 0.9f;
		View v = inflater.inflate(R.layout.registrationsit, container, false);
		final Button btn_reset = (Button) v.findViewById(R.id.ok);
		TextView tv_error = (TextView) v.findViewById(R.id.error);
		final TextView tv_error2 = (TextView) v.findViewById(R.id.error2);
		tv_error.setText(getArguments().getString("message"));

		// Only the exact, case-sensitive text "User already exists" shows the second line with a
		// hint; for any other message, including null, that line is removed from the layout.
		if ("User already exists".equals(getArguments().getString("message"))) {
			tv_error2.setText("Choose other user name");
		} else {
			tv_error2.setVisibility(View.GONE);
		}
		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return v;
	}
}
