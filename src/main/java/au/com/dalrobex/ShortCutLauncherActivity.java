/*
 * Finds a parking parcel near the device and hands its centre point to a navigation app, then
 * closes itself. onCreate calls initiateSearch, which checks the location providers and
 * permissions and asks for a single coarse location update. onLocationChanged passes latitude and
 * longitude to startNearbyLocationSearch, which sends a filtered parking-location request. The
 * success listener either starts navigation to the first parcel returned or reports that none was
 * found. The failures that show a dialog all go through showAlertDialog, whose OK button and
 * cancel both finish the activity, so the screen never stays open after a message.
 */
package au.com.dalrobex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.models.ParkingLocatorFilter;
import au.com.dalrobex.models.ParkingSpaceParcel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortCutLauncherActivity extends BaseActivity implements LocationListener {
    /**
     * Distance argument passed with every parking-location request made by
     * startNearbyLocationSearch.
     */
    private static final int ZONES_WITHIN_DISTANCE = 500;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_short_cut_launcher);

        // Assigned before initiateSearch runs, because both initiateSearch and onDestroy use it.
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Initiate Parking Zone Search
        initiateSearch();
    }

    private void initiateSearch() {
        //Exceptions will be thrown if provider is not permitted.
        boolean gps_enabled = false, network_enabled = false;
        // A provider check that throws leaves its flag false, so that provider counts as disabled.
        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            //do nothing...
        }
        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            //do nothing...
        }

        // With both providers off, no update is requested; the dialog ends the activity once it is
        // dismissed.
        if (!gps_enabled && !network_enabled) {
            //notify user
            showAlertDialog(getString(R.string.title_activity_web_view), getString(R.string.location_services_disabled_nearby));
            return;
        }

        // Criteria rather than a named provider lets the manager pick any provider that meets
        // coarse accuracy.
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // Either coarse or fine permission is enough; a null looper makes the single callback
        // arrive on the calling thread's looper.
        if (ContextCompat.checkSelfPermission(ShortCutLauncherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ShortCutLauncherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.requestSingleUpdate(locationCriteria, this, null);

        } else {
            // Request code 0 is the only code onRequestPermissionsResult acts on.
            if (Build.VERSION.SDK_INT >= 23 &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The search restarts in onRequestPermissionsResult once the user has answered.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {

                // Reached when no runtime request can be made; the update is tried anyway and any
                // exception ends in the failure dialog.
                try {
                    mLocationManager.requestSingleUpdate(locationCriteria, this, null);
                } catch (Exception e) {
                    showAlertDialog(getString(R.string.alert_generic_fail_title), getString(R.string.nearby_history_message));
                }
            }
        }
    }

    /**
     * If you are requesting location updates from only one location provider the status of the location provider is not very important.
     * If you are not requesting location updates from the provider - because you use all providers or use criteria selection -
     * the onProviderDisabled, onProviderEnabledand and onStatusChanged methods are good places
     * to change the location providers that your class requests location updates from.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes other than 0 are ignored, since only initiateSearch makes a request.
        if (requestCode != 0) {
            return;
        }
        // An empty result array, as for a dismissed request, counts as a denial; on a grant the
        // whole search restarts, including the provider checks.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initiateSearch();
        } else {
            showAlertDialog(getString(R.string.alert_generic_fail_title), getString(R.string.nearby_history_message));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a single update that is still pending, so it cannot call back into a destroyed
        // activity.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Provider and status changes are ignored; the activity waits for one location only.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        // Without either location permission the fix is dropped: no request is sent and no dialog
        // is shown.
        if ((ActivityCompat.checkSelfPermission(ShortCutLauncherActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;

        }
        // The array order is latitude, then longitude; startNearbyLocationSearch reads index 0 and
        // 1 in that order.
        if (currentLocation != null && !isFinishing()) {
            double coordinates[] = new double[]{
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude()
            };
            // Start Parking Zone Search
            startNearbyLocationSearch(coordinates);
        }
    }

    public void startNearbyLocationSearch(double[] coordinates) {
        if (coordinates != null) {
            // An absent token yields the empty default, which is still passed to the API object.
            SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
            String sessionToken = userDetails.getString("sessionToken", "");

            DalroBexApi api = new DalroBexApi(sessionToken);
            // Public parking is on and loading zones and disabled parking are off; the 0 and -1
            // values go to the API as they are.
            ParkingLocatorFilter defaultFilter = new ParkingLocatorFilter();
            defaultFilter.setMinDuration(0);
            defaultFilter.setMaxCostPerHour(-1);
            defaultFilter.setPublicParking(true);
            defaultFilter.setLoadingZone(false);
            defaultFilter.setDisabledParking(false);
            JsonObjectRequest locationRequest = api.getParkingLocation(coordinates[0], coordinates[1], ZONES_WITHIN_DISTANCE, defaultFilter, getLocationSuccessListener(), errorListener());
            // Tagging with the class name lets Volley cancel this request by tag.
            locationRequest.setTag(this.getClass().getName());
            // Fresh listener instances are built here; they behave the same as the ones given to
            // getParkingLocation.
            sendRequest(locationRequest, getLocationSuccessListener(), errorListener(), DEVICE_SESSION);
        }
    }

    private Response.Listener<JSONObject> getLocationSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject zonesResponse) {
                try {
                    // serializeNulls and pretty printing only affect output; here Gson only
                    // parses.
                    Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                    // A response without this key makes getJSONArray throw, which lands in the
                    // catch below and shows the generic failure dialog.
                    JSONArray parcelsArray = zonesResponse.getJSONArray("ParkingParcels");
                    if (parcelsArray != null && parcelsArray.length() > 0) {
                        // Only the first parcel is used, so the order the server returns decides
                        // the destination.
                        ParkingSpaceParcel nearby_zone = gson.fromJson(parcelsArray.getJSONObject(0).toString(), ParkingSpaceParcel.class);
                        // For example, a centre point of [-33.86, 151.2] gives the URI
                        // google.navigation:q=-33.86,151.2.
                        Intent navigation_intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("google.navigation:q=" + nearby_zone.getCenterPoint()[0] + "," + nearby_zone.getCenterPoint()[1]));
                        // NEW_TASK starts navigation in its own task. If no app handles the URI,
                        // startActivity throws and the catch shows the failure dialog.
                        navigation_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(navigation_intent);
                        // Finishing after starting navigation keeps the launcher out of the back
                        // stack.
                        finish();
                    } else {
                        // The dialog is only built while the activity is not finishing.
                        if (!isFinishing()) {
                            showAlertDialog(getString(R.string.no_nearby_zones), getString(R.string.nearby_history_message));
                        }
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        showAlertDialog(getString(R.string.alert_generic_fail_title), getString(R.string.nearby_history_message));
                    }
                }
            }
        };
    }

    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whether from the network or the server, gets the same "no
                // nearby zones" message as an empty result.
                if (!isFinishing()) {
                    showAlertDialog(getString(R.string.no_nearby_zones), getString(R.string.nearby_history_message));
                }
            }
        };
    }

    /**
     * The positive button and cancel (such as a back press) both finish the activity, so any
     * dialog ends this screen.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected String getScreenName() {
        return "ShortCutLauncher";
    }
}
