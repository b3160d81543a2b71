package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button content that shows fixed text for the jump action and leaves its RowScope receiver
 * unused.
 */
internal val onboardingPagerIndicatorJumpButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Jump to Page 5")
}
