/*
 * Lists parking zones near the vehicle on the car screen and lets the driver pick one. While the
 * screen is resumed it registers fused-provider location updates and also asks MyLocation once for
 * a fix. The first non-null location triggers a close-zones request through the API, and its JSON
 * response is mapped to RecentZone entries in mNearByZones. onGetTemplate shows a loading template
 * until mNearByZones is set, then up to the host's list limit of rows, using logos from the
 * session bitmap cache, which background threads fill. Tapping a row pushes NearbySelectionScreen
 * for a result; result 1 pushes the start-parking screen with the callback given to create.
 */
package au.com.dalrobex.carplay.screens;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkListScreen extends BaseScreen implements DefaultLifecycleObserver {

    /**
     * Minimum time between fused location updates, in milliseconds, as passed to
     * requestLocationUpdates.
     */
    private static final int LOCATION_UPDATE_MIN_INTERVAL_MILLIS = 10000; // 10secs

    /**
     * Minimum movement in metres before another location update is delivered.
     */
    private static final int LOCATION_UPDATE_MIN_DISTANCE_METER = 10; // 10m

    /**
     * Set when the first location triggers update(); update resets it when no location is held, so
     * the next callback can try again.
     */
    private boolean isNearbyZonesRequested;
    /**
     * Set by onGetTemplate the first time mNearByZones is non-null; after that update() starts no
     * new search, so later location changes do not refetch the list.
     */
    private boolean isFirstListRendered;

    /**
     * Checked before invalidating from network callbacks, so results that arrive while paused do
     * not redraw the screen.
     */
    private boolean isScreenPaused;

    /**
     * Upper bound on rows; onGetTemplate lowers it further to the host's list content limit.
     */
    private static final int MAX_LIST_ITEMS = 100;
    /**
     * Not used on this screen; it is handed to StartParkingScreen when a zone is chosen for
     * parking.
     */
    private final Runnable startParkingCallback;
    /**
     * Null means no response has been handled yet, and the loading template is shown; an empty
     * array means the load finished with no zones.
     */
    private RecentZone[] mNearByZones;
    /**
     * Starts as the location given to create, which may be null, and is replaced by each new fix
     * in onLocationChanged.
     */
    private Location mCurrentLocation;

    /**
     * Recomputed in onCreate and on every resume; either fine or coarse location permission makes
     * it true.
     */
    boolean mHasPermissionLocation;

    CarAutoSession mCarSession;

    /**
     * Only way to build the screen, since the constructor is private.
     */
    static ParkListScreen create(CarAutoSession mCarSession, CarContext carContext,
                                 Location location, Runnable startParkingCallback) {
        return new ParkListScreen(mCarSession, carContext, location, startParkingCallback);
    }

    /**
     * Besides storing its arguments, the constructor registers this screen and a separate
     * anonymous observer; the anonymous one ties location updates to resume and pause.
     */
    private ParkListScreen(CarAutoSession carSession, @NonNull CarContext carContext, Location location,
                           Runnable startParkingCallback) {
        super(carContext);
        mCurrentLocation = location;
        this.startParkingCallback = startParkingCallback;
        mCarSession = carSession;
        getLifecycle().addObserver(this);


        mLocationUpdateHandlerThread = new HandlerThread("LocationThread");
        // Every fused update is forwarded to onLocationChanged, the same entry point the one-off
        // MyLocation lookup uses.
        mLocationListener = location1 -> {
            System.out.println("Debug :  location callback came here in a listener ");
            onLocationChanged(location1);
        };

        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {

                isScreenPaused = false;

                // Permission is checked again on each resume because it can change while the
                // screen is in the background.
                mHasPermissionLocation = getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || getCarContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                if (mHasPermissionLocation) {
                    // Registered on each resume and removed in onPause, so updates only arrive
                    // while the screen is resumed.
                    getCarContext().getSystemService(LocationManager.class)
                            .requestLocationUpdates(LocationManager.FUSED_PROVIDER,
                                    LOCATION_UPDATE_MIN_INTERVAL_MILLIS, LOCATION_UPDATE_MIN_DISTANCE_METER,
                                    mLocationListener, mLocationUpdateHandlerThread.getLooper());

                    //Get initial location/at least once so if GPS location update took longer than waiting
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
                            // A false return is only logged; a later fused update then delivers
                            // the location.
                            if (!myLocation.getLocation(getCarContext(), locationResult)) {
                                System.out.println("Debug :  Keep trying to get location until found." );
                            }
                        }
                    }));

                } else {
                    // On this branch update is never called, so the list stays in its loading
                    // state while the toast asks for permission.
                    CarToast.makeText(
                                    getCarContext(),
                                    getCarContext().getString(R.string.grant_location_permission_toast_msg),
                                    CarToast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                // Marking the screen paused first stops pending responses from invalidating, and
                // removing the listener stops further location callbacks.
                isScreenPaused = true;
                getCarContext().getSystemService(LocationManager.class)
                        .removeUpdates(mLocationListener);

            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // Here this refers to the anonymous observer, so only it is detached; the screen's
                // own registration is not removed.
                getLifecycle().removeObserver(this); //remove observer once the screen is destroyed
            }
        });

    }


    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);

        // Only records permission; location requests are started from the resume observer.
        mHasPermissionLocation = getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || getCarContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }


    /**
     * Assigned in the constructor; its looper is what requestLocationUpdates is given.
     */
    final HandlerThread mLocationUpdateHandlerThread;

    /**
     * Assigned in the constructor so the same instance is registered on resume and removed on
     * pause.
     */
    final LocationListenerCompat mLocationListener;

    /**
     * Example: the first fix A differs from the stored location, so A is stored; the flag is still
     * false, so the second check sets it and calls update. A later fix B is stored and, with the
     * flag now set, update is called again, but update does nothing once the first list has
     * rendered.
     */
    private void onLocationChanged(@Nullable Location newLocation) {
        System.out.println("Debug :  location changed callback with location " + newLocation);
        if (newLocation == null) {
            return;
        }
        System.out.println("Debug :  location callback came here in a listener ");
        // Comparison is by object reference, so any new Location instance counts as a change even
        // with equal coordinates.
        if (mCurrentLocation != newLocation) {
            mCurrentLocation = newLocation;
            if (isNearbyZonesRequested)

            {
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
     * Only searches before the first list has rendered.
     */
    public void update() {
        if (!isFirstListRendered) {

            if (mCurrentLocation != null) {
                startNearbyLocationSearch(
                        new double[]{mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()}, true);
            } else {
                // Have not been able to get current location, reset flag to allow request again
                isNearbyZonesRequested = false;
            }
        }
    }


    /**
     * isPickForCurrentLocation decides whether distances from the response are kept; when false,
     * each zone's Distance is null and its row shows no distance.
     */
    public void startNearbyLocationSearch(final double[] location, boolean isPickForCurrentLocation) {
        if (location != null) {
            System.out.println("response is  " + "start the call" );
            // The session token comes from the "userDetails" preferences, defaulting to an empty
            // string when absent.
            SharedPreferences pref = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String authToken = pref.getString("sessionToken", "");
            JsonObjectRequest request = new DalroBexApi(authToken)
                    .getCloseZones(location[0], location[1],
                            getNearByZonesListener(isPickForCurrentLocation), errorListener());
            // Tagging with the class name lets Volley cancel this screen's requests as a group by
            // tag.
            request.setTag(this.getClass().getName());
            sendRequest(request, getNearByZonesListener(isPickForCurrentLocation), errorListener(), DEVICE_SESSION);

        }
    }

    /**
     * Each call returns a new listener whose onResponse maps the response to zones, decides
     * whether to store them, and schedules a redraw.
     */
    private Response.Listener<JSONObject> getNearByZonesListener(boolean isPickForCurrentLocation) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("response is  " + response);
                    // UPPER_CAMEL_CASE matches Java fields to capitalised JSON keys, so a field
                    // shortName is read from the key ShortName. serializeNulls and pretty printing
                    // only affect serialisation, not this fromJson use.
                    Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();

                    // A response without ZoneList makes getJSONArray throw, which sends control to
                    // the catch block below.
                    JSONArray jsonArray = response.getJSONArray("ZoneList");
                    if (jsonArray != null) {
                        List<RecentZone> nearbyList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            Zone zone = gson.fromJson(jsonArray.getJSONObject(i).toString(), Zone.class);
                            RecentZone recentZone = null;
                            // Distance is turned into a string here so the screens can parse and
                            // format it later.
                            recentZone = new RecentZone(zone.getName(),
                                    zone.getShortName(),
                                    isPickForCurrentLocation ? String.valueOf(zone.getDistance()) : null,
                                    zone.getTariffRateDisplay(),
                                    zone.getTariffDurationDisplay(),
                                    zone.getPinCoordinates(),zone.getClientLogoURL());
                            nearbyList.add(recentZone);
                        }
                        RecentZone[] mNewZones = nearbyList.toArray(new RecentZone[nearbyList.size()]);
                        System.out.println("Debug : mNearbyZones" + mNearByZones);
                        System.out.println("Debug : mNewZones" + mNewZones.toString());
                        // The list is processed when there is no previous list, when the new list
                        // lacks an old entry as judged by RecentZone.equals, or when the lengths
                        // differ. For example, old [A, B] and new [A, B, C] differ in length, so
                        // processing goes ahead.
                        if (mNearByZones == null || !(new ArrayList<>(Arrays.asList(mNewZones))
                                .containsAll(new ArrayList<>(Arrays.asList(mNearByZones))))
                                || mNewZones.length != mNearByZones.length) {
                            if (mNearByZones != null) {
                                boolean containsAll = new ArrayList<>(Arrays.asList(mNewZones))
                                        .containsAll(new ArrayList<>(Arrays.asList(mNearByZones)));
                                System.out.println("Debug : containsAll" + containsAll);
                            }
                            System.out.println("Debug : get inside to fill the list. ");

                            // Before the first render, a new array replaces mNearByZones only when
                            // it is null or empty, so the first non-empty list is kept.
                            if (!isFirstListRendered) {
                                if (mNearByZones == null || mNearByZones.length == 0) {
                                    mNearByZones = mNewZones;
                                }

                                // Missing logos are fetched in the background, and the list is
                                // redrawn once they are all cached.
                                loadClientImages();
                            final Runnable postUpdate = new Runnable() {
                                @Override
                                public void run() {
                                // Runs on the UI executor: an empty result shows a toast, and the
                                // redraw is skipped while the screen is paused.
                                if (mNearByZones == null || mNearByZones.length == 0) {
                                    CarToast.makeText(getCarContext(), "No Nearby Zones found", CarToast.LENGTH_LONG).show();
                                }
                                if (!isScreenPaused) {
                                    invalidate();
                                    }
                                }
                            };
                            Executors.UI_EXECUTOR.execute(postUpdate);
                        }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure, including a single malformed entry, discards the whole
                    // response. Setting an empty array when nothing was stored moves the screen
                    // out of loading so the no-items message appears.
                    Executors.UI_EXECUTOR.execute(() -> {
                        if (mNearByZones == null) {
                            mNearByZones = new RecentZone[0];
                        }
                        if (!isScreenPaused) {
                            invalidate();
                        }
                    });
                }
            }
        };
    }

    /**
     * Example: five zones sharing two logo URLs, one of them already cached, start one loader
     * thread; a joiner thread waits for it and then posts one invalidate. If every logo is already
     * cached, no thread starts here and no redraw is posted.
     */
    private void loadClientImages() {
        // The set removes duplicate URLs so each logo is loaded at most once per call.
        Set<String> UniqueStrings = new HashSet<String>();
        if (mNearByZones != null && mNearByZones.length > 0) {
            for (RecentZone singleObject : mNearByZones) {
                if (singleObject.ClientLogoURL != null) {
                    UniqueStrings.add(singleObject.ClientLogoURL);
                }
            }
        }
        if (!UniqueStrings.isEmpty()) {
            ArrayList<Thread> threadlist = new ArrayList<Thread>();
            for (final String clientLogo : UniqueStrings) {
                // An empty map and a missing key both mean the logo must still be loaded.
                if (mCarSession.clientBitMap.isEmpty() || mCarSession.clientBitMap.get(clientLogo) == null) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inSampleSize = 1;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = LoadImage(clientLogo, bmOptions);
                                // A failed load is only printed and leaves no cache entry, so that
                                // row is drawn without an image.
                                mCarSession.clientBitMap.put(clientLogo, bitmap);
                              } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    thread.start();
                    threadlist.add(thread);
                }
            }
            if (threadlist.size() > 0) {
                // The joiner waits for every loader before posting a single invalidate; if it is
                // interrupted, it returns and posts no redraw.
                new Thread(() -> {
                    for (Thread thread : threadlist) {
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Executors.UI_EXECUTOR.execute(() -> invalidate());
                }).start();
            }

        }
    }


    /**
     * mNearByZones is not changed on error, so a failed first request leaves the screen loading.
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(null, error, null);
            }
        };
    }

    /**
     * Built by the host after each invalidate; any exception falls through to a plain empty list
     * instead of escaping.
     */
    @NonNull
    @Override
    public Template onGetTemplate() {

        try {
            ItemList.Builder listBuilder = new ItemList.Builder();

            int limit = MAX_LIST_ITEMS;
            // The list limit is read from ConstraintManager only above API level 1; at level 1 the
            // limit stays at 100. With a host limit of 6, at most 6 rows are built.
            if (getCarContext().getCarAppApiLevel() > 1) {
                ConstraintManager constraintManager = getCarContext()
                        .getCarService(ConstraintManager.class);
                limit = Math.min(MAX_LIST_ITEMS,
                        constraintManager.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST));
            }

            ListTemplate.Builder builder = new ListTemplate.Builder()
                    .setTitle(getCarContext().getString(R.string.park_vehicle_list_screen_title))
                    .setHeaderAction(Action.BACK);
            listBuilder.setNoItemsMessage("No Nearby Zones found");
            // A non-null array, even an empty one, marks the first render, which stops update from
            // searching again.
            if (mNearByZones != null) {
                if (!isFirstListRendered) {
                    isFirstListRendered = true;

                }
                if (mNearByZones.length > 0) {
                    RecentZone zone;
                    // limit is decremented with each row, so the loop stops at the smaller of the
                    // array length and the limit.
                    for (int index = 0; index < mNearByZones.length && limit > 0; ++index, --limit) { // Limit
                        zone = mNearByZones[index];
                        Row.Builder rowZoneList = new Row.Builder();
                        rowZoneList.setTitle(zone.ZoneName);
                        // The small logo is added only when the session cache already holds it;
                        // rows redraw with it after loadClientImages posts invalidate.
                        if (zone.ClientLogoURL != null && mCarSession.clientBitMap != null && mCarSession.clientBitMap.size() > 0 && mCarSession.clientBitMap.get(zone.ClientLogoURL) != null) {
                            Bitmap mBitmap = mCarSession.clientBitMap.get(zone.ClientLogoURL);
                            rowZoneList.setImage(new CarIcon.Builder(IconCompat.createWithBitmap(mBitmap)).build(), Row.IMAGE_TYPE_SMALL);
                        }
                        if (!TextUtils.isEmpty(zone.ZoneDescription)) {

                            String Description = zone.ZoneDescription;

                            SpannableString sstext = new SpannableString(Description);
                            sstext.setSpan(ForegroundCarColorSpan.create(CarColor.YELLOW), 0, Description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            rowZoneList.addText(sstext);
                        }
                        String ZoneInfo = "";
                        String zoneDistanceInfo = "";
                        if (zone.Distance != null) {
                            Float currentDistance = Float.parseFloat(zone.Distance);
                            // Unlike the selection screen, this formatter uses the device locale's
                            // symbols, so the separator follows the locale; "123.456" gives
                            // "123.46" on a dot locale.
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            String formattedDistance = df.format(currentDistance);
                            ZoneInfo = formattedDistance + "m";
                            zoneDistanceInfo = formattedDistance + "m";
                        }
                        if (zone.TariffDurationDisplay != null && zone.TariffDurationDisplay != "") {
                            if (ZoneInfo != "") {
                                // Distance and tariff duration are joined with two spaces, for
                                // example "123.46m  D" for a duration text D.
                                ZoneInfo = ZoneInfo + "  " + zone.TariffDurationDisplay;
                            } else {
                                ZoneInfo = zone.TariffDurationDisplay;
                            }
                        }
                        if (ZoneInfo != "") {
                            SpannableString sstext = new SpannableString(ZoneInfo);
                            if (zoneDistanceInfo != "") {
                                // The coloured span covers only the distance part, from 0 to its
                                // length (7 characters for "123.46m"), leaving the duration in the
                                // default colour.
                                sstext.setSpan(ForegroundCarColorSpan.create(Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE), 0, zoneDistanceInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            rowZoneList.addText(sstext);
                        }

                        // Copied into a variable that does not change, so the click lambda
                        // captures this row's zone and not the loop variable.
                        RecentZone finalZone = zone;
                        rowZoneList.setOnClickListener(() -> {
                            handleZoneClick(finalZone);
                        });
                        // Marks the row as one that leads to another screen, which the host shows
                        // with its own indicator.
                        rowZoneList.setBrowsable(true);
                        listBuilder.addItem(rowZoneList.build());
                    }

                }
                return builder.setSingleList(listBuilder.build()).build();
            }

            // Reached only while mNearByZones is null, meaning no response has been handled yet.
            return builder.setLoading(true).build();
        }
catch (Exception e) {
    System.out.println("Error in on get template is " + e);
    // The fallback shows the no-items message in an otherwise empty list, so the screen never
    // fails to return a template.
    return new ListTemplate.Builder()
            .setTitle(getCarContext().getString(R.string.park_vehicle_list_screen_title))
            .setHeaderAction(Action.BACK)
            .setSingleList(new ItemList.Builder().setNoItemsMessage("No Nearby Zones found").build())
            .build();
}
    }

    /**
     * Going back from the selection screen gives a null result, so nothing happens; only an
     * Integer result of 1 leads to parking.
     */
    private void handleZoneClick(RecentZone zone)
    {
        getScreenManager().pushForResult(new NearbySelectionScreen(getCarContext(), zone,mCarSession),
                new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(@Nullable Object result) {
                        if (result != null) {
                            boolean startParking = (((Integer)result).intValue() == 1);
                            if (startParking) {
                                startParkingScreen(zone);
                            }
                        }
                    }
                });
    }

    private void startParkingScreen(RecentZone zone) {
            // The cast requires UI_EXECUTOR to be a UiExecutor.HandlerExecutorService, since
            // executeDelay is not part of the general executor type.
            UiExecutor.HandlerExecutorService exec = (UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR;
            // The push runs on the UI executor with a delay argument of 10, not directly inside
            // the result callback.
            exec.executeDelay(new Runnable() {
                        @Override
                        public void run() {
                            getScreenManager().push(StartParkingScreen.create(mCarSession,getCarContext(), zone, startParkingCallback)); }
                    }, 10);
                    }
}
