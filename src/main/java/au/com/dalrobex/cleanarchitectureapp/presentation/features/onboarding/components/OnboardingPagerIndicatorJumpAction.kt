/*
 * Click action that animates a pager to one fixed page when it is invoked as a no-argument
 * function.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnboardingPagerIndicatorJumpAction(
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
) : Function0<Unit> {

    override fun invoke() {
        // animateScrollToPage suspends, so it runs in a coroutine on the given scope, and invoke
        // returns at once.
        coroutineScope.launch {
            pagerState.animateScrollToPage(5)
        }
    }
}
