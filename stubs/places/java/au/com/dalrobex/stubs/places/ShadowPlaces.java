// Stand-in for Google's Places server, used for development and tests only: the served Places SDK's
// client calls places.googleapis.com, which can't be had here. A Robolectric shadow of Places
// (registered in src/test/resources/robolectric.properties): createClient gives a client that
// answers the three calls the app makes from the list of PlaceList, with the SDK's own objects.
package au.com.dalrobex.stubs.places;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.SearchByTextRequest;
import com.google.android.libraries.places.api.net.SearchByTextResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Implements(Places.class)
public class ShadowPlaces {
    /** Google's autocomplete gives at most five predictions. */
    private static final int MAX_PREDICTIONS = 5;

    @Implementation
    protected static PlacesClient createClient(Context context) {
        // This client ignores the context and needs no earlier Places.initialize call, unlike the
        // SDK, whose createClient throws an IllegalStateException until Places has been
        // initialized.
        return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[] {PlacesClient.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "searchByText": {
                            SearchByTextRequest r = (SearchByTextRequest) args[0];
                            // The request's list of place fields is ignored here, so each place
                            // comes back with all its fields set, whereas the real service returns
                            // only the fields asked for.
                            return Tasks.forResult(SearchByTextResponse.newInstance(PlaceList.find(r.getTextQuery(), centre(r.getLocationBias())).stream()
                                    .limit(r.getMaxResultCount() == null ? 20 : r.getMaxResultCount()).map(ShadowPlaces::place).collect(Collectors.toList())));
                        }
                        case "findAutocompletePredictions": {
                            FindAutocompletePredictionsRequest r = (FindAutocompletePredictionsRequest) args[0];
                            LatLng centre = r.getOrigin() != null ? r.getOrigin() : centre(r.getLocationBias());
                            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(PlaceList.find(r.getQuery(), centre).stream().limit(MAX_PREDICTIONS)
                                    .map(e -> AutocompletePrediction.builder(e.id).setPrimaryText(e.name).setSecondaryText(e.address())
                                            .setFullText(e.name + ", " + e.address()).build())
                                    .collect(Collectors.toList())));
                        }
                        case "fetchPlace": {
                            // Here too the requested place fields are ignored, and the whole place
                            // is returned.
                            PlaceList.Entry e = PlaceList.byId(((FetchPlaceRequest) args[0]).getPlaceId());
                            return e == null ? Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND")))
                                    : Tasks.forResult(FetchPlaceResponse.newInstance(place(e)));
                        }
                        default:
                            // Any other PlacesClient method fails here, while the SDK's client
                            // serves them.
                            throw new UnsupportedOperationException(method.getName() + " is not in the Places stand-in");
                    }
                });
    }

    private static LatLng centre(LocationBias bias) {
        if (bias instanceof CircularBounds) return ((CircularBounds) bias).getCenter();
        if (bias instanceof RectangularBounds) return new LatLngBounds(((RectangularBounds) bias).getSouthwest(), ((RectangularBounds) bias).getNortheast()).getCenter();
        return null;
    }

    private static Place place(PlaceList.Entry e) {
        List<AddressComponent> components = new ArrayList<>();
        if (!e.street.isEmpty()) components.add(AddressComponent.builder(e.street, List.of("route")).setShortName(e.street).build());
        components.add(AddressComponent.builder(e.suburb, List.of("locality", "political")).setShortName(e.suburb).build());
        components.add(AddressComponent.builder(e.state, List.of("administrative_area_level_1", "political")).setShortName(e.state).build());
        components.add(AddressComponent.builder("Australia", List.of("country", "political")).setShortName("AU").build());
        return Place.builder().setId(e.id).setDisplayName(e.name).setFormattedAddress(e.address())
                .setLocation(new LatLng(e.lat, e.lng)).setAddressComponents(AddressComponents.newInstance(components)).build();
    }
}
