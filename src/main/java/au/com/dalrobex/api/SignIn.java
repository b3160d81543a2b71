/*
 * Keeps a server session token current in the userDetails preferences and reports the outcome to a
 * callback. When the last token is stale or renewal is forced, renewSession either logs in with
 * the saved device id and password or creates an anonymous session. A device login then exchanges
 * the returned access token for a session. Each successful session creation stores the token from
 * the response header, plus a timestamp and session type, then checks the Firebase messaging token
 * and calls signInFinished. Each request failure goes through one error listener that ends in
 * signInError.
 */
package au.com.dalrobex.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.helper.FirebaseUtils;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn {

    /**
     * Each renewal that sends requests ends in exactly one of these two calls; neither is called
     * when the session is still fresh.
     */
    public abstract static class SignInCallback {
        public abstract void signInFinished();
        public abstract void signInError();
    }

    private Context context;
    private SignInCallback callback;
    private final SharedPreferences prefs;
    private final DalroBexApi api;

    public SignIn(Context context, SignInCallback callback) {
        this.callback = callback;
        this.context = context;
        prefs = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        api = new DalroBexApi();
    }


    public void renewSession(boolean force) {

        // A token counts as fresh for 1,800,000 ms. With no stored timestamp the default of 0 is
        // exceeded by any current time, so the first call always renews.
        long limit = 30 * 60 * 1000; //30 minutes in milliseconds
        boolean shouldRenew = force || System.currentTimeMillis() > prefs.getLong("sessionTokenFetchedTimestamp", 0) + limit;
        
        if (shouldRenew) {

            RequestQueue queue = BaseActivity.getRequestQueue(context);

            // Both keys must be present for device login; if either is missing, an anonymous
            // session is created instead.
            if (prefs.contains("devicePassword") && prefs.contains("deviceUniqueId")) {

                final String deviceUniqueId = prefs.getString("deviceUniqueId", "");
                final String devicePassword = prefs.getString("devicePassword", "");
                queue.add(api.deviceLogin(deviceUniqueId, devicePassword, loginSuccessListener(), errorListener()));
            }

            else {

                // Session type 0 marks an anonymous session; the device-login path stores 1.
                NetworkResponseRequest req = api.createAnonSession(createSessionSuccessListener(0), errorListener());
                queue.add(req);
            }
        }

    }



    private void updateFirebaseIfRequired() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener (new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (task.isSuccessful()) {

                    final String token = task.getResult();
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);

                    // The token is sent when no device id is saved or when it differs from the
                    // stored fb_instance_token; an unchanged token on a registered device is not
                    // sent.
                    if (prefs.getString("deviceUniqueId", null) == null || !TextUtils.equals(prefs.getString("fb_instance_token", null), token)) {

                        // setFireBaseInstanceId runs on a new thread instead of inside the
                        // completion callback.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseUtils.setFireBaseInstanceId(context, token);
                            }
                        });

                        t.start();
                    }

                }
            }
        });
    }

    private Response.Listener<NetworkResponse > createSessionSuccessListener(final int sessionType) {

        return new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The timestamp and type are written even if no token header is found, so
                // renewSession treats the session as fresh for the next 30 minutes either way.
                prefsEditor.putLong("sessionTokenFetchedTimestamp", System.currentTimeMillis());
                prefsEditor.putInt("sessionType", sessionType);

                for (final String key : response.headers.keySet()) {
                    // Header names are compared case-insensitively, and the first match is taken.
                    if (key.toLowerCase().equals("Pz-Authorisation".toLowerCase())) {
                        prefsEditor.putString("sessionToken", response.headers.get(key));
                        break;
                    }
                }



                // apply updates the in-memory preferences at once and writes to disk later, so the
                // new token is readable when signInFinished runs.
                prefsEditor.apply();
                updateFirebaseIfRequired();

                callback.signInFinished();

            }
        };
    }

    private Response.Listener<JSONObject> loginSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without AccessToken lands in the catch and reports signInError
                    // without sending a second request.
                    String accessToken = response.getString("AccessToken");

                    // Second step of device login: the access token is exchanged for a session,
                    // using the same success and error handling as the anonymous path.
                    NetworkResponseRequest req = api.createSession(accessToken, createSessionSuccessListener(1), errorListener());
                    BaseActivity.getRequestQueue(context).add(req);

                } catch (JSONException e) {
                    callback.signInError();
                }
            }
        };
    }


    /**
     * Generic error listener for volley requests
     *
     * @return Response.ErrorListener
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                try {

                    // With no network response, such as after a timeout, nothing is shown and only
                    // signInError is called.
                    if (volleyError.networkResponse != null) {

                        if (volleyError.networkResponse.statusCode == 401) {

                            try {
                                String jsonString = new String(volleyError.networkResponse.data, "utf-8");
                                final JSONObject error = new JSONObject(jsonString);

                                // Only service code 10019 in a 401 body clears the saved balance,
                                // user id and device credentials and restarts MainActivity with
                                // displayError set. Any other 401 body, or one that cannot be
                                // parsed, is ignored without a notification.
                                if (error.has("ServiceCode") && error.getInt("ServiceCode") == 10019) {

                                    SharedPreferences prefs = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.remove("balance");
                                    prefsEditor.remove("userID");
                                    prefsEditor.remove("deviceUniqueId");
                                    prefsEditor.remove("devicePassword");

                                    prefsEditor.apply();

                                    Intent i = new Intent(context, MainActivity.class);
                                    // NEW_TASK lets startActivity work from a non-Activity
                                    // context, and CLEAR_TOP removes activities above an existing
                                    // MainActivity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    i.putExtra("displayError", true);

                                    context.startActivity(i);
                                }
                            } catch (Exception ignored) {

                            }

                        } else {
                            // Non-401 errors show the server's ScreenMessage. A body that is not
                            // JSON, or that lacks that field, throws into the outer catch, which
                            // shows the generic error instead.
                            String jsonString = new String(volleyError.networkResponse.data, "utf-8");
                            final JSONObject error = new JSONObject(jsonString);
                            final String screenMessage = error.getString("ScreenMessage");

                            NotificationHelper.showNotification(context, context.getString(R.string.alert_generic_title), screenMessage, NotificationFragment.TYPE_FAIL);
                        }

                    }

                } catch (Exception ignored) {

                    NotificationHelper.showNotification(context, context.getString(R.string.alert_generic_error_title), context.getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);

                } finally {

                    // A failed sign-in is reported as an error only.
                    callback.signInError();
                }
            }
        };


    }



}
