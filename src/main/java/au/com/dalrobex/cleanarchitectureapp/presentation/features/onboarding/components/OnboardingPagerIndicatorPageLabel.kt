/*
 * Pager page content that shows the index of the current page as text, filling the full width at a
 * fixed height of 100dp.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * page is the zero-based index that the pager passes in, so the first page reads "Page: 0".
 */
internal val onboardingPagerIndicatorPageLabel: @Composable PagerScope.(page: Int) -> Unit = { page ->
    Text(
        text = "Page: $page",
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    )
}
