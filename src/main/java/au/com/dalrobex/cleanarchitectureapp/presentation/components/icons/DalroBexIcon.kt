package au.com.dalrobex.cleanarchitectureapp.presentation.components.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * DalroBex icon composable that sets the default color
 */
@Composable
fun DalroBexIcon(
    imageVector: ImageVector,
    contentDescription: String,
    color: Color = Color.Unspecified
) {
    // Color.Unspecified as tint draws the icon in its own colours. No size modifier is passed, so
    // Icon chooses the size.
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        tint = color
    )
}

/**
 * DalroBex icon composable that sets the default size and color
 */
@Composable
fun DalroBexIcon(
    painter: Painter,
    contentDescription: String,
    color: Color = Color.Unspecified
) {
    // Unlike the vector overload, a fixed DalroBexDimensions.defaultIconSize is applied, so painter
    // icons render at one size whatever the drawable's intrinsic size.
    Icon(
        painter = painter,
        contentDescription = contentDescription,
        modifier = Modifier.size(DalroBexDimensions.defaultIconSize),
        tint = color
    )
}

@Preview
@Composable
fun MaterialIconPreview() {
    // The theme wrapper lets the preview render under the app theme.
    DalroBexTheme {
        ComposableSingletonsDalroBexIcon.imageVectorIconPreview()
    }
}

@Preview
@Composable
fun CustomIconPreview() {
    DalroBexTheme {
        ComposableSingletonsDalroBexIcon.painterIconPreview()
    }
}
