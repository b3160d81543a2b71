/*
 * Returns the fixed count 10 every time it is invoked.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

internal class OnboardingPagerIndicatorPageCount : Function0<Int> {

    override fun invoke(): Int = 10
}
