/*
 * Builds the set-up parking screen's top app bar by filling DalroBexAppBar's three slots: a back
 * button, a zone-number pill shown only when zoneNumber is non-null, and an icon button present
 * only when an info callback is supplied. The container colour follows the theme background, and
 * insets default to the Material top bar insets but can be overridden.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexAppBar
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexBackButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * Passing null for onInfoButtonClicked leaves the trailing slot empty. The modifier applies to the
 * whole bar, not to any one slot.
 */
@Composable
fun SetUpParkingTopBar(
    modifier: Modifier = Modifier,
    zoneNumber: String?,
    onBackClicked: () -> Unit,
    onInfoButtonClicked: (() -> Unit)? = null,
    windowInsets: WindowInsets = TopAppBarDefaults.windowInsets
) {
    // Only the container colour is overridden, and the rest come from TopAppBarDefaults.
    // MaterialTheme.colorScheme is read here, so the bar takes whatever theme encloses it.
    DalroBexAppBar(
        modifier = modifier,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background
        ),
        leadingContent = {
            DalroBexBackButton(onClick = onBackClicked)
        },
        centerContent = {
            if (zoneNumber != null) {
                ZoneNumberPill(zoneNumber = zoneNumber)
            }
        },
        trailingContent = {
            if (onInfoButtonClicked != null) {
                // The caller's callback is passed straight through as the click handler, and its
                // lambda is not wrapped.
                IconButton(
                    onClick = onInfoButtonClicked,
                    content = {

                    }
                )
            }
        },
        windowInsets = windowInsets
    )
}

@PreviewLightDark
@Composable
private fun SetUpParkingTopBarPreview() {
    // DalroBexTheme supplies the MaterialTheme.colorScheme that the bar reads. It renders in both
    // light and dark, and a non-null info callback is passed so the action slot appears.
    DalroBexTheme {
        SetUpParkingTopBar(
            zoneNumber = "123",
            onBackClicked = {},
            onInfoButtonClicked = {}
        )
    }
}
