/*
 * Holds the dimension values for the parking set-up screen: line thicknesses, the time selector's
 * height bounds and its item spacing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SetUpParkingConstants {
    val smallerLineThickness = 1.dp
    val largerLineThickness = 1.5.dp

    val timeSelectorMinHeight = 30.dp
    val timeSelectorMaxHeight = 70.dp

    // Wider spacing for multiday parking
    fun timeSelectorItemSpacing(isMultidayParking: Boolean): Dp {
        return if (isMultidayParking) 30.dp else 24.dp
    }
}
