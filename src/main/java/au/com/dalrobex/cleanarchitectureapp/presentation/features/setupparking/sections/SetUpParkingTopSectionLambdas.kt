/*
 * Holds a private composable lambda that draws SetUpParkingTopSection with the first Zone.MOCK
 * entry, SetUpParkingScreenParams.MOCK and a no-op callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.models.Zone

/**
 * The [0] index throws if Zone.MOCK is empty.
 */
private val lambda1: @Composable () -> Unit = {
    SetUpParkingTopSection(
        Zone.MOCK[0],
        SetUpParkingScreenParams.MOCK,
        {}
    )
}
