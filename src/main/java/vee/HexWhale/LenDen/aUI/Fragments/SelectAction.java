/*
 * Lets the user choose between two actions for an item being added, then reports the choice to the
 * hosting AddItems activity and closes both itself and any fragment tagged "AddPhoto". The sell
 * layout passes true and the gift layout passes false to selectAction. Outside edit mode the
 * picture list from the arguments is passed along; in edit mode null is passed.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import vee.HexWhale.LenDen.AddItems;
import vee.HexWhale.LenDen.R;

public class SelectAction extends DialogFragment {

	private String[] picList;
	private boolean editMode;

	/**
	 * A null picList is not stored, so getStringArray later returns null for it.
	 */
	public static SelectAction newInstance(boolean editMode, String[] picList) {
		SelectAction frag = new SelectAction();
		Bundle args = new Bundle();
		args.putBoolean("editMode", editMode);
		if (picList != null)
			args.putStringArray("picList", picList);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = inflater.inflate(R.layout.select_action, container, false);
		// picList is read only when editMode is false, the only case in which the click handlers
		// pass it on.
		editMode = getArguments().getBoolean("editMode", false);
		if (!editMode)
			picList = getArguments().getStringArray("picList");

		RelativeLayout sell = (RelativeLayout) v
				.findViewById(R.id.relativeLayout2);
		RelativeLayout gift = (RelativeLayout) v
				.findViewById(R.id.relativeLayout1);

		// Both click handlers cast the host activity to AddItems, so any other host throws
		// ClassCastException on tap.
		sell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Perform action on click
				if (editMode) {
					((AddItems) getActivity()).selectAction(true, null);
					Fragment myFragment = getActivity()
							.getFragmentManager().findFragmentByTag("AddPhoto");
					// The AddPhoto fragment is closed only when it is present under that tag;
					// otherwise only this dialog closes.
					if (myFragment != null)
						((AddPhoto) myFragment).dismiss();
					dismiss();
				} else {
					((AddItems) getActivity()).selectAction(true, picList);
					Fragment myFragment = getActivity()
							.getFragmentManager().findFragmentByTag("AddPhoto");
					if (myFragment != null)
						((AddPhoto) myFragment).dismiss();
					dismiss();
				}
			}
		});

		gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Perform action on click
				if (editMode) {
					((AddItems) getActivity()).selectAction(false, null);
					Fragment myFragment = getActivity()
							.getFragmentManager().findFragmentByTag("AddPhoto");
					if (myFragment != null)
						((AddPhoto) myFragment).dismiss();
					dismiss();
				} else {
					((AddItems) getActivity()).selectAction(false, picList);
					Fragment myFragment = getActivity()
							.getFragmentManager().findFragmentByTag("AddPhoto");
					if (myFragment != null)
						((AddPhoto) myFragment).dismiss();
					dismiss();
				}

			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Holo_Light);
	}

	private void AnimNext() {
		getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
	}

}
