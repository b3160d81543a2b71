/*
 * Draws the onboarding top bar: an app bar in accent and inverse theme colors whose middle slot
 * holds a page indicator and a "Skip" label. Both read the caller's PagerState, so the bar follows
 * the pager as it moves and recomposes when the page changes. Tapping Skip hands control back
 * through onSkipClick; the caller owns both the pager state and the skip action.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexAppBar
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components.OnboardingPagerIndicator
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelAccent
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelInverse

/**
 * The default colors read MaterialTheme during composition, so they follow whatever theme wraps
 * the call; callers can leave the defaults in place by passing pagerState and onSkipClick by name.
 */
@Composable
fun OnboardingNavbar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors =
                                TopAppBarDefaults.topAppBarColors(
                                    containerColor = MaterialTheme.colorScheme.labelAccent,
                                    titleContentColor = MaterialTheme.colorScheme.labelInverse,
                                ),
    pagerState: PagerState,
    onSkipClick: () -> Unit,
) {
    // Three lambdas follow positionally; the first and last are empty, so only the middle one
    // supplies content.
    DalroBexAppBar(
        modifier = modifier,
        colors = colors,
        {},
        {
            // Both children set their own align, so contentAlignment only applies to children
            // added without one.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(DalroBexDimensions.defaultListItemHeight),
                contentAlignment = Alignment.TopStart) {

                // The indicator is centred and Skip sits at the end edge. With pageCount 3, pages
                // 0 and 1 show Skip and page 2 hides it; with pageCount 0 the check 0 < -1 fails
                // and no Skip appears.
                OnboardingPagerIndicator(pagerState, modifier = Modifier.align(Alignment.Center))

                // "Skip" is only offered before the last page
                if (pagerState.currentPage < pagerState.pageCount - 1) Text(
                    "Skip",
                    modifier =
                        Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 16.dp)
                            .clickable(onClick = onSkipClick),
                    style =
                        TextStyle(
                            fontSize = 17.sp,
                            lineHeight = 22.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(500),
                            color = MaterialTheme.colorScheme.labelInverse,
                        ),
                )
            }
        },
        {},
    )
}

@Composable
fun OnboardingNavbarPreview() {
    // The theme wraps empty content, so this function draws no navbar.
    DalroBexTheme {

    }
}
