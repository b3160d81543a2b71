/*
 * Draws the vehicle number plate of one session history entry as card text, through the same
 * SessionHistoryCardText used for the date and duration.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

internal class VehicleNumberPlateContent(private val sessionHistoryInfoUIModel: SessionHistoryInfoUIModel) {
    @Composable
    operator fun invoke() {
        SessionHistoryCardText(sessionHistoryInfoUIModel.vehicleNumberPlate)
    }
}
