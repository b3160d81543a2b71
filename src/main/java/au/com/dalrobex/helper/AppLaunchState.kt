package au.com.dalrobex.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Represents the current state of the Application, where in the onboarding lifecycle is the user at.
 */
enum class AppLaunchState(val stateNumber: Int) {
    /**
     * The app is paused on an onboarding screen.
     */
    Onboarding(-1),

    /**
     * Prompting user for phone number.
     */
    PhoneNumber(0),

    /**
     * The user has inputted a phone number and the sms code will now be required to be inputted.
     */
    VerificationCode(1),

    /**
     * User has inputted the code but is still yet to be registered into our system.
     */
    Signup(2),

    /**
     * The device is a registered user and for this current installation state.
     */
    Registered(3);

    companion object {

        /**
         * The registration flag wins over every other key. A fresh install has no keys, so it
         * reads as Onboarding.
         */
        fun getLaunchState(context: Context): AppLaunchState {
            val sp: SharedPreferences = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
            // Check flag for device already registered.
            return if (sp.getBoolean("deviceRegistered", false)) {
                Registered
            } else {
                // Determine what point they are up to in the flow.
                if (sp.getBoolean("onboarding", true)) {
                    Onboarding
                } else {
                    // User has completed onboarding screens, now we need to know where they were up to in the sign-up flow.
                    val awaitingVerification = sp.getInt("awaiting_verification", 0)
                    if (awaitingVerification == VerificationCode.stateNumber) {
                        VerificationCode
                    } else if (awaitingVerification == Signup.stateNumber) {
                        Signup
                    } else {
                        // Either a new sign-up or they have not yet completed (or just started ) previous attempt.
                        PhoneNumber
                    }
                }
            }
        }

        /**
         * This never writes the "onboarding" flag and never clears "deviceRegistered", so
         * Registered is permanent once set.
         */
        fun setLaunchState(context: Context, launchState: AppLaunchState) {
            val editor = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
            if (launchState == Registered) {
                // Sign-up flow shared preference is no longer needed.
                editor.remove("awaiting_verification")
                // Set the device registration flag to true.
                editor.putBoolean("deviceRegistered", true)
            } else {
                // Stores stateNumber, which getLaunchState matches back against VerificationCode
                // and Signup.
                editor.putInt("awaiting_verification", launchState.stateNumber)
            }

            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply()
        }
    }
}
