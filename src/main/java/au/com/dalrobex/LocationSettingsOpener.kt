/*
 * Sends the user to the settings screen that can unblock location. If device location is switched
 * off, it opens the device location setting; otherwise it opens this app's settings page.
 */
package au.com.dalrobex

import android.content.Context

import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.openAppSettings
import au.com.dalrobex.cleanarchitectureapp.core.LocationUtils

internal class LocationSettingsOpener(private val context: Context) : () -> Unit {
    override fun invoke() {
        if (!LocationUtils.isDeviceLocationEnabled(context))
            LocationUtils.openDeviceLocationSetting(context)
        else
            context.openAppSettings()
    }
}
