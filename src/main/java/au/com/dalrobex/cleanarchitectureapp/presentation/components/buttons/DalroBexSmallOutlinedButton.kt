/*
 * Draws a compact outlined button: a clickable Surface with 8dp rounded corners and a 1dp
 * primary-colored border, holding a centered Row with an optional icon and a one-line label. The
 * caller supplies the label and click handler, and may also pass an icon, a modifier and the inner
 * padding. The preview shows it inside the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun DalroBexSmallOutlinedButton(
    modifier: Modifier = Modifier,
    label: String,
    icon: ImageVector? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
    onClick: () -> Unit
) {
    // contentColor makes the Icon and Text inside default to the primary color, so they match the
    // border.
    Surface(
        modifier = modifier
            .clickable(
                onClick = { onClick() }
            ),
        shape = RoundedCornerShape(8.dp),
        contentColor = MaterialTheme.colorScheme.primary,
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.primary
        )
    ) {
        Row(
            modifier = Modifier
                .padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null
                )
            }

            // The gap is added only when an icon and non-empty text both appear. For example, an
            // icon with label "" shows just the icon with no trailing space.
            if (icon != null && label.isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
            }
            // If the width runs out, the label is cut to one line with an ellipsis rather than
            // wrapping onto a second line.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

    }
}

@DalroBexPreviews
@Composable
private fun DalroBexSmallOutlinedButtonPreview() {
    DalroBexTheme {
        // No icon is passed, so the preview shows only the text-only layout.
        DalroBexSmallOutlinedButton(
            label = "Download",
            onClick = {}
        )
    }
}
