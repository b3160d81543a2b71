/*
 * Carries the primary vehicle id returned when a primary vehicle is set.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

data class SetPrimaryVehicleResponse(val primaryVehicleId: Int)
