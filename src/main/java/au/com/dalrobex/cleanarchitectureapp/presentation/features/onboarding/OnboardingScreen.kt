/*
 * Builds an onboarding screen that draws a full-screen background image under a transparent
 * Scaffold. The top bar, the floating button and the body all read one shared pager state. The
 * pager shows one OnboardingContent for each entry of OnboardingPage.pages(). The navbar's skip
 * action animates to the final page, and the get-started button appears only on that final page,
 * passing its click to the caller.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components.OnboardingGetStartedButton
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.model.OnboardingPage
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections.OnboardingContent
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections.OnboardingNavbar
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

import kotlinx.coroutines.launch

@Composable
fun Onboarding(
    onGetStartedClick: () -> Unit
) {
    // The pager's page count, the skip target and the page lookup all come from this list, so it
    // must hold at least one page for the indices to be valid.
    val pages = OnboardingPage.pages()
    // coroutine scope
    val scope = rememberCoroutineScope()
    // pager state
    val pageState = rememberPagerState(
        pageCount = { pages.size }
    )
    // Box draws its children in order, so the Image sits behind the Scaffold, and the Scaffold's
    // transparent container color lets it show through.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_onboarding_background),
            contentDescription = "background_image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        Scaffold(
            modifier = Modifier,
            topBar = {
                OnboardingNavbar(
                    modifier = Modifier.padding(bottom = 30.dp),
                    pagerState = pageState,
                    onSkipClick = {
                        // Skip jumps straight to the last page
                        if (pageState.currentPage + 1 < pages.size) {
                            // The guard avoids scrolling when already on the last page. For
                            // example, with 3 pages, currentPage 1 gives 2 < 3 and scrolls to
                            // index 2, while currentPage 2 does nothing.
                            scope.launch {
                                // animateScrollToPage suspends, so it runs in the scope remembered
                                // for this composition, which is cancelled when the screen leaves
                                // composition.
                                pageState.animateScrollToPage(pages.size - 1)
                            }
                        }
                    }
                )
            },
            floatingActionButton = {
                if (pageState.currentPage == pageState.pageCount - 1) {
                    // This is visible only while currentPage is the last index, and the negative y
                    // offset lifts it 20dp.
                    OnboardingGetStartedButton(
                        modifier = Modifier
                            .width(326.dp)
                            .height(50.dp)
                            .offset(y = (-20).dp),
                        onClick = onGetStartedClick
                    )
                }
            },
            floatingActionButtonPosition = FabPosition.Center,
            containerColor = Color.Transparent,
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // The content lambda receives the page index, which stays below pages.size because
                // the pager's count comes from that same list.
                HorizontalPager(state = pageState) {
                    OnboardingContent(pages[it])
                }
            }
        }
    }
}

@Preview(showSystemUi = false)
@Composable
private fun OnboardingPreview() {
    DalroBexTheme {
        // The empty callback lets the preview render without any navigation.
        Onboarding(onGetStartedClick = {})
    }
}
