/*
 * Stores the launch counter as one int in a private shared preferences file, opening the file by
 * name through the given Context on every access.
 */
package au.com.dalrobex.google.review;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferenceHelper {
    private static final String PREF_FILE_NAME = "android_google_rate_pref_file";
    private static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";

    private PreferenceHelper() {}

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }
    static void setLaunchTimes(Context context, int launchTimes) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_KEY_LAUNCH_TIMES, launchTimes);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getLaunchTimes already sees the new count.
        editor.apply();
    }

    static int getLaunchTimes(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key reads as 0, so a fresh install starts counting from zero.
        return preferences.getInt(PREF_KEY_LAUNCH_TIMES, 0);
    }
}
