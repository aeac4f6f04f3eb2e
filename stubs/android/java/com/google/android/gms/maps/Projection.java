// Stand-in for the Google Maps Android API (not served): screen pixels around the camera target,
// 256 * 2^zoom pixels for the whole world's width.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng mTarget;
    private final double mPixelsPerDegree;

    Projection(LatLng target, float zoom) {
        mTarget = target;
        // Latitude maps linearly here, unlike the real Mercator projection.
        mPixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round((latLng.longitude - mTarget.longitude) * mPixelsPerDegree),
                (int) Math.round((mTarget.latitude - latLng.latitude) * mPixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mTarget.latitude - point.y / mPixelsPerDegree,
                mTarget.longitude + point.x / mPixelsPerDegree);
    }
}
