/*
 * Draws one dot for each pager page in a centred row. The dot for the page that PagerState reports
 * as current is white, and every other dot is grey. Because pageCount and currentPage are read
 * from the state during composition, the row recomposes as that state changes. It must therefore
 * be given the same PagerState as the pager it tracks.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun OnboardingPagerIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // iteration runs from 0 to pageCount minus 1. With pageCount 3 and currentPage 1, the dots
        // are grey, white, grey. A pageCount of 0 draws an empty row.
        repeat(pagerState.pageCount) { iteration ->
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Every dot shares the same contentDescription, so accessibility services announce
                // an identical label for each page.
                Image(
                    painter = painterResource(if (pagerState.currentPage == iteration) R.drawable.ic_dot_white else R.drawable.ic_dot_grey),
                    contentDescription = "Pager indicator"
                )
            }
        }
    }
}

@Preview(name = "Onboarding Pager Indicator")
@Composable
private fun OnboardingPagerIndicatorPreview() {
    // rememberPagerState { 3 } gives three pages and starts on page 0, so the preview shows the
    // first dot white and the other two grey.
    DalroBexTheme {
        OnboardingPagerIndicator(
            pagerState = androidx.compose.foundation.pager.rememberPagerState { 3 },
        )
    }
}
