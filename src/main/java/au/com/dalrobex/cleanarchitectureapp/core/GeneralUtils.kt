/*
 * Provides Parcelable lookups on Intent and Bundle that pick the typed getter on Android 13 and
 * later, plus a device 12/24-hour check.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import au.com.dalrobex.PTApplication

object GeneralUtils {


    inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
        // Older APIs use the untyped getter with a safe cast, so an extra of the wrong type yields
        // null.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelableExtra(key) as? T
    }

    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }


    fun is24HourFormat(): Boolean {
        // Reads the setting through the application context on every call.
        return DateFormat.is24HourFormat(PTApplication.getContext())
    }
}
