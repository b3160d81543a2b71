/*
 * Map parking result pairing a grouping level with zone parcels; either may be null, so readers
 * must check both.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.cleanarchitectureapp.domain.model.GroupingLevel
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

data class GetMapParkingLocationsResponse(
    val groupingLevel: GroupingLevel?,
    val parcelDataList: List<ParkingZoneParcel>?
)
