/*
 * Draws the bottom panel pinned to the set-up-parking screen, with a divider, a row showing the
 * balance, and a full-width button that starts parking. The button is disabled while
 * isCreatingTicket holds true. When a vehicle is selected, its rego and a car icon appear after
 * the button label. The panel reports its own measured height, in dp, to the caller through
 * onHeightChanged. A preview renders it with fixed sample values and no vehicle.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexButton
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelPrimary

/**
 * isCreatingTicket is taken as State rather than Boolean, so reading its value below subscribes
 * this composable and the button's enabled flag updates when ticket creation starts or finishes.
 */
@Composable
fun SetUpParkingBottomPinnedSection(
    buttonText: String,
    isCreatingTicket: State<Boolean>,
    yourBalance: String,
    onStartParking: () -> Unit,
    onHeightChanged: (Dp) -> Unit,
    selectedRego: Rego? = null,
) {
    // The context is used only to get the resources that DisplayUtils.toDp needs to convert the
    // pixel height.
    val context = LocalContext.current

    // The button is enabled only while no ticket is being created, so it cannot be pressed again
    // during creation.
    val enabled = !isCreatingTicket.value

    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.backgroundPrimaryBase)
            // Reports the measured height of the section in dp
            .onSizeChanged {
                // The height from onSizeChanged is in pixels. The callback runs after layout when
                // the size changes, not on every recomposition.
                onHeightChanged(DisplayUtils.toDp(it.height, context.resources))
            },
    ) {
        HorizontalDivider()
        Column(modifier = Modifier.padding(16.dp)) {
            Row {
                Text(
                    text = stringResource(id = R.string.your_balance),
                    color = MaterialTheme.colorScheme.labelPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
                Spacer(modifier = Modifier.width(16.dp))
                // weight(1f) gives the balance all the row width left after the label and the 16dp
                // spacer, and TextAlign.End pushes the amount to the right edge.
                Text(
                    text = yourBalance,
                    textAlign = TextAlign.End,
                    color = MaterialTheme.colorScheme.labelPrimary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            DalroBexButton(
                onClick = onStartParking,
                modifier = Modifier
                    .fillMaxWidth(),
                content = {
                    Text(
                        text = buttonText,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    if (selectedRego != null) {
                        // The spacer, icon and rego text are added only when a vehicle is
                        // selected, so with no selection the button shows the label alone.
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            imageVector = Icons.Outlined.DirectionsCar,
                            contentDescription = "Vehicle",
                            tint = MaterialTheme.colorScheme.onPrimary,
                        )
                        // selectedRego is a read-only parameter, so the null check above lets it
                        // be used here without a safe call.
                        Text(
                            text = selectedRego.rego,
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                },
                enabled = enabled,
            )
        }
    }
}

@DalroBexPreviews
@Composable
fun SetUpParkingBottomPinnedSectionPreview() {
    DalroBexTheme {
        // The preview leaves selectedRego at its null default and holds isCreatingTicket at false,
        // so the button shows only its label and is enabled.
        SetUpParkingBottomPinnedSection(
            buttonText = "Start Parking",
            isCreatingTicket = remember { mutableStateOf(false) },
            yourBalance = "$10.00",
            onStartParking = {},
            onHeightChanged = {},
        )
    }
}
