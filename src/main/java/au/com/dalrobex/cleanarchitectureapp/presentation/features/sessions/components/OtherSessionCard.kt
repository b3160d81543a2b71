/*
 * Shows one parking session as an elevated card: a zone pill, the vehicle plate with an info
 * button, start and end texts, a large remaining-time text beside a promotion slot, a progress
 * bar, and Directions and Stop buttons. At the top, OtherSessionCard collects three flows from
 * session.sessionsCircleTimer as lifecycle-aware State, so the card redraws as the timer changes.
 * The remaining-time text reaches SessionTimeInfo as a lambda. The card keeps no state of its own:
 * every button passes the whole session back through its callback, and the caller decides what
 * happens next.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.TurnRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexTertiaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.progressPrimary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.progressSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Which buttons appear depends on session data. Directions needs non-null coordinates, and Stop
 * needs allowStopParking. Each callback receives the same session object that was passed in.
 */
@Composable
fun OtherSessionCard(
    session: SessionInfoUIModel,
    onInfoClicked: (SessionInfoUIModel) -> Unit,
    onDirectionsClicked: (SessionInfoUIModel) -> Unit,
    onStopClicked: (SessionInfoUIModel) -> Unit,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The card
    // therefore stops following the timer while it is in the background. Each State's value is
    // read later, at the place where it is used.
    val sessionTimeRemainingState = session.sessionsCircleTimer.timeRemaining.collectAsStateWithLifecycle()
    val sessionProgressState = session.sessionsCircleTimer.progress.collectAsStateWithLifecycle()
    // This flag only enables or disables the Stop button. Whether the button exists at all is
    // decided separately, by allowStopParking.
    val sessionTimeShouldDisableStopParking = session.sessionsCircleTimer.shouldDisableStopParking.collectAsStateWithLifecycle()

    Card(
        modifier = Modifier,
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 8.dp
        )
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ZoneNumberPill(
                    zoneNumber = session.zoneNumber,
                )
                // This weighted spacer takes up all the free width, so the car icon, plate and
                // info button sit at the right end of the row.
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = Icons.Outlined.DirectionsCar,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.labelSecondary
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = session.vehicleNumberPlate,
                    color = MaterialTheme.colorScheme.labelSecondary
                )
                Spacer(Modifier.width(8.dp))
                IconButton(onClick = { onInfoClicked(session) }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_info),
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.labelSecondary
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // The start time is optional; when it is null this line is left out and the end time
            // moves up. The end time is always shown.
            session.startTimeText?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.labelSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            Text(
                text = session.endTimeText,
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.labelSmall
            )

            // Passing a lambda rather than the string means the remaining-time State is read
            // inside SessionTimeInfo. A tick of the timer then recomposes that scope, not the
            // whole card.
            SessionTimeInfo(
                time = {sessionTimeRemainingState.value},
                session = session,
                onAddPromotionClicked = onAddPromotionClicked
            )

            Spacer(Modifier.height(8.dp))
            // The colour test reads the progress during composition, so the card recomposes
            // whenever the progress changes. A progress of 0.25 uses progressPrimary. A progress
            // of exactly 0.1 fails the strict > test and uses progressSecondary, as does 0.05.
            LinearProgressIndicator(
                progress = { sessionProgressState.value },
                modifier = Modifier.fillMaxWidth(),
                color = if (sessionProgressState.value > .1f) MaterialTheme.colorScheme.progressPrimary else MaterialTheme.colorScheme.progressSecondary,
                trackColor = Color.LightGray
            )

            Spacer(Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // The spacer is inside let, so when there are no coordinates no gap is left before
                // Stop. Both buttons carry weight 1f. If both are shown they split the width
                // equally; if only one is shown it fills the row; if neither is shown the row is
                // empty.
                session.coordinates?.let {
                    DalroBexTertiaryButton(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.directions),
                        icon = Icons.Outlined.TurnRight,
                        onClick = { onDirectionsClicked(session) }
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // allowStopParking removes the button entirely. shouldDisableStopParking only
                // greys it out while it stays visible.
                if (session.allowStopParking) {
                    DalroBexPrimaryButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.stop),
                        icon = Icons.Filled.Stop,
                        onClick = { onStopClicked(session) },
                        enabled = !sessionTimeShouldDisableStopParking.value
                    )
                }
            }
        }
    }
}

/**
 * Lays out one row: the remaining time in bold display type on the left, and the promotion content
 * pushed to the right edge by a weighted spacer.
 */
@Composable
private fun SessionTimeInfo(
    time: () -> String,
    session: SessionInfoUIModel,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = time(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.displaySmall
        )
        Spacer(Modifier.weight(1f))

        // Receives the same session and add-promotion callback that were given to the card.
        SessionPromotion(session, onAddPromotionClicked)

    }
}

/**
 * The preview uses the second mock session, a running two-hour timer. With no coordinates, only
 * the Stop button appears.
 */
@DalroBexPreviews
@Composable
private fun OtherSessionCardPreview() {
    DalroBexTheme {

        // Indexing with [1] requires the mock list to hold at least two sessions.
        OtherSessionCard(
            session = SessionInfoUIModel.getMockListWithScope(CoroutineScope(Dispatchers.IO))[1],
            onInfoClicked = {},
            onDirectionsClicked = {},
            onStopClicked = {},
            onAddPromotionClicked = {}
        )
    }
}
