/*
 * Draws a rounded Material 3 button with an optional leading icon and a one-line label, coloured
 * from the app theme's tertiary button colour. The preview at the end renders it inside the app
 * theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryBackground

@Composable
fun DalroBexTertiaryButton(
    modifier: Modifier = Modifier,
    label: String,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    contentPaddingValues: PaddingValues = PaddingValues(vertical = 4.dp),
    onClick: () -> Unit
) {
    // Only the enabled container and content colours are set, so the disabled look comes from the
    // ButtonDefaults.buttonColors defaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.buttonTertiaryBackground,
            contentColor = MaterialTheme.colorScheme.onBackground
        )
    ) {
        // This padding is added inside Button's own default content padding rather than replacing
        // it, so the default of 4.dp vertical makes the button taller than a plain Button.
        Row(
            modifier = Modifier.padding(contentPaddingValues),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description, so assistive tools read only the label, and no
            // spacer separates the icon from the text.
            icon?.let { Icon(it, null) }
            // Keeping the label to one ellipsized line stops long labels from making the button
            // taller.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexGreyButtonPreview() {
    // The theme wrapper is needed because both colours are read from MaterialTheme.colorScheme,
    // and the empty trailing lambda fills the required onClick.
    DalroBexTheme {
        DalroBexTertiaryButton(
            label = "DalroBexTertiaryButton"
        ) {

        }
    }
}
