/*
 * Turns a guest-parking deep-link URI into a zone, meter id and type triple, keeps that triple in
 * SharedPreferences across launches, and builds the Intent that opens SetUpParkingActivity with
 * it. getParams(Uri) parses the link, saveParams writes the fields under the keys "z", "id" and
 * "t", getParams(SharedPreferences) reads those same keys back, and deleteParams clears them.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import au.com.dalrobex.cleanarchitectureapp.domain.utils.KotlinUtils.getQueryParameterIgnoreCase
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity

data class AppLinkParams(
    val z: String?,
    val vmid: String?,
    val t: String?
) {
    companion object {
        const val GUEST_PARKING_PATH_PREFIX = "guestparking"
        const val GUEST_PARKING_ZONE_QUERY_PARAM_KEY = "z"
        /**
         * The link's "id" parameter fills the vmid field, and saveParams stores it under the same
         * "id" key.
         */
        const val GUEST_PARKING_VMID_QUERY_PARAM_KEY = "id"
        const val GUEST_PARKING_T_QUERY_PARAM_KEY = "t"

        /**
         * True when at least one of zone or meter id is non-empty, so z = "" with vmid = "A1"
         * gives true.
         */
        fun AppLinkParams.hasZoneOrVMID() = !(z.isNullOrEmpty() && vmid.isNullOrEmpty())

        fun AppLinkParams.getParkingIntent(context: Context): Intent {
            return Intent(context, SetUpParkingActivity::class.java)
                .putExtra("PARKING_ZONE_NAME_KEY", z)
                .putExtra("PARKING_METER_ID_KEY", vmid)
                .putExtra("PARKING_INITIALISATION_TYPE_KEY", t)
        }

        fun getParams(intentData: Uri?): AppLinkParams? {

            return if (intentData == null) {
                null
            } else {
                try {
                    // Only a last path segment equal to "guestparking" in any letter case matches,
                    // so ".../GuestParking?z=12" gives zone "12" with vmid and t null. The result
                    // is returned even when all three fields are null.
                    if (intentData.lastPathSegment.equals(GUEST_PARKING_PATH_PREFIX, ignoreCase = true)
                    ) {
                        // initialise parking deep link
                        val zone = intentData.getQueryParameterIgnoreCase(GUEST_PARKING_ZONE_QUERY_PARAM_KEY)
                        val vmid = intentData.getQueryParameterIgnoreCase(GUEST_PARKING_VMID_QUERY_PARAM_KEY)
                        val t = intentData.getQueryParameterIgnoreCase(GUEST_PARKING_T_QUERY_PARAM_KEY)
                        AppLinkParams(zone, vmid, t)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    // Any throwable raised while parsing gives null instead of propagating to the
                    // caller.
                    null
                }
            }
        }

        fun saveParams(prefs: SharedPreferences, params: AppLinkParams) {
            val editor = prefs.edit()
            // Passing null to putString removes that key, so saving a null field clears the value
            // stored earlier.
            editor.putString("z", params.z)
            editor.putString("id", params.vmid)
            editor.putString("t", params.t)
            editor.apply()
        }

        fun getParams(prefs: SharedPreferences): AppLinkParams? {
            val z = prefs.getString("z", null)
            val id = prefs.getString("id", null)
            val t = prefs.getString("t", null)

            // A stored t alone never yields params, because only z and id are checked here.
            return if (z.isNullOrEmpty() && id.isNullOrEmpty()) {
                null // Return null if both zone and meter id are empty
            } else {
                AppLinkParams(z, id, t)
            }
        }

        fun deleteParams(prefs: SharedPreferences) {
            val editor = prefs.edit()
            editor.remove("z")
            editor.remove("id")
            editor.remove("t")
            editor.apply()
        }
    }
}
