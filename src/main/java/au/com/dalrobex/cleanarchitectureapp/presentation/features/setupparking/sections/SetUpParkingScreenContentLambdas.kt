/*
 * Holds a private composable lambda that draws SetUpParkingScreenContent with
 * SetUpParkingScreenParams.MOCK, a Success UI state and zero padding on every side.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.models.Zone

/**
 * The Success state takes the first entry of Zone.MOCK and of ActiveDetails.MOCK, so both must be
 * non-empty or the [0] index throws.
 */
private val lambda1: @Composable () -> Unit = {
    SetUpParkingScreenContent(
        SetUpParkingScreenParams.MOCK,
        SetUpParkingUiState.Success(
            Zone.MOCK[0],
            ActiveDetails.MOCK[0]
        ),
        PaddingValues(0.dp),
    )
}
