/*
 * Forwards a no-argument callback to the view model's remove-discount click handling.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class RemoveDiscountHandler(
    private val viewModel: SetUpParkingViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onRemoveDiscountClicked()
    }
}
