/*
 * Holds two composable lambdas, each created once when the object is first used and then shared by
 * every caller. The first draws the button's label in the theme's secondary-button foreground
 * colour at 17sp on a 22sp line. The second draws OnboardingGetStartedButton with an empty click
 * handler.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryForeground

/**
 * The label lambda ignores its RowScope receiver, but taking that receiver lets it be passed
 * wherever a row-scoped content block is expected.
 */
internal object OnboardingGetStartedButtonSingletons {

    // Label shown inside the get started button
    val lambda_1 = composableLambdaInstance(
        key = -1420018479,
        tracked = false,
        block = @Composable { _: RowScope ->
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
        },
    )

    // Button with its default first argument and a click handler that does nothing
    val lambda_2 = composableLambdaInstance(
        key = -1839261608,
        tracked = false,
        block = @Composable {
            OnboardingGetStartedButton { }
        },
    )
}
