/*
 * Renders the middle block of the parking setup sheet from the state holders in
 * SetUpParkingScreenParams. It draws a top row with the reminders button and vehicle selector,
 * then a timer, then cost, rate, duration, stay and reminder details. The main composable measures
 * three sections with onSizeChanged into remembered Dp values. It gives the timer whatever is left
 * of peekHeight, so the layout settles over later recompositions once those sizes are known. User
 * actions are only forwarded through the callbacks. ClickableText draws the icon, label and arrow
 * link style used for the discount, rates, permitted durations and reminders entries.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDropDownClickable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components.SetUpParkingTimerView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getButtonPrimaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getButtonPrimaryForeground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getButtonTertiaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary
import au.com.dalrobex.models.Tariff

/**
 * Lays out the sheet's middle section. Every click is handed to the matching callback, and
 * peekHeight is the total height the top row, timer and cost blocks share. The section reads the
 * params' state values during composition, so changes to them trigger recomposition here.
 */
@Composable
fun SetUpParkingMiddleSection(
    setUpParkingScreenParams: SetUpParkingScreenParams,
    onDiscountClicked: () -> Unit,
    onNotificationsClicked: () -> Unit,
    onViewRatesClicked: () -> Unit,
    onSelectedVehicleClicked: () -> Unit,
    onPermittedDurationsClicked: () -> Unit,
    onParkingFeesClicked: () -> Unit,
    peekHeight: Dp
) {
    val context = LocalContext.current
    // Holds the last measured height of the successful cost row. It stays 0.dp until that row has
    // been measured once. The loading box reuses it so the placeholder keeps the same height as
    // the cost row it replaces.
    var costItemMaxHeight by remember { mutableStateOf(0.dp) }
    // Measured height of the top row (reminders button and vehicle selector), written from its
    // onSizeChanged callback and subtracted from peekHeight.
    var topInfoHeight by remember { mutableStateOf(0.dp) }
    // Measured height of the rates, durations, stay and reminders column, also subtracted from
    // peekHeight.
    var costInfoHeight by remember { mutableStateOf(0.dp) }

    // successStateOrNull is brought into scope by with(SetUpParkingUiState). When it yields null,
    // the tariff stay line further down is skipped.
    val successState: SetUpParkingUiState.Success? =
        with(SetUpParkingUiState) { setUpParkingScreenParams.setUpParkingUiState.value.successStateOrNull }

    val reminders = setUpParkingScreenParams.reminders
    // The remember is keyed on the reminders list instance, so a new list rebuilds the derived
    // state. Because derivedStateOf reads each reminder's isOn state, the icon switches between on
    // and off whenever any reminder toggles, without a new list.
    val reminderIcon = remember(reminders) {
        derivedStateOf {
            if (setUpParkingScreenParams.reminders.any { it.isOn.value }) {
                Icons.Outlined.Notifications
            } else {
                Icons.Outlined.NotificationsOff
            }
        }
    }

    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.getBackgroundPrimaryBase())
            .fillMaxWidth()
    ) {
        // onSizeChanged comes after padding(16.dp) in the chain, so the reported height is the
        // content inside the padding. It is converted from pixels with DisplayUtils.toDp using the
        // current resources.
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .onSizeChanged { size: IntSize ->
                    topInfoHeight = DisplayUtils.toDp(size.height, context.resources)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onNotificationsClicked,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.getButtonTertiaryBackground())
            ) {
                Icon(
                    imageVector = reminderIcon.value,
                    contentDescription = stringResource(R.string.notifications)
                )
            }

            // Shows the selected vehicle's rego, or an empty label when no vehicle is selected.
            DalroBexDropDownClickable(
                label = setUpParkingScreenParams.selectedVehicleState.value?.rego ?: "",
                icon = Icons.Outlined.DirectionsCar,
                backgroundColor = MaterialTheme.colorScheme.getButtonPrimaryBackground(),
                foregroundColor = MaterialTheme.colorScheme.getButtonPrimaryForeground(),
                onClick = onSelectedVehicleClicked
            )
        }

        // The timer takes whatever is left of the peek height after the measured sections
        val timerHeight = peekHeight - topInfoHeight - costItemMaxHeight - costInfoHeight
        // On the first composition all three measured heights are 0.dp, so the timer gets the full
        // peekHeight and shrinks after measurement. Example: peekHeight 500dp, top row 48dp, cost
        // row 32dp, info column 60dp gives 500 − 48 − 32 − 60 = 360dp.
        SetUpParkingTimerView(setUpParkingScreenParams, timerHeight)

        Spacer(Modifier.size(4.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The discount link appears only when at least one promotion applies.
            if (setUpParkingScreenParams.applicablePromotions.value.isNotEmpty()) {
                ClickableText(
                    text = stringResource(R.string.discount),
                    icon = Icons.Filled.Sell,
                    onClick = onDiscountClicked
                )
            }

            // Branches on the cost request state. Loading shows a fixed-height placeholder,
            // Success shows the cost row, and any other state shows an error label.
            when (val state = setUpParkingScreenParams.parkingCostItemState.value) {
                is AsyncState.Loading -> {
                    Box(
                        modifier = Modifier.height(costItemMaxHeight),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner is drawn only once a cost row height is known. On the very
                        // first load the box has zero height and stays empty instead of drawing a
                        // 22dp spinner.
                        if (costItemMaxHeight != 0.dp) {
                            CircularProgressIndicator(modifier = Modifier.size(22.dp))
                        }
                    }
                }

                is AsyncState.Success -> {
                    val costItem = state.value
                    // This column's measured height updates costItemMaxHeight. That value sizes
                    // the loading placeholder and is subtracted for the timer height.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onSizeChanged { size: IntSize ->
                                costItemMaxHeight = DisplayUtils.toDp(size.height, context.resources)
                            },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With a promotional cost, it is shown bold and the regular cost
                            // follows in secondary colour with a strike-through. Otherwise the
                            // regular cost alone is shown bold.
                            if (costItem.promotionalCost != null) {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = costItem.promotionalCost,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.headlineSmall
                                    )
                                    Spacer(Modifier.width(16.dp))
                                    Text(
                                        text = costItem.cost,
                                        color = MaterialTheme.colorScheme.getLabelSecondary(),
                                        style = TextStyle(textDecoration = TextDecoration.LineThrough),
                                    )
                                }
                            } else {
                                Text(
                                    text = costItem.cost,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.headlineSmall
                                )
                            }

                            // The info icon is clickable on its own and asks the caller to show
                            // the parking fees.
                            Icon(
                                imageVector = Icons.Outlined.Info,
                                contentDescription = stringResource(id = R.string.information),
                                modifier = Modifier.clickable { onParkingFeesClicked() },
                                tint = colorResource(R.color.blue_label_accent)
                            )
                        }
                    }
                }

                else -> {
                    // In the error case costItemMaxHeight is not updated, so the timer keeps
                    // subtracting the last successful cost row height (or 0.dp if none was
                    // measured).
                    Text(
                        text = stringResource(R.string.error_loading_parking_costs),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // Its measured height is stored in costInfoHeight. Entries that appear or disappear
            // inside it change the timer height on the next recomposition.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { size: IntSize ->
                        costInfoHeight = DisplayUtils.toDp(size.height, context.resources)
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // When durations can be chosen, the rates line depends on the zone's custom
                    // tariff string and the rate count. With no custom string and exactly one
                    // rate, it shows "cost" with that rate. With no custom string and no rates, it
                    // shows nothing. In every other case it shows the View rates link. Example: a
                    // null string with three rates shows the link, and an empty string with one
                    // rate shows the cost text.
                    if (setUpParkingScreenParams.allowDurationSelect.value) {
                        // Reads the success state again through the same scoped extension. This
                        // gives the same result as successState computed above.
                        val customTariffDisplayString = with(SetUpParkingUiState) {
                            setUpParkingScreenParams.setUpParkingUiState.value.successStateOrNull
                        }?.zone?.customTariffDisplayString
                        val allRates = setUpParkingScreenParams.ratesList.value
                        if (customTariffDisplayString.isNullOrEmpty() && allRates.size <= 1) {
                            if (allRates.size == 1) {
                                Text(
                                    text = stringResource(R.string.cost_colon_x, allRates[0].cost),
                                    color = MaterialTheme.colorScheme.getLabelSecondary(),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        } else {
                            ClickableText(
                                text = stringResource(R.string.view_rates),
                                icon = Icons.Filled.MonetizationOn,
                                onClick = onViewRatesClicked
                            )
                        }
                    } else {
                        // When durations can't be chosen, the cost is labelled as fixed using the
                        // fixed string resource.
                        Text(
                            text = stringResource(R.string.cost_colon_x, context.getString(R.string.fixed)),
                            color = MaterialTheme.colorScheme.getLabelSecondary(),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Only whether permittedDurationsDisplay is non-null matters here. It gates the
                // link, and its contents are not rendered in this section.
                val permittedDurationsDisplay = setUpParkingScreenParams.permittedDurationsDisplay
                if (permittedDurationsDisplay != null) {
                    Spacer(Modifier.height(4.dp))
                    ClickableText(
                        text = stringResource(R.string.permitted_durations),
                        icon = Icons.Filled.Timelapse,
                        onClick = onPermittedDurationsClicked
                    )
                }

                Spacer(Modifier.height(4.dp))

                // The stay line needs a success state whose zone has a tariff. The text comes from
                // getMaxStayAndDurationText, brought into scope by with(Tariff).
                val tariff = successState?.zone?.tariff
                if (tariff != null) {
                    val maxStayDurationText = with(Tariff) { tariff.getMaxStayAndDurationText() }
                    Text(
                        text = stringResource(R.string.stay_colon_x, maxStayDurationText),
                        color = MaterialTheme.colorScheme.getLabelSecondary(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Uses the same any-reminder-on test as reminderIcon, so this link and the bell
                // icon agree. Tapping it triggers the same callback as the bell button.
                if (setUpParkingScreenParams.reminders.any { it.isOn.value }) {
                    Spacer(Modifier.height(4.dp))
                    ClickableText(
                        text = stringResource(R.string.reminders_enabled),
                        icon = Icons.Filled.NotificationsActive,
                        onClick = onNotificationsClicked
                    )
                }
            }
        }
    }
}

/**
 * Draws a one-line link made of a small leading icon, a label and a down arrow, all tinted with
 * the accent colour. The whole row is the click target. Padding is applied before clickable, so
 * the 2dp margin sits outside the clickable area. Both icons have no content description, so the
 * label text carries the meaning, and long labels are cut with an ellipsis.
 */
@Composable
private fun ClickableText(text: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(2.dp)
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = colorResource(id = R.color.blue_label_accent)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = text,
            color = colorResource(id = R.color.blue_label_accent),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(Modifier.width(2.dp))
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colorResource(id = R.color.blue_label_accent)
        )
    }
}

/**
 * Preview using the MOCK params, no-op callbacks and a 500dp peek height, so the timer gets 500dp
 * minus the measured sections.
 */
@DalroBexPreviews
@Composable
private fun SetUpParkingMiddleSectionPreview() {
    SetUpParkingMiddleSection(
        setUpParkingScreenParams = SetUpParkingScreenParams.MOCK,
        onDiscountClicked = {},
        onNotificationsClicked = {},
        onViewRatesClicked = {},
        onSelectedVehicleClicked = {},
        onPermittedDurationsClicked = {},
        onParkingFeesClicked = {},
        peekHeight = 500.dp
    )
}
