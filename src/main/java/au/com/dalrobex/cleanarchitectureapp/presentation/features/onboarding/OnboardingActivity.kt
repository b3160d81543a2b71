package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.helper.AppLaunchState
import au.com.dalrobex.helper.Constants
import au.com.dalrobex.signup.PhoneVerification

/**
 * First screen of a fresh install (AppLaunchState.Onboarding), started by LauncherActivity. It
 * shows the onboarding pages, and "Get started" on the last page ends onboarding for good and
 * moves on to phone-number entry, the next launch state.
 */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DalroBexTheme {
                Onboarding(onGetStartedClick = ::finishOnboarding)
            }
        }
    }

    /**
     * Clearing the "onboarding" flag makes AppLaunchState.getLaunchState report PhoneNumber from
     * now on (or a later stage, if one is stored), so LauncherActivity never comes back here.
     * The phone-number screen is started the way LauncherActivity starts it, in a cleared task, so
     * back does not return to onboarding.
     */
    private fun finishOnboarding() {
        getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(Constants.PREF_KEY_ONBOARDING, false)
            .apply()

        if (AppLaunchState.getLaunchState(this) == AppLaunchState.PhoneNumber) {
            startActivity(Intent(this, PhoneVerification::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        } else {
            // A sign-up already under way (or a registered device): LauncherActivity routes to it.
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }
        finish()
    }
}
