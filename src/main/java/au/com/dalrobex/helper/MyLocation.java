/*
 * Fetches one device location for a LocationResult callback. getLocation registers listeners on
 * whichever GPS and network providers are enabled and starts a timer. The first fix from either
 * listener wins, cancels the timer and removes both listeners; if none arrives within
 * locationSearchTimeout, the GetLastLocation task removes them and passes the newest last known
 * fix, or null. getBestLocation skips live updates and answers at once from last known fixes. The
 * provider flags, manager, timer and callback are fields shared by these paths, so each call
 * overwrites the previous call's callback.
 */
package au.com.dalrobex.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
    Timer timer1;
    TimerTask lastLocationTask;
    LocationManager lm;
    LocationResult locationResult;
    /**
     * Each call sets these flags from its provider checks, and GetLastLocation reuses them; when a
     * check throws, the value from an earlier call stays.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Milliseconds to wait for a live fix before falling back to last known locations.
     */
    private final int locationSearchTimeout = 2000;
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // cancel() returns true only if the timeout task has not yet run or been cancelled, so
            // only the first fix from either listener reaches the callback, and any later fix is
            // ignored.
            if (!lastLocationTask.cancel()) return;
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Mirrors the GPS listener: if that listener has already delivered a fix, cancel()
            // here returns false.
            if (!lastLocationTask.cancel()) return;
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public boolean getLocation(Context context, MyLocation.LocationResult result) {
        //I use LocationResult callback class to pass location value from MyLocation to user code.
        locationResult = result;
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        //don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            // Returns false without calling the callback when both providers are off.
            return false;
        }

        if (gps_enabled) {
            // A minimum time of 0 and a minimum distance of 0 ask for every update; the first
            // update ends the search.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        }
        if (network_enabled) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        }
        // Each call creates a new Timer. An earlier call's timer is cancelled first.
        if (timer1 != null) {
            if (lastLocationTask != null) lastLocationTask.cancel();
            timer1.cancel();
        }
        timer1 = new Timer();
        lastLocationTask = new GetLastLocation();
        // After 2000 ms with no fix, the task runs on the Timer's own thread, so the callback may
        // arrive off the main thread.
        timer1.schedule(lastLocationTask, locationSearchTimeout);
        return true;
    }

    /**
     * The getBestLocation() method passes the newest last known location of the enabled providers to the callback.
     *
     * @return true if a location was found, false otherwise
     */
    public boolean getBestLocation(Context context, MyLocation.LocationResult result) {

        locationResult = result;
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        Location net_loc = null;
        Location gps_loc = null;

        if (gps_enabled)
            gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (network_enabled)
            net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        //if there are both values use the latest one
        if (gps_loc != null && net_loc != null) {
            // The comparison is strict: when both fixes share a time, say 1000 ms, the network fix
            // is passed.
            if (gps_loc.getTime() > net_loc.getTime()) {
                this.locationResult.gotLocation(gps_loc);

            } else {
                this.locationResult.gotLocation(net_loc);

            }
        } else if (gps_loc != null) {
            this.locationResult.gotLocation(gps_loc);
        } else if (net_loc != null) {
            this.locationResult.gotLocation(net_loc);
        } else {
            System.out.println("Returning a null location");
            this.locationResult.gotLocation(null);
            return false;
        }

        return true;
    }

    /**
     * cancelTimer()  method is used to stop the timer and removes gps and network location updates.
     */
    public void cancelTimer() {
        // Needs an earlier getLocation or getBestLocation call, since timer1 is set only by
        // getLocation and lm by either of them.
        timer1.cancel();
        lm.removeUpdates(locationListenerGps);
        lm.removeUpdates(locationListenerNetwork);
    }

    class GetLastLocation extends TimerTask {

        public void run() {
            System.out.println("Timer activate!");
            // The timer runs only this one task, so cancelling it from inside run ends the timer's
            // thread once run returns.
            timer1.cancel();
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null;
            Location gps_loc = null;
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }
            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
            System.out.println("Returning a null location");
            locationResult.gotLocation(null);
        }
    }

    /**
     * The caller subclasses this callback type; gotLocation receives null when no fix is found.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
