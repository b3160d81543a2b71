/*
 * Shows the zone info screen as a full-screen dialog while the caller's openDialog flag is true.
 * It wraps ZoneInfo in a Surface with the elevated background colour. Back press and the screen's
 * own close action both go through onDismissRequest. Nothing here sets openDialog to false, so the
 * caller must do that in that callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryElevated

@Composable
fun ZoneInfoDialog(
    openDialog: MutableState<Boolean>,
    zoneName: String,
    onDismissRequest: () -> Unit,
    availability: Availability? = null,
) {
    // Reading the state here subscribes this composable to it, so changing openDialog adds or
    // removes the dialog on recomposition.
    if (openDialog.value) {
        // usePlatformDefaultWidth false lets the content span the whole window instead of the
        // platform dialog width, and decorFitsSystemWindows false lets it draw behind the system
        // bars.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = true,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.getBackgroundPrimaryElevated(),
            ) {
                // No zoneInfo is passed, so ZoneInfo always fetches the zone through its view
                // model here.
                ZoneInfo(
                    onClose = onDismissRequest,
                    zoneName = zoneName,
                    availability = availability,
                )
            }
        }
    }
}
