/*
 * Watches for parking beacons and, when one is seen, notifies the user and prefills a ticket
 * dialog for its zone. One instance is kept per process, and initializeBeaconHandler starts region
 * monitoring only when the feature check and Bluetooth availability both pass. Entering the region
 * binds to the beacon service, and onBeaconServiceConnect starts ranging. Each newly seen beacon
 * posts a notification and then, unless a ticket is already active, fetches the vehicle list, then
 * the zone, then launches CreateBeaconTicket. beaconsSeen, vehiclesList and selectedAuthZone carry
 * state between these asynchronous callbacks, and leaving the region clears beaconsSeen and the
 * notification.
 */
package au.com.dalrobex.beacons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.CreateBeaconTicket;
import au.com.dalrobex.CreateTicket;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.PTApplication;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ConciseZone;
import au.com.dalrobex.models.Vehicle;
import au.com.dalrobex.models.Zone;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BleNotAvailableException;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconHandler implements BootstrapNotifier, BeaconConsumer {

    private static final String TAG = "DalroBexBeaconHandler";
    /**
     * parkingRegions matches on this as its first identifier only.
     */
    private static final String UDID = "ABCD1234-DCBA-4321-5555-666677778888";
    private static final String BEACON_NOTIFY = "Parking Beacon Zone";
    /**
     * In AltBeacon layout syntax, m names matched bytes, i identifier byte ranges, p the power
     * byte and d a data byte. So id1 spans bytes 4–19, and id2 and id3 take two bytes each; id2
     * and id3 together form the zone id below.
     */
    private static final String BEACONLAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    /**
     * This is created lazily and without synchronization. The application passed on the first
     * getInstance call is the one kept.
     */
    private static BeaconHandler beaconHandlerInstance;
    private PTApplication ptApplication;
    private BeaconManager beaconManager;
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * The second and third identifiers are null, so beacons with any id2 and id3 under UDID fall
     * inside this region.
     */
    private Region parkingRegions = new Region("parkingRegions", Identifier.parse(UDID), null, null);
    /**
     * The vehicle response replaces this list, and showTicket reads its first entry. It stays null
     * until the first vehicle response arrives.
     */
    private List<Vehicle> vehiclesList = null;
    /**
     * Each beacon triggers at most one notification and lookup until didExitRegion empties this
     * set, so re-entering the region reports the same beacons again.
     */
    private HashSet<Beacon> beaconsSeen = new HashSet<>();
    /**
     * Set by the zone response and read by showTicket in the same callback chain.
     */
    private ConciseZone selectedAuthZone = null;

    private BeaconHandler(PTApplication application) {
        this.ptApplication = application;
    }

    /**
     * Once the instance exists, the application argument is ignored.
     */
    public static BeaconHandler getInstance(PTApplication application) {
        if (beaconHandlerInstance == null) {
            beaconHandlerInstance = new BeaconHandler(application);
        }
        return beaconHandlerInstance;
    }

    /**
     * Both checks must pass before any scanning setup happens.
     */
    public void initializeBeaconHandler() {
        if (shouldFeatureBeEnabled()) {
            if (verifyBluetoothAccess()) {
                initializeBeaconTracking();
            }
        }
    }

    private boolean shouldFeatureBeEnabled() {
        return false;
    }

    /**
     * The manager is created lazily here so initializeBeaconTracking can reuse it. An exception
     * from checkAvailability counts as unavailable.
     */
    private boolean verifyBluetoothAccess() {
        try {
            if (beaconManager == null) {
                beaconManager = BeaconManager.getInstanceForApplication(ptApplication);
            }
            return beaconManager.checkAvailability();
        } catch (BleNotAvailableException e) {
        }
        return false;
    }

    private void initializeBeaconTracking() {
        if (beaconManager == null) {
            beaconManager = BeaconManager.getInstanceForApplication(ptApplication);
        }
        // Clearing the parsers first leaves this layout as the only one used for parsing.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(BEACONLAYOUT));
        // Background scans last 1100 ms with 1000 ms pauses between them.
        beaconManager.setBackgroundScanPeriod(1100);
        beaconManager.setBackgroundBetweenScanPeriod(1000);
        Log.d(TAG, "Setting up background monitoring for beacons and power saving");
        List<Region> regions = new ArrayList<>();
        regions.add(parkingRegions);
        // RegionBootstrap starts monitoring and reports entry, exit and state changes to this
        // class as the BootstrapNotifier.
        regionBootstrap = new RegionBootstrap(this, regions);
        Log.d(TAG, "Beacons initialized >>" + regions.toString());
        backgroundPowerSaver = new BackgroundPowerSaver(ptApplication);
        Log.d(TAG, "Beacons initialized");
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.e(TAG, "did enter region.");
        // Binding as a BeaconConsumer goes through the bindService override below. When the
        // service connects, onBeaconServiceConnect starts ranging, and ranging happens only
        // between this bind and the unbind after the first non-empty batch.
        beaconManager.bind(this);

    }

    @Override
    public void didExitRegion(Region region) {
        Log.e(TAG, "Exiting region");
        // Clearing the set lets the same beacons trigger again on the next entry. The cancel uses
        // the same id showNotification posts with, so the zone notification is removed.
        beaconsSeen.clear();
        NotificationManager notificationManager = (NotificationManager) ptApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(145654);

    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        Log.e(TAG, "didDetermineStateForRegion");
        if (i == MonitorNotifier.INSIDE) {
            Log.e(TAG, "locationManager didDetermineState INSIDE for %@" + region.getId1());
        } else if (i == MonitorNotifier.OUTSIDE) {
            Log.e(TAG, "locationManager didDetermineState OUTSIDE for %@" + region.getId1());
        } else {
            Log.e(TAG, "locationManager didDetermineState OTHER for %@" + region.getId1());
        }

    }

    @Override
    public void onBeaconServiceConnect() {
        // Each region entry binds again, so existing notifiers are removed first to keep only one
        // in place.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // The notification is posted before the active-ticket check, so it appears even
                // when a ticket is running. Either return below leaves the whole callback,
                // skipping the remaining beacons and the stop-and-unbind step.
                for (Beacon beacon : beacons) {
                    if (!beaconsSeen.contains(beacon)) {
                        beaconsSeen.add(beacon);
                        // id2 and id3 strings are joined with no separator. For example, id2 "12"
                        // and id3 "34" give "1234", and "1" with "234" gives the same id.
                        String zoneId = beacon.getId2().toString() + beacon.getId3().toString();
                        Log.e(TAG, "DalroBex zone detected :" + zoneId);
                        showNotification(zoneId);
                        // getApplicationContext returns ptApplication, so this cast is on the same
                        // object.
                        if (((PTApplication) getApplicationContext()).hasActiveTickets()) {
                            Log.e(TAG, "Active ticket already running.");
                            return;
                        }

                        ptApplication.setNearByZone(zoneId);

                        SharedPreferences userDetails = ptApplication.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                        // Only a missing key stops here, since a stored empty string is not null.
                        String sessionToken = userDetails.getString("sessionToken", null);
                        if (sessionToken == null) return;
                        DalroBexApi api = new DalroBexApi(sessionToken);
                        JsonObjectRequest vehicleRequest = api.getVehicles(getVehicleListSuccessListener(zoneId), getErrorListener());
                        vehicleRequest.setTag(getClass().getName());
                        // The request goes straight onto the shared queue, so it does not need a
                        // visible activity.
                        BaseActivity.getRequestQueue(ptApplication).add(vehicleRequest);
                    }
                }
                // After the first batch that contains any beacon, ranging stops and the service is
                // unbound. Empty batches keep ranging, and ranging resumes only on the next
                // didEnterRegion.
                if (beacons.size() > 0 && beaconManager.isBound(BeaconHandler.this)) {
                    try {
                        beaconManager.stopRangingBeaconsInRegion(parkingRegions);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    beaconManager.unbind(BeaconHandler.this);
                }
            }
        });

        try {
            // Ranging starts only after the notifier above is registered, so the first results are
            // not missed.
            beaconManager.startRangingBeaconsInRegion(parkingRegions);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        return ptApplication;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        ptApplication.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return ptApplication.bindService(intent, serviceConnection, i);
    }

    private Response.Listener<JSONObject> getVehicleListSuccessListener(final String zoneId) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is replaced before parsing, so a failure partway leaves an empty or
                // partial list for showTicket. The Gson options only affect serialization and have
                // no effect on fromJson.
                vehiclesList = new ArrayList<>();
                Gson gson = new GsonBuilder().
                        serializeNulls().
                        setPrettyPrinting().
                        create();

                try {
                    // getJSONArray throws rather than returning null when VehicleList is absent.
                    // The catch then skips the zone request, so no ticket dialog opens.
                    JSONArray dataList = response.getJSONArray("VehicleList");
                    if (dataList != null && dataList.length() != 0) {
                        for (int index = 0; index < dataList.length(); index++) {
                            Vehicle item = gson.fromJson(dataList.getJSONObject(index).toString(), Vehicle.class);
                            vehiclesList.add(item);
                        }
                    }
                    SharedPreferences userDetails = ptApplication.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                    String sessionToken = userDetails.getString("sessionToken", null);
                    if (sessionToken == null) return;
                    DalroBexApi api = new DalroBexApi(sessionToken);
                    // The zone request is chained here, so showTicket always runs after this
                    // response has filled vehiclesList.
                    JsonObjectRequest zoneRequest = api.getZone(zoneId, 0, getZoneSuccessListener(), getErrorListener());
                    zoneRequest.setTag(getClass().getName());
                    BaseActivity.getRequestQueue(ptApplication).add(zoneRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> getZoneSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                try {
                    Zone z = gson.fromJson(response.toString(), Zone.class);
                    // A zone without a name or tariff opens no ticket. A non-numeric parking
                    // authority id throws in Integer.valueOf, and the catch below logs it.
                    if (z.getName() != null && z.getTariff() != null) {
                        // selectedAuthZone must be set before showTicket, which reads all its
                        // values from it.
                        selectedAuthZone = new ConciseZone(z.getName(), z.getTariff().getMinStay(), z.getTariff().getMaxStay(), z.getAllowDurationSelect(), Integer.valueOf(z.getParkingAuthorityId()));
                        selectedAuthZone.setMinStay(z.getTariff().getMinStay());
                        selectedAuthZone.setMaxStay(z.getTariff().getMaxStay());
                        selectedAuthZone.setZoneDesc(z.getShortName());
                        selectedAuthZone.setAllowDurationSelect(z.getAllowDurationSelect());

                        // The hourly cost string, cost cap, minimum stay and tariff start time go
                        // to showTicket as intent extras and bundle values.
                        showTicket(z.getTariff().getCostPerHour(), z.getTariff().getCostCap(), z.getTariff().getMinStay(), z.getTariff().getStartTime());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing zone response", e);
                }
            }
        };
    }

    /**
     * Packs the selected zone into a bundle and opens CreateBeaconTicket as a dialog. Nothing
     * happens unless userDetails holds username or deviceUniqueId.
     */
    private void showTicket(String rate, int parkingCap, int minStay, String tariffStartTime) {
        Bundle zoneData = new Bundle();
        zoneData.putString(CreateTicket.TARIFF_START_TIME, tariffStartTime);
        zoneData.putString("selectedZoneName", selectedAuthZone.getName());
        zoneData.putInt("selectedZoneMinStay", selectedAuthZone.getMinStay());
        zoneData.putInt("selectedZoneMaxStay", selectedAuthZone.getMaxStay());
        zoneData.putString("selectedZoneDesc", selectedAuthZone.getZoneDesc());
        zoneData.putBoolean("allowDurationSelect", selectedAuthZone.isAllowDurationSelect());
        zoneData.putBoolean("allDayParking", selectedAuthZone.isAllDayParking());
        SharedPreferences userDetails = ptApplication.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        if (userDetails.contains("username") || userDetails.contains("deviceUniqueId")) {
            // the first vehicle is preselected when one exists
            if (vehiclesList != null && !vehiclesList.isEmpty()) {
                Vehicle defaultVehicle = vehiclesList.get(0);
                zoneData.putInt("VehicleId", defaultVehicle.getVehicleId());
                zoneData.putString("StateOfRegistration", defaultVehicle.getStateOfRegistration());
                zoneData.putString("VehicleNumberPlate", defaultVehicle.getNumberPlate());
            }
            Intent intent = new Intent(ptApplication, CreateBeaconTicket.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("TicketRate", rate);
            intent.putExtra("CostCap", parkingCap);
            intent.putExtra("MinStay", minStay);
            intent.putExtra("ShowAsDialog", true);
            intent.putExtra("ticketDetails", zoneData);
            ptApplication.startActivity(intent);

        }
    }

    /**
     * Errors are only logged. Whichever request failed ends the chain, so no ticket dialog opens.
     */
    public Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e(TAG, "Error occurred :" + error.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the zone notification under id 145654. A later beacon replaces the earlier
     * notification, so only the most recent zone shows.
     */
    private void showNotification(String zoneId) {
        NotificationManager nm = (NotificationManager) ptApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. The channel is created once, on the first call where
        // getNotificationChannel returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nChannel = nm.getNotificationChannel(BEACON_NOTIFY);
            if (nChannel == null) {
                nChannel = new NotificationChannel(BEACON_NOTIFY, BEACON_NOTIFY, NotificationManager.IMPORTANCE_HIGH);
                nChannel.enableLights(true);
                nChannel.setLightColor(Color.GREEN);
                nm.createNotificationChannel(nChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ptApplication, BEACON_NOTIFY)
                .setContentTitle(ptApplication.getString(R.string.app_name))
                .setContentText("You are in the vicinity of " + ptApplication.getString(R.string.ticket_zone) + " - " + zoneId)
                .setSmallIcon(Utils.GetNotificationIcon());
        Intent startEntryAct = new Intent(ptApplication, MainActivity.class);
        // Tapping the notification opens MainActivity, not the ticket dialog.
        PendingIntent pi = PendingIntent.getActivity(ptApplication, 0, startEntryAct, Utils.GetPendingIntentFlag());
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setColor(Color.GREEN);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        Notification notification = notificationBuilder.build();
        nm.notify(145654, notification);
    }
}
