/*
 * Compose settings rows that lay out an optional leading graphic, a main label with an optional
 * smaller secondary label, and a trailing switch in one horizontal row. The three overloads differ
 * only in the leading graphic: an ImageVector, a Painter, or none. The switch does not toggle by
 * itself. It shows switchState.value and hands each tap's proposed value to onCheckedChanged, so
 * the caller must update the state it passed in for the switch to move. A preview renders the
 * vector variant with a remembered local state.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

/**
 * Vector overload; a null icon produces the same row as the text-only overload.
 */
@Composable
fun DalroBexSwitchWithLabel(
    modifier: Modifier = Modifier,
    switchState: State<Boolean>,
    mainLabel: String,
    subLabel: String = "",
    icon: ImageVector? = null,
    onCheckedChanged: (Boolean) -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its 16dp gap are drawn only when icon is non-null. mainLabel doubles as the
        // content description, and Color.Unspecified keeps the vector's own colours instead of
        // applying a tint.
        icon?.let {
            Icon(imageVector = it, contentDescription = mainLabel, tint = Color.Unspecified)
            Spacer(Modifier.width(16.dp))
        }
        // weight(1f) gives the label column all the width left after the icon and switch, so long
        // labels wrap rather than pushing the switch out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = mainLabel)
            // An empty subLabel, which is the default, leaves out the second line entirely instead
            // of drawing an empty text.
            if (subLabel.isNotEmpty()) Text(
                text = subLabel,
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.width(16.dp))
        // checked reads the caller's state on each recomposition, and onCheckedChange receives the
        // new value the user asked for; nothing here writes it back.
        Switch(
            checked = switchState.value,
            onCheckedChange = onCheckedChanged
        )
    }
}

/**
 * Painter overload, for images supplied as a Painter; otherwise identical to the vector overload.
 */
@Composable
fun DalroBexSwitchWithLabel(
    modifier: Modifier = Modifier,
    switchState: State<Boolean>,
    mainLabel: String,
    subLabel: String = "",
    painter: Painter? = null,
    onCheckedChanged: (Boolean) -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        painter?.let {
            Icon(painter = it, contentDescription = mainLabel, tint = Color.Unspecified)
            Spacer(Modifier.width(16.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = mainLabel)
            if (subLabel.isNotEmpty()) Text(
                text = subLabel,
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.width(16.dp))
        Switch(
            checked = switchState.value,
            onCheckedChange = onCheckedChanged
        )
    }
}

/**
 * Text-only overload with no leading graphic or its spacer.
 */
@Composable
fun DalroBexSwitchWithLabel(
    modifier: Modifier = Modifier,
    switchState: State<Boolean>,
    mainLabel: String,
    subLabel: String = "",
    onCheckedChanged: (Boolean) -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = mainLabel)
            if (subLabel.isNotEmpty()) Text(
                text = subLabel,
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.width(16.dp))
        Switch(
            checked = switchState.value,
            onCheckedChange = onCheckedChanged
        )
    }
}

/**
 * onCheckedChanged ignores the value and never writes to the remembered state, so the switch stays
 * off when tapped in an interactive preview.
 */
@DalroBexPreviews
@Composable
private fun DalroBexSwitchWithLabelPreview() {
    DalroBexTheme {
        DalroBexSwitchWithLabel(
            switchState = remember { mutableStateOf(false) }, mainLabel = "Auto Top Up",
            subLabel = "You will be charged when your balance goes below $10 & tops up with $30",
            icon = Icons.Default.Bolt,
            onCheckedChanged = {}
        )
    }
}
