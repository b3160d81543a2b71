/*
 * Provides two composable lambdas for the find-parking map: a loading spinner that runs inside an
 * animated visibility scope, and a sample map render fed the mock params with location enabled and
 * gestures on.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams

object ComposableSingletonsFindParkingMapContent {
    /**
     * The receiver is AnimatedVisibilityScope, so this lambda can only run as content inside an
     * animated visibility block. The background comes before wrapContentSize, so it covers this
     * node's whole measured area, never smaller than the spinner, while the spinner keeps its own
     * size and is centered within that area.
     */
    internal val mapLoadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            CircularProgressIndicator(
                modifier =
                    Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .wrapContentSize()
            )
        }

    /**
     * Map drawn from the mock params. The padding is zero and zone clicks do nothing.
     */
    internal val mapPreview: @Composable () -> Unit =
        {
            FindParkingMapContent(
                locationEnabledAndPermissionsGranted = true,
                findParkingScreenParams = FindParkingScreenParams.MOCK,
                contentPaddingProvider = { PaddingValues() },
                mapGesturesEnabled = true,
                onSelectParkingZone = {},
            )
        }
}
