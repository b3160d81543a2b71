/*
 * Request body for a map location search around a latitude and longitude point.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

import au.com.dalrobex.models.ParkingLocatorFilter
import com.google.gson.annotations.SerializedName

/**
 * Every property has an explicit Gson key, so renaming a Kotlin property leaves the JSON
 * unchanged.
 */
data class GetMapParkingLocationsRequest(
    @SerializedName("filter")
    val filter: ParkingLocatorFilter,
    @SerializedName("lat")
    val latitude: Double,
    @SerializedName("lng")
    val longitude: Double,
    @SerializedName("distance")
    val distanceMeters: Double
)
