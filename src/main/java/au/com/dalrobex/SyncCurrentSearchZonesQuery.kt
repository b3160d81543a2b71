/*
 * Each call copies the screen view model's current zone search query into the activity view model,
 * overwriting the previous value.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

class SyncCurrentSearchZonesQuery(
    private val fragment: FindParkingFragment,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) {
    fun run() {
        fragment.mainActivityViewModel.currentSearchZonesQuery.value =
            findParkingScreenViewModel.searchZonesQuery.value
    }
}
