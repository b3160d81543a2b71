/*
 * Holds a vehicle registration flagged primary or not; companion helpers build it from a Vehicle
 * and order lists with the primary plate first.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.models.Vehicle

data class Rego(
    val rego: String,
    val state: String,
    val vehicleId: Int,
    val isPrimary: Boolean = false
) {
    companion object {
        /**
         * Null fields become empty or 0, but isPrimary compares the raw id, so a null id is never
         * primary.
         */
        fun Vehicle.toRego(primaryVehicleId: Int): Rego? =
            try {
                Rego(
                    rego = this.numberPlate ?: "",
                    state = this.stateOfRegistration ?: "",
                    vehicleId = this.vehicleId ?: 0,
                    isPrimary = this.vehicleId == primaryVehicleId
                )
            } catch (e: Exception) {
                null
            }

        /** Sort: primary rego first, then others alphabetically by rego. */
        fun List<Rego>.sortByPrimaryThenRego(): List<Rego> =
            sortedWith(compareBy<Rego> { !it.isPrimary }.thenBy { it.rego })

        /**
         * JvmName avoids a JVM signature clash with the extension above.
         */
        @JvmName("sortByPrimaryThenRegoOf") fun sortByPrimaryThenRego(vehicleList: List<Rego>): List<Rego> = vehicleList.sortByPrimaryThenRego()
    }
}
