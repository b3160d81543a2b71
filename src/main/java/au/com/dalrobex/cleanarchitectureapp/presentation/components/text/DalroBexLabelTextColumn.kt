/*
 * Shows a small label in the secondary label color above content that the caller supplies, stacked
 * from the top in a Column. The caller sets the outer padding and the horizontal alignment, and
 * passes the content as a composable slot.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

@Composable
fun DalroBexLabelTextColumn(
    modifier: Modifier = Modifier,
    label: String,
    text: @Composable () -> Unit,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
) {
    Column(
        modifier = modifier.padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.labelSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        // The slot runs after the label, so its content always sits below the label. If the slot
        // emits several composables, each one stacks in the Column under the same alignment.
        text()
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexTextLabelColumnPreview() {
    DalroBexTheme {
        // The preview fills the slot with a plain Text and keeps the default padding and start
        // alignment.
        DalroBexLabelTextColumn(
            label = "Label",
            text = { Text(text = "Text") },
        )
    }
}
