/*
 * Holds one parked vehicle's ticket, zone, location, cost and promotion data, filled by Gson using
 * the @SerializedName keys. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor; when Gson uses it, keys missing from the JSON keep null, 0 or false.
 * @JvmField exposes each property as a mutable public Java field with no getter or setter. Two
 * methods add yes-or-no answers on top of these fields.
 */
package au.com.dalrobex.models

import com.google.gson.annotations.SerializedName

/**
 * Data model representing a vehicle details parked in the DalroBex API.
 */
data class ParkedVehicle(

    @SerializedName("VehicleNumberPlate") @JvmField var numPlate: String? = null,
    @SerializedName("ZoneName") @JvmField var zone: String? = null,
    @SerializedName("ZoneDescription") @JvmField var zoneDes: String? = null,
    @SerializedName("VehicleId") @JvmField var vehicleId: Int? = null,
    @SerializedName("TicketStartTime") @JvmField var startTime: String? = null,
    @SerializedName("TicketEndTime") @JvmField var endTime: String? = null,
    @SerializedName("Duration") @JvmField var duration: Int = 0,
    @SerializedName("Latitude") @JvmField var latitude: String? = null,
    @SerializedName("Longitude") @JvmField var longitude: String? = null,
    @SerializedName("AllowStopParking") @JvmField var isAllowStopParking: Boolean = false,
    @SerializedName("TicketId") @JvmField var ticketId: Long = 0,
    @SerializedName("IsOfflineZone") @JvmField var isOfflineZone: Boolean = false,
    @SerializedName("Barcode") @JvmField var barcode: String? = null,
    @SerializedName("TicketStatus") @JvmField var ticketStatus: String? = null,
    @SerializedName("PromotionsEligible") @JvmField var promotionsEligible: Boolean = false,
    @SerializedName("HasPromotions") @JvmField var hasPromotions: Boolean = false,
    @SerializedName("ParkingCost") @JvmField var parkingCost: Double = 0.0,
    @SerializedName("TransactionId") @JvmField var transactionId: Long = 0,
    @SerializedName("DrivingReminder") @JvmField var drivingReminder: Boolean = false,
    @SerializedName("VehicleLabel") @JvmField var vehicleLabel: String? = null
) {

    // Both conditions must hold: isOfflineZone=true with barcode=null gives false, and any
    // non-null barcode in an online zone also gives false.
    fun isShowBarcode(): Boolean {
        return isOfflineZone && barcode != null
    }

    // Functions and properties have separate names in Kotlin, so this method can share the field's
    // name; it returns the field unchanged, giving callers a method to call in addition to the
    // public field.
    fun promotionsEligible(): Boolean {
        return promotionsEligible
    }
}
