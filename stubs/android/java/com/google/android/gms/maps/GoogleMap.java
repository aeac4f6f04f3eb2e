// Stand-in for the Google Maps Android API (not served): keeps the camera, the markers and the
// listeners, and draws nothing. getMarkers, clickMap, clickMarker and clickInfoWindow are the
// host's side: they let a run or a test see the markers and tap them as a user would.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    /** Marker ids come from a running count, so none is handed out twice. */
    private int mNextMarkerId;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }

    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            mZoom = update.zoom;
        }
    }

    /**
     * Moves at once, unlike the real GoogleMap, which animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(mTarget, mZoom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** The info window of a marker: the adapter's view, or its contents. */
    public View infoWindowOf(Marker marker) {
        if (mInfoWindowAdapter == null) {
            return null;
        }
        View view = mInfoWindowAdapter.getInfoWindow(marker);
        return view != null ? view : mInfoWindowAdapter.getInfoContents(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public void clickMap(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    public void clickMarker(Marker marker) {
        // Unlike the real map, the default here only opens the info window and does not move the
        // camera.
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
