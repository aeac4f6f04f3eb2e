/*
 * Shows a small untitled, slightly translucent dialog that tells the user the forgot-password
 * request succeeded. It reuses the registration success layout, hides its first message view and
 * fills the title and second message with the forgot-password strings. Its single button only
 * dismisses the dialog.
 */
package vee.HexWhale.LenDen;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PassRestore extends DialogFragment {

    Button getStarted;

    public static PassRestore newInstance() {
        PassRestore frag = new PassRestore();
        // An empty arguments bundle is attached; the dialog reads no arguments.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Asks for a window without a title bar while the dialog's content is still being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An alpha of 0.90 leaves the dialog window 10 percent transparent.
        dialog.getWindow().getAttributes().alpha = 0.90f;
        View rootView = inflater.inflate(R.layout.registration_success,
                container, false);

        getStarted = (Button) rootView.findViewById(R.id.ok);
        getStarted.setText(getActivity().getResources().getString(R.string.ok));
        TextView tv_text1 = (TextView) rootView.findViewById(R.id.error);
        // Hidden because this message view from the shared layout is not used by this dialog.
        tv_text1.setVisibility(View.GONE);
        TextView tv_text2 = (TextView) rootView.findViewById(R.id.error2);
        tv_text2.setText(getActivity().getResources().getString(R.string.forgot_password_success_message));
        TextView tv_title = (TextView) rootView.findViewById(R.id.forgot_password_title);
        tv_title.setText(getActivity().getResources().getString(R.string.forgot_password_success_title));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

        // Must run after the button has been looked up, since the listener is set on that field.
        setButtonEvents();
        return rootView;
    }

    private void setButtonEvents(){
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
