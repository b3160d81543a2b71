/*
 * Holds one stored composable lambda that draws the find-parking bottom sheet content from the
 * mock screen params, with a plain Modifier.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams

object ComposableSingletonsFindParkingBottomSheetContent {
    internal val `lambda-1`: @Composable () -> Unit = { FindParkingBottomSheetContent(modifier = Modifier, params = FindParkingScreenParams.MOCK) }
}
