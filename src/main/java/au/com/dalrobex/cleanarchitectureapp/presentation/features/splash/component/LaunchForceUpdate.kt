/*
 * Shows an update prompt on the splash screen using the same generic error view and card styling
 * as the launch-error screen. The title, text, button label and a system-update icon come from
 * string resources and Material icons. The composable takes no parameters. Its button calls
 * forceUpdateApp from ActivityUtils on the Context captured during composition.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun LaunchForceUpdate() {
    // LocalContext.current can only be read in composition, not inside the click lambda, so it is
    // read here and captured for later use.
    val context = LocalContext.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The click handler wraps the call in with(ActivityUtils), which brings that object's
        // Context extension forceUpdateApp into scope.
        DalroBexGenericErrorView(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .background(
                    MaterialTheme.colorScheme.surface,
                    RoundedCornerShape(12.dp)
                ),
            heading = stringResource(R.string.app_update_title),
            message = stringResource(R.string.app_update_content),
            topIcon = Icons.Default.SystemUpdate,
            buttonLabel = stringResource(R.string.app_update_action),
            onButtonClicked = {
                with(ActivityUtils) { context.forceUpdateApp() }
            }
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun LaunchErrorPreview() {
    // DalroBexTheme supplies the colour scheme, so MaterialTheme.colorScheme.surface resolves to
    // the app's colours in the preview.
    DalroBexTheme {
        LaunchForceUpdate()
    }
}
