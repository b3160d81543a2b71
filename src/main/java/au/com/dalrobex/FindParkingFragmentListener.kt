package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel

/**
 * The parcel is null when the set-up screen returned no parcel; the host then shows the
 * notification with empty text.
 */
interface FindParkingFragmentListener {
    fun onParkingStarted(parkingStartedParcel: ParkingStartedParcel?)
}
