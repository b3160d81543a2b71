/*
 * Parameterless composable lambda that renders OnboardingContent for the first entry of
 * OnboardingPage.pages().
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections

import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.model.OnboardingPage

internal val contentLambda1: @Composable () -> Unit = {
    OnboardingContent(OnboardingPage.pages()[0])
}
