/*
 * Adapts a no-argument callback so each call goes straight to the view model's find-location click
 * handler.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class FindLocationClickListener(private val viewModel: FindParkingScreenViewModel) :
    () -> Unit {

    override fun invoke() {
        viewModel.onFindLocationClicked()
    }

}
