/*
 * Sorts parking availability into four levels and maps each level to UI resource ids. A level
 * comes either from an available/total count pair or from a ready-made percentage. Both paths use
 * the same strict thresholds: above 60 is HIGH, above 10 is MEDIUM, anything else is LOW.
 * Extension functions turn a level into colour, light colour, string and icon ids, and @JvmName
 * wrappers expose some of them as ordinary companion functions. Gson reads and writes UNAVAILABLE
 * as "NONE", while the other three constants keep their own names.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingType.Companion.ordinalToEnum

import com.google.gson.annotations.SerializedName

enum class Availability {
    @SerializedName("HIGH")
    HIGH,

    @SerializedName("MEDIUM")
    MEDIUM,

    @SerializedName("LOW")
    LOW,

    /**
     * JSON containing "NONE" maps to this constant, and the text "UNAVAILABLE" does not.
     */
    @SerializedName("NONE")
    UNAVAILABLE;

    companion object {
        fun getAvailability(available: Int, total: Int): Availability {
            // An available count of -1 or a total of zero both give UNAVAILABLE. The zero check
            // also prevents a division by zero below.
            return if (available == -1 || total == 0) UNAVAILABLE
            else {
                // Multiplying by 100f first keeps the maths in float. For example, 7 of 10 gives
                // 70 and HIGH, 6 of 10 gives exactly 60 and MEDIUM, and 1 of 10 gives 10 and LOW.
                // Negative counts other than -1 also end up LOW.
                val availabilityPercentage = (available * 100f) / total
                when {
                    availabilityPercentage > 60f -> HIGH
                    availabilityPercentage > 10f -> MEDIUM
                    else -> LOW
                }
            }
        }

        /**
         * Only null gives UNAVAILABLE here, so zero or negative percentages give LOW.
         */
        fun getAvailability(availabilityPercentage: Float?): Availability {
            return when {
                availabilityPercentage == null -> UNAVAILABLE
                availabilityPercentage > 60f -> HIGH
                availabilityPercentage > 10f -> MEDIUM
                else -> LOW
            }
        }


        /**
         * The receiver's level is ignored, so the icon depends only on the parking type. Types not
         * listed fall back to the on-street icon.
         */
        fun Availability.getParkingIconType(parkingType: ParkingType): Int {
            return when (parkingType) {
                ParkingType.OFF_STREET -> R.drawable.ic_parking_offstreet
                ParkingType.LOADING_ZONES -> R.drawable.ic_parking_loadingzone
                ParkingType.MOTOR_CYCLE -> R.drawable.ic_parking_motor
                ParkingType.DISABLED -> R.drawable.ic_parking_accessibilty_zone
                else -> R.drawable.ic_parking_onstreet
            }
        }

        /**
         * The int is converted with ParkingType.ordinalToEnum before the same lookup is done.
         */
        fun Availability.getParkingIconType(parkingType: Int): Int {
            return getParkingIconType(parkingType.ordinalToEnum())
        }

        /**
         * Both overloads share one JVM name, and their parameter types keep them apart.
         */
        @JvmName("parkingIconTypeOf") fun getParkingIconType(availability: Availability, parkingType: ParkingType): Int = availability.getParkingIconType(parkingType)
        @JvmName("parkingIconTypeOf") fun getParkingIconType(availability: Availability, parkingType: Int): Int = availability.getParkingIconType(parkingType)
        @JvmName("availabilityColorOf") fun getAvailabilityColor(availability: Availability): Int = availability.getAvailabilityColor()

        /**
         * The else branch can only be UNAVAILABLE, because the other three levels are listed.
         */
        fun Availability.getAvailabilityColor(): Int {
            return when (this) {
                HIGH -> R.color.green
                MEDIUM -> R.color.yellow
                LOW -> R.color.red
                else -> R.color.blue
            }
        }

        fun Availability.getAvailabilityColorLight(): Int {
            return when (this) {
                HIGH -> R.color.green_light
                MEDIUM -> R.color.yellow_light
                LOW -> R.color.red_light
                else -> R.color.blue_light
            }
        }
        fun Availability.getAvailabilityStringResource(): Int {
            return when (this) {
                HIGH -> R.string.parking_availability_high
                MEDIUM -> R.string.parking_availability_medium
                LOW -> R.string.parking_availability_low
                else -> R.string.parking_availability_unavailable
            }
        }

        /**
         * UNAVAILABLE has no list icon and returns null, so callers must handle a missing icon.
         */
        fun Availability.getAvailabilityIconIdForListItem(): Int? {
            return when (this) {
                HIGH -> R.drawable.ic_high_availability_vector
                MEDIUM -> R.drawable.ic_medium_availability_vector
                LOW -> R.drawable.ic_low_availability_vector
                else -> null
            }
        }

        /**
         * UNAVAILABLE maps to the empty string resource rather than to the unavailable text used
         * by getAvailabilityStringResource.
         */
        fun Availability.getAvailabilityStringIdForListItem(): Int {
            return when (this) {
                HIGH -> R.string.high_availability
                MEDIUM -> R.string.medium_availability
                LOW -> R.string.low_availability
                else -> R.string.empty_string
            }
        }

    }
}
