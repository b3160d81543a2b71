package au.com.dalrobex.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one unique id for this installation in the "openudid_prefs" preferences under "openudid",
 * where OpenUDID_service reads it. The id is made on this device only: nothing is asked of other
 * apps or of the network.
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private OpenUDID_manager() {
    }

    /**
     * Makes sure an id is stored: an id already saved is kept, otherwise a new random one is
     * saved. Safe to call on every activity start.
     */
    public static synchronized void sync(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getString(PREF_KEY, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(PREF_KEY, id).apply();
        }
    }
}
