/*
 * Shared base for the app's car screens. It observes its own lifecycle: on create it stores the
 * car context in a static field, on resume it renews the session and registers an auto-refresh
 * broadcast receiver, and on pause it unregisters that receiver. Subclasses send network calls
 * through the two sendRequest overloads. Each copies a Volley request into a GsonRequest or
 * PTJsonObjectReqest, queues it on one lazily created static queue, and handles 401 replies by
 * renewing a device session and retrying once, or by reporting a user-session failure as an error
 * with message "-1". handleError turns a failed call into an alert screen, and the remaining
 * helpers post car notifications and download bitmaps.
 */
package au.com.dalrobex.carplay.screens;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;
import androidx.car.app.notification.CarNotificationManager;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.IErrorHandler;
import au.com.dalrobex.R;
import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.PTJsonObjectReqest;
import au.com.dalrobex.api.SignIn;
import au.com.dalrobex.api.VanillaStack;
import au.com.dalrobex.helper.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseScreen extends Screen implements DefaultLifecycleObserver {
    /**
     * Created on the first getRequestQueue call and then reused by every screen and static caller,
     * so all requests share one queue and can be cancelled together by tag.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Overwritten by every screen's onCreate, and set from getRequestQueue(Context) only while
     * still null. The last created screen's car context is therefore what the session renewal,
     * receiver registration and queue creation use.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static boolean showingError;
    /**
     * These are the values for sessionToUse in sendRequest. Only USER_SESSION is compared; any
     * other value, DEVICE_SESSION included, takes the session-renewal path.
     */
    public static final int USER_SESSION = 0;
    public static final int DEVICE_SESSION = 1;
    /**
     * These defaults are for subclasses to pass into sendNotification, whose parameters of the
     * same names shadow these constants inside that method.
     */
    protected static final String NOTIFICATION_CHANNEL_HIGH_NAME = "High Channel";
    protected static final String NOTIFICATION_CHANNEL_ID = "channel_00";
    protected static final int NOTIFICATION_ID = 100001;
    private ProgressBar mProgressBar;
    private Toolbar mToolBar;
    private boolean mResumed = false;
    /**
     * Null means no registration is live. onResume registers the instance and onPause unregisters
     * and clears it, and the lifecycle always runs onResume before onPause.
     */
    private CarAutoRefreshReceiver refreshReceiver;

    /**
     * The screen registers itself as an observer of its own lifecycle, so the onCreate, onResume
     * and onPause callbacks below run as the host moves the screen through its states.
     */
    protected BaseScreen(@NonNull CarContext carContext) {
        super(carContext);
        getLifecycle().addObserver(this);
        refreshReceiver = new CarAutoRefreshReceiver();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // This is set before any request can be sent from the screen, so the static queue and the
        // receiver calls below find a context.
        context = getCarContext();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

        // Clearing the field after unregistering stops a second pause from calling
        // unregisterReceiver again, which Android rejects with IllegalArgumentException.
        if (refreshReceiver != null) {
          context.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

    }

    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {

        // The session is renewed on every resume, and the callbacks are empty, so neither success
        // nor failure changes this screen.
        new SignIn(context, new SignIn.SignInCallback() {
            @Override
            public void signInFinished() {

            }

            @Override
            public void signInError() {

            }
        }).renewSession(false);

        mResumed = true;

        // This rebuilds the receiver that onPause cleared, so each resume registers a fresh
        // instance.
        if (refreshReceiver == null)
            refreshReceiver = new CarAutoRefreshReceiver();
        // From API 33 (SDK_INT above 32), a runtime receiver for a non-system broadcast must be
        // registered with an export flag. RECEIVER_EXPORTED lets the refresh broadcast arrive from
        // outside this app's process.
        if (Build.VERSION.SDK_INT > 32) {
         context.registerReceiver(refreshReceiver, new IntentFilter("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(refreshReceiver, new IntentFilter("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"));
        }

    }


    /**
     * Switches between VISIBLE and GONE, so a hidden bar takes no layout space. When no progress
     * bar is set, the call does nothing.
     */
    public void setProgressVisibility(boolean show) {
        if (mProgressBar != null)
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps an IErrorHandler as a Volley listener that passes each VolleyError to the handler
     * unchanged.
     */
    public Response.ErrorListener errorListener(IErrorHandler errorHandler, int... cancelHandlerForThisIDs) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorHandler.onError(error);
            }
        };
    }

    /**
     * Same adapter without the ID list; every error goes straight to the handler.
     */
    public Response.ErrorListener errorListener(IErrorHandler errorHandler) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorHandler.onError(error);
            }
        };
    }


    /**
     * The alert text comes from the server's error body when possible. For example, body
     * {"ScreenMessage":"Card declined"} gives the generic title with message "Card declined". A
     * missing networkResponse, a non-JSON body or a missing key sends control to the catch, which
     * uses the generic title and body strings. The caller's listener receives whatever result the
     * alert screen sets.
     */
    public void handleError(int[] cancelHandlerForThisIDs, VolleyError error, OnScreenResultListener onScreenResultListener) {

        String message = "";
        String title;

        try {
            JSONObject obj = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            title = getCarContext().getString(R.string.alert_generic_error_title);
            message = obj.getString("ScreenMessage");
        } catch (Exception e) {
            title = getCarContext().getString(R.string.alert_generic_error_title);
            message = getCarContext().getString(R.string.alert_generic_error_body);
        }

        // An empty ScreenMessage (for example {"ScreenMessage":""}) skips the alert entirely, and
        // the caller's listener is then never called.
        if (!(title.isEmpty() || message.isEmpty())) {

            // Hosts below car API level 2 get the pane-based alert with one "OK" button. Newer
            // hosts get the long-message alert, which needs level 2.
            if (getCarContext().getCarAppApiLevel() < 2) {
                // These copies exist because message and title are reassigned above, so they are
                // not effectively final and the anonymous listener could not capture them
                // directly.
                String finalMessage = message;
                String finalTitle = title;
                getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(), finalTitle, finalMessage, "OK", null), new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(@Nullable Object o) {
                        if (onScreenResultListener != null) {
                            onScreenResultListener.onScreenResult(o);
                        }
                    }
                });
            } else {
                String finalMessage1 = message;
                String finalTitle1 = title;
                getScreenManager().pushForResult(new CarPlayDetailAlertScreen(getCarContext(), finalTitle1, finalMessage1, "OK"), new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(@Nullable Object o) {
                        if (onScreenResultListener != null) {
                            onScreenResultListener.onScreenResult(o);
                        }
                    }
                });
            }

        }
    }

    /**
     * The priority argument is used as the channel importance, while the notification's own
     * priority is always PRIORITY_MAX. The channel is created on every call so it exists before
     * notify runs.
     */
    protected void sendNotification(String title, String message, String NOTIFICATION_CHANNEL_ID, String NOTIFICATION_CHANNEL_NAME, int NOTIFY_ID, int priority) {
        CarNotificationManager carNotificationManager = CarNotificationManager.from(getCarContext());

        NotificationChannelCompat channel =
                new NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, priority)
                        .setName(NOTIFICATION_CHANNEL_NAME)
                        .setShowBadge(false)
                        .build();

        carNotificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder carNotification = new NotificationCompat.Builder(getCarContext(), NOTIFICATION_CHANNEL_ID);
        // Auto-cancel removes the notification when tapped. Only-alert-once stops sound and
        // vibration from repeating when a later call reuses the same NOTIFY_ID.
        carNotification
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(0)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        carNotification.setSmallIcon(Utils.GetNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setColor(getCarContext().getColor(R.color.carColorGreen))
                .setColorized(true);

        // The timestamp is stamped at send time so the shade shows when this alert was raised.
        carNotification.setWhen(System.currentTimeMillis());


        // Posting again with the same NOTIFY_ID replaces the earlier notification instead of
        // adding another.
        carNotificationManager.notify(NOTIFY_ID, carNotification);

    }

    /**
     * The given request is only a template. Its method, URL, body, headers and tag are copied into
     * a GsonRequest that parses the reply into someClass, and the template itself is never queued.
     * The body must be JSON or null, because a non-JSON body throws JSONException into the outer
     * catch, and then nothing is queued and neither listener is called.
     */
    public <T> void sendRequest(Request<T> request, Response.Listener<T> gsonListener, Response.ErrorListener errorListener, Class<T> someClass, int sessionToUse) {

        try {
            JSONObject bodyObject = request.getBody() == null ? null :new JSONObject(new String(request.getBody(), "utf-8"));
            GsonRequest<T> gsonRequest = new GsonRequest<>(request.getMethod(), request.getUrl(), bodyObject, request.getHeaders(), someClass, gsonListener,new Response.ErrorListener() {@Override
                                                               public void onErrorResponse(VolleyError error) {

                                                                   // Errors without a response body, such as timeouts
                                                                   // or no connection, skip the 401 handling and go
                                                                   // straight to errorListener.
                                                                   if (error != null && error.networkResponse != null && error.networkResponse.data != null ) { //try to renew the session
                                                                       if (error.networkResponse.statusCode == 401) {
                                                                           JSONObject jsonObject = null;
                                                                           try {
                                                                               jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                                                                               if (jsonObject.has("ServiceCode")) {
                                                                                   int serviceCode = jsonObject.getInt("ServiceCode");
                                                                                   // For example, a 401 with {"ServiceCode":2005} or
                                                                                   // {"ServiceCode":20001} enters this branch. A user
                                                                                   // session reports a cancel error, and any other
                                                                                   // session renews and retries.
                                                                                   if ((serviceCode >= 2000 && serviceCode <= 2011) || serviceCode == 20001) {
                                                                                       if (sessionToUse == USER_SESSION) {
                                                                                           // The message "-1" lets the caller tell this session
                                                                                           // cancel apart from a server error. The original 401
                                                                                           // is not passed on.
                                                                                           VolleyError cancelError = new VolleyError("-1");
                                                                                           errorListener.onErrorResponse(cancelError);
                                                                                       } else {
                                                                                           //renew session
                                                                                           SignIn.SignInCallback signInCallback = new SignIn.SignInCallback() {
                                                                                               @Override
                                                                                               public void signInFinished() {
                                                                                                   // The retry rebuilds the request after renewal so it
                                                                                                   // carries the token that sign-in has just stored.
                                                                                                   try {
                                                                                                       JSONObject bodyObject = request.getBody() == null ? null :new JSONObject(new String(request.getBody(), "utf-8"));
                                                                                                       // The token is read from the "userDetails"
                                                                                                       // preferences and written into the Pz-Authorisation
                                                                                                       // header of the map returned by the template's
                                                                                                       // getHeaders. It is null if sign-in stored nothing.
                                                                                                       SharedPreferences userDetails = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                                                                                       String sessionToken = userDetails.getString("sessionToken", null);
                                                                                                       Map<String, String> headers = request.getHeaders();
                                                                                                       headers.put("Pz-Authorisation", sessionToken);

                                                                                                       // The retry's listener handles only a 401 with code
                                                                                                       // 10019, by clearing the stored user data and
                                                                                                       // sending no callback. Every other failure goes to
                                                                                                       // errorListener. It never renews again, so each call
                                                                                                       // renews at most once.
                                                                                                       GsonRequest<T> gsonRequest = new GsonRequest<>(request.getMethod(), request.getUrl(), bodyObject, headers, someClass, gsonListener, new Response.ErrorListener() {
                                                                                                           @Override
                                                                                                           public void onErrorResponse(VolleyError error) {//do a final error check

                                                                                                               if (error != null && error.networkResponse != null && error.networkResponse.data != null) { //try to renew the session
                                                                                                                   if (error.networkResponse.statusCode == 401) {
                                                                                                                       JSONObject jsonObject = null;
                                                                                                                       try {
                                                                                                                           jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                                                                                                                           if (jsonObject.has("ServiceCode")) {
                                                                                                                               int serviceCode = jsonObject.getInt("ServiceCode");
                                                                                                                               if (serviceCode == 10019) {
                                                                                                                                   clearData();
                                                                                                                                   return;
                                                                                                                               }
                                                                                                                           }

                                                                                                                       } catch (Exception e) {
                                                                                                                           //can't renew session -> send error callback
                                                                                                                       }
                                                                                                                   }
                                                                                                               }

                                                                                                               if(errorListener != null)
                                                                                                                   errorListener.onErrorResponse(error);

                                                                                                           }
                                                                                                       });

                                                                                                       // Copying the tag lets a caller's cancelAll(tag) on
                                                                                                       // the shared queue also cancel this replacement
                                                                                                       // request.
                                                                                                       gsonRequest.setTag(request.getTag());
                                                                                                       getRequestQueue().add(gsonRequest);
                                                                                                   } catch (AuthFailureError | JSONException | UnsupportedEncodingException e) {

                                                                                                   }
                                                                                               }

                                                                                               @Override
                                                                                               public void signInError() {
                                                                                                   // If renewal fails, the caller receives the first
                                                                                                   // request's original 401 error.
                                                                                                   if (errorListener != null) {
                                                                                                       errorListener.onErrorResponse(error);
                                                                                                   }
                                                                                               }
                                                                                           };
                                                                                           // renewSession(true) starts the renewal, and the
                                                                                           // callback above then runs either the retry or the
                                                                                           // error path.
                                                                                           SignIn signIn = new SignIn(getCarContext(), signInCallback);
                                                                                           signIn.renewSession(true);
                                                                                       }
                                                                                   } else if (serviceCode == 10019) {
                                                                                       clearData();
                                                                                   } else {
                                                                                       // Any other service code on a 401 is forwarded
                                                                                       // unchanged.
                                                                                       if (errorListener != null)
                                                                                           errorListener.onErrorResponse(error);

                                                                                   }
                                                                               } else if (errorListener != null) {
                                                                                   errorListener.onErrorResponse(error);
                                                                               }
                                                                           } catch (Exception e) {
                                                                               //not JSON
                                                                               if (errorListener != null)
                                                                                   errorListener.onErrorResponse(error);
                                                                           }
                                                                       } else {
                                                                           // A non-401 error with a body, such as a 500, is
                                                                           // forwarded unchanged.
                                                                           if (errorListener != null)
                                                                               errorListener.onErrorResponse(error);

                                                                       }
                                                                   } else {
                                                                       // This branch is reached when there is no
                                                                       // networkResponse or no data.
                                                                       if (errorListener != null)
                                                                           errorListener.onErrorResponse(error);

                                                                   }
                                                               }
                                                           }
            );
            // The tag is copied so that cancelling by the caller's tag also reaches the queued
            // copy.
            gsonRequest.setTag(request.getTag());
            getRequestQueue().add(gsonRequest);
        } catch (AuthFailureError | JSONException | UnsupportedEncodingException e) {
            //should never get here
        }
    }


    /**
     * Mirrors the Gson overload, but success delivers the raw JSONObject through
     * PTJsonObjectReqest. Code 10019 is also reported as a "-1" error here instead of clearing
     * stored data, so this overload never calls clearData.
     */
    public <T> void sendRequest( Request<T> request, Response.Listener<JSONObject> jsonListener, Response.ErrorListener errorListener, int sessionToUse) {

        try {
            // A null body stays null. Any other body must parse as a JSON object, or the outer
            // catch is reached and nothing is queued.
            JSONObject bodyObject = request.getBody() == null ? null :new JSONObject(new String(request.getBody(), "utf-8"));

            JsonObjectRequest jsonObjectRequest = new PTJsonObjectReqest( request.getMethod(), request.getUrl(), bodyObject, request.getHeaders(), jsonListener ,new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only failures that carry a response body are inspected for a session
                    // problem.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) { //try to renew the session
                        if (401 == error.networkResponse.statusCode) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                                if (jsonObject.has("ServiceCode")) {
                                    int serviceCode = jsonObject.getInt("ServiceCode");
                                    // Same renewal trigger as the Gson overload: a 401 with a
                                    // service code from 2000 to 2011, or 20001.
                                    if ((serviceCode >= 2000 && serviceCode <= 2011) || serviceCode == 20001) {
                                        if (sessionToUse == USER_SESSION) {
                                            VolleyError cancelError = new VolleyError("-1");
                                            // A user session is not renewed here. The caller gets
                                            // a "-1" error instead of the server's 401.
                                            errorListener.onErrorResponse(cancelError);

                                        } else {
                                            //renew session
                                            SignIn.SignInCallback signInCallback = new SignIn.SignInCallback() {
                                                @Override
                                                public void signInFinished() {
                                                    try {
                                                        JSONObject bodyObject = request.getBody() == null ? null : new JSONObject(new String(request.getBody(), "utf-8"));
                                                        SharedPreferences userDetails = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                                        String sessionToken = userDetails.getString("sessionToken", null);
                                                        Map<String, String> headers = request.getHeaders();
                                                        headers.put("Pz-Authorisation", sessionToken);
                                                        // The retry keeps the original listeners but sends
                                                        // the refreshed Pz-Authorisation header read from
                                                        // "userDetails".
                                                        JsonObjectRequest jsonObjectRequest = new PTJsonObjectReqest(request.getMethod(), request.getUrl(), bodyObject, headers, jsonListener, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {//do a final error check
                                                                // The retry's final check does not renew again. A
                                                                // 401 with code 10019 becomes a "-1" error, and
                                                                // anything else, including an unparsable body, falls
                                                                // through to forward the original error.
                                                                try {
                                                                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) { //try to renew the session
                                                                        if (401 == error.networkResponse.statusCode) {
                                                                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                                                                            if (jsonObject.has("ServiceCode")) {
                                                                                int serviceCode = jsonObject.getInt("ServiceCode");
                                                                                if (serviceCode == 10019) {
                                                                                    // After the "-1" error, the return stops the
                                                                                    // original error from also being forwarded.
                                                                                    VolleyError error1 = new VolleyError("-1");
                                                                                    errorListener.onErrorResponse(error1);
                                                                                    return;
                                                                                }

                                                                            }

                                                                        }

                                                                    }
                                                                } catch (JSONException | UnsupportedEncodingException e) {
                                                                    //can't renew session -> send error callback
                                                                }
                                                                // This is reached for every retry failure except
                                                                // code 10019, including a JSON parse failure caught
                                                                // just above.
                                                                if (errorListener != null)
                                                                    errorListener.onErrorResponse(error);


                                                            }
                                                        });

                                                        jsonObjectRequest.setTag(request.getTag());
                                                        getRequestQueue().add(jsonObjectRequest);
                                                    } catch (AuthFailureError e) {
                                                        // If rebuilding the retry fails, the stack trace is
                                                        // printed, nothing is queued and neither listener is
                                                        // called.
                                                        e.printStackTrace();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void signInError() {
                                                    // A failed renewal forwards the first 401 error
                                                    // unchanged.
                                                    if (errorListener != null)
                                                        errorListener.onErrorResponse(error);
                                                }
                                            };
                                            // The SignIn callback above runs after
                                            // renewSession(true) completes.
                                            SignIn signIn = new SignIn(getCarContext(), signInCallback);
                                            signIn.renewSession(true);
                                        }
                                    } else if (serviceCode == 10019) {
                                        // A first-attempt 401 with code 10019 is reported as "-1"
                                        // without renewing or clearing stored data.
                                        VolleyError cancelError = new VolleyError("-1");
                                        errorListener.onErrorResponse(cancelError);

                                    } else {
                                        // A 401 whose service code is outside the renewal range
                                        // and is not 10019 is forwarded unchanged.
                                        if (errorListener != null)
                                            errorListener.onErrorResponse(error);
                                    }
                                } else if (errorListener != null) {
                                    // A 401 body without a ServiceCode key is forwarded unchanged.
                                    errorListener.onErrorResponse(error);
                                }

                            } catch (Exception e) {
                                //not JSON
                                if (errorListener != null)
                                    errorListener.onErrorResponse(error);
                            }
                        } else {
                            // A non-401 error with a body is forwarded as is.
                            if (errorListener != null)
                                errorListener.onErrorResponse(error);
                        }
                    } else {
                        // An error with no network response or no data is forwarded as is.
                        if (errorListener != null)
                            errorListener.onErrorResponse(error);
                    }
                }
            });

            // Tagging the copy lets callers cancel it with the original request's tag.
            jsonObjectRequest.setTag(request.getTag());
            getRequestQueue().add(jsonObjectRequest);

        } catch (AuthFailureError | JSONException | UnsupportedEncodingException e) {
            //should never get here
        }
    }

    /**
     * Removes the balance, user ID and device credentials but leaves sessionToken in place, then
     * finishes this screen. apply() writes to disk asynchronously, so the in-memory preferences
     * change at once.
     */
    private void clearData() {
        SharedPreferences savedDetails = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedDetails.edit();
        editor.remove("balance");
        editor.remove("userID");
        editor.remove("deviceUniqueId");
        editor.remove("devicePassword");
        editor.apply();
        finish();
    }

    /**
     * This lets code without a screen create the queue. The application context is stored only
     * when no screen has set one yet, and an existing car context is never replaced.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (BaseScreen.context == null)
            BaseScreen.context = context.getApplicationContext();
        return getRequestQueue();
    }

    /**
     * The queue is built with whatever context is stored at the first call and reused afterwards,
     * so a later change of context does not rebuild it.
     */
    public static RequestQueue getRequestQueue() {
        updateAndroidSecurityProviderAsync(context);

        if (mRequestQueue == null) {
            mRequestQueue = VanillaStack.getRequestQueue(context);
        }
        return mRequestQueue;
    }

    private static void updateAndroidSecurityProviderAsync(final Context context) {
    }

    static void onProviderInstallerNotAvailable() {
    }


    /**
     * Blocking download and decode. The result is null when the URL is malformed, the connection
     * fails, the status is not 200 or the data cannot be decoded. The stream is closed in the
     * finally block whether decoding succeeds or not.
     */
    protected Bitmap LoadImage(String URL, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = OpenHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e1) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
        }
        return bitmap;
    }

    /**
     * A malformed URL throws from new URL before the try, and that reaches LoadImage's IOException
     * catch. Failures after the connection is opened, including a non-HTTP URL that fails the
     * cast, are printed, and null is returned.
     */
    private InputStream OpenHttpConnection(String strURL) throws IOException {
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();

        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            // Only HTTP 200 yields a stream. For example, a 404 disconnects and returns null, so
            // the decode receives no data.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            } else {
                httpConn.disconnect();
            }
        } catch (Exception e) {
            System.out.println("Exception is " + e);
        }
        return inputStream;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }
    /**
     * Reacts to the auto-refresh broadcast for the screen that registered it. For example, with
     * stack [HomeScreen, Detail] the receiver clears HomeScreen's refresh cache and pops back to
     * the root. With HomeScreen on top, it refreshes tickets directly instead.
     */
    private class CarAutoRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getScreenManager().getTop() instanceof HomeScreen){
                (( HomeScreen ) getScreenManager().getTop()).refreshTickets(true);
            }else{
                // Clearing the cache on every HomeScreen in the stack, not only the first, covers
                // stacks that hold more than one.
                getScreenManager().getScreenStack().forEach(screen -> {
                    if(screen instanceof HomeScreen)
                    (( HomeScreen )screen).clearRefreshCache();
                });

            }
            // The pop happens in both branches, so any broadcast returns the user to the root
            // screen.
            getScreenManager().popToRoot();
        }
    }
}
