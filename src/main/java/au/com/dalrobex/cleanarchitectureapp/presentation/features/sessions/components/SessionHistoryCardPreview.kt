/*
 * Shows SessionHistoryCard with the first entry of MOCK_LIST and two empty callback lambdas.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import androidx.compose.runtime.Composable

/**
 * Indexing [0] throws if MOCK_LIST is empty.
 */
val SessionHistoryCardPreview: @Composable () -> Unit = {
    SessionHistoryCard(
        SessionHistoryInfoUIModel.MOCK_LIST[0],
        { },
        { },
    )
}
