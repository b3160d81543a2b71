/*
 * Sets the model's fetchedInitialValidTicketCost value to true; repeated calls leave it true.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal fun MarkInitialTicketCostFetched(
    model: SetUpParkingViewModel
) {
    model.fetchedInitialValidTicketCost.value = true
}
