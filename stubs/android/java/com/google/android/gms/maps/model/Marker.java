// Stand-in for the Google Maps Android API (not served): a marker kept by the stand-in GoogleMap.
// getInfoWindow is the host's side, to see what a user would see.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final String mId;
    private final MarkerOptions mOptions;
    private boolean mVisible = true;
    private View mInfoWindow;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mOptions = options;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    /**
     * Only recorded here, while the real map stops drawing a hidden marker.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMap.removeMarker(this);
    }

    public void showInfoWindow() {
        mInfoWindow = mMap.infoWindowOf(this);
    }

    public View getInfoWindow() {
        return mInfoWindow;
    }
}
