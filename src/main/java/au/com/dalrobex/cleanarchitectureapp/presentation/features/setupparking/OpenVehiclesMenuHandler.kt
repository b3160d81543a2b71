/*
 * Opens the account menu at its vehicles entry, clearing the view model's cached active details
 * first so the clearing always happens before the menu is launched.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.R
import au.com.dalrobex.helper.Utils

internal class OpenVehiclesMenuHandler(
    private val activity: SetUpParkingActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.setUpParkingViewModel.clearCachedActiveDetails()
        Utils.launchAccountMenu(
            activity,
            activity.getString(R.string.settings_account_vehicles_name)
        )
    }
}
