package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel

/**
 * The parcel parameter is non-null, so callers must handle null parcels first.
 */
interface FindParkingFragmentListener {
    fun onParkingStarted(parkingStartedParcel: ParkingStartedParcel)
}
