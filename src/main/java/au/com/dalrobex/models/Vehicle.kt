/*
 * Vehicle is a record mapped by Gson, with each JSON key named in SerializedName. parkingHistory
 * has no annotation, so Gson uses its field name. Gson reads and writes fields directly, so
 * numberPlate keeps whatever case was stored, and only Kotlin callers see it upper-cased.
 */
package au.com.dalrobex.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

class Vehicle {
    @SerializedName("VehicleId")
    var vehicleId: Int? = null

    @SerializedName("UserUri")
    var userUri: Any? = null

    @SerializedName("NumberPlate")
    var numberPlate: String? = null
        get() {
            // The plate is upper-cased with the default locale on each read, so "abc123" reads as
            // "ABC123", while null stays null.
            return field?.uppercase(Locale.getDefault())
        }

    @SerializedName("StateOfRegistration")
    var stateOfRegistration: String? = null

    @SerializedName("NominatedForAutoPayment")
    var nominatedForAutoPayment: Boolean = false

    @SerializedName("Barcode")
    var barcode: Any? = null

    @SerializedName("VehicleStatus")
    var vehicleStatus: Any? = null
    var parkingHistory: String? = null

    @SerializedName("Links")
    var links: List<Link> = ArrayList()
}
