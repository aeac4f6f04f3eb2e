package vee.HexWhale.LenDen.aUI.Fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of MapFragment, placed by the layout "map".
 */
public class NiceSupportMapFragment extends SupportMapFragment {
}
