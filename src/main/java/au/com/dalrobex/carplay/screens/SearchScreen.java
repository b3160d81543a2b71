/*
 * Geocoder results are shown as rows, with the nearest first. Submitting text calls search, which
 * runs the geocoder on a new thread and sorts the matches by distance from the starting location.
 * It then posts the list back through UI_EXECUTOR, which swaps it into mAddresses and calls
 * invalidate so that onGetTemplate builds the rows again. mSearchId makes sure only the most
 * recent submission's results are applied.
 */
package au.com.dalrobex.carplay.screens;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import au.com.dalrobex.R;
import au.com.dalrobex.carplay.Executors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Looks up a place by name with the geocoder. Picking a result sets it as the screen's result (a
 * Location) and closes the screen; going back leaves the result null.
 */
public class SearchScreen extends Screen {
    /**
     * Upper bound passed to the geocoder; it may return fewer matches or none.
     */
    private static final int MAX_RESULTS = 10;
    @Nullable
    private final Location mCurrentLocation;
    /**
     * Replaced as a whole on the main thread, never changed in place, so onGetTemplate can iterate
     * it while a search builds its own list. It starts empty, so the first template has no rows.
     */
    private List<Address> mAddresses = new ArrayList<>();
    /**
     * Numbers each submission. For example, "a" gets 1 and "b" gets 2; if "a" finishes last, 1 !=
     * 2 and its results are dropped.
     */
    private int mSearchId;

    public SearchScreen(@Nullable Location currentLocation, @NonNull CarContext carContext) {
        super(carContext);
        mCurrentLocation = currentLocation;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        ItemList.Builder listBuilder = new ItemList.Builder();
        for (Address address : mAddresses) {
            // The title is the first address line, or the feature name when that line is null.
            listBuilder.addItem(new Row.Builder()
                    .setTitle(address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getFeatureName())
                    .setOnClickListener(() -> {
                        // Only latitude and longitude are set; "search" is just the provider
                        // label.
                        Location location = new Location("search");
                        location.setLatitude(address.getLatitude());
                        location.setLongitude(address.getLongitude());
                        // setResult must come before finish so that the pushing screen's result
                        // listener receives the location.
                        setResult(location);
                        finish();
                    })
                    .build());
        }
        // Only submitted text starts a lookup; typing alone searches nothing.
        return new SearchTemplate.Builder(new SearchTemplate.SearchCallback() {
            @Override
            public void onSearchSubmitted(@NonNull String searchText) {
                search(searchText);
            }
        })
                .setHeaderAction(Action.BACK)
                .setSearchHint(getCarContext().getString(R.string.search_places))
                .setShowKeyboardByDefault(true)
                .setItemList(listBuilder.build())
                .build();
    }

    /**
     * The geocoder blocks, so it runs off the main thread; results nearest the current location
     * come first.
     */
    private void search(String searchText) {
        final int searchId = ++mSearchId;
        new Thread(() -> {
            List<Address> addresses = new ArrayList<>();
            try {
                // A null result or a thrown exception leaves the list empty, so the screen shows
                // no rows instead of failing.
                List<Address> found = new Geocoder(getCarContext()).getFromLocationName(searchText, MAX_RESULTS);
                if (found != null)
                    addresses.addAll(found);
            } catch (IOException | IllegalArgumentException e) {
            }
            // Without a current location, the geocoder's own order is kept.
            if (mCurrentLocation != null) {
                addresses.sort(Comparator.comparingDouble(address -> {
                    float[] distance = new float[1];
                    Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                            address.getLatitude(), address.getLongitude(), distance);
                    // The distance in metres, written into the array by distanceBetween, is the
                    // sort key.
                    return distance[0];
                }));
            }
            // Both the id check and the swap run on the main thread, where onGetTemplate reads
            // mAddresses.
            Executors.UI_EXECUTOR.execute(() -> {
                if (searchId != mSearchId)
                    return;
                mAddresses = addresses;
                invalidate();
            });
        }).start();
    }
}
