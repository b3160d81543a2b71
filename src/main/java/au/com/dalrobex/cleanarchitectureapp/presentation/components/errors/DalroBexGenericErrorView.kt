package au.com.dalrobex.cleanarchitectureapp.presentation.components.errors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondaryLight

/**
 * A reusable error view used inside screens.
 *
 * It shows:
 *  - An error icon
 *  - A bold title/heading text
 *  - A plain body text message
 *  - A primary call-to-action button with configurable text
 */
@Composable
fun DalroBexGenericErrorView(
    modifier: Modifier = Modifier,
    topIcon: ImageVector = Icons.Rounded.WarningAmber,
    heading: String = stringResource(R.string.alert_generic_error_title),
    message: String = stringResource(R.string.alert_generic_error_body),
    buttonIcon: ImageVector? = Icons.Default.Refresh,
    buttonLabel: String? = stringResource(R.string.retry),
    onButtonClicked: (() -> Unit)? = null,
) {
    // Padding is chained after the caller's modifier, so it sits inside any size the caller sets.
    // The vertical centring only has an effect when the caller gives the column more height than
    // its content.
    Column(
        modifier = modifier.padding(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Top icon as the main visual indicator of an error
        Icon(
            imageVector = topIcon,
            contentDescription = null,
        )

        // The 16.dp gap here and the 8.dp gap before the message keep the heading closer to its
        // body text than to the icon.
        Spacer(modifier = Modifier.height(16.dp))

        // Bold heading text as the main title of the error
        Text(
            text = heading,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Message text for the body
        Text(
            text = message,
            color = MaterialTheme.colorScheme.labelSecondaryLight,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
        )

        // Call-to-action button is only shown if a non-null callback is provided
        onButtonClicked?.let {
            // The spacer sits inside the let, so no trailing gap is left below the message when
            // there is no button.
            Spacer(modifier = Modifier.height(16.dp))
            DalroBexPrimaryButton(
                icon = buttonIcon,
                text = buttonLabel.orEmpty(),
                onClick = it,
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexGenericErrorViewPreview() =
    DalroBexTheme {
        // All defaults apply here, so onButtonClicked is null and this preview shows no button,
        // despite the default retry label.
        DalroBexGenericErrorView()
    }
