/*
 * Keeps the push messaging token in a static field backed by the user preferences file, and
 * reports a new token to the server for this device. setFireBaseInstanceId removes the stored
 * token and sends the new one through a Volley request. On success, saveFireBaseInstanceId stores
 * it in both places; on failure, the token is cleared everywhere and deleted from messaging.
 */
package au.com.dalrobex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.api.DalroBexApi;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseUtils {

    private static String mFireBaseInstanceId;
    private static final String TAG = "FirebaseUtils";

    /**
     * Reads preferences only while the cached field is null, so after a save the field answers
     * directly; a missing key leaves it null, and the next call reads again.
     */
    public static synchronized String getFireBaseInstanceId(Context context) {
        if (FirebaseUtils.mFireBaseInstanceId == null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE);

            FirebaseUtils.mFireBaseInstanceId = settings.getString(Constants.APP_FIREBASE_INSTANCE_ID, null);
        }
        return FirebaseUtils.mFireBaseInstanceId;
    }

    public static synchronized void setFireBaseInstanceId(final Context context, final String newFireBaseInstanceId) {
        final SharedPreferences settings = context.getApplicationContext().getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE);
        // The old stored token is removed before any request, so when no device id exists nothing
        // is sent and the key stays empty.
        settings.edit().remove(Constants.APP_FIREBASE_INSTANCE_ID).apply();
        String mDeviceUniqueId = settings.getString(Constants.DEVICE_UNIQUE_ID_KEY, null);
        String mSessionToken = settings.getString(Constants.SESSION_TOKEN_KEY, "");
        if (mDeviceUniqueId != null) {
            JsonObjectRequest mRequest = new DalroBexApi(mSessionToken).updateDeviceAppInstanceId(mDeviceUniqueId, newFireBaseInstanceId, response -> {
                saveFireBaseInstanceId(context, newFireBaseInstanceId);
            }, error -> {
                // On any request error, auto-init is turned off and the token is dropped from the
                // field, from preferences and from messaging.
                FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                FirebaseUtils.mFireBaseInstanceId = null;
                saveFireBaseInstanceId(context, null);
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("Installations", "messaging token deleted");
                    } else
                        Log.e("Installations", "Unable to delete messaging token");
                });

            });
            // Tagging requests with the service class name lets the queue cancel them as a group
            // by that tag.
            mRequest.setTag(MessagingService.class.getName());
            BaseActivity.getRequestQueue(context).add(mRequest);
        }
    }

    public static void saveFireBaseInstanceId(final Context context, final String newFireBaseInstanceId) {
        FirebaseUtils.mFireBaseInstanceId = newFireBaseInstanceId;
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE);
        settings.edit().putString(Constants.APP_FIREBASE_INSTANCE_ID, FirebaseUtils.mFireBaseInstanceId).apply();
    }
}
