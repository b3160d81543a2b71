// Stand-in for Google's Places and geocoding servers, used for development and tests only: the
// places they know are the list in stubs/places/resources/places.txt. ShadowPlaces and
// ShadowPlacesGeocoder answer the app's place searches from it.
package au.com.dalrobex.stubs.places;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PlaceList {
    /** One place of the list; its id is its position in the list. */
    static final class Entry {
        final String id, name, street, suburb, state;
        final double lat, lng;

        Entry(String id, String[] f) {
            this.id = id;
            name = f[0];
            street = f[1];
            suburb = f[2];
            state = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
        }

        /** As Google formats an Australian address: "Harris St, Pyrmont NSW, Australia". */
        String address() {
            return (street.isEmpty() ? "" : street + ", ") + suburb + " " + state + ", Australia";
        }
    }

    private static final List<Entry> ALL = load();

    private PlaceList() {
    }

    private static List<Entry> load() {
        List<Entry> all = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlaceList.class.getResourceAsStream("/places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) all.add(new Entry("place-" + all.size(), line.split("\\|", -1)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return all;
    }

    /** The places whose name or address contains the text (case-insensitive), nearest first when a centre is given. */
    static List<Entry> find(String text, LatLng centre) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        List<Entry> found = new ArrayList<>();
        for (Entry e : ALL) {
            if (!t.isEmpty() && (e.name.toLowerCase(Locale.ROOT).contains(t) || e.address().toLowerCase(Locale.ROOT).contains(t))) found.add(e);
        }
        if (centre != null) found.sort(Comparator.comparingDouble(e -> {
            float[] metres = new float[1];
            Location.distanceBetween(centre.latitude, centre.longitude, e.lat, e.lng, metres);
            return metres[0];
        }));
        return found;
    }

    static Entry byId(String id) {
        for (Entry e : ALL) if (e.id.equals(id)) return e;
        return null;
    }
}
