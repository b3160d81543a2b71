package au.com.dalrobex.cleanarchitectureapp.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The app's own preferences: the "userDetails" file that the rest of the app reads with
 * getSharedPreferences("userDetails", MODE_PRIVATE).
 */
object PreferenceUtil {
    private const val APP_PREFS = "userDetails"

    fun getAppPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE)

    fun set(prefs: SharedPreferences, key: String, value: Boolean) {
        prefs.edit { putBoolean(key, value) }
    }
}
