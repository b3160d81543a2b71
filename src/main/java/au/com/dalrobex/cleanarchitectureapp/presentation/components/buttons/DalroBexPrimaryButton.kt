package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonDisabledBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonDisabledForeground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryForeground

/**
 * Filled button in the primary button colours, with an optional leading icon and a one-line
 * label. While disabled it switches to the disabled button colours and ignores clicks.
 */
@Composable
fun DalroBexPrimaryButton(
    modifier: Modifier = Modifier,
    text: String,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = DalroBexButtonDefaults.buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.buttonPrimaryBackground,
            contentColor = MaterialTheme.colorScheme.buttonPrimaryForeground,
            disabledContainerColor = MaterialTheme.colorScheme.buttonDisabledBackground,
            disabledContentColor = MaterialTheme.colorScheme.buttonDisabledForeground,
        ),
    ) {
        // The icon is decorative; the label names the action for screen readers.
        icon?.let { Icon(imageVector = it, contentDescription = null) }
        // The gap is added only when there is both an icon and a label, so an icon-only button
        // stays centred.
        if (icon != null && text.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

