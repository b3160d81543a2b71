/*
 * Shows a primary text line above a smaller secondary label, such as a value and its caption. The
 * caller's modifier gets the padding added after it, and one horizontal alignment applies to both
 * lines. The preview renders a sample pair inside the app theme.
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
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

@Composable
fun DalroBexTextLabelColumn(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start
) {
    // The padding comes after the caller's own modifiers, so it lands inside any background or
    // size the caller has already set.
    Column(
        modifier = modifier.padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment
    ) {
        Text(text = text)
        // The label uses bodySmall type and the colour from getLabelSecondary, which sets it apart
        // from the default-styled text above it.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.getLabelSecondary(),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexTextLabelColumnPreview() {
    // Wrapped in DalroBexTheme so the colour scheme and typography resolve in the preview.
    DalroBexTheme {
        DalroBexTextLabelColumn(
            text = "Entire Unit",
            label = "2 Guests"
        )
    }
}
