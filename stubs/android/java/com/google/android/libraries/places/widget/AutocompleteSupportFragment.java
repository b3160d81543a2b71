// Stand-in for the Places SDK's AutocompleteSupportFragment (Places 3.x), which the served Places 6
// no longer has and whose search needs Google's servers. A search box: the text entered is looked
// up with the platform Geocoder and handed to the listener as a Place.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    private String country;

    /**
     * The field list is ignored here, whereas the Places SDK limits the returned Place to these
     * fields.
     */
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        return this;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        this.country = country;
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setId(getResources().getIdentifier("places_autocomplete_search_input", "id", requireContext().getPackageName()));
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Unlike the SDK's widget, no predictions are shown while typing; a lookup runs only on
        // the search action or Enter.
        input.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(view.getText().toString().trim());
                return true;
            }
            return false;
        });
        return input;
    }

    private void search(String text) {
        if (listener == null || text.isEmpty()) {
            return;
        }
        // Unlike the SDK's country restriction, the country only sets the Geocoder's locale, so
        // results are not limited to that country.
        Locale locale = country == null ? Locale.getDefault() : new Locale("", country);
        try {
            List<Address> found = new Geocoder(requireContext(), locale).getFromLocationName(text, 1);
            if (found == null || found.isEmpty()) {
                listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + text));
                return;
            }
            Address address = found.get(0);
            listener.onPlaceSelected(Place.builder()
                    .setDisplayName(text)
                    .setFormattedAddress(address.getAddressLine(0))
                    .setLocation(new LatLng(address.getLatitude(), address.getLongitude()))
                    .build());
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }
}
