/*
 * Draws a rounded pill that shows a text label followed by a down-arrow icon and runs a callback
 * when tapped. The Surface supplies the shape and colours, and the inner Row holds the click
 * handler, padding and content. A themed preview renders a sample pill.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.pills

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryElevated

/**
 * Default colours are read from MaterialTheme at call time, so they follow whichever theme wraps
 * the caller.
 */
@Composable
fun DalroBexPill(
    label: String,
    color: Color = MaterialTheme.colorScheme.getBackgroundPrimaryElevated(),
    contentColor: Color = MaterialTheme.colorScheme.onBackground,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(32.dp)
    Surface(
        shape = shape,
        color = color,
        contentColor = contentColor,
    ) {
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label)
            Spacer(Modifier.width(4.dp))
            // A null content description treats the arrow as decorative, leaving the label text to
            // describe the pill.
            Icon(Icons.Outlined.KeyboardArrowDown, null)
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexPillPreview() {
    // The theme wrapper lets the MaterialTheme-based default colours resolve in the preview.
    DalroBexTheme {
        DalroBexPill(
            label = "My pill",
            onClick = {}
        )
    }
}
