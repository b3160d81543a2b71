/*
 * Builds the car home screen: a list of home categories over a map anchored at the device's latest
 * fused location, with a search action. On resume it starts location updates and, when no request
 * is recorded or more than five whole minutes have passed since the last one, fetches tickets and
 * vehicles from the API while a loading screen sits on top. The success listener fills the
 * session's active tickets, vehicle list and selected vehicle, then hides the loading screen and,
 * on a first render, opens the active-sessions or nearby screen. The flags isFirstRender,
 * isLoadingPopped and showNextScreen gate these automatic refreshes and navigations across
 * lifecycle callbacks.
 */
package au.com.dalrobex.carplay.screens;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.DrivingActivityRecognition;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.carplay.Constants;
import au.com.dalrobex.carplay.Executors;
import au.com.dalrobex.carplay.UiExecutor;
import au.com.dalrobex.carplay.places.PlaceCategory;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ParkedVehicle;
import au.com.dalrobex.models.Vehicle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes its own lifecycle, so the onCreate, onResume, onPause and onDestroy overrides below run
 * as the car host moves this screen between states.
 */
public final class HomeScreen extends BaseScreen implements Constants.OnSearchLocationSet,
        DefaultLifecycleObserver {
    /**
     * Passed to requestLocationUpdates as the minimum distance between updates, so fixes closer
     * than 10 m to the previous one are not delivered.
     */
    private static final int LOCATION_UPDATE_MIN_DISTANCE_METER = 10;
    /**
     * Minimum time between location updates, 10 seconds.
     */
    private static final int LOCATION_UPDATE_MIN_INTERVAL_MILLIS = 10000;
    /**
     * ChronoUnit.MINUTES.between counts whole minutes, so a gap of 5 minutes 59 seconds counts as
     * 5 and does not trigger a refetch; 6 minutes does.
     */
    private static final int ACTIVE_TICKETS_UPDATE_MIN_DURATION_THRESHOLD_MINUTES = 5;

    /**
     * Set by onCreate, by onPause while this screen is on top, and when the ticket count changes;
     * showFirstScreen consumes it so child screens open automatically only once per set.
     */
    private boolean isFirstRender;
    /**
     * While true, location fixes after the first one are stored without redrawing.
     */
    private boolean isScreenPaused;
    /**
     * Set when the loading screen is hidden or a request fails; together with showNextScreen it
     * blocks refreshTickets(false) until onResume clears both.
     */
    private boolean isLoadingPopped;
    /**
     * Set once a search location result arrives, so a later non-forced refresh does not reload
     * over the navigation it starts.
     */
    private boolean showNextScreen;

    /**
     * Ticket count from the last response that had tickets, compared with the new count to detect
     * a change.
     */
    private int activeTickets;
    /**
     * Time the last ticket request was sent; null makes the next onResume fetch regardless of
     * elapsed time.
     */
    private LocalDateTime lastTicketsRequest;
    /**
     * Kept so the same loading screen can be pushed again until it is destroyed.
     */
    private LoadingScreen loadingScreen;
    private final CarAutoSession mCarSession;
    @Nullable
    private Location mCurrentLocation;
    @Nullable
    private Location mSearchLocation;
    boolean mHasPermissionLocation;
    /**
     * Its looper is the one on which location callbacks are delivered.
     */
    final HandlerThread mLocationUpdateHandlerThread;
    /**
     * Opened in onCreate; getValidTicketsAndMotorists reads the session token from it, so it must
     * run after onCreate.
     */
    public SharedPreferences prefs;

    /**
     * The first fix always redraws, even while paused, so the map gets an anchor; later fixes
     * redraw only while the screen is not paused.
     */
    final LocationListenerCompat mLocationListener =
            location -> {
                if (mCurrentLocation == null) {
                    mCurrentLocation = location;
                    invalidate();
                } else {
                    mCurrentLocation = location;
                    if (!isScreenPaused)
                        invalidate();
                }
            };


    /**
     * The permission check here is repeated in onResume, since the user may grant or revoke it in
     * between.
     */
    public HomeScreen(CarAutoSession session, @NonNull CarContext carContext) {
        super(carContext);
        // Either fine or coarse permission counts as granted.
        mHasPermissionLocation =
                carContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || carContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
        mLocationUpdateHandlerThread = new HandlerThread("LocationThread");
        mCarSession = session;
        // Registering here makes the lifecycle overrides of this class receive events.
        getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        isScreenPaused = false;
        mHasPermissionLocation =
                getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || getCarContext()
                        .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        // Without permission no updates are requested and the map stays unanchored until a fix
        // arrives.
        if (mHasPermissionLocation) {
            // Request location updates from the fused provider
            getCarContext()
                    .getSystemService(LocationManager.class)
                    .requestLocationUpdates(
                            LocationManager.FUSED_PROVIDER,
                            LOCATION_UPDATE_MIN_INTERVAL_MILLIS,
                            LOCATION_UPDATE_MIN_DISTANCE_METER,
                            mLocationListener,
                            mLocationUpdateHandlerThread.getLooper());
        } else {
            CarToast toast = CarToast.makeText(getCarContext(), getCarContext().getString(R.string.grant_location_permission_toast_msg), CarToast.LENGTH_LONG);
            toast.show();
        }

        // Example: a request sent 6 minutes ago passes, one sent 5 minutes 30 seconds ago does
        // not. Clearing both flags first opens the gate in refreshTickets.
        if (lastTicketsRequest == null || ChronoUnit.MINUTES.between(lastTicketsRequest, LocalDateTime.now()) > ACTIVE_TICKETS_UPDATE_MIN_DURATION_THRESHOLD_MINUTES) {
            isLoadingPopped = false;
            showNextScreen = false;
            refreshTickets(false);
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // Holds the session token that getValidTicketsAndMotorists needs.
        prefs = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        isFirstRender = true;
    }

    /**
     * A forced refresh clears the selected vehicle so processVehiclesList picks the primary again,
     * and bypasses both flags; a normal refresh runs only while neither flag is set.
     */
    public void refreshTickets(boolean forceRefresh) {
        if (forceRefresh)
            mCarSession.selectedVehicle = null;
        if ((!isLoadingPopped && !showNextScreen) || forceRefresh) {
            getValidTicketsAndMotorists();
        }
    }

    /**
     * Makes the next onResume refetch and reselect a vehicle regardless of the five-minute window.
     */
    public void clearRefreshCache() {
        mCarSession.selectedVehicle = null;
        lastTicketsRequest = null;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause(owner);
        // Only when this screen itself is on top, not covered by a pushed child, is the auto-open
        // reset for the next successful load.
        if (getScreenManager().getTop() == this)
            isFirstRender = true;
        isScreenPaused = true;
        // Stops updates while paused; onResume registers the listener again.
        getCarContext().getSystemService(LocationManager.class).removeUpdates(mLocationListener);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        getLifecycle().removeObserver(this);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        // Called on every invalidate, so the ticket count and map anchor reflect the latest
        // session and location state.
        ItemList.Builder listBuilder = new ItemList.Builder();
        for (PlaceCategory category : Constants.HOME_CATEGORIES) {
            Row.Builder builder = new Row.Builder();
            builder.setTitle(category.getDisplayName());
            // Only the activeSessions row gets a count, and only with at least one ticket: 1 gives
            // "1 ticket", 3 gives "3 tickets".
            if (category.getCategory() == "activeSessions" && mCarSession != null && mCarSession.activeTickets != null && mCarSession.activeTickets.size() > 0) {
                String content = mCarSession.activeTickets.size() + " ticket" + (mCarSession.activeTickets.size() > 1 ? "s" : "");
                SpannableString contentAttachment = new SpannableString(content);
                // The count colour is green or blue, chosen by a Utils version check.
                CarColor contentColor = Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE;
                ForegroundCarColorSpan awesomeSpan = ForegroundCarColorSpan.create(contentColor);
                contentAttachment.setSpan(awesomeSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.addText(contentAttachment);
            }

            // Row taps share the same routing as the automatic navigation in showFirstScreen.
            builder.setOnClickListener(
                    () ->
                            handleScreenClick(category)
            ).setBrowsable(true);
            builder.setImage(
                    new CarIcon.Builder(
                            IconCompat.createWithResource(
                                    getCarContext(), category.getmDrawable()
                            )
                    )
                            .setTint(CarColor.PRIMARY)
                            .build(), Row.IMAGE_TYPE_ICON);
            listBuilder.addItem(builder.build());
        }

        // The map anchor is set only once a location fix exists.
        Place.Builder carLocationBuilder = null;
        if (mCurrentLocation != null) {
            carLocationBuilder =
                    new Place.Builder(CarLocation.create(mCurrentLocation))
                            .setMarker(new PlaceMarker.Builder().setColor(CarColor.BLUE).build());
        }

        // Create an action strip with a search button which, when pressed, opens the search
        // screen.
        ActionStrip strip =
                new ActionStrip.Builder()
                        .addAction(
                                new Action.Builder()
                                        .setTitle("Search")
                                        .setOnClickListener(
                                                () -> {
                                                    // Captures the location at tap time for the search
                                                    // screen.
                                                    Location loc = mCurrentLocation;
                                                    getScreenManager()
                                                            .pushForResult(
                                                                    new SearchScreen(loc, getCarContext()),
                                                                    new OnScreenResultListener() {
                                                                        @Override
                                                                        public void onScreenResult(Object result) {
                                                                            // A null result means search closed without picking
                                                                            // a location.
                                                                            Location location =
                                                                                    result != null
                                                                                            ? Location.class.cast(result)
                                                                                            : null;
                                                                            setSearchLocation(location);
                                                                        }
                                                                    });
                                                })
                                        .build())
                        .build();

        PlaceListMapTemplate.Builder builder =
                new PlaceListMapTemplate.Builder()
                        .setItemList(listBuilder.build())
                        .setHeaderAction(Action.APP_ICON)
                        .setActionStrip(strip)
                        .setTitle(Utils.getProductName())
                        .setCurrentLocationEnabled(true);
        if (carLocationBuilder != null) builder.setAnchor(carLocationBuilder.build());
        return builder.build();
    }

    /**
     * Does nothing without a non-empty session token; in that case no loading screen is shown and
     * the request time stays unchanged.
     */
    private void getValidTicketsAndMotorists() {
        String sessionToken = prefs.getString("sessionToken", null);
        if (sessionToken != null) {
            if (sessionToken.compareTo("") == 0) {
                return;
            }
        } else {
            return;
        }

        updateLoadingScreen(true,"Fetching Content. Please wait..");
        // True only when fine location permission is missing and a Utils version check is false;
        // passed to getValidParkingTickets as its first argument.
        boolean firstLocationPermissionGranted =
                ActivityCompat.checkSelfPermission(
                        getCarContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !Utils.isAucklandVersion();


        // Stamped before sending, so a resume while the request is in flight does not send another
        // within the window.
        lastTicketsRequest = LocalDateTime.now();
        JsonObjectRequest request = (new DalroBexApi(sessionToken)).getValidParkingTickets(firstLocationPermissionGranted,
                getValidTicketsAndMotoristsSuccessListener(),
                getErrorListener());
        request.setTag(this.getClass().getName());
        // The request goes through sendRequest with new listener instances.
        sendRequest( request, getValidTicketsAndMotoristsSuccessListener(), getErrorListener(), DEVICE_SESSION);
    }

    private Response.ErrorListener getErrorListener() {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the loading screen
                updateLoadingScreen(false, "");
                lastTicketsRequest = null;
                isLoadingPopped = true;

                handleError(null, error, new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(Object result) {
                        showFirstScreen();
                    }
                });
            }
        };
        return errorListener;
    }

    private Response.Listener<JSONObject> getValidTicketsAndMotoristsSuccessListener() {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A new list per response, so tickets absent from this response disappear.
                    mCarSession.activeTickets = new ArrayList<>();

                    mCarSession.validTickets = response.getJSONArray("TicketList");

                    if (mCarSession.validTickets.length() > 0) {
                        boolean isTracking = false;
                        // Required fields use getX and throw when missing, which skips the rest of
                        // this block, including the count and tracking updates; the motorist id
                        // and vehicle list are still processed.
                        for (int i = 0; i < mCarSession.validTickets.length(); i++) {
                            JSONObject alert = mCarSession.validTickets.getJSONObject(i);
                            ParkedVehicle pv = new ParkedVehicle();
                            pv.isAllowStopParking = alert.getBoolean("AllowStopParking");
                            pv.numPlate = alert.getString("VehicleNumberPlate");
                            pv.zone = alert.getString("ZoneName");
                            pv.vehicleId = alert.getInt("VehicleId");
                            pv.vehicleLabel = alert.getString("VehicleLabel");
                            pv.endTime = alert.getString("TicketEndTime");
                            pv.startTime = alert.getString("TicketStartTime");
                            // Coordinates are optional and left unset when null.
                            if (!alert.isNull("Latitude"))
                                pv.latitude = alert.getString("Latitude");
                            if (!alert.isNull("Longitude"))
                                pv.longitude = alert.getString("Longitude");
                            pv.zoneDes = alert.getString("ZoneDescription");
                            pv.ticketId = alert.getLong("TicketId");
                            if (!alert.isNull("DrivingReminder")) {
                                // Any ticket with the reminder flag set triggers the Utils
                                // reminder call and turns vehicle tracking on after the loop.
                                if (alert.getBoolean("DrivingReminder")) {
                                    Utils.ValidateFailedDrivingReminderAPI(getCarContext(), (int) pv.ticketId, prefs, BaseScreen.getRequestQueue(getCarContext().getApplicationContext()));
                                    isTracking = true;
                                }
                            }
                            pv.isOfflineZone = alert.getBoolean("IsOfflineZone");
                            pv.barcode = alert.getString("Barcode");
                            pv.ticketStatus = alert.getString("TicketStatus");

                            if (!alert.isNull("PromotionsEligible")) {
                                if (alert.getBoolean("PromotionsEligible")) {
                                    pv.promotionsEligible = true;
                                }
                            }
                            if (!alert.isNull("HasPromotions")) {
                                if (alert.getBoolean("HasPromotions")) {
                                    pv.hasPromotions = true;
                                }
                            }

                            mCarSession.activeTickets.add(pv);
                        }
                        // Example: going from 1 to 2 tickets sets isFirstRender, so
                        // showFirstScreen opens the active tickets screen again.
                        if (activeTickets != mCarSession.activeTickets.size()) {
                            activeTickets = mCarSession.activeTickets.size();
                            isFirstRender = true;
                        }
                        if (isTracking) {
                            DrivingActivityRecognition.startTrackingVehicle(getCarContext());
                        } else {
                            DrivingActivityRecognition.stopTrackingVehicleTransition(getCarContext());
                        }
                    } else {
                        // With no tickets the count is reset but isFirstRender is not set, and
                        // tracking stops.
                        activeTickets = 0;
                        DrivingActivityRecognition.stopTrackingVehicleTransition(getCarContext());
                    }

                    // Notifications are updated from the raw array, even when it is empty.
                    Utils.updateTicketExpiryNotifications(getCarContext(), mCarSession.validTickets);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // MotoristId is optional; when missing the previous value is kept.
                    mCarSession.motoristId = response.getInt("MotoristId");
                } catch (JSONException e) {
                    // ignore exception
                }

                // Vehicles are processed even if ticket parsing threw.
                processVehiclesList(response);
            }
        };
        return listener;
    }

    /**
     * Keeps at most one loading screen on top. The instance is reused until it has been closed
     * (a closed screen cannot be pushed again), keeping the title it was first given. Hiding happens only when a loading screen is on top.
     */
    private void updateLoadingScreen(boolean showloading, String title) {
        if (showloading) {
            if (getScreenManager().getTop() instanceof LoadingScreen)
                return;

            // A destroyed screen cannot be pushed again, so a new one is created only then.
            if (loadingScreen == null || loadingScreen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                loadingScreen = new LoadingScreen(getCarContext(), title);
            getScreenManager().push(loadingScreen);
        } else if (getScreenManager().getTop() instanceof LoadingScreen) {
            // Marks the load finished, which blocks refreshTickets(false) until onResume clears
            // it.
            isLoadingPopped = true;
            loadingScreen.finish();
        }
    }

    /**
     * Hides the loading screen first, then rebuilds the vehicle list by deserializing each
     * VehicleList entry with Gson.
     */
    private synchronized void processVehiclesList(JSONObject response) {

        try {
            updateLoadingScreen(false, "");
            mCarSession.vehiclesList = new ArrayList<>();
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

            JSONArray vehicles = response.getJSONArray("VehicleList");
            for (int i = 0; i < vehicles.length(); i++) {
                JSONObject vehObj = vehicles.getJSONObject(i);
                Vehicle veh = gson.fromJson(vehObj.toString(), Vehicle.class);
                mCarSession.vehiclesList.add(veh);
            }

            if (mCarSession.vehiclesList.size() > 0) {

                // The primary id is kept only when it matches a vehicle in the list, otherwise 0;
                // when PrimaryVehicleId is null the previous value stays.
                if (!response.isNull("PrimaryVehicleId") && mCarSession.vehiclesList.size() > 0) {
                    boolean exists = false;
                    for (Vehicle veh : mCarSession.vehiclesList) {
                        if (veh.getVehicleId() == response.getInt("PrimaryVehicleId")) {
                            exists = true;
                            mCarSession.primaryVehicleId = veh.getVehicleId();
                            break;
                        }
                    }
                    if (!exists)
                        mCarSession.primaryVehicleId = 0;
                }

                // With no selection, from a first load or a forced refresh, the primary vehicle is
                // chosen, falling back to the first vehicle in the list.
                if (mCarSession.selectedVehicle == null) {// initial primary select
                    if (!response.isNull("PrimaryVehicleId") && mCarSession.vehiclesList.size() > 0) {
                        for (Vehicle veh : mCarSession.vehiclesList) {
                            if (veh.getVehicleId() == response.getInt("PrimaryVehicleId")) {
                                mCarSession.primaryVehicleId = veh.getVehicleId();
                                mCarSession.selectedVehicle = veh;
                                break;
                            }
                        }
                    }
                    if (mCarSession.selectedVehicle == null && mCarSession.vehiclesList.size() > 0) {
                        mCarSession.selectedVehicle = mCarSession.vehiclesList.get(0);
                    }
                }

                // The selection is swapped for the fresh object with the same id, or else one with
                // the same plate ignoring case; if neither matches, the old object stays selected.
                if (mCarSession.selectedVehicle != null) {
                    for (Vehicle veh : mCarSession.vehiclesList) {
                        if (veh.getVehicleId().equals(mCarSession.selectedVehicle.getVehicleId())) {
                            mCarSession.selectedVehicle = veh;
                            break;
                        } else if (veh.getVehicleId() != mCarSession.selectedVehicle.getVehicleId() && veh.getNumberPlate().toUpperCase().equals(mCarSession.selectedVehicle.getNumberPlate().toUpperCase())) {
                            mCarSession.selectedVehicle = veh;
                            break;
                        }
                    }
                }
            }
            // Reached only when VehicleList parsed; a JSONException skips automatic navigation.
            showFirstScreen();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per isFirstRender: opens active tickets when any exist, otherwise the nearby
     * screen, posted to the UI executor with a 10 ms delay instead of pushing inside the current
     * callback.
     */
    private void showFirstScreen() {
        if (isFirstRender) {
            isFirstRender = false;// it's main screen;
            if (mCarSession.activeTickets != null && mCarSession.activeTickets.size() > 0) {
                ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                    @Override
                    public void run() {
                        handleScreenClick(Constants.getPlaceCategory("activeSessions"));
                    }
                }, 10);
            } else {
                ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                    @Override
                    public void run() {
                        //open the nearby screen
                        handleScreenClick(Constants.getPlaceCategory("nearbyLocations"));
                    }
                }, 10);
            }
        }
    }

    /**
     * Pushes the child screen for a category key; keys not listed do nothing. Children get
     * getValidTicketsAndMotorists as a refresh callback, which bypasses the flags and the
     * five-minute window.
     */
    private void handleScreenClick(PlaceCategory category) {
        switch (category.getCategory()) {
            case "payForParking":
                getScreenManager().push(ParkListScreen.create(mCarSession, getCarContext(), mCurrentLocation, this::getValidTicketsAndMotorists));
                break;
            case "nearbyLocations": {
                // A null search location is passed through as is.
                getScreenManager().push(NearbyScreen.create(mCarSession, this, getCarContext(), mSearchLocation, 12, mCurrentLocation, () -> getValidTicketsAndMotorists()));
                break;
            }
            case "vehicle":
                // Without a selected vehicle and a vehicle list the tap does nothing.
                if (mCarSession != null && mCarSession.selectedVehicle != null && mCarSession.vehiclesList != null) {
                    getScreenManager().push(
                            new VehicleNominateScreen(
                                    getCarContext(),
                                    mCarSession,
                                    mCarSession.primaryVehicleId,
                                    mCarSession.vehiclesList));
                }
                break;
            case "activeSessions":
                if (mCarSession != null) {
                    if (mCarSession.activeTickets != null && mCarSession.activeTickets.size() > 0) {
                        getScreenManager().
                                push(ActiveTicketsScreen.create(mCarSession, getCarContext(), mCarSession.activeTickets, () -> getValidTicketsAndMotorists()));
                    } else {
                        // With no active tickets a toast is shown instead of an empty screen.
                        CarToast toast = CarToast.makeText(getCarContext(), getCarContext().getString(R.string.empty_parking_session), CarToast.LENGTH_LONG);
                        toast.show();
                    }
                }
                break;
        }
    }

    /**
     * Result handler for SearchScreen: a picked location opens the nearby screen at once, while
     * null only clears the search.
     */
    private void setSearchLocation(Object location) {
        showNextScreen = true;
        if (location != null) {
            mSearchLocation = (Location) location;
            handleScreenClick(Constants.getPlaceCategory("nearbyLocations"));
        } else {
            mSearchLocation = null;
        }
    }

    @Override
    public void onSearchLocationset(Location location) {
        showNextScreen = true;
        if (location != null) {
            mSearchLocation = location;
        } else {
            mSearchLocation = null;
        }

        ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
            @Override
            public void run() {
                handleScreenClick(Constants.getPlaceCategory("nearbyLocations"));
            }
        }, 10);
    }

    @Override
    public void cancelLocationSearch() {
        // Later nearby screens open without a search location.
        mSearchLocation = null;
    }
}
