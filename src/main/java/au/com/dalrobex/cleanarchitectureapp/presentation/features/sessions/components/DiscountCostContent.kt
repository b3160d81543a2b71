/*
 * Holds one session history entry and, when invoked during composition, passes the whole entry to
 * DiscountCost rather than a single field.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

internal class DiscountCostContent(private val sessionHistoryInfoUIModel: SessionHistoryInfoUIModel) {
    @Composable
    operator fun invoke() {
        DiscountCost(sessionHistoryInfoUIModel = sessionHistoryInfoUIModel)
    }
}
