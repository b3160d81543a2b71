/*
 * Robolectric tests of getting onto the app: phone and SMS-code verification, name and password
 * sign-in, device sign-in when the server is unreachable, password reset, the SSO sign-up page and
 * the three-screen sign-up. Each test sets up the "userDetails" preferences and the backend server
 * directly, builds one screen at a time, and follows the flow by reading the next started intent
 * with next(). User-visible messages are captured through a local broadcast receiver into shown.
 * What the server holds is read by reflection through stored() and field(). The launch state read
 * by AppLaunchState is checked as each stage ends.
 */
package au.com.dalrobex.signup

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.LoginActivity
import au.com.dalrobex.MainActivity
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.WebViewActivity
import au.com.dalrobex.api.SignIn
import au.com.dalrobex.call
import au.com.dalrobex.helper.AppLaunchState
import au.com.dalrobex.registerUser
import au.com.dalrobex.settle
import au.com.dalrobex.sso.SSOInitiateActivity
import au.com.dalrobex.stubs.backend.BackendServer
import au.com.dalrobex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignupTest : StandInTest() {
    /** The messages the screens show (BaseActivity shows each "au.com.dalrobex.NOTIFY" broadcast). */
    private val shown = mutableListOf<String>()

    @Before
    fun start() {
        // The receiver is registered before any screen is built, so no message sent during a test
        // is missed.
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { shown += intent.getStringExtra("au.com.dalrobex.message")!! }
        }, IntentFilter("au.com.dalrobex.NOTIFY"))
    }

    private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE)

    private fun launchState() = AppLaunchState.getLaunchState(ApplicationProvider.getApplicationContext())

    /**
     * Waits for an activity start and pops it. If none comes before waitFor gives up,
     * nextStartedActivity gives null.
     */
    private fun next(activity: Activity): Intent? {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** A field of the stand-in's in-memory store (debug view of what the server holds). */
    private fun stored(name: String): Collection<Any> {
        // The server's private "store" object is read first, and then the named field of that
        // object, which is cast to a Map. Only the non-null values are returned.
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        return (store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as Map<*, *>).values.filterNotNull()
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not on its
     * superclasses.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The SMS code the stand-in has sent to this device (it returns it to the app and prints it). */
    private fun sentCode(): String? = stored("devices").firstNotNullOfOrNull { it.field("pendingCode") as String? }

    /** The state CodeVerification leaves: this device verified in the stand-in and its credentials stored. */
    private fun verifiedDevice(phone: String = "+61412345678") {
        // The device is created with a known id and password. The response carries the
        // verification code, which the PUT sends straight back to mark the device verified.
        val device = server.call("POST", "/V2/Core/Devices", """{"DeviceUniqueId":"signup-device","PhoneNumber":"$phone","SMSAuthToken":"devpass1"}""")
        server.call("PUT", "/V2/Core/Devices/${device["DeviceId"].asInt}", """{"DeviceUniqueId":"signup-device","VerificationCode":"${device["VerificationCode"].asString}"}""")
        // The stored state number is that of AppLaunchState.Signup, so launchState() starts from
        // the sign-up stage.
        prefs().edit().putBoolean("onboarding", false).putInt("awaiting_verification", AppLaunchState.Signup.stateNumber)
            .putString("deviceUniqueId", "signup-device").putString("devicePassword", "devpass1").putString("phoneNumber", phone).commit()
    }

    @Test
    fun phoneNumberThenSmsCodeVerifiesTheDeviceAndStartsSso() {
        // Onboarding is switched off first, so the phone screen is not replaced by the onboarding
        // flow.
        prefs().edit().putBoolean("onboarding", false).commit()
        val phone = Robolectric.buildActivity(PhoneVerification::class.java).setup().get()
        phone.type(R.id.signup_phone_verification_number, "0412 345 678")
        phone.click(R.id.signup_phone_verification_button)
        val codeIntent = next(phone)!!
        assertEquals(CodeVerification::class.java.name, codeIntent.component?.className)
        assertEquals("+61412345678", codeIntent.getStringExtra(PhoneVerification.PHONE_NUMBER))
        assertEquals(AppLaunchState.VerificationCode, launchState())

        val code = Robolectric.buildActivity(CodeVerification::class.java, codeIntent).setup().get()
        // The code is sent asynchronously, so the test waits until the server's device record
        // holds it.
        waitFor { sentCode() != null }
        code.type(R.id.code_verification_code, sentCode()!!)
        code.click(R.id.code_verification_button)
        val sso = next(code)!!
        assertEquals(SSOInitiateActivity::class.java.name, sso.component?.className)
        assertEquals(AppLaunchState.Signup, launchState())
        // Exactly one device must exist. It has to be marked verified, and its password must be
        // the one the app saved.
        val device = stored("devices").single()
        assertEquals(true, device.field("verified"))
        assertEquals(device.field("password"), prefs().getString("devicePassword", null))
        assertEquals("+61412345678", prefs().getString("phoneNumber", null))
    }

    @Test
    fun resumedCodeStageSendsACodeOnRequestAndAWrongCodeIsShownAndStays() {
        prefs().edit().putBoolean("onboarding", false).putInt("awaiting_verification", 1)
            .putString(PhoneVerification.PHONE_TO_VERIFY, "+61412345678").commit()
        val code = Robolectric.buildActivity(CodeVerification::class.java).setup().get()
        settle()
        // Settling first shows that resuming does not send a code by itself; only the resend
        // button does.
        assertNull(sentCode())
        code.click(R.id.code_verification_resend_button)
        waitFor { sentCode() != null }
        val right = sentCode()!!
        // The typed code is always different from the right one. For example, if the right code is
        // 000000, then 111111 is typed instead.
        code.type(R.id.code_verification_code, if (right == "000000") "111111" else "000000")
        code.click(R.id.code_verification_button)
        waitFor { shown.contains("The verification code is incorrect.") }
        assertTrue(shown.toString(), shown.contains("The verification code is incorrect."))
        // The wrong code is cleared from the field, nothing new is started and the stage is
        // unchanged.
        assertEquals("", code.findViewById<EditText>(R.id.code_verification_code).text.toString())
        assertNull(shadowOf(code).peekNextStartedActivity())
        assertEquals(AppLaunchState.VerificationCode, launchState())
    }

    @Test
    fun userNameAndPasswordSignIn() {
        val account = registerUser(server)
        // userID is removed, so the value checked afterwards can only come from this sign-in.
        prefs().edit().remove("userID").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.login_name, "driver")
        login.type(R.id.login_password, "secret99")
        login.click(R.id.login)
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The signed-in userID must match the UserId of the account registerUser created, and a
        // session token must be stored.
        assertEquals(account["UserId"].asInt, prefs().getInt("userID", 0))
        assertTrue(prefs().getString("userSessionToken", "")!!.isNotEmpty())
    }

    @Test
    fun aDeviceSignInThatCannotReachTheServerIsReportedAsAnErrorOnly() {
        registerUser(server)
        // Stopping the server makes renewSession(true) fail to connect.
        server.stop()
        val calls = mutableListOf<String>()
        SignIn(ApplicationProvider.getApplicationContext(), object : SignIn.SignInCallback() {
            override fun signInFinished() { calls += "finished" }
            override fun signInError() { calls += "error" }
        }).renewSession(true)
        // The test waits for the first callback. settle() then gives any late second callback a
        // chance to arrive before the list is checked.
        assertTrue(waitFor { calls.isNotEmpty() })
        settle()
        // Exactly one "error" is expected, and no "finished" at all.
        assertEquals(listOf("error"), calls)
    }

    @Test
    fun wrongPasswordIsShownAndPasswordResetAnswersForKnownAndUnknownNames() {
        registerUser(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.login_name, "driver")
        login.type(R.id.login_password, "wrong-one")
        login.click(R.id.login)
        waitFor { shown.isNotEmpty() }
        // The wrong password yields exactly one message, and the login button is enabled again so
        // the user can retry.
        assertEquals(listOf("The user name or password is incorrect."), shown)
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<View>(R.id.login).isEnabled)

        login.click(R.id.forgot_password)
        // The test waits for a showing AlertDialog with a non-empty title, and then checks which
        // title string it has.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && shadowOf(it).title.isNotEmpty() } == true }
        assertEquals(login.getString(R.string.password_reset_email_sent_dialog_title), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)
        // A reset for a known name leaves a reset token on the single stored user.
        assertTrue(stored("users").single().field("resetToken") != null)
        // The first dialog is dismissed, so the next wait can only be met by the dialog for the
        // unknown name.
        ShadowDialog.getLatestDialog().dismiss()

        login.type(R.id.login_name, "nobody")
        login.click(R.id.forgot_password)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && shadowOf(it).title.isNotEmpty() } == true }
        assertEquals(login.getString(R.string.password_reset_wrong_username_info_title), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)
    }

    @Test
    fun ssoStartOpensTheSignUpPageAndItsReturnRegistersTheDevice() {
        // This starts from a verified device with stored credentials and the Signup launch state.
        verifiedDevice()
        val sso = Robolectric.buildActivity(SSOInitiateActivity::class.java).setup().get()
        // SSOInitiateActivity starts the sign-up page in a WebView as soon as it is set up.
        val page = shadowOf(sso).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The device id and password are expected in the asdi and asdp query parameters, and the
        // phone number in the parameter named by APP_WEBVIEW_PHONE_PARAMETER.
        val url = android.net.Uri.parse(page.getStringExtra("url"))
        assertEquals("signup-device", url.getQueryParameter("asdi"))
        assertEquals("devpass1", url.getQueryParameter("asdp"))
        assertEquals("+61412345678", url.getQueryParameter(au.com.dalrobex.helper.Constants.APP_WEBVIEW_PHONE_PARAMETER))
        // Returning RESULT_OK from the page is expected to open MainActivity and mark the app
        // Registered.
        shadowOf(sso).receiveResult(page, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(sso).nextStartedActivity?.component?.className)
        assertEquals(AppLaunchState.Registered, launchState())
    }

    @Test
    fun accountCardAndVehicleDetailsSignUpARegisteredUser() {
        verifiedDevice()
        val account = Robolectric.buildActivity(Signup::class.java, Intent().putExtra("phoneNumber", "+61412345678")).setup().get()
        account.type(R.id.signup_email, "dee@example.com")
        account.type(R.id.signup_username, "deedriver")
        account.type(R.id.signup_firstname, "Dee")
        account.type(R.id.signup_surname, "Driver")
        account.type(R.id.signup_password, "secret99")
        account.type(R.id.signup_confirm_password, "secret99")
        account.type(R.id.signup_postcode, "3000")
        // After the account details are filled in, the next button is expected to lead to the card
        // screen.
        account.click(R.id.signup_initial_next_button)
        val cardIntent = next(account)!!
        assertEquals(CardDetails::class.java.name, cardIntent.component?.className)

        val card = Robolectric.buildActivity(CardDetails::class.java, cardIntent).setup().get()
        card.type(R.id.card_cardholder, "Dee Driver")
        card.type(R.id.card_number, "4111111111111111")
        card.type(R.id.card_expiry, "12/30")
        card.type(R.id.card_cvv, "123")
        card.click(R.id.card_next_button)
        val vehicleIntent = next(card)!!
        assertEquals(VehicleDetails::class.java.name, vehicleIntent.component?.className)

        val vehicle = Robolectric.buildActivity(VehicleDetails::class.java, vehicleIntent).setup().get()
        // The three spinners fill asynchronously, so the test waits until each one has items
        // before it makes a selection.
        waitFor { listOf(R.id.signup_sms_reminder, R.id.signup_topup_amount, R.id.signup_topup_threshold).all { vehicle.findViewById<Spinner>(it).count > 0 } }
        vehicle.type(R.id.signup_vehicle_reg, "ABC123")
        // The state of registration is picked at index 1, and the terms checkbox is ticked before
        // finishing.
        vehicle.findViewById<Spinner>(R.id.signup_state_of_registration).setSelection(1)
        vehicle.click(R.id.signup_tc_checkbox)
        vehicle.click(R.id.signup_finish_button)
        assertEquals(MainActivity::class.java.name, next(vehicle)?.component?.className)

        // The server must hold exactly one user, with the chosen user name, and exactly one
        // account that has a card.
        val user = stored("users").single()
        assertEquals("deedriver", user.field("userName"))
        assertTrue(stored("accounts").single().field("card") != null)
        assertEquals(AppLaunchState.Registered, launchState())
    }

    @Test
    fun takenUserNameAndPhoneFromTheServerAreShownAndSignUpStays() {
        // registerUser makes the name "driver" taken on the server. Clearing the preferences and
        // then calling verifiedDevice leaves this device verified but not signed in.
        registerUser(server)
        prefs().edit().clear().commit()
        verifiedDevice()
        val account = Robolectric.buildActivity(Signup::class.java, Intent().putExtra("phoneNumber", "+61412345678")).setup().get()
        account.type(R.id.signup_username, "driver")
        // Moving focus from the username to the email field is what triggers the availability
        // check.
        account.findViewById<View>(R.id.signup_username).requestFocus()
        account.findViewById<View>(R.id.signup_email).requestFocus()
        waitFor { shown.isNotEmpty() }
        assertEquals(listOf(account.getString(R.string.alert_signup_username_exsists)), shown)

        // The account details as Signup hands them on, with the number that already has an account.
        val details = android.os.Bundle().apply {
            putString("username", "deedriver"); putString("email", "dee2@example.com"); putString("firstname", "Dee")
            putString("lastname", "Driver"); putString("password", "secret99"); putString("phoneNumber", "+61412345678"); putString("postcode", "3000")
        }
        // VehicleDetails is built directly from the bundle, so the test skips the card screen.
        val vehicle = Robolectric.buildActivity(VehicleDetails::class.java, Intent().putExtra("userDetails", details).putExtra("homeAsBack", true)).setup().get()
        vehicle.type(R.id.signup_vehicle_reg, "XYZ789")
        vehicle.findViewById<Spinner>(R.id.signup_state_of_registration).setSelection(1)
        vehicle.click(R.id.signup_tc_checkbox)
        vehicle.click(R.id.signup_finish_button)
        // The test waits for a second message, after the username one, which comes from the finish
        // attempt.
        waitFor { shown.size > 1 }
        assertEquals("The phone number +61412345678 is already linked to an account. Please log in instead.", shown.last())
        // The rejected finish starts nothing, keeps the Signup state and adds no user, so the one
        // from registerUser stays the only one.
        assertNull(shadowOf(vehicle).peekNextStartedActivity())
        assertEquals(AppLaunchState.Signup, launchState())
        assertEquals(1, stored("users").size)
    }
}
