/*
 * Draws the onboarding call to action as a Material3 Button in the shared button shape and the
 * secondary colours. It takes only a click handler and a layout modifier.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexButtonDefaults
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryForeground

/**
 * "Get started" button in the secondary button colours. The caller sets its size and position.
 */
@Composable
fun OnboardingGetStartedButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // No enabled argument is passed, so the button is always clickable.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = DalroBexButtonDefaults.buttonShape,
        colors = DalroBexButtonDefaults.SecondaryButtonColors,
    ) {
        // The TextStyle sets the colour, size, weight and line height directly. The label
        // therefore ignores both the button's content colour and the theme typography.
        Text(
            "Get started",
            style = TextStyle(
                color = MaterialTheme.colorScheme.buttonSecondaryForeground,
                fontSize = 17.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                lineHeight = 22.sp,
            )
        )
    }
}
