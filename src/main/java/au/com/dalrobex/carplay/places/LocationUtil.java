/*
 * Static helpers for the car app's place features. One reverse-geocodes a location to its first
 * matching address, and the other asks the car context's LocationManager whether the GPS provider
 * is on. Both absorb failures and fall back to null or false.
 */
package au.com.dalrobex.carplay.places;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.car.app.CarContext;

import java.io.IOException;
import java.util.List;

public class LocationUtil {

    /**
     * Asks for at most one result and returns it. A null or empty list, or an IOException from the
     * lookup, gives null.
     */
    static Address getAddressForLocation(Geocoder geocoder, Location location) {
        try {
            List<Address> addresses =
                    geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
        }
        return null;
    }

    private LocationUtil() {
        // Do nothing.
    }

    public static boolean isGpsLocationEnabled(CarContext carContext) {
        LocationManager locationManager = carContext.getSystemService(LocationManager.class);
        boolean gps_enabled = false;
        try {
            // Any exception here, including one from a missing LocationManager, leaves the result
            // false.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        return gps_enabled;
    }
}
