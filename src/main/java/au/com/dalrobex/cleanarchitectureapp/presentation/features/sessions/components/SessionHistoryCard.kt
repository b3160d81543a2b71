/*
 * Draws one past session as an elevated card with these parts in order: zone pill and street name,
 * a date and duration row, vehicle and total cost, then Information and Receipt buttons.
 * SessionHistoryCard builds the layout. DiscountCost and SessionHistoryCardText give the cost and
 * value texts a shared look. The duration column measures itself after layout and, if it is too
 * wide, sets a remembered flag that adds a divider and left-aligns the column. The Information
 * button passes the whole model back, and the Receipt button passes only the transaction id.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexTertiaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.components.text.DalroBexLabelTextColumn
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

/**
 * Holds no state of its own apart from the wrap flag. The two callbacks are the only way user
 * actions leave the card.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SessionHistoryCard(
    sessionHistoryInfoUIModel: SessionHistoryInfoUIModel,
    onInfoClicked: (SessionHistoryInfoUIModel) -> Unit,
    onReceiptClicked: (String) -> Unit
) {
    // The density turns the measured pixel width into dp, and the screen width is the limit that
    // width is checked against. Both are remember keys below, so a configuration change rebuilds
    // the measuring callback.
    val localDensity = LocalDensity.current
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 8.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            ZoneNumberPill(zoneNumber = sessionHistoryInfoUIModel.zoneNumber)
            Text(
                text = sessionHistoryInfoUIModel.streetName,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )

            HorizontalDivider()

            // At most two children share a line, and SpaceBetween pushes the duration to the right
            // edge while both fit on one line.
            FlowRow(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalArrangement = Arrangement.spacedBy(4.dp),
                maxItemsInEachRow = 2,
                modifier = Modifier.fillMaxWidth()
            ) {
                DalroBexLabelTextColumn(
                    modifier = Modifier.padding(end = 8.dp),
                    label = stringResource(R.string.date_and_time),
                    text = {
                        // The date and time arrive preformatted for the session's span.
                        SessionHistoryCardText(sessionHistoryInfoUIModel.dateTime)
                    }
                )

                // Set once the duration column no longer fits beside the date column and wraps
                val hasBroken = remember { mutableStateOf(false) }
                // When the flag is set, this divider becomes an extra child of the FlowRow,
                // between the date and duration columns, visually separating them once they stack.
                if (hasBroken.value) {
                    HorizontalDivider()
                }
                // Kept in remember so the lambda, and so the modifier using it, is only rebuilt
                // when density, screen width or the flag holder changes. The flag holder itself
                // stays the same object for the card's lifetime.
                val durationOnPosition = remember(
                    localDensity,
                    hasBroken,
                    screenWidth
                ){
                    {
                            layoutCoordinates: LayoutCoordinates ->
                        val itemWidth =
                            with(localDensity) { layoutCoordinates.size.width.toDp() }
                        // The fixed 160 dp allowance is added to the measured width before
                        // comparing. For example, on a 360 dp screen a 210 dp column gives 370 >
                        // 360, so the flag is set, while a 180 dp column gives 340 and nothing
                        // changes. The flag is never cleared, so once set it stays set while the
                        // card is composed.
                        if (itemWidth.value + 160f > screenWidth.value) {
                            hasBroken.value = true
                        }
                    }
                }
                DalroBexLabelTextColumn(
                    modifier = Modifier.onGloballyPositioned(
                        onGloballyPositioned = durationOnPosition
                    ),
                    label = stringResource(R.string.duration),
                    text = {
                        sessionHistoryInfoUIModel.duration?.let {
                            SessionHistoryCardText(it)
                        }
                    },
                    horizontalAlignment = if (hasBroken.value) {
                        // When wrapped, the column sits alone on its own line, so it aligns with
                        // the date column on the left instead of the right edge.
                        Alignment.Start
                    } else {
                        Alignment.End
                    }
                )
            }

            HorizontalDivider()

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                DalroBexLabelTextColumn(
                    label = stringResource(R.string.vehicle),
                    text = {
                        SessionHistoryCardText(sessionHistoryInfoUIModel.vehicleNumberPlate)
                    }
                )
                // The fixed gap keeps at least 16 dp between vehicle and cost. The weighted spacer
                // after it takes any remaining width, pushing the cost to the end.
                Spacer(
                    modifier = Modifier.width(16.dp)
                )
                Spacer(modifier = Modifier.weight(1f))
                // Both a null and an empty discount count as no discount. Any other value adds the
                // literal suffix to the label and switches the content to DiscountCost.
                DalroBexLabelTextColumn(
                    label = stringResource(R.string.total_cost) +
                            if (sessionHistoryInfoUIModel.discount.isNullOrEmpty()) {
                                ""
                            } else {
                                " (discounted)"
                            },
                    text = {
                        if (sessionHistoryInfoUIModel.discount.isNullOrEmpty()) {
                            SessionHistoryCardText(sessionHistoryInfoUIModel.parkingCost)
                        } else {
                            DiscountCost(sessionHistoryInfoUIModel)
                        }
                    },
                    horizontalAlignment = Alignment.End
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.weight(1f))
                DalroBexTertiaryButton(
                    label = stringResource(R.string.information),
                    icon = Icons.Outlined.Info,
                    contentPaddingValues = PaddingValues(0.dp),
                    onClick = {
                        onInfoClicked(sessionHistoryInfoUIModel)
                    }
                )
                // The Receipt button and its spacer appear only when a transaction id exists. That
                // id is the value sent to onReceiptClicked.
                sessionHistoryInfoUIModel.transactionId?.let {
                    Spacer(
                        modifier = Modifier.width(8.dp)
                    )
                    DalroBexTertiaryButton(
                        label = stringResource(R.string.receipt),
                        icon = Icons.AutoMirrored.Outlined.ReceiptLong,
                        contentPaddingValues = PaddingValues(0.dp),
                        onClick = {
                            onReceiptClicked(it)
                        }
                    )
                }
            }
        }
    }
}

/**
 * The original cost appears struck through only when both discount and originalCost are non-null.
 * This check is null-only, so an empty discount passed straight in still shows the struck price.
 * The charged parkingCost is always shown last.
 */
@Composable
internal fun DiscountCost(
    sessionHistoryInfoUIModel: SessionHistoryInfoUIModel,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val discount = sessionHistoryInfoUIModel.discount
        if (discount != null) {
            val cost = sessionHistoryInfoUIModel.originalCost
            if (cost != null) {
                Text(
                    text = cost,
                    color = MaterialTheme.colorScheme.getLabelSecondary(),
                    style = TextStyle(textDecoration = TextDecoration.LineThrough)
                )
            }
        }
        // Drawn after the original price, so the row reads old price, then new price, with 16 dp
        // between them.
        SessionHistoryCardText(sessionHistoryInfoUIModel.parkingCost)
    }
}

/**
 * Gives every value on the card the same bodyMedium style, so changing it here restyles them all.
 */
@Composable
internal fun SessionHistoryCardText(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium
    )
}

@DalroBexPreviews
@Composable
private fun SessionHistoryCardPreview() {
    // Wrapping in the app theme lets the MaterialTheme colours and typography used by the card
    // resolve in the preview.
    DalroBexTheme {
        SessionHistoryCardPreview.invoke()
    }
}
