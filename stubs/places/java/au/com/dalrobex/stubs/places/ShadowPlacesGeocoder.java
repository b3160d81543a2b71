// Stand-in for Google's geocoding server behind the platform Geocoder, which this host leaves
// empty; used for development and tests only. A Robolectric shadow of android.location.Geocoder
// (registered in src/test/resources/robolectric.properties, in place of Robolectric's own): a
// look-up by name answers from the list of PlaceList.
package au.com.dalrobex.stubs.places;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (PlaceList.Entry e : PlaceList.find(locationName, null)) {
            if (found.size() == maxResults) break;
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(e.name);
            address.setAddressLine(0, e.address());
            address.setLocality(e.suburb);
            address.setAdminArea(e.state);
            address.setCountryCode("AU");
            address.setCountryName("Australia");
            address.setLatitude(e.lat);
            address.setLongitude(e.lng);
            found.add(address);
        }
        return found;
    }
}
