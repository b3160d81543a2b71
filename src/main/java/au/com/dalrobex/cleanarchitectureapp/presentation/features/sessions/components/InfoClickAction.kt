/*
 * Binds one session history entry to an info-click callback, giving a no-argument function that a
 * click handler can call directly.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

internal class InfoClickAction(
    private val onInfoClicked: (SessionHistoryInfoUIModel) -> Unit,
    private val sessionHistoryInfoUIModel: SessionHistoryInfoUIModel,
) : () -> Unit {
    override fun invoke() {
        onInfoClicked(sessionHistoryInfoUIModel)
    }
}
