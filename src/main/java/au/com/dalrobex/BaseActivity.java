/*
 * Provides the common base for the app's screens. Once a layout is set, it wires up the toolbar,
 * the progress spinner and a loading overlay. It shows in-app notifications that arrive over a
 * local broadcast, and it wraps Volley requests with shared handling for expired sessions. Each
 * send method copies the caller's request into a StreamRequest, PTJsonObjectReqest or GsonRequest
 * and queues it on one static RequestQueue. On a 401 it reads ServiceCode from the body: 2000–2011
 * or 20001 leads either to a login prompt (USER_SESSION) or to a device session renewal with one
 * retry, and 10019 clears stored credentials and returns to MainActivity. The static context,
 * queue, notification and showingError are shared by every subclass instance.
 */
package au.com.dalrobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.PTJsonObjectReqest;
import au.com.dalrobex.api.SignIn;
import au.com.dalrobex.api.StreamRequest;
import au.com.dalrobex.api.VanillaStack;
import au.com.dalrobex.helper.LoadingOverlay;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.OpenUDID_manager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Values for the sessionType argument of the send methods. USER_SESSION sends the user to the
     * login prompt when the session expires. Any other value, such as DEVICE_SESSION, renews the
     * session through SignIn and retries the request once.
     */
    public static final int USER_SESSION = 0;
    public static final int DEVICE_SESSION = 1;
    /**
     * One queue shared by every activity, built lazily in getRequestQueue() from the static
     * context.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Static, so it holds the application context rather than an activity. It is set in onCreate
     * or by getRequestQueue(Context), and it must be set before getRequestQueue() first builds the
     * queue.
     */
    private static Context context;
    /**
     * True while a banner NotificationFragment is on screen, and shared across all activities.
     * While it is set, displayNotification drops any new non-fail notification. For example, a
     * second success message arriving within 5.5 seconds of the first is not shown.
     */
    private static boolean showingError = false;
    /**
     * Most recent banner fragment added by displayNotification; removeNotificationFragment removes
     * it and resets it to null when the activity pauses.
     */
    private static NotificationFragment notification;
    private Toolbar mToolBar;
    private ProgressBar mProgressBar;
    /**
     * Created on demand by setProgressVisibility and dropped in onPause, so each resume gets a
     * fresh overlay.
     */
    private LoadingOverlay mLoadingOverlay;
    /**
     * Runs the delayed NotificationRemover tasks. It is created in onStart and shut down in
     * onStop, so displayNotification depends on onStart having run.
     */
    private ScheduledExecutorService notificationExecutor;
    /**
     * True from the end of onResume until onPause starts; NotificationRemover animates the removal
     * only while this is set.
     */
    private boolean mResumed = false;
    /**
     * Set in onCreate; while it is null, isConnectedToNetwork returns false.
     */
    private ConnectivityManager cm;

    /**
     * Registered in onPostResume and unregistered in onPause, so notifications only arrive while
     * the screen is in the foreground. A missing type extra defaults to TYPE_SUCCESS, which is
     * shown as a banner rather than a dialog.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("au.com.dalrobex.NOTIFY")) {
                final String title = intent.getStringExtra("au.com.dalrobex.title");
                final String message = intent.getStringExtra("au.com.dalrobex.message");
                final int type = intent.getIntExtra("au.com.dalrobex.type", NotificationFragment.TYPE_SUCCESS);

                // Delivery may happen off the UI thread, and displayNotification builds dialogs
                // and fragment transactions, so it is posted to the UI thread.
                runOnUiThread(() -> displayNotification(title, message, type));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is added before super.onCreate, while the window is still being
        // configured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        super.onCreate(savedInstanceState);
        // Locks portrait orientation on every API level except 26, where the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT != 26) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        OpenUDID_manager.sync(this);
        // Every subclass overwrites the shared static here, always with the application context,
        // so the value does not change between activities.
        context = getApplicationContext();
        cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume renews the session with renewSession(false). On success, AUTO_REFRESH goes
        // out as a normal context broadcast, not through LocalBroadcastManager, so it reaches
        // receivers registered on the context. Sign-in errors are ignored here.
        new SignIn(context, new SignIn.SignInCallback() {
            @Override
            public void signInFinished() {
                getApplicationContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH"));
            }

            @Override
            public void signInError() {

            }
        }).renewSession(false);

        // Set only after the sign-in call is started.
        mResumed = true;
    }

    /**
     * Both overloads run setUpView after inflating, so the toolbar and spinner can be found by id.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setUpView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A non-empty title hides titleImage and shows the text; a null or empty title shows
        // titleImage with blank text. The toolbar layout must contain titleImage here, because
        // this branch does not null-check it. Until setUpView has found a toolbar, the platform
        // title is used instead.
        if (mToolBar != null) {
            if (!TextUtils.isEmpty(title)) {
                mToolBar.findViewById(R.id.titleImage).setVisibility(View.GONE);
                mToolBar.setTitle(title);
            } else {
                mToolBar.findViewById(R.id.titleImage).setVisibility(View.VISIBLE);
                mToolBar.setTitle("");
            }
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void onStop() {
        // Shutting down drops any pending NotificationRemover, so a banner still showing is
        // removed by removeNotificationFragment in onPause instead.
        notificationExecutor.shutdownNow();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new executor is made on every start because a shut-down executor cannot accept tasks
        // again.
        notificationExecutor = Executors.newSingleThreadScheduledExecutor();

        if (mToolBar != null) {
            // Covers a title set before onStart, for example through the manifest label, by hiding
            // titleImage once a title exists.
            if (!TextUtils.isEmpty(getTitle()) && mToolBar.findViewById(R.id.titleImage) != null)
                mToolBar.findViewById(R.id.titleImage).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a NotificationRemover running after this point removes
        // without animation.
        mResumed = false;
        super.onPause();

        try {
            // Cleanup order is: remove the banner, then unregister the receiver, then dismiss the
            // overlay. An exception at any step skips the steps after it, but the pause still
            // completes.
            removeNotificationFragment();

            LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(notificationReceiver);

            if(mLoadingOverlay != null){
                if(mLoadingOverlay.isShowing()) {
                    mLoadingOverlay.dismiss();
                }
                // Nulling forces setProgressVisibility to build a new overlay on the next call.
                mLoadingOverlay = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPostResume() {

        // Registration happens in onPostResume, after the resume work, and pairs with the
        // unregister call in onPause.
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(notificationReceiver, new IntentFilter("au.com.dalrobex.NOTIFY"));

        super.onPostResume();
    }

    /**
     * The layout must contain R.id.toolbar. The spinner is optional: without it, only the overlay
     * is managed.
     */
    public void setUpView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolBar = toolbar;
        setSupportActionBar(toolbar);

        mProgressBar = findViewById(R.id.progress_spinner);
        // The indeterminate drawable is tinted white only when isDalroBexVersion() returns true.
        if (isDalroBexVersion() && mProgressBar != null) {
            Drawable progressDrawable = mProgressBar.getIndeterminateDrawable();
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        // Starts with the spinner hidden, and creates the overlay if the activity is still alive.
        setProgressVisibility(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Shows or hides the toolbar spinner and the full-screen LoadingOverlay together. The overlay
     * part is skipped once the activity is finishing or destroyed, while the spinner is still
     * updated.
     */
    public void setProgressVisibility(boolean visible) {
        if (mProgressBar != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            mProgressBar.setVisibility(visibility);
        }

        if (!isFinishing() && !isDestroyed()) {
            if (mLoadingOverlay == null)
                mLoadingOverlay = new LoadingOverlay(this);

            if (visible) {
                mLoadingOverlay.show();
            } else {
                mLoadingOverlay.dismiss();
            }
        }
    }

    /**
     * Re-enables the views the caller disabled during the request, then shows the server's
     * ScreenMessage. Any exception falls back to the generic error text. Causes include a null
     * networkResponse, a body that is not JSON, a missing ScreenMessage, or an id not found in the
     * layout. In the last case the remaining ids stay disabled. Nothing happens once the activity
     * is finishing.
     */
    public void handleError(int[] enableAgainIds, VolleyError error) {
        if (!isFinishing()) {
            try {
                if (enableAgainIds != null && enableAgainIds.length > 0) {
                    for (int id : enableAgainIds) {
                        findViewById(id).setEnabled(true);
                    }
                }

                JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                NotificationHelper.showNotification(BaseActivity.this, getString(R.string.alert_generic_title), data.getString("ScreenMessage"), NotificationFragment.TYPE_FAIL);
            } catch (Exception e) {
                NotificationHelper.showNotification(BaseActivity.this, getString(R.string.alert_generic_error_title), getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
            }
            setProgressVisibility(false);
        }
    }

    /**
     * Adapts handleError into a Volley listener. For example, errorListener(R.id.submit)
     * re-enables that view when the request fails.
     */
    public Response.ErrorListener errorListener(final int... enableAgainIds) {
        return error -> handleError(enableAgainIds, error);
    }

    /**
     * The caller's handler runs first, then the default handling with view re-enabling.
     */
    public Response.ErrorListener errorListener(final IErrorHandler handler, final int... enableAgainIds) {
        return error -> {
            handler.onError(error);
            handleError(enableAgainIds, error);
        };
    }

    /**
     * In this overload the default handling runs first and the caller's handler second, the
     * opposite order to the one above.
     */
    public Response.ErrorListener errorListener(final IErrorHandler handler) {
        return error -> {
            handleError(error);
            handler.onError(error);
        };
    }

    /**
     * Shows the server's ScreenMessage through the application context, or the generic error when
     * there is no response body. A body that is not JSON, or that has no ScreenMessage key, raises
     * JSONException and also gives the generic error. The finally block always hides the progress
     * indicators. For example, the body {"ScreenMessage":"Card declined"} shows "Card declined"
     * under alert_generic_title.
     */
    public void handleError(VolleyError error) {
        if (!isFinishing()) {
            try {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_generic_title), data.getString("ScreenMessage"), NotificationFragment.TYPE_FAIL);
                } else {
                    NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_generic_error_title), getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
                }
            } catch (JSONException ex) {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_generic_error_title), getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
            } finally {
                setProgressVisibility(false);
            }
        }
    }

    protected abstract String getScreenName();

    /**
     * Uses the given request only as a template. Its method, URL, headers and tag are copied into
     * a StreamRequest with a null body, and only that copy is queued. The raw response bytes go to
     * listener.
     */
    public <T> void sendRequestForBytes(Request<T> request, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener, final int sessionType) {
        try {
            final StreamRequest stringRequest = new StreamRequest(request.getMethod(), request.getUrl(), request.getHeaders(), null, listener, error -> {
                // Only a 401 that carries a body goes on to the ServiceCode checks. Every other
                // failure is passed straight to errorListener.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode == 401) {
                    try {
                        JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                        if (data.has("ServiceCode")) {
                            int errorCode = data.getInt("ServiceCode");

                            // For example, ServiceCode 2005 or 20001 counts as an expired session,
                            // while 2012 goes to the else branch and reaches errorListener unless
                            // it is 10019.
                            if ((errorCode >= 2000 && errorCode <= 2011) || errorCode == 20001) {
                                //Session expired handle according to session type

                                if (sessionType == USER_SESSION) {
                                    // The request's tag string decides whether launchLoginScreen
                                    // finishes this activity; a null tag becomes an empty string.
                                    launchLoginScreen(request.getTag() != null ? request.getTag().toString() : "");
                                } else {
                                    // Renews the device session with renewSession(true). If
                                    // renewal fails, errorListener receives the original 401
                                    // error.
                                    new SignIn(BaseActivity.this, new SignIn.SignInCallback() {
                                        @Override
                                        public void signInError() {
                                            if (errorListener != null) {
                                                errorListener.onErrorResponse(error);
                                            }
                                        }

                                        @Override
                                        public void signInFinished() {
                                            try {
                                                SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                                String session = prefs.getString("sessionToken", null);

                                                // Writes the renewed token under Pz-Authorisation
                                                // into the map returned by request.getHeaders(),
                                                // then builds the retry from that map.
                                                request.getHeaders().put("Pz-Authorisation", session);

                                                // The retry's handler never renews again, so each
                                                // call makes at most one retry. A 401 with
                                                // ServiceCode 10019 clears the stored data; every
                                                // other error reaches errorListener.
                                                StreamRequest stringRequest = new StreamRequest(request.getMethod(), request.getUrl(), request.getHeaders(), null, listener, error -> {
                                                    try {
                                                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                                            if (401 == error.networkResponse.statusCode) {
                                                                JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                                                                if (data.has("ServiceCode")) {
                                                                    int errorCode = data.getInt("ServiceCode");
                                                                    if (errorCode == 10019) {
                                                                        clearData();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {

                                                    }

                                                    if (errorListener != null) {
                                                        errorListener.onErrorResponse(error);
                                                    }
                                                });

                                                stringRequest.setTag(request.getTag());
                                                getRequestQueue().add(stringRequest);
                                            } catch (AuthFailureError authFailureError) {
                                                authFailureError.printStackTrace();
                                            }
                                        }
                                    }).renewSession(true);
                                }
                            } else {
                                // On the first attempt, 10019 clears the stored credentials and
                                // returns without calling errorListener.
                                if (errorCode == 10019) {
                                    clearData();
                                    return;
                                }

                                if (errorListener != null) {
                                    errorListener.onErrorResponse(error);
                                }
                            }
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (JSONException e) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });

            // Copying the tag lets callers cancel the queued copy by the tag they set on their own
            // request.
            stringRequest.setTag(request.getTag());
            getRequestQueue().add(stringRequest);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

    }

    public <T> void sendRequest(Request<T> request, final Response.Listener<JSONObject> jsonListener, final Response.ErrorListener errorListener, final int sessionType) {
        try {
            // The body must be JSON object text. Otherwise JSONException skips to the catch, and
            // nothing is queued; errorListener gets the error.
            JSONObject json = request.getBody() == null ? null : new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
            // The parsed body and copied headers go into PTJsonObjectReqest; the JSON response is
            // delivered to jsonListener.
            final PTJsonObjectReqest stringRequest = new PTJsonObjectReqest(request.getMethod(), request.getUrl(), json, request.getHeaders(), jsonListener, error -> {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode == 401) {
                    try {
                        JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                        if (data.has("ServiceCode")) {
                            int errorCode = data.getInt("ServiceCode");

                            if ((errorCode >= 2000 && errorCode <= 2011) || errorCode == 20001) {
                                //Session expired handle according to session type

                                if (sessionType == USER_SESSION) {
                                    launchLoginScreen(request.getTag() != null ? request.getTag().toString() : "");
                                } else {
                                    new SignIn(BaseActivity.this, new SignIn.SignInCallback() {
                                        @Override
                                        public void signInError() {
                                            if (errorListener != null) {
                                                errorListener.onErrorResponse(error);
                                            }
                                        }

                                        @Override
                                        public void signInFinished() {
                                            try {
                                                // The body is parsed again for the retry, so the
                                                // retried request carries the same JSON as the first
                                                // one.
                                                JSONObject json = request.getBody() == null ? null : new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));

                                                SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                                String session = prefs.getString("sessionToken", null);
                                                Map<String, String> params = request.getHeaders();

                                                params.put("Pz-Authorisation", session);

                                                PTJsonObjectReqest stringRequest = new PTJsonObjectReqest(request.getMethod(), request.getUrl(), json, params, jsonListener, error -> {
                                                    try {
                                                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                                            if (401 == error.networkResponse.statusCode) {
                                                                JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                                                                if (data.has("ServiceCode")) {
                                                                    int errorCode = data.getInt("ServiceCode");
                                                                    if (errorCode == 10019) {
                                                                        clearData();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {

                                                    }

                                                    if (errorListener != null) {
                                                        errorListener.onErrorResponse(error);
                                                    }
                                                });

                                                stringRequest.setTag(request.getTag());
                                                getRequestQueue().add(stringRequest);

                                            } catch (AuthFailureError | JSONException authFailureError) {
                                                authFailureError.printStackTrace();
                                            }
                                        }
                                    }).renewSession(true);
                                }
                            } else {
                                if (errorCode == 10019) {
                                    clearData();
                                    return;
                                }

                                if (errorListener != null) {
                                    errorListener.onErrorResponse(error);
                                }
                            }
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (JSONException e) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });

            stringRequest.setTag(request.getTag());
            getRequestQueue().add(stringRequest);
        } catch (AuthFailureError | JSONException e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
    }

    /**
     * Same flow as the JSON overload, but the response is parsed by GsonRequest into someClass and
     * delivered to gsonListener.
     */
    public <T> void sendRequest(Request<T> request, final Response.Listener<T> gsonListener, final Response.ErrorListener errorListener, final Class<T> someClass, final int sessionType) {
        try {
            JSONObject json = request.getBody() == null ? null : new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
            final GsonRequest<T> gsonRequest = new GsonRequest<T>(request.getMethod(), request.getUrl(), json, request.getHeaders(), someClass, gsonListener, error -> {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode == 401) {
                    try {
                        JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                        if (data.has("ServiceCode")) {
                            int errorCode = data.getInt("ServiceCode");

                            if ((errorCode >= 2000 && errorCode <= 2011) || errorCode == 20001) {
                                //Session expired handle according to session type

                                if (sessionType == USER_SESSION) {
                                    launchLoginScreen(request.getTag() != null ? request.getTag().toString() : "");
                                } else {
                                    new SignIn(BaseActivity.this, new SignIn.SignInCallback() {
                                        @Override
                                        public void signInError() {
                                            if (errorListener != null) {
                                                errorListener.onErrorResponse(error);
                                            }
                                        }

                                        @Override
                                        public void signInFinished() {
                                            try {
                                                JSONObject json = request.getBody() == null ? null : new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));

                                                SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                                                String session = prefs.getString("sessionToken", null);
                                                Map<String, String> params = request.getHeaders();

                                                params.put("Pz-Authorisation", session);

                                                GsonRequest<T> stringRequest = new GsonRequest<T>(request.getMethod(), request.getUrl(), json, params, someClass, gsonListener, error -> {
                                                    try {
                                                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                                            if (401 == error.networkResponse.statusCode) {
                                                                JSONObject data = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                                                                if (data.has("ServiceCode")) {
                                                                    int errorCode = data.getInt("ServiceCode");
                                                                    if (errorCode == 10019) {
                                                                        clearData();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }

                                                    if (errorListener != null) {
                                                        errorListener.onErrorResponse(error);
                                                    }
                                                });

                                                stringRequest.setTag(request.getTag());
                                                getRequestQueue().add(stringRequest);

                                            } catch (AuthFailureError | JSONException authFailureError) {
                                            }
                                        }
                                    }).renewSession(true);
                                }
                            } else {
                                if (errorCode == 10019) {
                                    clearData();
                                    return;
                                }

                                if (errorListener != null) {
                                    errorListener.onErrorResponse(error);
                                }
                            }
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (JSONException e) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });
            gsonRequest.setTag(request.getTag());
            getRequestQueue().add(gsonRequest);
        } catch (AuthFailureError | JSONException e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
    }

    /**
     * Removes only userID and balance, keeping the session token and device credentials. It then
     * shows a dialog that cannot be cancelled. Login opens LoginActivity with CLEAR_TOP. Both
     * buttons finish this activity unless the caller's tag is exactly
     * "au.com.dalrobex.ParkingFragment", in which case the hosting activity stays open.
     */
    private void launchLoginScreen(final String callerTag) {
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = prefs.edit();
        data.remove("userID");
        data.remove("balance");
        data.apply();

        // The spinner and overlay are hidden before the dialog, so the dialog is not left under a
        // loading overlay.
        setProgressVisibility(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.session_expired_title));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_login_text, (dialogInterface, i) -> {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (!callerTag.equals("au.com.dalrobex.ParkingFragment")) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            if (!callerTag.equals("au.com.dalrobex.ParkingFragment")) {
                finish();
            }
        });
        builder.setMessage(R.string.session_expired_login);
        builder.show();
    }

    /**
     * A wider reset than launchLoginScreen that also removes deviceUniqueId and devicePassword. It
     * restarts at MainActivity with NEW_TASK and CLEAR_TOP and finishes this screen. The fail
     * notification is sent after finish() is called.
     */
    private void clearData() {
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = prefs.edit();
        data.remove("balance");
        data.remove("userID");
        data.remove("deviceUniqueId");
        data.remove("devicePassword");
        data.apply();

        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        NotificationHelper.showNotification(BaseActivity.this, getString(R.string.alert_generic_title), "Your mobile number does not appear to be in our system. Please sign up or call xxxxxx for more info", NotificationFragment.TYPE_FAIL);
    }

    private static void updateAndroidSecurityProviderAsync() {
    }

    /**
     * Entry point for callers outside an activity. It sets the shared context only if no activity
     * has set it yet, then returns the shared queue.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (BaseActivity.context == null)
            BaseActivity.context = context.getApplicationContext();

        return getRequestQueue();
    }

    public static RequestQueue getRequestQueue() {
        updateAndroidSecurityProviderAsync();

        // Built once by VanillaStack from the static context; later calls return the same queue.
        if (mRequestQueue == null)
            mRequestQueue = VanillaStack.getRequestQueue(context);

        return mRequestQueue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the fragment through a WeakReference, so a pending task does not keep a removed
     * fragment reachable. It does nothing if the fragment was already collected or detached, for
     * example by removeNotificationFragment.
     */
    public class NotificationRemover implements Runnable {
        private final WeakReference<NotificationFragment> notification;

        NotificationRemover(NotificationFragment notification) {
            this.notification = new WeakReference<>(notification);
        }

        @Override
        public void run() {
            NotificationFragment nFragment = notification.get();

            if (nFragment != null && nFragment.isAdded()) {
                if (!isFinishing()) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();

                    // Slide animations are used only while the screen is resumed; otherwise the
                    // fragment is removed without animation.
                    if (mResumed)
                        transaction.setCustomAnimations(R.anim.alert_slide_down, R.anim.alert_slide_up, R.anim.alert_slide_down, R.anim.alert_slide_up);

                    transaction.remove(nFragment);
                    transaction.commit();
                }

                // Cleared even when the activity is finishing, so the next banner in any activity
                // is not blocked.
                showingError = false;
            }
        }
    }

    private void displayNotification(String title, String message, int type) {
        // A fail type opens a modal dialog instead of a banner. Linkify.ALL makes web addresses,
        // emails, phone numbers and map addresses in the message tappable.
        if (type == NotificationFragment.TYPE_FAIL && !isFinishing()) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialogStyle);
            if (title != null) {
                builder.setTitle(title);
            }

            final SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.ALL);
            builder.setMessage(s);

            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

            AlertDialog alertDialog = builder.show();
            TextView alertMessage = alertDialog.findViewById(android.R.id.message);
            // The message TextView exists only once the dialog is shown, so the movement method
            // that makes the links clickable is set after show().
            alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            synchronized (this) {
                // Only one banner shows at a time. While showingError is true, new success or info
                // messages are dropped rather than queued.
                if (!showingError && !isFinishing()) {
                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.setCustomAnimations(R.anim.alert_slide_down, R.anim.alert_slide_up, R.anim.alert_slide_down, R.anim.alert_slide_up);

                        notification = NotificationFragment.newInstance(title, message, type);
                        notification.setRetainInstance(false);
                        transaction.add(android.R.id.content, notification, "notification");
                        // commitAllowingStateLoss lets the banner be added even after the activity
                        // state has been saved, without throwing.
                        transaction.commitAllowingStateLoss();

                        // The banner is removed 5500 ms (5.5 seconds) after it is added, on the
                        // executor created in onStart.
                        notificationExecutor.schedule(new NotificationRemover(notification), 5500, TimeUnit.MILLISECONDS);
                    } catch (Exception ignored) {
                    }

                    // Set after the attempt, whatever its outcome, and reset by
                    // NotificationRemover or removeNotificationFragment.
                    showingError = true;
                }
            }
        }
    }

    /**
     * Called from onPause. It removes the current banner immediately and clears showingError, so
     * the next screen can show its own banner.
     */
    private void removeNotificationFragment() {
        if (notification != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(notification);
            notification = null;
            transaction.commit();
            showingError = false;
        }
    }

    public Boolean isAucklandVersion() {
        // Compares two fixed string literals that differ, so this returns false and
        // isDalroBexVersion returns true.
        return TextUtils.equals("au.com.dalrobex", "au.com.dalrobex.atpark");
    }

    public Boolean isDalroBexVersion() {
        return !isAucklandVersion();
    }

    /**
     * Static check for code that holds an activity reference: a null, finishing or destroyed
     * activity gives false.
     */
    public static boolean isParentAlive(Activity parent) {
        if (parent == null) return false;
        if (parent.isFinishing()) return false;

        return !parent.isDestroyed();
    }

    /**
     * Returns true when the active network reports either the VALIDATED or the INTERNET
     * capability. When there are no capabilities, for example with no active network, it returns
     * false.
     */
    public boolean isConnectedToNetwork() {
        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null && (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
    }
}
