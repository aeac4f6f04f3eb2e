package vee.HexWhale.LenDen.bg.Threads;

import android.widget.EditText;

public class Validator {

    /**
     * Returns "k" when the field holds at least min characters, otherwise the error text.
     */
    public static String hasMinChars(EditText mEditText, int min) {
        // Spaces count, so "   " passes a minimum of 3.
        if (mEditText.getText().toString().length() >= min) {
            return "k";
        }
        return "Enter at least " + min + " characters";
    }

    public static boolean doesPasswordMatch(EditText mPsw, EditText mRePsw) {
        // The match is exact and case-sensitive; two empty fields match.
        return mPsw.getText().toString().equals(mRePsw.getText().toString());
    }
}
