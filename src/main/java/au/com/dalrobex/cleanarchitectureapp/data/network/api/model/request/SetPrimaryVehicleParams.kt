/*
 * Request body holding the id of the vehicle to make primary.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

data class SetPrimaryVehicleParams(
    val primaryVehicleId: Int
)
