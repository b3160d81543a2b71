package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Filled button in the app's button shape. Its content is laid out in a row: [icon], then [text],
 * then [content]. Each slot is optional, and an 8dp gap separates the icon from the text only
 * when both are given. The slots take their colour from [colors] unless they set their own.
 */
@Composable
fun DalroBexButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = DalroBexButtonDefaults.PrimaryButtonColors,
    icon: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = DalroBexButtonDefaults.buttonShape,
        colors = colors,
    ) {
        icon?.invoke()
        if (icon != null && text != null) {
            Spacer(Modifier.width(8.dp))
        }
        text?.invoke()
        content()
    }
}
