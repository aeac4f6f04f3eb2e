/*
 * Requests updates from every location provider that is enabled at construction time and forwards
 * each fix to the listener as it arrives. getLocation separately picks the newest cached fix.
 * stopUpdates must be called to end the updates.
 */
package vee.HexWhale.LenDen.bg.Threads;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to every enabled location provider and hands each new fix to its LocListner.
 */
public class LocationFinder implements LocationListener {

    public interface LocListner {
        void gotLocation(Location location);
    }

    private final LocationManager mLocationManager;
    private final LocListner mLocListner;

    public LocationFinder(Context context, LocListner locListner) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocListner = locListner;
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                // At most one update per 60000 ms and per 10 m of movement. No Looper is passed,
                // so the thread that builds this object must have one.
                mLocationManager.requestLocationUpdates(provider, 60000, 10, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest last known fix of all providers, or null.
     */
    public Location getLocation() {
        Location best = null;
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Null fixes are skipped. Among the rest, the one with the latest getTime wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public void stopUpdates() {
        // Removes this listener from every provider it was registered with.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is passed on unfiltered, whatever its accuracy.
        mLocListner.gotLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
