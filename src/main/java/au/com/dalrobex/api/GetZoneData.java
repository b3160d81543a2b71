/*
 * Loads parking authority data for the signed-in session, stores it on the PTApplication, and
 * reports success or failure through a RetrievedData callback. getParkingAuths reads the session
 * token from the userDetails preferences, builds the request and hands it to the hosting
 * BaseActivity. The success listener parses the response and publishes it, and the error listener
 * shows a notification. A separate listener parses zone lists into the shared zones field and uses
 * the count field to decide when to publish them. The callback gets true after data is stored, and
 * false on a missing token or a request error.
 */
package au.com.dalrobex.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.PTApplication;
import au.com.dalrobex.R;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.models.ParkingAuthority;
import au.com.dalrobex.models.Zone;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetZoneData {

    private final Activity mActivity;
    private final Context mApplicationContext;
    /**
     * Each zone response adds one inner list here, and the whole list of lists is what setZones
     * receives.
     */
    private final List<List<Zone>> zones = new ArrayList<>();
    private final RetrievedData callback;
    /**
     * Both the zone success listener and the error listener decrement this. The success path
     * publishes only when a decrement lands exactly on zero, while the error path reports failure
     * on zero or below. Starting from 0, one error gives -1 and then callback(false).
     */
    private int count = 0;

    public GetZoneData(Context context, Activity activity, RetrievedData result) {
        mApplicationContext = context;
        mActivity = activity;
        callback = result;
    }

    public void getParkingAuths() {
        SharedPreferences userDetails = mApplicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String token = userDetails.getString("sessionToken", "");
        // With no stored token, no request is made and the caller hears false at once. A missing
        // key and an empty stored value both take this path.
        if (TextUtils.isEmpty(token)) {
            callback.retrievedData(false);
            return;
        }
        DalroBexApi api = new DalroBexApi(token);
        JsonObjectRequest request = api.getAllParkingAuthorities(parkingAuthSuccessListener(), zonesErrorListener());
        request.setTag(getClass().getName());
        // The request goes out only through a live BaseActivity. With a null or finishing activity
        // nothing is sent and the callback is not called, and the cast requires the activity to be
        // a BaseActivity.
        if (mActivity != null && !mActivity.isFinishing())
            ((BaseActivity) mActivity).sendRequest(request, parkingAuthSuccessListener(), zonesErrorListener(), BaseActivity.DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> zonesSuccessListener() {
        return response -> {

            try {
                List<Zone> zoneList = new ArrayList<>();
                Gson gson = new GsonBuilder().
                        serializeNulls().
                        setPrettyPrinting().
                        create();
                // getJSONArray throws when ZoneList is absent, and the empty catch below swallows
                // that. In that case neither zones, count nor the callback change for that
                // response.
                JSONArray zonesList = response.getJSONArray("ZoneList");
                for (int index = 0; index < zonesList.length(); index++) {
                    Zone zone = gson.fromJson(zonesList.getJSONObject(index).toString(), Zone.class);
                    zoneList.add(zone);
                }
                zones.add(zoneList);
                count--;
                System.out.println(count);
                if (count == 0) {
                    ((PTApplication) mApplicationContext).setZones(zones);
                    callback.retrievedData(true);
                }
            } catch (Exception ignored) {
            }
        };
    }

    private Response.Listener<JSONObject> parkingAuthSuccessListener() {
        return response -> {
            try {
                SharedPreferences userDetails = mApplicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                String token = userDetails.getString("sessionToken", "");
                DalroBexApi api = new DalroBexApi(token);
                List<ParkingAuthority> authorities = new ArrayList<>();
                Gson gson = new GsonBuilder().
                        serializeNulls().
                        setPrettyPrinting().
                        create();
                // A missing ParkingAuthorityList or an element Gson cannot map throws into the
                // empty catch. Then nothing is stored on PTApplication and the callback is not
                // called.
                JSONArray zonesList = response.getJSONArray("ParkingAuthorityList");
                for (int index = 0; index < zonesList.length(); index++) {
                    ParkingAuthority authority = gson.fromJson(zonesList.getJSONObject(index).toString(), ParkingAuthority.class);
                    authorities.add(authority);
                }
                ((PTApplication) mApplicationContext).setParkingAuths(authorities);
                callback.retrievedData(true);
            } catch (Exception ignored) {
            }
        };
    }

    public Response.ErrorListener zonesErrorListener() {
        return error -> {
            JSONObject json;
            try {
                // Any failure here falls to the generic error notification below. That covers a
                // null networkResponse, as for a timeout or no connection, a body that is not
                // JSON, or a body with no ScreenMessage key.
                json = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                NotificationHelper.showNotification(mApplicationContext,
                        mApplicationContext.getString(R.string.alert_generic_title),
                        json.getString("ScreenMessage"),
                        NotificationFragment.TYPE_FAIL);
            } catch (Exception e) {
                NotificationHelper.showNotification(mApplicationContext,
                        mApplicationContext.getString(R.string.alert_generic_error_title),
                        mApplicationContext.getString(R.string.alert_generic_error_body),
                        NotificationFragment.TYPE_FAIL);
                e.printStackTrace();
            }
            count--;
            if (count <= 0)
                callback.retrievedData(false);
        };
    }

    /**
     * Callers subclass this to learn the outcome. True means the parsed data is now on
     * PTApplication, and false means the token was missing or a request failed.
     */
    public static abstract class RetrievedData {
        public abstract void retrievedData(boolean result);
    }

}
