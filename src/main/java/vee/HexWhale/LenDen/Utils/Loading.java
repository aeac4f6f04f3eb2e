package vee.HexWhale.LenDen.Utils;

import android.app.Activity;
import android.app.ProgressDialog;

public final class Loading {
    /**
     * Returns a non-cancelable dialog that is not yet shown; the caller must show and dismiss it.
     */
    public static ProgressDialog setup(Activity mActivity) {
        ProgressDialog pdialog = new ProgressDialog(mActivity, 3);
        pdialog.setCancelable(false);
        pdialog.setMessage("Loading ....");
        pdialog.setProgressStyle(3);
        return pdialog;
    }
}
