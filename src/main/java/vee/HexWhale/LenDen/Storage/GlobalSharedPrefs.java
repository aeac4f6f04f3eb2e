/*
 * Wraps one private preferences file named "LenDen" with string and int reads and writes. Missing
 * keys read as "" or 0, so an unset key looks the same as a stored empty value.
 */
package vee.HexWhale.LenDen.Storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: the signed-in user's details and login.
 */
public class GlobalSharedPrefs {
    private final SharedPreferences mPrefs;

    public GlobalSharedPrefs(Context context) {
        mPrefs = context.getSharedPreferences("LenDen", Context.MODE_PRIVATE);
    }

    public String getStringInPref(String key) {
        return mPrefs.getString(key, "");
    }

    public void setStringInPref(String key, String value) {
        // commit writes to storage before returning.
        mPrefs.edit().putString(key, value).commit();
    }

    public int getIntInPref(String key) {
        return mPrefs.getInt(key, 0);
    }

    public void setIntInPref(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }
}
