/*
 * Drives the profile screens for one registered account: details and logout, password, vehicles,
 * phone numbers with SMS reminders, and the payment card. Screens are reached by clicking a
 * button, then building the activity that the click started with follow, which first checks its
 * class. Changes are confirmed by reading the server back through api. Refusals and failures are
 * confirmed by the message of the latest AlertDialog or by a local NOTIFY broadcast.
 */
package au.com.dalrobex.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.ProfileMenu
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.call
import au.com.dalrobex.helper.NotificationFragment
import au.com.dalrobex.profileSubMenus.Account
import au.com.dalrobex.profileSubMenus.AddNumber
import au.com.dalrobex.profileSubMenus.AddVehicle
import au.com.dalrobex.profileSubMenus.ChangePassword
import au.com.dalrobex.profileSubMenus.DisplayNumbers
import au.com.dalrobex.profileSubMenus.DisplayVehicles
import au.com.dalrobex.profileSubMenus.EditCard
import au.com.dalrobex.profileSubMenus.EditVehicle
import au.com.dalrobex.profileSubMenus.ParkingTagReminders
import au.com.dalrobex.registerUser
import au.com.dalrobex.waitFor
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest : StandInTest() {
    /**
     * Set in registered(). Its SessionToken and UserId fields are read by the tests.
     */
    private lateinit var account: JsonObject

    /** A registered user who signed up in the app: the sign-up screens also keep the session as the user session. */
    @Before
    fun registered() {
        account = registerUser(server)
        // commit() rather than apply() makes these writes land before any screen is built.
        prefs().edit().putString("userSessionToken", account["SessionToken"].asString)
            .putBoolean("show_t_and_c_9", false).commit()
    }

    private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE)

    /** Starts the activity that [from] started last, as the system would. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so a second call returns the next
        // one or null.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next?.component?.className)
        // setup() creates, starts, resumes and shows the activity, so its views and loads begin.
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** What the stand-in holds, read with the user's session. */
    private fun api(path: String) = server.call(account, "GET", path)

    private fun menu() = Robolectric.buildActivity(ProfileMenu::class.java,
        Intent().putExtra("destination", "profile")).setup().get()

    /**
     * This is null when the latest dialog is not an android.app.AlertDialog, such as an AppCompat
     * one, or when it has no message.
     */
    private fun shownDialogText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    @Test
    fun accountDetailsAreLoadedAndSavedThenLogOutLeavesTheDeviceMenu() {
        val menu = menu()
        menu.findViewById<View>(R.id.profile_account_button).performClick()
        val details = follow(menu, Account::class.java)
        val firstName = details.findViewById<EditText>(R.id.account_firstname)
        // The screen counts as loaded once the first name field holds Dee.
        assertTrue(waitFor { firstName.text.toString() == "Dee" })
        assertEquals("dee@example.com", details.findViewById<EditText>(R.id.account_email).text.toString())
        firstName.setText("Dana")
        details.findViewById<View>(R.id.account_save_button).performClick()
        assertTrue(waitFor { details.isFinishing })
        // Reads the user back by id to confirm that the saved name reached the server.
        assertEquals("Dana", api("/V2/Core/Users/${account["UserId"].asInt}")["FirstName"].asString)

        // The logout confirmation is an AppCompat dialog, so it is cast to that type rather than
        // read through shownDialogText.
        menu.findViewById<View>(R.id.account_logout_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the queued main-looper work so that logout's preference changes and activity start
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs().contains("userID"))
        assertFalse(prefs().contains("userSessionToken"))
        val deviceMenu = follow(menu, ProfileMenu::class.java)
        // The menu started after logout has no account button.
        assertTrue(deviceMenu.findViewById<View>(R.id.profile_account_button) == null)
    }

    @Test
    fun aSaveThatFailsIsShownAndKeepsTheScreen() {
        val details = Robolectric.buildActivity(Account::class.java).setup().get()
        assertTrue(waitFor { details.findViewById<EditText>(R.id.account_firstname).text.toString() == "Dee" })
        val notices = mutableListOf<Int>()
        // Collects the type extra of every NOTIFY broadcast; -1 is stored when the extra is
        // missing.
        LocalBroadcastManager.getInstance(details).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { notices += intent.getIntExtra("au.com.dalrobex.type", -1) }
        }, IntentFilter("au.com.dalrobex.NOTIFY"))
        // With the server stopped, the save request cannot succeed.
        server.stop()
        details.findViewById<View>(R.id.account_save_button).performClick()
        assertTrue(waitFor { NotificationFragment.TYPE_FAIL in notices })
        assertFalse(details.isFinishing)
    }

    @Test
    fun aWrongCurrentPasswordIsShownAndTheRightOneChangesIt() {
        val change = Robolectric.buildActivity(ChangePassword::class.java).setup().get()
        change.findViewById<EditText>(R.id.change_password_original).setText("wrong-one")
        change.findViewById<EditText>(R.id.change_password_new).setText("newsecret7")
        change.findViewById<EditText>(R.id.change_password_retyped).setText("newsecret7")
        change.findViewById<View>(R.id.change_password_button).performClick()
        // The message must match exactly.
        assertTrue(waitFor { shownDialogText() == "Your current password is incorrect." })
        assertFalse(change.isFinishing)

        change.findViewById<EditText>(R.id.change_password_original).setText("secret99")
        change.findViewById<View>(R.id.change_password_button).performClick()
        assertTrue(waitFor { change.isFinishing })
        // Logs in on the server with the new password; an AccessToken in the reply shows that the
        // change took effect.
        assertTrue(server.call("GET", "/Core/Users?UserName=driver&Password=newsecret7").has("AccessToken"))
        // No password may be left in the preferences afterwards.
        assertFalse(prefs().contains("password"))
    }

    @Test
    fun vehiclesAreAddedAndEditedAndAPlateAlreadyOnTheAccountIsRefused() {
        val menu = menu()
        menu.findViewById<View>(R.id.profile_vehicle_button).performClick()
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(DisplayVehicles::class.java.name, next.component?.className)
        val screen = Robolectric.buildActivity(DisplayVehicles::class.java, next).setup()
        val vehicles = screen.get()
        val list = vehicles.findViewById<ListView>(R.id.vehicle_list)
        assertTrue(waitFor { list.adapter.count == 1 })

        vehicles.findViewById<View>(R.id.vehicle_button).performClick()
        val add = follow(vehicles, AddVehicle::class.java)
        // The spinner position is one more than the value's index in vehicle_state_values. If VIC
        // were at index 2, position 3 would be selected; if VIC were missing, indexOf gives -1 and
        // position 0 is selected.
        val vic = add.resources.getStringArray(R.array.vehicle_state_values).indexOf("VIC") + 1
        add.findViewById<Spinner>(R.id.create_state_of_registration).setSelection(vic)
        add.findViewById<EditText>(R.id.create_vehicle_plate).setText("ABC123")
        add.findViewById<View>(R.id.create_vehicle_button).performClick()
        // ABC123 is already on the account, so this first add is refused with a message and the
        // screen stays open.
        assertTrue(waitFor { shownDialogText() == "Vehicle ABC123 (VIC) is already on your account." })
        assertFalse(add.isFinishing)
        add.findViewById<EditText>(R.id.create_vehicle_plate).setText("XYZ789")
        add.findViewById<View>(R.id.create_vehicle_button).performClick()
        assertTrue(waitFor { add.isFinishing })

        // The list must show the new vehicle as a second row after the screen is paused and
        // resumed.
        screen.pause().resume()
        assertTrue(waitFor { list.adapter.count == 2 })
        // getView builds row 1 straight from the adapter, whether or not the ListView has laid it
        // out.
        val row = list.adapter.getView(1, null, list)
        row.findViewById<View>(R.id.edit_vehicle).performClick()
        val edit = follow(vehicles, EditVehicle::class.java)
        edit.findViewById<EditText>(R.id.edit_vehicle_plate).setText("XYZ790")
        edit.findViewById<View>(R.id.edit_vehicle_button).performClick()
        assertTrue(waitFor { edit.isFinishing })
        val plates = api("/V2/ParkingTag/Vehicles")["VehicleList"].asJsonArray.map { it.asJsonObject["NumberPlate"].asString }
        // The order is as the server lists the vehicles: the original first, the edited one
        // second.
        assertEquals(listOf("ABC123", "XYZ790"), plates)
    }

    @Test
    fun theOnlyNumberStaysAnotherIsAddedAndRemindersAreSaved() {
        val menu = menu()
        menu.findViewById<View>(R.id.profile_edit_numbers_button).performClick()
        val numbers = follow(menu, DisplayNumbers::class.java)
        val list = numbers.findViewById<ListView>(R.id.motorist_list)
        assertTrue(waitFor { list.adapter.count == 1 })
        // The only number on the account is not deleted; a dialog with
        // alert_last_number_on_account is shown instead.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.delete_motorist).performClick()
        assertTrue(waitFor { shownDialogText() == numbers.getString(R.string.alert_last_number_on_account) })

        numbers.findViewById<View>(R.id.account_add_number_button).performClick()
        val add = follow(numbers, AddNumber::class.java)
        // The button must be enabled before the number is typed and sent.
        assertTrue(waitFor { add.findViewById<View>(R.id.add_motorist_button).isEnabled })
        add.findViewById<EditText>(R.id.add_motorist_number).setText("0412000111")
        add.findViewById<View>(R.id.add_motorist_button).performClick()
        assertTrue(waitFor { add.isFinishing })
        assertEquals(2, api("/V2/ParkingTag/Motorists")["MotoristList"].asJsonArray.size())

        menu.findViewById<View>(R.id.profile_parking_reminders_button).performClick()
        val reminders = follow(menu, ParkingTagReminders::class.java)
        // Once the button is enabled, the parent of the view with id 2 is clicked to choose that
        // reminder option.
        assertTrue(waitFor { reminders.findViewById<View>(R.id.parking_reminders_button).isEnabled })
        (reminders.findViewById<View>(2).parent as View).performClick()
        reminders.findViewById<View>(R.id.parking_reminders_button).performClick()
        assertTrue(waitFor { reminders.isFinishing })
        // The original number is picked out by its value, since the account now holds two.
        val mine = api("/V2/ParkingTag/Motorists")["MotoristList"].asJsonArray.map { it.asJsonObject }
            .first { it["PhoneNumber"].asString == "+61412345678" }
        // The stored option must be 2, the same as the id of the view clicked above.
        assertEquals(2, mine["SmsReminderOption"].asInt)
    }

    @Test
    fun aCardIsAddedToAnAccountWithoutOne() {
        val menu = menu()
        menu.findViewById<View>(R.id.profile_edit_card_button).performClick()
        val card = follow(menu, EditCard::class.java)
        val cvv = card.findViewById<EditText>(R.id.edit_card_cvv)
        // Waits until the CVV field is enabled and the top-up spinner has entries before filling
        // in the form.
        assertTrue(waitFor { cvv.isEnabled && card.findViewById<Spinner>(R.id.edit_card_top_up_amount).count > 0 })
        card.findViewById<EditText>(R.id.edit_card_cardholder).setText("Dee Driver")
        card.findViewById<EditText>(R.id.edit_card_number).setText("4111111111111111")
        card.findViewById<EditText>(R.id.edit_card_expiry).setText("12/30")
        cvv.setText("123")
        card.findViewById<View>(R.id.edit_card_button).performClick()
        assertTrue(waitFor { card.isFinishing })
        val means = api("/V2/Core/Users/${account["UserId"].asInt}/PaymentMeans")
        // Only the last four digits of the masked number are checked.
        assertTrue(means["MaskedCardNumber"].asString.endsWith("1111"))
    }
}
