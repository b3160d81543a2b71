/*
 * Tracks whether each permission string is being requested for the first time, keeping one boolean
 * per key in the private "userDetails" preferences.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.content.Context
import android.content.SharedPreferences

class DalroBexPermissionPreferencesManager(context: Context) {
    private val sharedPreference: SharedPreferences =
        context.getSharedPreferences("userDetails", Context.MODE_PRIVATE)

    fun isFirstTimeRequestingPermission(permission: String): Boolean {
        val isFirstTime = sharedPreference.getBoolean(permission, true)

        // Marks the key as seen, so later calls return false until setBoolean resets it.
        if (isFirstTime) {
            sharedPreference.edit().putBoolean(permission, false).apply()
        }

        return isFirstTime
    }

    fun setBoolean(key: String, value: Boolean) {
        sharedPreference.edit().putBoolean(key, value).apply()
    }
}
