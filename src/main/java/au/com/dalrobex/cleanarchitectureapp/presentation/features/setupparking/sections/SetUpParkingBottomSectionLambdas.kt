/*
 * Holds a private composable lambda that draws SetUpParkingBottomPinnedSection with a fixed label,
 * the isCreatingTicket flag from SetUpParkingScreenParams.MOCK, a fixed price and two no-op
 * callbacks.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

/**
 * The backslash escapes the dollar sign, so the price is literal text and not a string template.
 */
private val lambda1: @Composable () -> Unit = {
    SetUpParkingBottomPinnedSection(
        "Start Parking",
        SetUpParkingScreenParams.MOCK.isCreatingTicket,
        "\$20.00",
        {},
        {},
    )
}
