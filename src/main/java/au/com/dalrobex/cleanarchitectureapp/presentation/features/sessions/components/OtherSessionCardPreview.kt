/*
 * Shows OtherSessionCard filled with mock session data and four empty callback lambdas.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Each run builds a new Dispatchers.IO scope for the mock list, and index 0 requires that list to
 * be non-empty.
 */
val OtherSessionCardPreview: @Composable () -> Unit = {
    OtherSessionCard(
        SessionInfoUIModel.getMockListWithScope(CoroutineScope(Dispatchers.IO))[0],
        { },
        { },
        { },
        { },
    )
}
