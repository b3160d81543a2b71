package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle

/**
 * Stored composable lambda that always renders an enabled DalroBexDragHandle.
 */
internal val zoneInfoBottomSheetLambda1 = @Composable {
    DalroBexDragHandle(enabled = true)
}
