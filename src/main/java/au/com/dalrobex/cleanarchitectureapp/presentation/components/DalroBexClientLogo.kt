/*
 * Shows a client logo loaded from a URL through Coil's AsyncImage. If loading fails, it falls back
 * to the app icon drawable. The logo's size is bounded, and a preview renders it inside the app
 * theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import coil.compose.AsyncImage

@Composable
fun DalroBexClientLogo(
    clientLogoURL: String,
) {
    // Height stays between 56 and 72dp and width between 56 and 120dp, so wide logos get more
    // horizontal room than vertical.
    AsyncImage(
        modifier = Modifier
            .heightIn(min = 56.dp, max = 72.dp)
            .widthIn(min = 56.dp, max = 120.dp),
        model = clientLogoURL,
        contentDescription = "Client Logo",
        error = painterResource(R.drawable.dalrobex_app_icon)
    )
}

/**
 * Wrapped in DalroBexTheme so every preview configuration uses the app's theme.
 */
@DalroBexPreviews
@Composable
private fun DalroBexClientLogoPreview() {
    DalroBexTheme {
        DalroBexClientLogo(
            clientLogoURL = "https://picsum.photos/300"
        )
    }
}
