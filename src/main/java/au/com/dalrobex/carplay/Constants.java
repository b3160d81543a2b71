package au.com.dalrobex.carplay;

import android.location.Location;

import au.com.dalrobex.R;
import au.com.dalrobex.carplay.places.PlaceCategory;

/**
 * The rows of the car home screen and the listener through which the nearby screen hands back a
 * searched location.
 */
public final class Constants {

    /**
     * Home screen rows in display order; the category names are the keys HomeScreen switches on.
     */
    public static final PlaceCategory[] HOME_CATEGORIES = {
            PlaceCategory.create("Nearby Parking", "nearbyLocations", R.drawable.ic_action_nearby),
            PlaceCategory.create("Pay for Parking", "payForParking", R.drawable.ic_public_parking),
            PlaceCategory.create("Active Parking", "activeSessions", R.drawable.ic_baseline_reorder_24),
            PlaceCategory.create("Primary Vehicle", "vehicle", R.drawable.ic_action_vehicle)
    };

    /**
     * The home category with the given key, or null when there is none.
     */
    public static PlaceCategory getPlaceCategory(String category) {
        for (PlaceCategory placeCategory : HOME_CATEGORIES) {
            if (placeCategory.getCategory().equals(category))
                return placeCategory;
        }
        return null;
    }

    public interface OnSearchLocationSet {
        /**
         * A location searched for on the nearby screen; null goes back to the current location.
         */
        void onSearchLocationset(Location location);

        void cancelLocationSearch();
    }

    private Constants() {
    }
}
