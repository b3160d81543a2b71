/*
 * Collects a parking zone and a vehicle number plate and forwards every edit to the parent
 * fragment through OnAuthDataPass. A zone can be typed, or picked from recent zones supplied by
 * setRecentZones or from nearby zones. Nearby zones come from a single location fix followed by a
 * close-zones request, and picking one goes through a confirmation dialog that writes the zone
 * into the text box, whose watcher then notifies the parent. Suburbs are fetched from the last
 * known network location, and the selected suburb's BayPrefix is prepended to the zone and
 * switches the label. A visible spinner marks a request in flight: onPause cancels requests, and
 * onResume restarts any search whose spinner is still showing.
 */
package au.com.dalrobex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ConciseZone;
import au.com.dalrobex.models.RecentZone;
import au.com.dalrobex.models.Suburb;
import au.com.dalrobex.models.Vehicle;
import au.com.dalrobex.models.Zone;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the recent, nearby and suburb controls, and as the
 * LocationListener that receives the single fix requested by the nearby search.
 */
public class ParkingAuthFragment extends Fragment implements View.OnClickListener, LocationListener {
    /**
     * Request code matched in onRequestPermissionsResult, so that a grant resumes the nearby
     * search the permission prompt interrupted.
     */
    private static final int PERMISSION_REQUEST_LOCATION_FOR_NEARBY = 23;
    /**
     * Static, so it is shared by all instances; other code sets it, and the next onStart empties
     * the zone box and resets it.
     */
    public static boolean ClearZoneText;
    private Context mContext;
    /**
     * Replaced wholesale by setRecentZones; null means none were supplied, and onClick treats null
     * and empty alike.
     */
    private RecentZone[] mRecentZones;
    /**
     * Rebuilt from each close-zones response and then shown in the nearby dialog.
     */
    private RecentZone[] mNearByZones;
    /**
     * Null until the first suburb response; onClick uses this to choose between fetching suburbs
     * and showing the list.
     */
    private Suburb[] mLocations;
    private AutoCompleteTextView zoneTextView;
    private LocationManager mLocationManager;
    /**
     * Shown in place of nearByZonesSelection while a nearby search runs; onResume reads its
     * visibility to decide whether to restart the search.
     */
    private ProgressBar nearByZones;
    private ImageButton nearByZonesSelection;
    private AutoCompleteTextView vehicleTextView;
    private TextView zoneLabel;
    private TextView locationTextView;
    private ImageButton locationsButton;
    private ProgressBar locationsProgress;

    /**
     * Monitors held while the zone and suburb arrays are checked and shown.
     */
    private final Object recentZoneLock = new Object();
    private final Object nearbyZonesLock = new Object();
    private final Object locationsLock = new Object();

    /**
     * Set to the first suburb of a response or to the user's dialog choice; its BayPrefix is
     * prepended to every zone sent to the parent.
     */
    private Suburb mSelectedSuburb;

    /**
     * Needs the view to exist, because zoneTextView stays null until onViewCreated.
     */
    public void setZone(String zone) {
        zoneTextView.setText(zone);
    }

    /**
     * The array is always stored. Suggestions are attached only when the view exists, the array is
     * non-empty and an activity is present; otherwise they are cleared, and the stored array still
     * feeds the recent-zones button.
     */
    public void setRecentZones(Set<RecentZone> recentZones) {
        mRecentZones = recentZones != null ? recentZones.toArray(new RecentZone[0]) : null;
        if (zoneTextView != null) {
            if (mRecentZones != null && mRecentZones.length > 0 && getActivity() != null) {
                zoneTextView.setAdapter(new ZoneAdapter(getActivity(), mRecentZones));
            } else {
                zoneTextView.setAdapter(null);
            }
        }
    }

    /**
     * Gives the adapter the full list plus a subset whose plates start with startVehicle's text.
     * For example, a start vehicle printing "ABC" keeps "ABC123" but not "XABC1". With no start
     * vehicle, both arguments are the full list.
     */
    public void setVehicles(List<Vehicle> vehicles, Vehicle startVehicle) {
        Vehicle[] recentVehicles =
                vehicles != null ? vehicles.toArray(new Vehicle[0]) : null;
        if (vehicleTextView != null) {
            if (recentVehicles != null && recentVehicles.length > 0
                    && getActivity() != null) {
                if (startVehicle != null) {
                    ArrayList<Vehicle> subset = new ArrayList<>();
                    for (Vehicle vehicle : recentVehicles) {
                        if (vehicle.getNumberPlate().startsWith(startVehicle.toString())) {
                            subset.add(vehicle);
                        }
                    }
                    vehicleTextView.setAdapter(new VehicleAdapter(getActivity(),
                            recentVehicles, subset.toArray(new Vehicle[0])));
                } else {
                    vehicleTextView.setAdapter(new VehicleAdapter(getActivity(),
                            recentVehicles, recentVehicles));
                }
            } else {
                vehicleTextView.setAdapter(null);
            }
        }
    }

    /**
     * A null zone tells the parent the zone field was cleared.
     */
    public void passData(ConciseZone zone) {
        dataPasser.onAuthDataPass(zone);
    }

    public void passVehicleData(Vehicle vehicle) { dataPasser.onAuthVehiclePass(vehicle); }

    /**
     * Implemented by the parent fragment, not the activity, to receive each zone and vehicle edit.
     */
    public interface OnAuthDataPass {
        void onAuthDataPass(ConciseZone zone);
        void onAuthVehiclePass(Vehicle vehicle);
    }

    private OnAuthDataPass dataPasser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLocationManager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The receiver is the parent fragment, so this fragment must be hosted as a child
            // fragment.
            dataPasser = (OnAuthDataPass) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Consumes the flag once, so later starts keep the user's text.
        if (ClearZoneText) {
            zoneTextView.setText(null);
            ClearZoneText = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the view to the container.
        return inflater.inflate(R.layout.fragment_parking_auth_dalrobex, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds views and listeners; every method that touches these fields relies on this having
        // run.
        nearByZones = view.findViewById(R.id.nearBy_Progress);
        nearByZonesSelection = view.findViewById(R.id.nearByZones);
        zoneTextView = view.findViewById(R.id.zoneEditText);
        vehicleTextView = view.findViewById(R.id.vehicleEditText);
        zoneLabel = view.findViewById(R.id.zoneLabel);
        locationTextView = view.findViewById(R.id.locationView);
        locationsButton = view.findViewById(R.id.locationsButton);
        locationsProgress = view.findViewById(R.id.locations_Progress);
        view.findViewById(R.id.recentZones).setOnClickListener(this);
        nearByZonesSelection.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        locationsButton.setOnClickListener(this);

        LinearLayout locaionLayout = view.findViewById(R.id.locationsContainer);
        // When this check is true the suburb row is hidden, and getNearBySuburbs also returns
        // early, so no suburb is ever selected and no prefix is added.
        boolean isAucklandVersion = Utils.isAucklandVersion();
        if (isAucklandVersion) {
            locaionLayout.setVisibility(View.GONE);
        }

        // Every change sends the whole text with the suburb prefix. For example, BayPrefix "B" and
        // text "12" send "B12"; the other ConciseZone fields are sent as 0, 0, false and null.
        zoneTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String zone = zoneTextView.getText().toString();
                if (mSelectedSuburb != null && ! TextUtils.isEmpty(mSelectedSuburb.BayPrefix)) {
                    zone = mSelectedSuburb.BayPrefix + zone;
                }

                passData(new ConciseZone(zone, 0, 0, false, null));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so blank text such as "  " first sends a zone of
                // spaces and then null, leaving the parent with null.
                if (s == null || s.toString().trim().equals("")) {
                    passData(null);
                }
            }
        });

        // Only edits made while the field has focus are forwarded, as a new Vehicle with id -1
        // carrying the typed plate.
        vehicleTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (vehicleTextView.hasFocus()) {
                    String numberPlate = vehicleTextView.getText().toString();
                    Vehicle vehicle = new Vehicle();
                    vehicle.setVehicleId(-1);
                    vehicle.setNumberPlate(numberPlate);
                    passVehicleData(vehicle);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing is forwarded even without focus.
                if (s == null || s.toString().trim().equals("")) {
                    passVehicleData(null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A zone left in the application object is applied once and then cleared, so a later
        // resume does not apply it again.
        String nearByZone = ((PTApplication) requireActivity().getApplication())
                .getNearByZone();

        if (nearByZone != null) {
            zoneTextView.setText(nearByZone);
            ((PTApplication) requireActivity().getApplication()).setNearByZone(null);
        }

        // A search still showing its spinner was stopped in onPause, so it is started again.
        if (nearByZones.getVisibility() == View.VISIBLE) {
            // The spinner is hidden first, so that initiateNearbyLocationSearch shows it again
            // only if it actually requests a fix.
            nearByZones.setVisibility(View.GONE);
            nearByZonesSelection.setVisibility(View.VISIBLE);
            initiateNearbyLocationSearch();
        }
        // Same restart for suburbs; getNearBySuburbs shows the spinner again only when it sends a
        // request.
        if (locationsProgress.getVisibility() == View.VISIBLE) {
            locationsButton.setVisibility(View.VISIBLE);
            locationsProgress.setVisibility(View.GONE);
            getNearBySuburbs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged "mapFragment" and those tagged with this class's name, which the
        // zone and suburb requests below carry. A pending location fix is dropped as well.
        BaseActivity.getRequestQueue().cancelAll("mapFragment");
        BaseActivity.getRequestQueue().cancelAll(getClass().getName());
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onClick(View view) {
        // If suburbs are already loaded, a click shows them, and only a non-empty list opens the
        // dialog; otherwise a fetch starts.
        if (view.getId() == R.id.locationView || view.getId() == R.id.locationsButton) {
            if (mLocations != null) {
                synchronized (locationsLock) {
                    if (mLocations != null && mLocations.length > 0) {
                        showSuburbSelectionDialog(R.drawable.ic_action_nearby,
                                R.string.location_title,
                                mLocations);
                    }
                }
            } else {
                getNearBySuburbs();
            }
        } else if (view.getId() == R.id.nearByZones) {
            initiateNearbyLocationSearch();
        } else if (view.getId() == R.id.recentZones) {
            // A null or an empty recent list gives the same "no recent zones" alert, shown only
            // while the activity is alive.
            if (mRecentZones != null) {
                synchronized (recentZoneLock) {
                    if (mRecentZones != null && mRecentZones.length > 0) {
                        showZoneSelectionDialog(R.drawable.ic_action_recents,
                                R.string.recent_zones,
                                mRecentZones);
                    } else {
                        if (getActivity() != null && BaseActivity.isParentAlive(getActivity())) {
                            showAlertDialog(getString(R.string.no_recent_zones),
                                    getString(R.string.nearby_history_message));
                        }
                    }
                }
            } else {
                if (getActivity() != null && BaseActivity.isParentAlive(getActivity())) {
                    showAlertDialog(getString(R.string.no_recent_zones),
                            getString(R.string.nearby_history_message));
                }
            }
        }
    }

    /**
     * Treats an IllegalArgumentException from a provider query as that provider being off. If both
     * providers are off, it alerts and stops. Otherwise it requests one fine fix when permission
     * is held, or asks for permission, and onRequestPermissionsResult then requests the fix.
     */
    public void initiateNearbyLocationSearch() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException error) {
            // Continue with GPS disabled
        }

        try {
            networkEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException error) {
            // Continue with network disabled
        }

        if (!gpsEnabled && !networkEnabled) {
            if (getActivity() != null && BaseActivity.isParentAlive(getActivity())) {
                showAlertDialog(getString(R.string.title_activity_web_view),
                        getString(R.string.location_services_disabled_nearby));
            }

            return;
        }

        // Fine accuracy lets the location manager pick the provider. The null looper means
        // callbacks arrive on the calling thread.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            nearByZones.setVisibility(View.VISIBLE);
            nearByZonesSelection.setVisibility(View.GONE);
            mLocationManager.requestSingleUpdate(criteria, this, null);
        } else {
            // Checked again through the cached context; when this check passes, the request is
            // wrapped so that a failure restores the button and shows an alert.
            int locationPermission1 = mContext.checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION);


            if (locationPermission1 != PackageManager.PERMISSION_GRANTED) {
                //Need to grant permission
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION_FOR_NEARBY
                );
            } else {
                nearByZones.setVisibility(View.VISIBLE);
                nearByZonesSelection.setVisibility(View.GONE);
                try {
                    mLocationManager.requestSingleUpdate(criteria, this, null);
                } catch (Exception e) {
                    // Restores the button, because the spinner shown just above would otherwise
                    // stay up with no fix coming.
                    nearByZones.setVisibility(View.GONE);
                    nearByZonesSelection.setVisibility(View.VISIBLE);

                    if (getActivity() != null
                            && BaseActivity.isParentAlive(getActivity())) {
                        showAlertDialog(getString(R.string.alert_generic_title),
                                        getString(R.string.nearby_history_message));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is read, because only one permission is requested; a denial does
        // nothing, and the button is still showing.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == PERMISSION_REQUEST_LOCATION_FOR_NEARBY) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                nearByZones.setVisibility(View.VISIBLE);
                nearByZonesSelection.setVisibility(View.GONE);
                mLocationManager.requestSingleUpdate(criteria, this, null);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored.
        if (location != null) {
            // Distances are shown for results from a real fix.
            startNearbyLocationSearch(new double[]{location.getLatitude(),
                    location.getLongitude()}, true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Expects {latitude, longitude} and ignores null. The session token defaults to an empty
     * string when none is stored. The tag lets onPause cancel this request.
     */
    public void startNearbyLocationSearch(double[] location, boolean showDistance) {
        if (location != null) {
            SharedPreferences prefs =
                    mContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String sessionToken = prefs.getString("sessionToken", "");

            JsonObjectRequest request = new DalroBexApi(sessionToken).getCloseZones(location[0],
                            location[1], getNearByZonesListener(showDistance),
                            errorListener());
            request.setTag(getClass().getName());
            ((BaseActivity) mContext).sendRequest(request,
                    getNearByZonesListener(showDistance), errorListener(),
                    BaseActivity.DEVICE_SESSION);
        }
    }

    /**
     * Hides the spinner before parsing, so that a parse failure swallowed below still leaves the
     * button usable.
     */
    private Response.Listener<JSONObject> getNearByZonesListener(boolean showDistance) {
        return jsonObject -> {
            try {
                nearByZones.setVisibility(View.GONE);
                nearByZonesSelection.setVisibility(View.VISIBLE);
                // UPPER_CAMEL_CASE maps Java fields to capitalised JSON keys; for example, a field
                // "name" reads the key "Name".
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        .setPrettyPrinting()
                        .create();
                JSONArray zonesArray = jsonObject.getJSONArray("ZoneList");

                ArrayList<RecentZone> recentZones = new ArrayList<>();

                for (int i = 0; i < zonesArray.length(); i++) {
                    String zoneJSON = zonesArray.getJSONObject(i).toString();
                    Zone zone = gson.fromJson(zoneJSON, Zone.class);
                    // The distance is truncated with intValue, so 152.8 becomes "152"; without
                    // showDistance the distance is null.
                    RecentZone recentZone =
                            new RecentZone(zone.getName(),
                                    zone.getShortName(),
                                    showDistance ?
                                            String.valueOf(zone.getDistance().intValue()) : null,
                                            zone.getTariffRateDisplay(),
                                    zone.getTariffDurationDisplay(),
                                    null, null);
                    recentZones.add(recentZone);
                }

                // An empty ZoneList gives an empty array and the "no nearby zones" alert instead
                // of a dialog.
                mNearByZones = recentZones.toArray(new RecentZone[0]);

                synchronized (nearbyZonesLock) {
                    if (mNearByZones != null && mNearByZones.length > 0) {
                        showZoneSelectionDialog(R.drawable.ic_action_nearby,
                                R.string.nearby_zones,
                                mNearByZones);
                    } else {
                        if (getActivity() != null && BaseActivity.isParentAlive(getActivity())) {
                            showAlertDialog(getString(R.string.no_nearby_zones),
                                            getString(R.string.nearby_history_message));
                        }
                    }
                }
            } catch (Exception ignored) { }
        };
    }

    /**
     * The button is always restored. The alert is only shown while resumed, so a late error on a
     * paused fragment shows nothing.
     */
    public Response.ErrorListener errorListener() {
        return error -> {
            nearByZones.setVisibility(View.GONE);
            nearByZonesSelection.setVisibility(View.VISIBLE);
            if (isResumed()) {
                if (getActivity() != null && BaseActivity.isParentAlive(getActivity())) {
                    showAlertDialog(getString(R.string.no_nearby_zones),
                                    getString(R.string.nearby_history_message));
                }
            }
        };
    }

    /**
     * Callers check that the activity is alive before calling, because the builder uses
     * getActivity.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Holds the passed array's monitor while building and choosing. A choice dismisses the list
     * and asks for confirmation of that entry's ZoneName.
     */
    public void showZoneSelectionDialog(int iconId, int titleId, RecentZone[] zones) {
        synchronized (zones) {
            ContextThemeWrapper ctw =
                    new ContextThemeWrapper( getActivity(), R.style.AlertDialogStyle);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setIcon(iconId);
            builder.setTitle(titleId);
            builder.setAdapter(new ZoneAdapter(getActivity(), zones), (dialog, which) -> {
                synchronized (zones) {
                    dialog.dismiss();
                    showZoneConfirmationDialog(zones[which].ZoneName);
                }
            });
            builder.show();
        }
    }

    /**
     * Only OK writes the zone. The write fires the zone watcher, which notifies the parent with
     * the suburb prefix applied.
     */
    private void showZoneConfirmationDialog(String zone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage(getString(R.string.zone_selection_confirmation, zone));
        builder.setPositiveButton("Ok", (dialog, which) -> {
            zoneTextView.setText(zone);
            // Puts the cursor after the last character, for example at 4 for "B123".
            zoneTextView.setSelection(zone.length());
            // Posted so it runs after the filtering that setText starts, which could otherwise
            // reopen the suggestion list.
            zoneTextView.post(() -> zoneTextView.dismissDropDown());
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The "Set Current Location" button appears only with coarse location permission; it refetches
     * suburbs, and the response reselects the first one.
     */
    public void showSuburbSelectionDialog(int iconId, int titleId, Suburb[] suburbs) {
        synchronized (suburbs) {
            ContextThemeWrapper ctw =
                    new ContextThemeWrapper( getActivity(), R.style.AlertDialogStyle);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setIcon(iconId);
            builder.setTitle(titleId);
            if (ActivityCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                builder.setPositiveButton("Set Current Location",
                        (dialog, which) -> getNearBySuburbs());
            }
            builder.setAdapter(new LocationsAdapter(getActivity(), suburbs), (dialog, which) -> {
                synchronized (suburbs) {
                    dialog.dismiss();
                    // A choice updates only the label; zone text already sent is not resent, and
                    // the new prefix applies from the next edit.
                    mSelectedSuburb = suburbs[which];
                    locationTextView.setText(mSelectedSuburb.Name);
                    // An empty prefix gives the zone label; any prefix gives the bay label.
                    zoneLabel.setText(TextUtils.isEmpty(mSelectedSuburb.BayPrefix) ? R.string.ticket_zone : R.string.ticket_bay);
                }
            });
            builder.show();
        }
    }

    /**
     * Uses the last known network location rather than a fresh fix; with no stored location, or
     * without coarse permission, nothing is sent and the spinner stays hidden. Any exception is
     * swallowed.
     */
    private void getNearBySuburbs() {
        try {
            if (Utils.isAucklandVersion()){
                return;
            }
            if (ActivityCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) requireActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        SharedPreferences prefs =
                                mContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                        String sessionToken = prefs.getString("sessionToken", "");

                        JsonObjectRequest request =
                                new DalroBexApi(sessionToken).getNearBySuburbs(location.getLatitude(),
                                        location.getLongitude(),
                                        getNearBySuburbsListener(),
                                        nearBySuburbsErrorListener());
                        request.setTag(getClass().getName());
                        ((BaseActivity) mContext).sendRequest(request,
                                getNearBySuburbsListener(), nearBySuburbsErrorListener(),
                                BaseActivity.DEVICE_SESSION);

                        // The spinner is shown only after the request is queued, so onResume
                        // restarts only a search that was really sent.
                        locationsButton.setVisibility(View.GONE);
                        locationsProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Unlike the zone parser, this uses Gson's default field naming, so JSON keys must match the
     * Suburb field names; the array is read from "suburbs".
     */
    private Response.Listener<JSONObject> getNearBySuburbsListener() {
        return jsonObject -> {
            try {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setPrettyPrinting()
                        .create();
                JSONArray suburbsArray = jsonObject.getJSONArray("suburbs");

                List<Suburb> suburbs = new ArrayList<>();
                if (suburbsArray.length() > 0) {
                    for (int i = 0; i < suburbsArray.length(); i++) {
                        String suburbJSON = suburbsArray.getJSONObject(i).toString();
                        suburbs.add(gson.fromJson(suburbJSON, Suburb.class));
                    }
                }

                mLocations = suburbs.toArray(new Suburb[0]);

                synchronized (locationsLock) {
                    // The first suburb is selected automatically; an empty response clears the
                    // selection and restores the zone label.
                    if (mLocations.length > 0) {
                        mSelectedSuburb = mLocations[0];
                        locationTextView.setText(mSelectedSuburb.Name);
                        zoneLabel.setText(!TextUtils.isEmpty(mSelectedSuburb.BayPrefix) ? R.string.ticket_bay : R.string.ticket_zone);
                    } else {
                        mSelectedSuburb = null;
                        locationTextView.setText(null);
                        zoneLabel.setText(R.string.ticket_zone);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after the try, so the button comes back even when parsing fails.
            locationsButton.setVisibility(View.VISIBLE);
            locationsProgress.setVisibility(View.GONE);
        };
    }

    /**
     * Restores the button silently; unlike the nearby-zone error listener, it shows no alert.
     */
    public Response.ErrorListener nearBySuburbsErrorListener() {
        return error -> {
            locationsButton.setVisibility(View.VISIBLE);
            locationsProgress.setVisibility(View.GONE);
        };
    }
}
