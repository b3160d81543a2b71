/*
 * Describes one onboarding screen as a drawable resource id plus title and description text, and
 * its companion supplies a fixed list of three such pages in order.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.model

import au.com.dalrobex.R

data class OnboardingPage(
    val imageRes: Int,
    val title: String,
    val description: String
) {
    companion object {
        /**
         * Builds a new list on each call; lambda3 hard-codes a pager count of 3, so adding or
         * removing a page means updating it too.
         */
        fun pages() = listOf(
            OnboardingPage(
                imageRes = R.drawable.ic_onboarding_page1,
                title = "Plan Your Parking",
                description = "Get a realtime view of parking availability, rates, parking limits and more."
            ),
            OnboardingPage(
                imageRes = R.drawable.ic_onboarding_page2,
                title = "Pay Your Way",
                description = "Only pay for the time you use. Simply start your parking session and stop the session when you're ready to leave."
            ),
            OnboardingPage(
                imageRes = R.drawable.ic_onboarding_page3,
                title = "Manage Your Parking",
                description = "Keep track of your time with our convenient timer and optional SMS reminder services."
            )
        )
    }
}
