/*
 * Forwards a no-argument results-cleared callback to the view model's onSearchZonesResultsCleared.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class SearchZonesResultsClearedListener(private val viewModel: FindParkingScreenViewModel) :
    () -> Unit {

    override fun invoke() {
        viewModel.onSearchZonesResultsCleared()
    }

}
