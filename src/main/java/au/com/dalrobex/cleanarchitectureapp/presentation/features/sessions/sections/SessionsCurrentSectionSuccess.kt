/*
 * Shows the user's current parking sessions: with a non-empty list, the first session gets a full
 * detail view and the others follow as compact cards under a heading; with an empty list, an
 * empty-state view offers a find-parking button. The host activity's bottom navigation view is
 * measured so the last controls can scroll clear of it, and that view receives the system
 * navigation bar inset as bottom padding. Every click goes to a caller callback with the session
 * involved, and only scroll positions and the split of the list are remembered here.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.AvTimer
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.TurnRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexTertiaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components.OtherSessionCard
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components.SessionPromotion
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components.SessionsCircleTimerView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Looks up the view with id bottom_navigation in the activity found from the composition's context
 * on every recomposition, so that view must exist in the host activity's layout.
 */
@Composable
fun SessionsCurrentSectionSuccess(
    peekHeight: Dp,
    sessions: List<SessionInfoUIModel>,
    onInfoClicked: (SessionInfoUIModel) -> Unit,
    onStopClicked: (SessionInfoUIModel) -> Unit,
    onDirectionsClicked: (SessionInfoUIModel) -> Unit,
    onFindParkingClicked: () -> Unit,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit
) {
    val context = LocalContext.current
    val bottomNavigationView =
        ActivityUtils.findActivity(context).findViewById<BottomNavigationView>(R.id.bottom_navigation)
    // measuredHeight is in pixels and is turned into Dp with the current density, e.g. 168 px at
    // density 3.0 gives 56.dp; before the view is measured it reads 0, giving 0.dp.
    val bottomNavigationViewHeight = with(LocalDensity.current) {
        bottomNavigationView.measuredHeight.toDp()
    }
    val navigationBarInsets = WindowInsets.navigationBars
    // Both the inset and the View padding below are in pixels, so this value is passed to
    // setPadding without conversion.
    val navigationBarHeight = navigationBarInsets.getBottom(LocalDensity.current)

    // The effect runs again whenever the inset changes, but the zero-padding check means only the
    // first non-zero inset is applied; later changes leave the padding as it is.
    LaunchedEffect(key1 = navigationBarHeight) {
        // Give the bottom navigation view the nav bar height as bottom padding, unless it already has some.
        if (navigationBarHeight > 0 && bottomNavigationView.paddingBottom == 0) {
            bottomNavigationView.setPadding(
                bottomNavigationView.paddingLeft,
                bottomNavigationView.paddingTop,
                bottomNavigationView.paddingRight,
                navigationBarHeight
            )
        }
    }

    // An empty list falls through to the empty-state view, so first() below never sees an empty
    // list.
    if (sessions.isNotEmpty()) {
        // Keyed on the sessions list, so a later sessions list replaces these values.
        val firstSession = remember(sessions) { sessions.first() }
        val otherSessions = remember(sessions) { sessions.drop(1) }
        // Layout depends on whether there are other sessions: alone, the first session scrolls
        // inside its own weighted column; with others, this whole column becomes the scroller.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .then(
                    if (otherSessions.isEmpty()) {
                        Modifier
                    } else {
                        // The height cap limits the visible area to peekHeight, and because the
                        // padding comes after verticalScroll it pads the scrolled content, leaving
                        // room to scroll the last card above the bottom navigation view.
                        Modifier
                            .height(peekHeight)
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = bottomNavigationViewHeight)
                    }
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // FirstSession is a ColumnScope extension so it can use weight inside this column when
            // it is the only session.
            FirstSession(
                firstSession,
                otherSessions.isEmpty(),
                bottomNavigationViewHeight,
                onInfoClicked,
                onStopClicked,
                onDirectionsClicked,
                onAddPromotionClicked
            )
            if (otherSessions.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.other_sessions),
                    color = MaterialTheme.colorScheme.labelSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
                // Remaining sessions are drawn in list order, one card each, below the heading.
                otherSessions.map { session ->
                    OtherSessionCard(
                        session,
                        onInfoClicked,
                        onDirectionsClicked,
                        onStopClicked,
                        onAddPromotionClicked
                    )
                }
            }
        }
    } else {
        // Empty state shown when there are no sessions; its button calls onFindParkingClicked.
        DalroBexGenericErrorView(
            modifier = Modifier.fillMaxSize(),
            topIcon = Icons.Outlined.AvTimer,
            heading = stringResource(R.string.no_active_sessions),
            message = stringResource(R.string.no_active_sessions_text),
            buttonIcon = Icons.Outlined.Search,
            buttonLabel = stringResource(R.string.find_parking),
            onButtonClicked = onFindParkingClicked
        )
    }
}

/**
 * Collects the timer's progress, remaining time and stop-disable flows with lifecycle awareness,
 * so collection pauses while the lifecycle is below started and resumes afterwards.
 */
@Composable
private fun ColumnScope.FirstSession(
    session: SessionInfoUIModel,
    noOtherSessions: Boolean,
    bottomNavigationViewHeight: Dp,
    onInfoClicked: (SessionInfoUIModel) -> Unit,
    onStopClicked: (SessionInfoUIModel) -> Unit,
    onDirectionsClicked: (SessionInfoUIModel) -> Unit,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit
) {
    val progressState = session.sessionsCircleTimer.progress.collectAsStateWithLifecycle()
    val timeRemainingState = session.sessionsCircleTimer.timeRemaining.collectAsStateWithLifecycle()
    // While this flow holds true the Stop button stays visible but disabled.
    val shouldDisableStopParkingState = session.sessionsCircleTimer.shouldDisableStopParking.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    Column(
        modifier = if (noOtherSessions) {
            Modifier
                .weight(1f)
                .verticalScroll(scrollState)
        } else {
            Modifier
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            ZoneNumberPill(
                modifier = Modifier.align(Alignment.Center),
                zoneNumber = session.zoneNumber
            )
            // The info button sits at the end of the full-width box while the zone pill stays
            // centred, so the pill does not move when the button is present.
            IconButton(
                onClick = { onInfoClicked(session) },
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null
                )
            }
        }
        // With softWrap off the street name breaks only at explicit line breaks, so a long
        // single-line name is cut with an ellipsis instead of wrapping.
        Text(
            text = session.streetName,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 3
        )
        Spacer(modifier = Modifier.height(48.dp))
        // The state objects are passed rather than their values, so the timer view reads the
        // latest progress and remaining time itself.
        SessionsCircleTimerView(progressState, timeRemainingState, session.endTimeText)
        Spacer(modifier = Modifier.height(24.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.DirectionsCar,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = session.vehicleNumberPlate,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // A null start time skips both the text and its 4dp spacer, so no gap is left behind.
        session.startTimeText?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.labelSecondary
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
        // Promotion content for this session; its add action is forwarded to
        // onAddPromotionClicked.
        SessionPromotion(
            session,
            onAddPromotionClicked
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Bottom padding for the navigation view is added here only when alone; with other
        // sessions the outer scrolling column already pads for it.
        Row(
            modifier = if (noOtherSessions) {
                Modifier.padding(bottom = bottomNavigationViewHeight)
            } else {
                Modifier
            }.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Directions are offered only when the session has coordinates; since both buttons use
            // weight(1f), two buttons split the width around the 8dp gap and a single one fills
            // the row.
            if (session.coordinates != null) {
                DalroBexTertiaryButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    label = stringResource(R.string.directions),
                    icon = Icons.Outlined.TurnRight
                ) {
                    onDirectionsClicked(session)
                }
            }
            // Stop is shown only when the session allows stopping, and it is enabled unless the
            // timer's disable flow is true.
            if (session.allowStopParking) {
                DalroBexPrimaryButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    text = stringResource(R.string.stop),
                    icon = Icons.Default.Stop,
                    enabled = !shouldDisableStopParkingState.value
                ) {
                    onStopClicked(session)
                }
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun SessionsCurrentSectionPreview() {
    DalroBexTheme {
        Column {
        }
    }
}
