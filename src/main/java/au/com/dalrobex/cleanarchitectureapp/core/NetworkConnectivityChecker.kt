/*
 * Returns true only when the connectivity service exists and reports an active network with a
 * nonzero handle; a missing service or network gives false.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.content.Context
import android.net.ConnectivityManager

object NetworkConnectivityChecker {

    fun isDeviceConnectedToInternet(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (connectivityManager != null) {
            val network = connectivityManager.activeNetwork
            network != null && network.networkHandle != 0L
        } else {
            false
        }
    }

}
