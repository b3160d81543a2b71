package au.com.dalrobex.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import au.com.dalrobex.BaseActivity
import au.com.dalrobex.BuildConfig
import au.com.dalrobex.MainActivity
import au.com.dalrobex.R
import au.com.dalrobex.WebViewActivity
import au.com.dalrobex.api.SignIn
import au.com.dalrobex.helper.AppLaunchState
import au.com.dalrobex.helper.Constants
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.signup.PhoneVerification

/**
 * Starts the single sign-on sign-up for a device whose phone number has been verified
 * (AppLaunchState.Signup). It has no screen of its own: it opens the sign-up page in
 * WebViewActivity, passing the verified device's credentials, platform, phone number and app
 * version as the APP_WEBVIEW_* query parameters, and waits for the page to reach its return
 * address. Reaching it marks the device as registered and opens MainActivity; leaving the page
 * before that closes this screen, and the next launch comes back here.
 */
class SSOInitiateActivity : BaseActivity() {

    /**
     * WebViewActivity finishes with RESULT_OK only when it reaches the return address; back or the
     * up arrow give RESULT_CANCELED.
     */
    private val signUpLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                onSignUpComplete()
            } else {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the web page is already open (or has already answered).
        if (savedInstanceState != null) {
            return
        }

        val prefs = getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE)
        val deviceUniqueId = prefs.getString(Constants.DEVICE_UNIQUE_ID_KEY, null)
        val devicePassword = prefs.getString(Constants.DEVICE_PASSWORD_KEY, null)
        if (TextUtils.isEmpty(deviceUniqueId) || TextUtils.isEmpty(devicePassword)) {
            // Sign-up links the account to a verified device, so without device credentials the
            // journey starts again at the phone number.
            restartPhoneVerification()
            return
        }

        signUpLauncher.launch(signUpIntent(deviceUniqueId!!, devicePassword!!))
    }

    /**
     * The phone number comes from the "phoneNumber" extra (LauncherActivity, SignupIntermediate,
     * CodeVerification) or else from the number stored once it was verified.
     */
    private fun signUpIntent(deviceUniqueId: String, devicePassword: String): Intent {
        val prefs = getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE)
        val phoneNumber = intent.getStringExtra(PhoneVerification.PHONE_NUMBER)
            ?: prefs.getString(Constants.PHONE_NUMBER_KEY, null)

        val signUpUri = Uri.parse(SIGN_UP_HOST + getString(R.string.screens_d_sso_signup_endpoint)).buildUpon()
            .appendQueryParameter(Constants.APP_WEBVIEW_HIDE_SHARE_APP_OPTION_KEY, true.toString())
            .appendQueryParameter(Constants.APP_WEBVIEW_SIGNUP_DEVICE_ID_PARAMETER, deviceUniqueId)
            .appendQueryParameter(Constants.APP_WEBVIEW_SIGNUP_DEVICE_PASSWORD_PARAMETER, devicePassword)
            .appendQueryParameter(Constants.APP_WEBVIEW_SIGNUP_PLATFORM_ID_PARAMETER, PLATFORM_ID)
            .appendQueryParameter(Constants.APP_WEBVIEW_APP_VERSION_PARAMETER, BuildConfig.VERSION_NAME)
        if (!TextUtils.isEmpty(phoneNumber)) {
            signUpUri.appendQueryParameter(Constants.APP_WEBVIEW_PHONE_PARAMETER, phoneNumber)
        }

        // The page's own back stack is used until it goes back past its start page, which closes
        // it. The masked email the page returns is kept for the account menu.
        return Utils.HandleURL(
            signUpUri.build().toString(),
            this,
            getString(R.string.screens_d_sso_signup_title),
            getString(R.string.screens_d_sso_signup_return_regex)
        )
            .putExtra(WebViewActivity.RETURN_URL_IS_REGEX_KEY, true)
            .putExtra(WebViewActivity.CLOSE_ON_RETURN_URL_KEY, true)
            .putExtra(WebViewActivity.CLOSE_ON_BACK_FROM_URL_KEY, true)
            .putExtra(WebViewActivity.RETURN_PARAMETERS_TO_SAVE_KEY, arrayOf(Constants.APP_WEBVIEW_MASKED_EMAIL_KEY))
            .putExtra(
                WebViewActivity.CUSTOM_USER_AGENT_KEY,
                prefs.getString(Constants.ANDROID_WEBVIEW_CUSTOM_AGENT_KEY, DEFAULT_USER_AGENT)
            )
    }

    /**
     * The terms were accepted on the sign-up page, so the launcher's terms dialog is not shown
     * again. The session is renewed at once so it carries the new account.
     */
    private fun onSignUpComplete() {
        AppLaunchState.setLaunchState(this, AppLaunchState.Registered)
        getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(Constants.DISPLAY_T_AND_C_CHANGED_DIALOG, false)
            .apply()

        SignIn(applicationContext, object : SignIn.SignInCallback() {
            override fun signInFinished() {}
            override fun signInError() {}
        }).renewSession(true)

        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)
        finish()
    }

    private fun restartPhoneVerification() {
        AppLaunchState.setLaunchState(this, AppLaunchState.PhoneNumber)
        val phoneIntent = Intent(this, PhoneVerification::class.java)
        phoneIntent.putExtra(PhoneVerification.DESTINATION, intent.getStringExtra(PhoneVerification.DESTINATION))
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(phoneIntent)
        finish()
    }

    override fun getScreenName(): String = "SSO Initiate View"

    private companion object {
        /** The web host of the account pages, as used by Utils.launchAccountMenu. */
        const val SIGN_UP_HOST = "https://www.parking-app.example/"
        const val PLATFORM_ID = "android"
        /** The agent Utils.launchAccountMenu falls back to when the settings gave none. */
        const val DEFAULT_USER_AGENT = "(android)/mobilewv"
    }
}
