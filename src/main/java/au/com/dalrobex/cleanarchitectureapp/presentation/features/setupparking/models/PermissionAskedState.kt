/*
 * Records how far a permission request has gone and persists it as the enum's ordinal in the
 * private "userDetails" shared preferences. setState saves through apply, which writes
 * asynchronously, and getState reads the value back.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

import android.content.Context

enum class PermissionAskedState {
    Initial,
    FirstAsked,
    NeverAgain;

    companion object {
        private const val ENUM_KEY = "permission_asked_state_key"

        fun setState(context: Context, enumValue: PermissionAskedState) {
            val sharedPreferences = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Saving by ordinal means that reordering or inserting constants changes which state
            // an already stored value maps to.
            editor.putInt(ENUM_KEY, enumValue.ordinal)
            editor.apply()
        }

        fun getState(context: Context): PermissionAskedState {
            val sharedPreferences = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
            // A missing key gives -1. That value and any out-of-range ordinal fail the check
            // below, so a stored 5 returns Initial.
            val ordinal = sharedPreferences.getInt(ENUM_KEY, -1)

            if (ordinal >= 0 && ordinal < values().size) {
                return values()[ordinal]
            }

            // Return a default value if the ordinal is not valid
            return Initial
        }
    }
}
