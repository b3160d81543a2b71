/*
 * Draws a tappable drop-down trigger: a rounded surface holding an optional leading icon, a text
 * label and a fixed down-arrow. Tapping anywhere in the padded row calls the caller's onClick. The
 * component opens no menu itself, so the caller decides what a tap does. The preview wraps nothing
 * in the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryForeground

/**
 * The colour defaults are read from the theme's colour scheme when this is composed, so callers
 * only pass colours to override them.
 */
@Composable
fun DalroBexDropDownClickable(
    modifier: Modifier = Modifier,
    label: String,
    icon: ImageVector? = null,
    backgroundColor: Color = MaterialTheme.colorScheme.buttonTertiaryBackground, // Default background color
    foregroundColor: Color = MaterialTheme.colorScheme.buttonTertiaryForeground, // Default foreground color
    onClick: () -> Unit,
) {

    // The caller's modifier goes on this outer Box rather than the Surface, so any size or padding
    // it sets surrounds the rounded shape.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = backgroundColor // Apply the backgroundColor parameter
        ) {
            // clickable comes before padding, so the whole padded area, including the 16dp sides,
            // takes taps. The Surface clips to its 12dp corners, which keeps the ripple inside the
            // rounded shape.
            Row(
                modifier = Modifier
                    .clickable(
                        onClick = { onClick() },
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The leading icon and its 4dp gap appear only when icon is non-null. The icon
                // gets no tint, so foregroundColor does not reach it.
                icon?.let {
                    // A null contentDescription means accessibility services skip this icon and
                    // read only the label.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(4.dp))
                }

                Text(
                    text = label,
                    color = foregroundColor // Apply the foregroundColor parameter to text
                )
                Spacer(Modifier.width(4.dp))
                // The down-arrow is always drawn at smallIconSize and tinted with foregroundColor
                // to match the label.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(DalroBexDimensions.smallIconSize),
                    tint = foregroundColor // Apply the foregroundColor parameter to the icon
                )
            }
        }
    }
}

@Preview(
    showBackground = true,
    showSystemUi = true,
    device = "id:pixel_7",
    name = "Custom Device Preview"
)
@Composable
private fun DalroBexDropDownMenuPreview() {
    DalroBexTheme {
    }
}
