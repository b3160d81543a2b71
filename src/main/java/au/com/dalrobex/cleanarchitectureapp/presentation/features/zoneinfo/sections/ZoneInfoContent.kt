/*
 * Draws the zone info screen body by switching on the UI state: a small centred spinner while
 * loading, the success content, a fixed not-found view, or a generic error view. For an error with
 * a non-empty message, it also hands an alert with that message to ViewEffect on the activity
 * found from the current context, then still draws the error view.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.findActivity
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer.Companion.ViewEffect
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components.ZoneInfoSuccessContent
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundInverse

/**
 * Both parameters are optional: availability goes unchanged to the success content, and the
 * callback goes only to the error view, so a null callback reaches it as null.
 */
@Composable
fun ZoneInfoContent(
    zoneInfoUiState: ZoneInfoUiState,
    onGenericErrorButtonClicked: (() -> Unit)? = null,
    availability: Availability? = null
) {
    when (zoneInfoUiState) {
        is ZoneInfoUiState.Loading -> {
            // fillMaxWidth keeps the spinner centred horizontally without taking the full screen
            // height.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = MaterialTheme.colorScheme.backgroundInverse
                )
            }
        }

        is ZoneInfoUiState.Success ->
            ZoneInfoSuccessContent(zoneInfoUiState.zoneInfo, availability)

        is ZoneInfoUiState.NotFound -> {
            // Uses fixed heading and message text and no button callback, unlike the error branch.
            DalroBexGenericErrorView(
                Modifier.fillMaxSize(),
                heading = "Not found",
                message = "Invalid Zone: zone does not exist"
            )
        }

        is ZoneInfoUiState.Error -> {
            // A null or empty message skips the alert entirely, leaving only the generic error
            // view; for example, "" shows no alert.
            zoneInfoUiState.message?.takeIf { it.isNotEmpty() }?.let {
                LocalContext.current.findActivity().ViewEffect(
                    view = DalroBexAlert(
                        title = TextSource.Res(R.string.alert),
                        message = TextSource.Str(it)
                    )
                )
            }

            // Drawn in every error case, whether or not an alert was raised.
            DalroBexGenericErrorView(
                Modifier.fillMaxSize(),
                onButtonClicked = onGenericErrorButtonClicked
            )
        }
    }
}
