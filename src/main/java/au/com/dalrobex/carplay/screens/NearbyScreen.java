/*
 * Shows parking zones near a chosen search location, or else near the device, on a car map
 * template, and opens a parking screen when a zone row is tapped. Location fixes come from
 * fused-provider updates delivered on a dedicated handler thread and from a one-shot MyLocation
 * lookup. Each fix goes through onLocationChanged, which calls update and so
 * startNearbyLocationSearch. That search skips any origin within 70 metres of the previous
 * request, then asks DalroBexApi for close zones. The response listener turns ZoneList into
 * RecentZone objects, stores them and posts an invalidate to the UI executor, after which
 * onGetTemplate renders up to the host's limit of rows. The lifecycle flags, the zone array and
 * the last requested location are shared between these threads and callbacks.
 */
package au.com.dalrobex.carplay.screens;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.OnContentRefreshListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.carplay.Constants;
import au.com.dalrobex.carplay.Executors;
import au.com.dalrobex.carplay.UiExecutor;
import au.com.dalrobex.helper.MyLocation;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.RecentZone;
import au.com.dalrobex.models.Zone;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as a lifecycle observer, so onCreate, onStart and onDestroy below follow the
 * screen's lifecycle. A second, anonymous observer added in the constructor handles resume and
 * pause.
 */
public class NearbyScreen extends BaseScreen implements DefaultLifecycleObserver {
    /**
     * Both values are handed to the fused provider as the minimum distance and the minimum time
     * between updates, so fixes come no more often than these allow.
     */
    private static final int LOCATION_UPDATE_MIN_DISTANCE_METER = 10;
    private static final int LOCATION_UPDATE_MIN_INTERVAL_MILLIS = 10000;
    /**
     * A fix closer than this to lastRequestedLocation does not trigger a new zone request: a move
     * of 40 m is ignored, while 75 m sends another call. It is well above the 10 m update
     * distance, so several location updates can arrive before a new request goes out.
     */
    private static final int LOCATION_UPDATE_API_CALL_MIN_DISTANCE_THRESHOLD_METERS = 70;
    /**
     * Upper cap on rendered rows. The host's place-list content limit can lower it further in
     * onGetTemplate.
     */
    private static final int MAX_PLACE_LIST_ITEMS = 20;
    CarAutoSession mCarSession;
    /**
     * Zones last accepted from the server. Null means no response has been handled yet and makes
     * onGetTemplate show the loading state; an empty array means a response with no usable zones.
     */
    private RecentZone[] mNearByZones;
    /**
     * Set by the first non-null fix in onLocationChanged. startNearbyLocationSearch clears it
     * again when neither a search location nor a current location exists, so the next fix restarts
     * the search.
     */
    private boolean isNearbyZonesRequested;
    /**
     * Set the first time onGetTemplate sees a zone array. From then on, a changed response takes
     * the branch in the response listener that only turns on isRefreshEnabled.
     */
    private boolean isFirstListRendered;
    /**
     * Decides whether onGetTemplate adds the refresh icon to the action strip. It is turned on by
     * the first changed response that arrives after a list has been rendered.
     */
    private boolean isRefreshEnabled;
    /**
     * Maintained by the resume and pause observer. Response runnables check it so that invalidate
     * is requested only while the screen is resumed.
     */
    private boolean isScreenPaused;
    private final int mMaxSearchResults;
    /**
     * Latest fix from either location source. It is also the origin handed to SearchScreen.
     */
    private Location mCurrentLocation;
    /**
     * When set, this takes priority over mCurrentLocation both for the map anchor and for the zone
     * request. It is cleared when a response yields no zones.
     */
    private Location mSearchLocation;
    /**
     * Origin of the last zone request sent, used by the 70 m throttle. The content-refresh
     * listener nulls it to force a new request.
     */
    private Location lastRequestedLocation;
    /**
     * Passed on unchanged to each StartParkingScreen this screen opens.
     */
    private final Runnable startParkingCallback;

    /**
     * Owns the looper on which fused location callbacks are delivered, keeping them off the main
     * thread. It is started in the constructor and quit in onDestroy.
     */
    final HandlerThread mLocationUpdateHandlerThread;
    boolean mHasPermissionLocation;
    /**
     * Receives the results of the search and refresh actions, and is told to cancel its search
     * when the screen pauses.
     */
    private Constants.OnSearchLocationSet onSearchLocationListener;

    /**
     * Kept as one instance so that removeUpdates in onPause unregisters the same object that
     * onResume registered.
     */
    final LocationListenerCompat mLocationListener;
    /**
     * True while a screen pushed from here is on top. onStart uses it to skip the search on
     * return, and handleZoneClick uses it to ignore repeated taps.
     */
    private boolean isAnotherScreenOpened = false;

    /**
     * Private; instances come from create. It stores the arguments, starts the location thread and
     * wires the resume/pause observer. Nothing is requested from the server until onStart runs
     * with a known location or a location fix arrives.
     */
    private NearbyScreen(
            CarAutoSession carSession,
            Constants.OnSearchLocationSet onSearchLocationListener,
            @NonNull CarContext carContext,
            Location searchLocation, int maxSearchResults,
            Location currentLocation, Runnable startParkingCallback) {
        super(carContext);
        mCarSession = carSession;
        this.onSearchLocationListener = onSearchLocationListener;
        mSearchLocation = searchLocation;
        mMaxSearchResults = maxSearchResults;
        mCurrentLocation = currentLocation;
        this.startParkingCallback = startParkingCallback;

        getLifecycle().addObserver(this);

        // The thread is started before any listener registration, because getLooper returns null
        // for a thread that has not been started.
        mLocationUpdateHandlerThread = new HandlerThread("LocationThread");
        mLocationUpdateHandlerThread.start();
        // Forwards every fused update to the same handler used by the one-shot lookup; it runs on
        // the LocationThread looper.
        mLocationListener =
                location -> {
                    System.out.println("Debug :  location callback came here in a listener ");
                    onLocationChanged(location);
                };

        // Location updates are registered on resume and removed on pause, so they run only while
        // the screen is in the foreground.
        getLifecycle()
                .addObserver(
                        new DefaultLifecycleObserver() {

                            @Override
                            public void onResume(@NonNull LifecycleOwner owner) {
                                isScreenPaused = false;
                                // Request location updates
                                mHasPermissionLocation =
                                        getCarContext().checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                                || getCarContext().checkSelfPermission(ACCESS_COARSE_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED;
                                // Permission is rechecked on every resume, since it can change
                                // while the screen is stopped. Without permission, only a toast is
                                // shown and no fix can arrive to start a search.
                                if (mHasPermissionLocation) {
                                    // Updates arrive no more often than every 10 s or 10 m, and
                                    // are delivered on the LocationThread looper.
                                    getCarContext()
                                            .getSystemService(LocationManager.class)
                                            .requestLocationUpdates(
                                                    LocationManager.FUSED_PROVIDER,
                                                    LOCATION_UPDATE_MIN_INTERVAL_MILLIS,
                                                    LOCATION_UPDATE_MIN_DISTANCE_METER,
                                                    mLocationListener,
                                                    mLocationUpdateHandlerThread.getLooper());
                                    // Also asks MyLocation for a fix, so a position can arrive
                                    // before the first fused update. The Thread object only serves
                                    // as a Runnable here; the executor calls its run method, and
                                    // the thread itself is never started.
                                    Executors.UI_EXECUTOR.execute(new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                                                @Override
                                                public void gotLocation(Location location) {
                                                    System.out.println("Debug :  location got location " + location);
                                                    onLocationChanged(location);
                                                }
                                            };
                                            MyLocation myLocation = new MyLocation();
                                            // getLocation returning false is treated as needing a
                                            // retry. In that case only a message is printed, and
                                            // the fused updates remain the source of fixes.
                                            boolean retryRequired = !myLocation.getLocation(getCarContext(), locationResult);
                                            if (retryRequired) {
                                                System.out.println("Debug :  Keep trying to get location until found.");
                                            }
                                        }
                                    }));
                                } else {
                                    CarToast.makeText(getCarContext(), getCarContext().getString(R.string.grant_location_permission_toast_msg), CarToast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onPause(@NonNull LifecycleOwner owner) {
                                isScreenPaused = true;
                                // Stop location updates
                                getCarContext()
                                        .getSystemService(LocationManager.class)
                                        .removeUpdates(mLocationListener);
                                // Pausing also cancels any location search pending in the
                                // listener. Together with removeUpdates above, this means no fused
                                // fixes reach onLocationChanged until the next resume.
                                onSearchLocationListener.cancelLocationSearch();
                            }

                            @Override
                            public void onDestroy(@NonNull LifecycleOwner owner) {
                                // This observer removes itself once the screen is destroyed.
                                getLifecycle().removeObserver(this);
                            }
                        });
    }

    /**
     * Factory used in place of the private constructor. searchLocation and currentLocation may be
     * null, in which case the screen waits for a fix before searching.
     */
    static NearbyScreen create(
            CarAutoSession carSession,
            Constants.OnSearchLocationSet onSearchLocationListener,
            @NonNull CarContext carContext, @Nullable Location searchLocation,
            int maxSearchResults,
            @Nullable Location currentLocation, Runnable runnable) {
        return new NearbyScreen(carSession,
                onSearchLocationListener,
                carContext,
                searchLocation,
                maxSearchResults,
                currentLocation,
                runnable);
    }

    /**
     * Records the location permission state when the screen is created; onResume checks it again
     * before registering for updates.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        mHasPermissionLocation =
                getCarContext().checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || getCarContext().checkSelfPermission(ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Returning from a pushed screen skips update, so the list is not requested again. The
        // flag is then reset, so the next fresh start searches again.
        if (!isAnotherScreenOpened) {
            update();
        }
        isAnotherScreenOpened = false;
    }

    /**
     * Common entry for starting a search, used by onStart, onLocationChanged and the
     * content-refresh listener.
     */
    private void update() {
        startNearbyLocationSearch();
    }

    /**
     * Handles fixes from both sources. A new fix object replaces mCurrentLocation and, once a
     * search has been requested, triggers another update. The very first fix sets
     * isNearbyZonesRequested and triggers the initial update. For example, on the first fix the
     * flag is false, so only the second block runs and update is called once.
     */
    private void onLocationChanged(Location location) {
        System.out.println("Debug :  location changed callback with location " + location);
        if (location == null) {
            return;
        }
        System.out.println("Debug :  location callback came here in a listener ");
        // Compares object identity, so each delivered Location counts as a change even when its
        // coordinates are equal. The 70 m throttle in startNearbyLocationSearch then filters
        // repeat requests.
        if (mCurrentLocation != location) {
            mCurrentLocation = location;
            if (isNearbyZonesRequested) {
                System.out.println("Debug :  location callback came here in a listener and update called after list is already rendered ");
                update();
            }
        }
        if (!isNearbyZonesRequested) {
            System.out.println("Debug :  location callback came here in a listener and update called as first rendered.");
            isNearbyZonesRequested = true;
            update();
        }
    }

    /**
     * Builds the map template from the current state. The anchor is the search location or else
     * the current one. The template shows loading while mNearByZones is null, and otherwise one
     * row per zone that has coordinates and a distance. Any exception falls through to a plain
     * loading template with a back action.
     */
    @NonNull
    @Override
    public Template onGetTemplate() {
        try {
            ItemList.Builder itemListBuilder = new ItemList.Builder();
            // Ensure we limit the number of place markers we are rendering at once on the map
            int numPlaceMarkers = getCarContext().getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST);
            // At most 20 place list markers, or fewer if the host allows fewer
            numPlaceMarkers = Math.min(MAX_PLACE_LIST_ITEMS, numPlaceMarkers);

            // Search pushes SearchScreen and marks another screen as open, so onStart skips
            // searching again on return. The result, a Location or null, goes to
            // setSearchLocation.
            Action.Builder searchAction = new Action.Builder().setTitle("Search").setOnClickListener(() -> {
                isAnotherScreenOpened = true;
                getScreenManager().pushForResult(new SearchScreen(mCurrentLocation, getCarContext()), new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(@Nullable Object o) {
                        Location selectedLocation = o != null ? (Location) Location.class.cast(o) : null;
                        setSearchLocation(selectedLocation);
                    }
                });
            });

            ActionStrip.Builder actionStrip = new ActionStrip.Builder();
            actionStrip.addAction(searchAction.build());
            // Refresh appears only after isRefreshEnabled is set. Tapping it hands null to the
            // listener through setSearchLocation and pops this screen.
            if (isRefreshEnabled) {
                actionStrip.addAction(new Action.Builder().setIcon(new CarIcon.Builder((IconCompat.createWithResource(getCarContext(), R.drawable.refresh))).build()).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        setSearchLocation(null);
                    }
                }).build());
            }

            // The header ends up with the back action, because it is set after the app icon on the
            // same builder.
            PlaceListMapTemplate.Builder templateBuilder =
                    new PlaceListMapTemplate.Builder()
                            .setHeaderAction(Action.APP_ICON)
                            .setActionStrip(actionStrip.build())
                            .setTitle(getCarContext().getString(R.string.nearby_screen))
                            .setCurrentLocationEnabled(true)
                            .setHeaderAction(Action.BACK)
                            .setOnContentRefreshListener(
                                    new OnContentRefreshListener() {
                                        @Override
                                        public void onContentRefreshRequested() {
                                            // Clear the distance throttle so the nearby zones are queried again
                                            lastRequestedLocation = null;
                                            // With lastRequestedLocation cleared, this update
                                            // sends a request regardless of how far the device has
                                            // moved.
                                            update();
                                        }
                                    });
            // The blue anchor marker follows the same priority as the search: the search location
            // first, then the current location. With neither known, no anchor is set.
            Place.Builder anchorPlaceBuilder = null;

            if (mSearchLocation != null) {
                anchorPlaceBuilder = new Place.Builder(CarLocation.create(mSearchLocation)).setMarker(new PlaceMarker.Builder().setColor(CarColor.BLUE).build());
            } else if (mCurrentLocation != null) {
                anchorPlaceBuilder = new Place.Builder(CarLocation.create(mCurrentLocation)).setMarker(new PlaceMarker.Builder().setColor(CarColor.BLUE).build());
            }
            if (anchorPlaceBuilder != null) {
                templateBuilder.setAnchor(anchorPlaceBuilder.build());
            }
            // If the nearby zones list has been received, add it to the template now (or else
            // show that the data is loading)
            if (mNearByZones != null) {
                if (!isFirstListRendered) {
                    isFirstListRendered = true;
                }
                // Create a list of items, where each item contains a Place object
                // that represents a zone
                if (mNearByZones.length > 0) {
                    // Counts only the rows actually added, so zones skipped for missing
                    // coordinates or distance don't use up the marker budget. For example, with a
                    // limit of 6 and ten zones where the 2nd lacks coordinates, rows come from
                    // zones 1 and 3 to 7.
                    int itemListRefinedSize = 0;
                    for (int tick = 0; tick < mNearByZones.length && itemListRefinedSize < numPlaceMarkers; tick++) {
                        RecentZone zone = mNearByZones[tick];
                        String secondaryText = zone.ZoneDescription;
                        String title = zone.ZoneName;
                        // The zone name becomes the provider string of this Location, which only
                        // carries the pin coordinates.
                        Location destinationLocation = new Location(zone.ZoneName);
                        if (zone.PinCoordinates != null) {
                            // PinCoordinates is read as latitude at index 0 and longitude at index
                            // 1.
                            destinationLocation.setLatitude(zone.PinCoordinates.get(0));
                            destinationLocation.setLongitude(zone.PinCoordinates.get(1));
                            // A row is built only when getDistanceInteger yields a value; zones
                            // without one are left out entirely.
                            Integer distanceInteger = zone.getDistanceInteger();
                            if (distanceInteger != null) {
                                int distance = distanceInteger.intValue();
                                // The three leading spaces give index 0 a character to carry the
                                // distance and colour spans, and the description starts at index
                                // 5, after the dot and a space.
                                String mainText = "   · " + secondaryText;
                                SpannableString spannableString = new SpannableString(mainText);
                                if (zone.ZoneDescription != null && zone.ZoneDescription != "") {
                                    // The description is coloured yellow. indexOf finds it after
                                    // the prefix, so a description of length 7 is coloured from
                                    // index 5 to 12.
                                    spannableString.setSpan(ForegroundCarColorSpan.create(CarColor.YELLOW), mainText.indexOf(zone.ZoneDescription), mainText.indexOf(zone.ZoneDescription) + zone.ZoneDescription.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                                // The span is placed over the first character, where the host
                                // renders this distance in metres.
                                DistanceSpan distanceSpan =
                                        DistanceSpan.create(
                                                Distance.create(
                                                        distance, Distance.UNIT_METERS));
                                // The distance is coloured green or blue, depending on what
                                // Utils.isDalroBexVersion reports.
                                spannableString.setSpan(
                                        ForegroundCarColorSpan.create(Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE), // color
                                        0, // start
                                        1, // end
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(
                                        distanceSpan,
                                        0, // start
                                        1, // end
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                // Tapping a row opens the parking screen for that zone directly.
                                // The row's metadata place also puts a default marker for the zone
                                // on the map.
                                Row row =
                                        new Row.Builder().setOnClickListener(() -> {
                                                    startParkingScreen(zone);
                                                })
                                                .setTitle(title)
                                                .addText(spannableString)
                                                .setMetadata(
                                                        new Metadata.Builder()
                                                                .setPlace(
                                                                        new Place.Builder(CarLocation.create(destinationLocation)).setMarker(new PlaceMarker.Builder().build()).build()
                                                                )
                                                                .build())
                                                .build();
                                itemListBuilder.addItem(row);
                                itemListRefinedSize++;
                            }
                        }
                    }
                }
            } else {
                // No response yet, so the template shows only the loading state, with the anchor
                // and actions already set.
                return templateBuilder.setLoading(true).build();
            }
            // An empty zone array reaches this point with no rows added, so the list is empty
            // rather than loading.
            return templateBuilder.setItemList(itemListBuilder.build()).build();
        } catch (Exception e) {
            System.out.println("Error in on get template is " + e);
        }
        // Reached only after an exception above. It returns a minimal loading template so the host
        // still receives a valid template.
        return new PlaceListMapTemplate.Builder()
                .setTitle(getCarContext().getString(R.string.nearby_screen))
                .setHeaderAction(Action.BACK)
                .setLoading(true)
                .build();
    }

    /**
     * Pushes NearbySelectionScreen for a zone unless another screen is already open. A result of 1
     * goes on to the parking screen; any other result, or null, does nothing.
     */
    private void handleZoneClick(RecentZone zone) {
        if (isAnotherScreenOpened) {
            return;
        }
        isAnotherScreenOpened = true;
        getScreenManager().pushForResult(new NearbySelectionScreen(getCarContext(),
                zone, mCarSession), new OnScreenResultListener() {
            @Override
            public void onScreenResult(@Nullable Object o) {
                if (o != null) {
                    switch (((Integer) o).intValue()) {
                        case 1:
                            startParkingScreen(zone);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Pushes StartParkingScreen through the UI executor with a delay value of 10, so the push runs
     * on that executor rather than inside the click callback.
     */
    private void startParkingScreen(RecentZone zone) {
        ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
            public void run() {
                getScreenManager().push(StartParkingScreen.create(mCarSession, getCarContext(), zone, startParkingCallback));
            }
        }, 10);
    }

    /**
     * Hands the chosen location, or null, to the listener and then pops this screen. Both the
     * search result and the refresh action come through here.
     */
    private void setSearchLocation(Location searchedLocation) {
        if (searchedLocation != null) {
            onSearchLocationListener.onSearchLocationset(searchedLocation);
        } else {
            onSearchLocationListener.onSearchLocationset(null);
        }
        getScreenManager().pop();
    }

    /**
     * Picks the search origin, preferring the search location. With neither location known, it
     * resets isNearbyZonesRequested so the next fix from onLocationChanged starts the search. Both
     * calls pass true, so the response listener keeps zone distances.
     */
    private void startNearbyLocationSearch() {
        if (mSearchLocation != null) {
            startNearbyLocationSearch(mSearchLocation, true);
        } else if (mCurrentLocation != null) {
            startNearbyLocationSearch(mCurrentLocation, true);
        } else {
            isNearbyZonesRequested = false;
        }
    }

    /**
     * Quits the location thread's looper after messages already queued are handled. Fused updates
     * were already removed in onPause, which the lifecycle runs before destroy.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        System.out.println("Nearby Screen on Destroy called");
        mLocationUpdateHandlerThread.quitSafely();
    }

    /**
     * Sends one close-zones request unless the new origin is within 70 m of the last one. If the
     * last request was at point A, a fix 50 m from A returns early, while a fix 80 m from A
     * replaces lastRequestedLocation and sends a request. The origin is recorded before any
     * response arrives, so a request that fails still holds back nearby fixes until the refresh
     * listener clears it.
     */
    private void startNearbyLocationSearch(Location location, boolean isCurrentLocation) {
        // Throttle nearby location API called based on distance threshold.
        if (lastRequestedLocation != null) {
            if (lastRequestedLocation.distanceTo(location)
                    < LOCATION_UPDATE_API_CALL_MIN_DISTANCE_THRESHOLD_METERS) {
                return;
            }
        }
        lastRequestedLocation = location;
        // The session token is read from the userDetails preferences, defaulting to an empty
        // string when absent.
        SharedPreferences prefs = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", "");
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest getNearByZonesRequest = api.getCloseZones(location.getLatitude(), location.getLongitude(), getNearByZonesListener(isCurrentLocation), errorListener());
        // Volley requests carrying this tag can be cancelled together by tag.
        getNearByZonesRequest.setTag(this.getClass().getName());
        // Hands the request to the base screen's sendRequest, together with the same listeners and
        // DEVICE_SESSION.
        sendRequest(getNearByZonesRequest, getNearByZonesListener(isCurrentLocation), errorListener(), DEVICE_SESSION);
    }

    /**
     * Builds a fresh listener for each call; isCurrentLocation decides whether each zone keeps its
     * distance string.
     */
    private Response.Listener<JSONObject> getNearByZonesListener(boolean isCurrentLocation) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("response is  " + response);
                    // Gson maps the server's UpperCamelCase JSON keys onto the fields of Zone.
                    Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();

                    // getJSONArray throws when ZoneList is missing, so that case ends in the catch
                    // block below rather than in the null check.
                    JSONArray jsonArray = response.getJSONArray("ZoneList");

                    if (jsonArray != null) {
                        List<RecentZone> recentZonesList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Zone zone = gson.fromJson(jsonObject.toString(), Zone.class);
                            // Only part of Zone is copied. The distance is turned into a string
                            // and is kept only when isCurrentLocation is true.
                            RecentZone rZone = new RecentZone(zone.getName(), zone.getShortName(), isCurrentLocation ? String.valueOf(zone.getDistance()) : null, zone.getTariffRateDisplay(), zone.getTariffDurationDisplay(), zone.getPinCoordinates(), zone.getClientLogoURL());
                            recentZonesList.add(rZone);
                        }
                        final RecentZone[] mNewZones = recentZonesList.toArray(new RecentZone[recentZonesList.size()]);
                        System.out.println("Debug : mNearbyZones" + mNearByZones);
                        System.out.println("Debug : mNewZones" + mNewZones.toString());
                        // The new list counts as unchanged when it has the same length and
                        // contains every old zone, judged by RecentZone's equals. In that case no
                        // state changes and the screen is not invalidated.
                        if (mNearByZones != null && new ArrayList<>(Arrays.asList(mNewZones)).containsAll(new ArrayList<>(Arrays.asList(mNearByZones))) && mNewZones.length == mNearByZones.length) {
                            // Same zones as already shown; nothing to update
                        } else {
                            if (mNearByZones != null) {
                                boolean containsAll = new ArrayList<>(Arrays.asList(mNewZones)).containsAll(new ArrayList<>(Arrays.asList(mNearByZones)));
                                System.out.println("Debug : containsAll" + containsAll);
                            }
                            System.out.println("Debug : get inside to fill the list. ");
                            // Once a list has been rendered, a changed response only enables the
                            // refresh action, and only the first time; mNearByZones keeps its
                            // current contents.
                            if (isFirstListRendered) {
                                if (!isRefreshEnabled) {
                                    isRefreshEnabled = true;
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mNearByZones == null || mNearByZones.length == 0) {
                                                mSearchLocation = null;
                                                CarToast.makeText(getCarContext(), "No Nearby Zones found", CarToast.LENGTH_LONG).show();
                                            }
                                            if (!isScreenPaused) {
                                                invalidate();
                                            }
                                        }
                                    };
                                    Executors.UI_EXECUTOR.execute(r);
                                }
                                return;
                            }

                            // An empty result drops the search location, so later searches fall
                            // back to the current position.
                            if (mNewZones == null || mNewZones.length == 0) {
                                mSearchLocation = null;
                            }

                            // The new zones are stored only when no non-empty array is held yet.
                            // An earlier empty array is replaced, while a non-empty one is kept.
                            if (mNearByZones == null || mNearByZones.length == 0) {
                                mNearByZones = mNewZones;
                            }
                            // The toast and invalidate run on the UI executor. invalidate is
                            // skipped while the screen is paused.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    if (mNearByZones == null || mNearByZones.length == 0) {
                                        mSearchLocation = null;
                                        CarToast.makeText(getCarContext(), "No Nearby Zones found", CarToast.LENGTH_LONG).show();
                                    }
                                    if (!isScreenPaused) {
                                        invalidate();
                                    }
                                }
                            };
                            Executors.UI_EXECUTOR.execute(r);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error in nearby zones response is " + e);
                    // A parse failure still ends the loading state. A null zone array becomes
                    // empty, so onGetTemplate shows an empty list instead of a spinner, and the
                    // user sees a toast.
                    Executors.UI_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mNearByZones == null) {
                                mNearByZones = new RecentZone[0];
                            }
                            CarToast.makeText(getCarContext(), "Unable to load nearby zones", CarToast.LENGTH_LONG).show();
                            if (!isScreenPaused) {
                                invalidate();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Network errors go to the base screen's handleError. mNearByZones is not touched here, so a
     * first request that fails leaves it null and onGetTemplate keeps showing the loading state.
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                handleError(null, error, null);
            }
        };
    }
}
