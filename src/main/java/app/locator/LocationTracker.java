/*
 * Keeps one process-wide best-known location from the network provider in static fields. init
 * reads the last known fix, registers one shared listener for continuous updates and marks the
 * tracker ready; later init calls return at once. Each update replaces the stored fix unless the
 * stored one is more accurate. pause and resume are ignored before init, while requireLastLocation
 * and isProviderEnabled throw.
 */
package app.locator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationTracker {
    public static String provider;
    public static LocationManager locationManager;
    public static boolean initialized = false;

    /**
     * Null if init found no cached fix, until the first update arrives.
     */
    public static Location lastLocation;

    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            // Keep the more accurate of the new and the last known location.
            if(getLastLocation() == null) {
                setLastLocation(location);
            } else {
                setLastLocation(pickBetterLocation(location, getLastLocation()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    public static Location getLastLocation() {
        return lastLocation;
    }
    public static Location setLastLocation(Location val) {
        lastLocation = val;
        return val;
    }

    public static Location pickBetterLocation(Location l1, Location l2) {
        return pickMoreAccurate(l1, l2);
    }

    /**
     * Returns l1 only when its accuracy radius is at least a whole metre smaller than l2's,
     * otherwise l2.
     */
    public static Location pickMoreAccurate(Location l1, Location l2) {
        float diff = l1.getAccuracy() - l2.getAccuracy();
        // Example: accuracies 4.5 and 5.2 give -0.7, which truncates to 0, so l2 is kept; 3.0 and
        // 5.2 give -2.2, which truncates to -2, so l1 is returned.
        return (int)diff < 0 ? l1 : l2;
    }

    public static Location requireLastLocation() {
        if(!initialized) {
            throw new NullPointerException("Locator has not been initialized");
        }

        return lastLocation;
    }

    public static void init(Context context) {
        if(initialized) {
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        provider = LocationManager.NETWORK_PROVIDER;
        // This can be null, and the listener then stores the first update as it is.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        startUpdates();

        // Set only after updates are registered, so an exception in the calls above leaves init
        // able to run again.
        initialized = true;
    }

    public static boolean isProviderEnabled() {
        if(!initialized) {
            throw new NullPointerException("Locator has not been initialized");
        }
        return locationManager.isProviderEnabled(provider);
    }

    public static void pauseUpdates() {
        if(!initialized) {
            return;
        }

        stopUpdates();
    }

    public static void startUpdates() {
        // Zero minimum time and zero minimum distance ask for every update the provider sends.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    }

    public static void resumeUpdates() {
        if(!initialized) {
            return;
        }

        startUpdates();
    }

    public static void stopUpdates() {
        locationManager.removeUpdates(locationListener);
    }
}
