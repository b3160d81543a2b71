package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams

object ComposableSingletonsFindParkingIncludeBottomSheet {
    /**
     * Drag handle, kept as one shared instance.
     */
    internal val `lambda-1`: @Composable () -> Unit = { DalroBexDragHandle() }

    /**
     * Sheet built from mock state. Item clicks do nothing.
     */
    internal val `lambda-2`: @Composable () -> Unit =
        { FindParkingIncludeBottomSheet(state = FindParkingScreenParams.MOCK, onItemClicked = {}) }
}
