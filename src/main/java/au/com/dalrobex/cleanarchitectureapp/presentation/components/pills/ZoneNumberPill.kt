/*
 * Draws a zone number string as a rounded pill: a Surface with the theme's elevated background and
 * a 1dp outline wraps a single semi-bold bodyLarge Text. The outline and the text share one color
 * resource, so the two always match. The preview renders a sample value inside the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.pills

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundElevated

@Composable
fun ZoneNumberPill(
    modifier: Modifier = Modifier,
    zoneNumber: String,
) {
    // The caller's modifier goes on the Surface, so the caller sets the pill's size and position,
    // while the fill, shape and border stay fixed here.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(32.dp),
        color = MaterialTheme.colorScheme.backgroundElevated,
        border = BorderStroke(
            width = 1.dp,
            color = colorResource(R.color.zone_number_color),
        ),
    ) {
        // The padding is on the Text inside the Surface, so the fill and border extend 8dp past
        // the text on each side and 1dp above and below it.
        Text(
            modifier = Modifier.padding(
                vertical = 1.dp,
                horizontal = 8.dp,
            ),
            text = zoneNumber,
            color = colorResource(R.color.zone_number_color),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@DalroBexPreviews
@Composable
private fun ZoneNumberPillPreview() {
    DalroBexTheme {
        ZoneNumberPill(zoneNumber = "1234")
    }
}
