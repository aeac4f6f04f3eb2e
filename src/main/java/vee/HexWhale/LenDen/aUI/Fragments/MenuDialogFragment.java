/*
 * Shows the menu layout as an untitled dialog and sends five items to one click handler. Profile,
 * Messages and Favorites start activities, Change password opens the ChangePass dialog, and Rate
 * calls the optional listener. Every click then closes the menu.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import vee.HexWhale.LenDen.ChangePass;
import vee.HexWhale.LenDen.Favorites;
import vee.HexWhale.LenDen.Messages;
import vee.HexWhale.LenDen.Profile;
import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Storage.GlobalSharedPrefs;
import vee.HexWhale.LenDen.Utils.RateClickLisener;

/**
 * The app menu: Profile, Messages, Favorites, Change password and Rate.
 */
public class MenuDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Optional. While it is null, Rate only closes the menu.
     */
    private RateClickLisener mRateClickLisener;

    public static MenuDialogFragment newInstance() {
        MenuDialogFragment frag = new MenuDialogFragment();
        // Arguments are set to an empty bundle. The menu reads nothing from them.
        frag.setArguments(new Bundle());
        return frag;
    }

    public void setRateClickLisener(RateClickLisener rateClickLisener) {
        mRateClickLisener = rateClickLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is dropped here, before the dialog's content is set, as requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.menu, container, false);
        for (int id : new int[]{R.id.menu_profile, R.id.menu_messages, R.id.menu_favorites, R.id.menu_change_pass,
                R.id.menu_rate}) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_profile:
                // Opens the user's own profile: the id stored under "MYUSERID" is passed as the
                // "userID" extra.
                startActivity(new Intent(getActivity(), Profile.class).putExtra("userID",
                        new GlobalSharedPrefs(getActivity()).getStringInPref("MYUSERID")));
                break;
            case R.id.menu_messages:
                startActivity(new Intent(getActivity(), Messages.class));
                break;
            case R.id.menu_favorites:
                startActivity(new Intent(getActivity(), Favorites.class));
                break;
            case R.id.menu_change_pass:
                // Change password opens as a separate dialog, not as an activity.
                ChangePass.newInstance().show(getFragmentManager(), "ChangePass");
                break;
            case R.id.menu_rate:
                if (mRateClickLisener != null) {
                    mRateClickLisener.onRateClick();
                }
                break;
        }
        // Runs after every case, and for an id that matches no case too, so any click closes the
        // menu.
        dismiss();
    }
}
