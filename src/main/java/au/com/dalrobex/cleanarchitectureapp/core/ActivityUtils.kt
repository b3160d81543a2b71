/*
 * Extension functions on Context that build and start intents for the store page, the app's
 * settings screens, map apps and a PDF viewer. Most of them wrap startActivity in a try block and
 * return true once the intent is started, or false after logging or swallowing the exception.
 * findActivity walks the wrapper chain to the hosting Activity; goToNotificationSettings uses it
 * when asked to finish that screen.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider

import au.com.dalrobex.R

import com.google.android.gms.maps.model.LatLng

import java.io.File
import java.util.Locale

object ActivityUtils {

    private const val TAG = "ActivityUtils"

    /**
     * Tries the market: scheme first; if no app handles it, it opens the web store page instead.
     * That fallback startActivity is not caught, so a second ActivityNotFoundException reaches the
     * caller.
     */
    fun Context.forceUpdateApp() {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=au.com.dalrobex")
            )
            startActivity(intent)
        } catch (ignored: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=au.com.dalrobex")
            )
            startActivity(intent)
        }
    }

    /**
     * A context that is not a ComponentActivity, such as the application context, makes this do
     * nothing.
     */
    fun Context.dalroBexOnBackPressed() {
        (this as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Returns Unit, so a failure shows up only as a printed stack trace and is invisible to the
     * caller.
     */
    fun Context.openAppSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Returns true only when the intent started and, if finish is set, the Activity was found and
     * finished; any exception gives false.
     */
    fun Context.goToNotificationSettings(finish: Boolean = false) = try {
        val packageName = packageName
        val intent = Intent()
        when {
            // Above API 26 the intent also gets FLAG_ACTIVITY_NEW_TASK; at exactly API 26 it is
            // sent without that flag.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            else -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // Below API 26 the package and uid travel as plain string extras instead of
                // Settings.EXTRA_APP_PACKAGE.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
        }
        startActivity(intent)
        if (finish) {
            // If there is no hosting Activity, findActivity throws; the catch turns that into
            // false even though settings may already be open.
            findActivity().finish()
        }
        true
    } catch (_: Exception) {
        false
    }

    fun Context.goToAlarmSetting() = try {
        val packageName = packageName
        val intent = Intent()

        // On API 31 and later this opens the exact-alarm permission screen; earlier versions get
        // the general app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        // The package URI points both screens at this app rather than a list of all apps.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
        true
    } catch (_: Throwable) {
        false
    }

    /**
     * Unwraps baseContext until it reaches an Activity. A non-wrapper context ends the loop and
     * raises IllegalStateException.
     */
    internal fun Context.findActivity(): Activity {
        var context = this
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        throw IllegalStateException("This should be called in the context of an Activity")
    }
    /**
     * Non-extension form, exposed to Java under a distinct JVM name.
     */
    @JvmName("findActivityOf") internal fun findActivity(context: Context): Activity = context.findActivity()

    fun Context.openGoogleMapsNavigation(latLng: LatLng) = try {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=${latLng.latitude},${latLng.longitude}"))
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        true
    } catch (exception: Exception) {
        Log.e(TAG, exception.toString())
        false
    }

    fun Context.openGoogleMapsStreetView(latLng: LatLng) = try {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=${latLng.latitude},${latLng.longitude}&cbp=1,-90,,-3,-5.27&mz=21"))
        startActivity(intent)
        true
    } catch (exception: Exception) {
        Log.e(TAG, exception.toString())
        false
    }

    fun Context.openGoogleMaps(latLng: LatLng) = try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f", latLng.latitude, latLng.longitude))
            )
        )
        true
    } catch (exception: Exception) {
        Log.e(TAG, exception.toString())
        false
    }

    /**
     * The file must sit under a path shared by the "<package>.provider" FileProvider, or
     * getUriForFile throws and this returns false. The read-URI grant lets the chosen viewer open
     * the content URI. The chooser goes through the launcher so that the result comes back to the
     * caller.
     */
    fun Context.openPDFViewer(pdfFile: File, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) = try {
        val viewFileIntent = Intent(Intent.ACTION_VIEW)
        val pdfUri = FileProvider.getUriForFile(
            this,
            "${packageName}.provider",
            pdfFile
        )
        viewFileIntent.setDataAndType(pdfUri, "application/pdf")
        viewFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        launcher.launch(Intent.createChooser(viewFileIntent, this.getString(R.string.view_pdf)))
        true
    } catch (exception: Exception) {
        Log.e(TAG, exception.toString())
        false
    }
}
