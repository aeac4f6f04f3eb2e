/*
 * Builds a non-cancelable progress dialog with a fixed loading message for an activity; setup
 * never shows it, so callers must show and dismiss it.
 */
package vee.HexWhale.LenDen.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

public final class Loading {
    public static ProgressDialog setup(Activity mActivity) {
        ProgressDialog pdialog = new ProgressDialog(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        pdialog.setCancelable(false);
        pdialog.setMessage("Loading ....");
        pdialog.setProgressStyle(3);
        return pdialog;
    }
}
