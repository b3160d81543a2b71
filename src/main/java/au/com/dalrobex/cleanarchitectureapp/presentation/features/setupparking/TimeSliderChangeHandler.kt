/*
 * Forwards each slider value and its error callback unchanged to the view model's time slider
 * handler.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class TimeSliderChangeHandler(
    private val viewModel: SetUpParkingViewModel
) : Function2<Int, () -> Unit, Unit> {
    override fun invoke(
        value: Int,
        onError: () -> Unit
    ) {
        viewModel.onTimeSliderValueChanged(value, onError)
    }
}
