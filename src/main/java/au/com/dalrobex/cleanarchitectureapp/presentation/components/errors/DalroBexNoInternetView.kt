/*
 * Shows the no-connection error state by passing a Wi-Fi-off icon and connection strings to
 * DalroBexGenericErrorView, which keeps its default refresh icon and retry label for the button.
 * Because onRetry cannot be null and is always passed as onButtonClicked, the action button is
 * always shown.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.errors

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * Thin wrapper around [DalroBexGenericErrorView] that renders
 * the built-in “No internet connection” state with a “Retry” button.
 */
@Composable
fun DalroBexNoInternetView(modifier: Modifier = Modifier, onRetry: () -> Unit) =
    DalroBexGenericErrorView(
        topIcon = Icons.Default.WifiOff,
        heading = stringResource(R.string.no_internet_conneciton),
        message = stringResource(R.string.no_internet_connection_message),
        onButtonClicked = onRetry,
        modifier = modifier,
    )

@DalroBexPreviews
@Composable
private fun DalroBexNoInternetViewPreview() =
    DalroBexTheme {
        // An empty lambda still makes the retry button appear, since the generic view hides it
        // only when the callback is null.
        DalroBexNoInternetView(
            onRetry = {},
        )
    }
