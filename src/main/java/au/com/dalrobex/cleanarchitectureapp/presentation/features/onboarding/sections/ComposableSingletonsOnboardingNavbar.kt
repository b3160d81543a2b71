/*
 * Holds parameterless composable lambdas: two render nothing, and the third shows OnboardingNavbar
 * with a three-page pager state and an empty trailing callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable

internal val lambda2: @Composable () -> Unit = {}

internal val lambda1: @Composable () -> Unit = {}

@ExperimentalFoundationApi
internal val lambda3: @Composable () -> Unit = {
    OnboardingNavbar(pagerState = rememberPagerState { 3 }) { }
}
