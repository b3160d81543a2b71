package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

/**
 * IDE preview only, fed SetUpParkingScreenParams.MOCK so the layout renders without building real
 * screen params.
 */
@Preview(showBackground = true)
@Composable
fun SetUpParkingTimerViewPreview() {
    SetUpParkingTimerView(
        SetUpParkingScreenParams.MOCK,
        200.dp
    )
}
