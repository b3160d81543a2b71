package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
fun SetUpParkingTopBarPreview() {
    // Empty lambdas leave back and info taps inert in the preview.
    SetUpParkingTopBar(
        phoneNumber = "10001234",
        onBackClick = {},
        onInfoClick = {}
    )
}
