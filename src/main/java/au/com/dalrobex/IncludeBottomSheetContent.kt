/*
 * Supplies the composable content for the include-filter bottom sheet by handing the stored screen
 * params and a dismiss callback to FindParkingIncludeBottomSheet.
 */
package au.com.dalrobex

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections.FindParkingIncludeBottomSheet

class IncludeBottomSheetContent(
    private val findParkingScreenParams: FindParkingScreenParams,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) {
    @Composable
    fun content(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The dismiss argument is a bound method reference, so dismissing the sheet calls
        // onDismissIncludeFilterBottomSheet on this same view model instance.
        FindParkingIncludeBottomSheet(
            findParkingScreenParams,
            findParkingScreenViewModel::onDismissIncludeFilterBottomSheet
        )
    }
}
