/*
 * Draws the date and time of one session history entry as card text when the instance is invoked
 * during composition.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

internal class DateTimeContent(private val sessionHistoryInfoUIModel: SessionHistoryInfoUIModel) {
    @Composable
    operator fun invoke() {
        SessionHistoryCardText(sessionHistoryInfoUIModel.dateTime)
    }
}
