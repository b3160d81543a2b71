/*
 * Renders one onboarding page as a vertically centred column, with the page's title and
 * description in a padded box above the page's drawable image. Everything shown comes straight
 * from the OnboardingPage argument: title and description go to OnboardingInfo, and imageRes goes
 * to painterResource. Nothing is kept between calls. Two previews show a sample page in default
 * and night modes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.sections

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.R
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components.OnboardingInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.model.OnboardingPage
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun OnboardingContent(page: OnboardingPage) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The padding is uneven, 20dp at the start and 50dp at the end, which leaves extra room on
        // the trailing side of the text.
        Box(
            modifier = Modifier.padding(start = 20.dp, end = 50.dp), contentAlignment = Alignment.TopStart
        ) {
            OnboardingInfo(page.title, page.description)
        }
        // The content description is one fixed string for every page, whatever its title.
        Image(
            painter = painterResource(id = page.imageRes),
            contentDescription = "onboarding image",
            modifier = Modifier.fillMaxSize()
        )
    }

}

/**
 * Both previews share a name and device spec, and only the second sets night mode.
 */
@Preview("onboarding_ex1", device = "spec:width=360dp,height=640dp,dpi=420")
@Preview(
    "onboarding_ex1", device = "spec:width=360dp,height=640dp,dpi=420", uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
private fun OnboardingContentPreview() {
    DalroBexTheme {
        OnboardingContent(
            OnboardingPage(
                title = "Welcome to Rentwise!",
                description = "Pay your rent easily, track your payments history and manage your lease.",
                imageRes = R.drawable.onboarding_welcome_image
            )
        )
    }
}
