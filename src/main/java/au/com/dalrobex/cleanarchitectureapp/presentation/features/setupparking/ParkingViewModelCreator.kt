/*
 * Builds the set-up-parking view model through its factory, passing the zone name, meter id and
 * initialisation type read from the launching intent's extras.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.lifecycle.ViewModel

internal class ParkingViewModelCreator(
    private val activity: SetUpParkingActivity
) : Function1<SetUpParkingViewModel.SetUpParkingViewModelFactory, ViewModel> {
    /**
     * Each argument is null when the intent carries no extras or the key is absent.
     */
    override fun invoke(factory: SetUpParkingViewModel.SetUpParkingViewModelFactory): ViewModel =
        factory.create(
            activity.intent.extras?.getString("PARKING_ZONE_NAME_KEY"),
            activity.intent.extras?.getString("PARKING_METER_ID_KEY"),
            activity.intent.extras?.getString("PARKING_INITIALISATION_TYPE_KEY")
        )
}
