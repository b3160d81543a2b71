/*
 * Holds request header names, a few server result codes and helpers for the session-token header.
 * The token helpers check for the header on a response's originating request and add or replace it
 * on a request. clearAppStateAndRelaunch removes stored device and account values, sets the launch
 * state back to PhoneNumber and restarts LauncherActivity.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.content.ContextCompat

import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.PTApplication
import au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.helper.AppLaunchState

import okhttp3.Request
import okhttp3.Response

object ApiUtils {
    const val KEY_APPLICATION_KEY = "Pz-ApplicationKey"
    const val KEY_SESSION_TOKEN_HEADER = "Pz-Authorisation"
    const val KEY_APPLICATION_NAME = "Pz-ApplicationName"
    const val KEY_VERSION_NAME = "Pz-ApplicationVersion"
    const val KEY_PLATFORM_ID = "PlatformId"
    const val CODE_TICKET_RECENTLY_STARTED = 140100
    const val CODE_PROMOTION_ALREADY_APPLIED = 170005
    const val CODE_ACCOUNT_DISABLED = 10019
    const val CODE_UPDATE_CARD_DETAILS = 140010

    /**
     * Dots are stripped, so "5.2.2" becomes "522".
     */
    val VersionName
        get() = "5.2.2".replace("\\.".toRegex(), "")
    /**
     * The property's getter already compiles to getVersionName, so this function needs a different
     * JVM name to avoid a signature clash.
     */
    @JvmName("versionNameOf") fun getVersionName(): String = VersionName

    fun isRequestWithSessionToken(response: Response): Boolean {
        val token = response.request().header(KEY_SESSION_TOKEN_HEADER)
        // A whitespace-only header value counts as no token; the blank check also covers empty.
        return !token.isNullOrEmpty() && !token.isBlank()
    }

    /**
     * header() replaces any existing value of this header rather than adding a second one.
     */
    fun newRequestWithSessionToken(request: Request, sessionToken: String) =
        request.newBuilder()
            .header(KEY_SESSION_TOKEN_HEADER, sessionToken)
            .build()

    fun clearAppStateAndRelaunch() {
        val context: Context = PTApplication.getContext()
        val sharedPref: SharedPreferences = PreferenceUtil.getAppPrefs(context)
        val editor = sharedPref.edit()
        // Session token, timestamp, type and phone number keys are not removed here.
        editor.remove(AuthStorage.KEY_BALANCE)
        editor.remove("userID")
        editor.remove(AuthStorage.KEY_DEVICE_UNIQUE_ID)
        editor.remove(AuthStorage.KEY_DEVICE_PASSWORD)
        editor.remove("deviceRegistered")
        // apply writes asynchronously, so the relaunch below may start before the removals reach
        // disk.
        editor.apply()

        // The launch state is set before the activity starts, so the launcher can read it.
        AppLaunchState.setLaunchState(context, AppLaunchState.PhoneNumber)
        val intent = Intent(context, LauncherActivity::class.java)
        // NEW_TASK lets the start succeed from a context that is not an Activity. CLEAR_TOP
        // removes activities above an existing LauncherActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.let { ContextCompat.startActivity(it, intent, null) }
    }
}
