/*
 * Consumes the cancel-zone-search flag on the activity view model: when it is true, the zone
 * search is cancelled and the flag is reset to false.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

class SyncCancelSearchZones(
    private val fragment: FindParkingFragment,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) {
    fun run() {
        if (fragment.mainActivityViewModel.cancelSearchZones.value) {
            findParkingScreenViewModel.onSearchZonesCancelled()
            fragment.mainActivityViewModel.cancelSearchZones.value = false
        }
    }
}
