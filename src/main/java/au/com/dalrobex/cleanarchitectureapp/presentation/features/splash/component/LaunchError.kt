/*
 * Shows a centred retry card on the splash screen when launch fails. A full-size Box centres a
 * generic error view sized to 80% of the screen width. The caller's onRetry runs when that view's
 * button is pressed.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun LaunchError(onRetry: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Only the modifier and the click handler are passed, so the heading, message, icon and
        // button label come from the view's default parameters.
        DalroBexGenericErrorView(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .background(
                    MaterialTheme.colorScheme.surface,
                    RoundedCornerShape(12.dp)
                ),
            onButtonClicked = onRetry
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun LaunchErrorPreview() {
    DalroBexTheme {
        // The preview passes a no-op retry, so pressing the button does nothing here.
        LaunchError {}
    }
}
