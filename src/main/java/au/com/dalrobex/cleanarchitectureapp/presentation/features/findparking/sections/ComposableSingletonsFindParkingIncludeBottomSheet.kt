/*
 * Stores two composable lambdas for the find-parking sheet: one draws the app's drag handle, and
 * the other renders the whole sheet from the mock params.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams

object ComposableSingletonsFindParkingIncludeBottomSheet {
    /**
     * Passes no arguments, so the drag handle uses its own defaults.
     */
    internal val `lambda-1`: @Composable () -> Unit = { DalroBexDragHandle() }

    /**
     * Sheet built from mock state. Dismissing does nothing.
     */
    internal val `lambda-2`: @Composable () -> Unit =
        { FindParkingIncludeBottomSheet(findParkingScreenParams = FindParkingScreenParams.MOCK, onDismissRequest = {}) }
}
