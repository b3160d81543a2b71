/*
 * Collects the model's end-time string flow, discarding every value, until it completes or is
 * cancelled.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import kotlinx.coroutines.flow.collect

internal suspend fun CollectUpdateEndTimeString(
    model: SetUpParkingViewModel
) {
    model.updateEndTimeString.collect()
}
