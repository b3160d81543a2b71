/*
 * Renders a session's promotion area as a centred column: a bold secondary-colour label when the
 * session already has promotions, and a small outlined scan button that hands the session back
 * through the caller's callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexSmallOutlinedButton
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

/**
 * Holds no state of its own and reads only two flags on session, so the parent controls what
 * appears through the model it passes.
 */
@Composable
fun SessionPromotion(
    session: SessionInfoUIModel,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit,
) {

    // The 8 dp spacing goes only between children that are shown, so one item gets no gap and
    // neither leaves the column empty.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (session.hasPromotions) {
            Text(
                text = stringResource(R.string.promotion_applied),
                color = getLabelSecondary(MaterialTheme.colorScheme),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // This check is independent of the one above, so the label and the button can appear
        // together.
        if (session.showScanPromotion) {
            // A click hands back the same session this composable received, so one callback can
            // serve a whole list of sessions.
            DalroBexSmallOutlinedButton(
                label = stringResource(R.string.scan_promotion),
                icon = Icons.Outlined.DocumentScanner,
                onClick = { onAddPromotionClicked(session) },
            )
        }
    }

}
