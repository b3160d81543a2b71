/*
 * Keeps one shared composable lambda that shows OnboardingInfo with a fixed title and body about
 * paying only for parking time used.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object OnboardingInfoSingletons {

    val lambda_1 = composableLambdaInstance(
        key = -694930504,
        tracked = false,
        block = @Composable {
            // The arguments are passed by position, so their order must match the order of
            // OnboardingInfo's parameters.
            OnboardingInfo(
                "Pay Your Way",
                "Only pay for how long you park for. Simply start a timer and pay for the time you stay.",
            )
        },
    )
}
