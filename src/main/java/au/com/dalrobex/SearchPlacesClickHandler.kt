/*
 * Notifies the view model of the search button click, then sets its focusSearchPlaces flag to
 * true.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class SearchPlacesClickHandler(private val viewModel: FindParkingScreenViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.onSearchPlacesButtonClicked()
        viewModel.focusSearchPlaces.value = true
    }
}
