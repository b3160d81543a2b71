/*
 * Draws a full-width selectable row with a label, an optional secondary sub-label and a check
 * icon, then an inset divider underneath. The caller owns the selection state: isSelected only
 * decides whether the tick appears, and a tap anywhere in the row just calls onClicked without
 * changing anything itself. A themed preview shows the unchecked, checked and sub-label variants
 * stacked in a column.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

@Composable
fun DalroBexTickableRadioButton(
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    label: String,
    subLabel: String = "",
    onClicked: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The clickable modifier comes before padding, so the 16dp padding is part of the touch
        // target and the ripple covers the whole row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClicked() }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the text column all the width left after the spacer and icon, so
            // long labels wrap instead of pushing the tick off screen.
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = label)
                // The default sub-label is empty, so by default only the main label is composed
                // and the row stays single-line.
                if (subLabel.isNotEmpty()) {
                    Text(
                        text = subLabel,
                        color = MaterialTheme.colorScheme.getLabelSecondary(),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The spacer stays even when unselected, so the text column keeps a 16dp gap at the
            // end whether or not the tick appears.
            Spacer(Modifier.width(16.dp))
            if (isSelected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = stringResource(R.string.checked),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // The divider is inset 16dp from the start so it lines up with the label text rather than
        // the row edge.
        Divider(modifier = Modifier.padding(start = 16.dp))
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexTickableRadioButtonPreview() {
    DalroBexTheme {
        Column {
            // The trailing lambda is onClicked, left empty because previews do not change
            // selection.
            DalroBexTickableRadioButton(label = "Unchecked", isSelected = false) {
            }
            DalroBexTickableRadioButton(label = "Checked", isSelected = true) {
            }
            DalroBexTickableRadioButton(
                label = "With sub-label",
                subLabel = "Some additional information",
                isSelected = false,
            ) {
            }
        }
    }
}
