/*
 * Wraps the view model's showDateTimePickerBottomsheet call as a no-argument function that can be
 * passed to UI callbacks.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class ShowDateTimePickerListener(private val viewModel: FindParkingScreenViewModel) :
    () -> Unit {

    override fun invoke() {
        viewModel.showDateTimePickerBottomsheet()
    }

}
