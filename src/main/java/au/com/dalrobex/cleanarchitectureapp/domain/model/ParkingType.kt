/*
 * Lists parking types with numeric codes, maps each to a display string resource and converts
 * integer codes back into types.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.R

import com.google.gson.annotations.SerializedName

enum class ParkingType(val value: Int ) {
    /**
     * Gson reads "0" and the alternates "5" to "9" all as ON_STREET, while value stays 0.
     */
    @SerializedName(value =  "0", alternate = ["5","6","7","8","9"]) ON_STREET(0),
    @SerializedName(value = "1") OFF_STREET(1),
    @SerializedName(value = "2") LOADING_ZONES(2),
    @SerializedName(value = "3") MOTOR_CYCLE(3),
    @SerializedName(value = "4") DISABLED(4),
    @SerializedName(value = "-1") NOT_AVAILABLE(-1),
;
companion object{
    val ParkingType.parkingTypeStringResource : Int
        get() {
        return when (this) {
            ON_STREET -> R.string.parking_type_on_street
            OFF_STREET -> R.string.parking_type_off_street
            LOADING_ZONES -> R.string.parking_type_loading_zone
            MOTOR_CYCLE -> R.string.parking_type_motor_cycle
            DISABLED -> R.string.parking_type_accessibility
            NOT_AVAILABLE -> R.string.parking_type_unavailable
        }
    }
    /**
     * Both wrappers give Java callers named access to the same extension property.
     */
    @JvmName("parkingTypeStringResourceOf") fun ParkingType.getParkingTypeStringResource(): Int = parkingTypeStringResource
    @JvmName("parkingTypeStringResourceFor") fun getParkingTypeStringResource(parkingType: ParkingType): Int = parkingType.parkingTypeStringResource
    /**
     * Matches against each entry's value field, so an unknown code such as 7 returns
     * NOT_AVAILABLE, even though Gson maps "7" to ON_STREET.
     */
    fun Int.ordinalToEnum(): ParkingType {
        return entries.find { it.value ==  this } ?: NOT_AVAILABLE
    }
}
}
