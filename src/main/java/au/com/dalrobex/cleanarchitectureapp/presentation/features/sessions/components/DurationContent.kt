/*
 * Draws the duration of one session history entry as card text; the entry is fixed at
 * construction, so each instance always shows that entry.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

internal class DurationContent(private val sessionHistoryInfoUIModel: SessionHistoryInfoUIModel) {
    @Composable
    operator fun invoke() {
        SessionHistoryCardText(sessionHistoryInfoUIModel.duration)
    }
}
