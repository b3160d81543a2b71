/*
 * Draws a rounded, outlined Material 3 button whose border, icon and text all take the theme's
 * primary color. It can show an optional leading icon before the label, and a preview renders it
 * with a sample icon and label.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun DalroBexOutlinedButton(
    modifier: Modifier = Modifier,
    label: String,
    icon: ImageVector? = null,
    contentPadding: PaddingValues = PaddingValues(vertical = 4.dp),
    onClick: () -> Unit,
) {
    // Only the content color is overridden, so other states such as disabled keep the
    // outlined-button defaults.
    val colors = ButtonDefaults.outlinedButtonColors(
        contentColor = MaterialTheme.colorScheme.primary,
    )
    val border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    OutlinedButton(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = colors,
        border = border,
        onClick = onClick,
    ) {
        // This padding is added inside the button's default content padding, which is not
        // overridden, so the two add up.
        Row(
            modifier = Modifier.padding(contentPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            if (icon != null) {
                // With a null content description the icon is decorative, so the label text is
                // what accessibility services read.
                Icon(icon, contentDescription = null)
            }
            // The gap is added only when both parts show: an icon with label "" renders alone,
            // with no trailing 16 dp space.
            if (icon != null && label.isNotEmpty()) {
                Spacer(Modifier.width(16.dp))
            }
            // The text is drawn even when the label is empty.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexOutlinedButtonPreview() = DalroBexTheme {
    // The preview passes both an icon and a label, so it shows the layout with the spacer.
    DalroBexOutlinedButton(
        label = "Label",
        icon = Icons.Outlined.Face,
        onClick = {},
    )
}
