/*
 * Covers the permits tab and the add, edit and cancel flows against the server. Each test
 * registers its own account. Coupons are bought and read back through server.call on the
 * ExternalServicesQuery paths. Screens are driven through their views and list dialogs, and each
 * result is checked both on screen and in what the server returns afterwards. buyCoupon adds a
 * card before buying, so only the add-permit test adds one itself.
 */
package au.com.dalrobex.permits

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import au.com.dalrobex.PermitAddActivity
import au.com.dalrobex.PermitFragment
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.addCard
import au.com.dalrobex.calendar.CalendarPickerView
import au.com.dalrobex.call
import au.com.dalrobex.helper.EditPermitDialog
import au.com.dalrobex.registerUser
import au.com.dalrobex.sessions.launchMainAt
import au.com.dalrobex.waitFor
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermitsTest : StandInTest() {

    /**
     * Adds a card, then buys one coupon of [type] for ABC123 (VIC) on [day]. LocalDate's toString
     * writes the day as yyyy-mm-dd.
     */
    private fun buyCoupon(account: JsonObject, type: Int, day: LocalDate) = server.addCard(account).let {
        server.call(account, "POST", "/V2/ParkingTag/ExternalServicesQuery/BuyCoupon?CouncilId=1035",
            """{"CouponTypeID":"$type","VehicleReg":"ABC123","VehicleState":"VIC","CouponDateList":["$day"]}""")
    }

    /**
     * The coupons the server lists as active for the account.
     */
    private fun active(account: JsonObject) =
        server.call(account, "GET", "/V2/ParkingTag/ExternalServicesQuery/SubscribedCouponsPermits")["ActiveCoupons"].asJsonArray

    /** Taps [view] (again while its list is still loading) until it opens a list dialog, and picks [item]. */
    private fun pick(view: View, item: Int) {
        // The dialog shown before any tap, so that a newly opened one can be told apart from a
        // leftover.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // The click sits inside the condition. It is sent again on each check until a different
        // dialog appears, and never after one does.
        waitFor { if (ShadowAlertDialog.getLatestAlertDialog() == before) view.performClick(); ShadowAlertDialog.getLatestAlertDialog() != before }
        // The item is picked by index, so 0 is whatever the dialog's list puts first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    @Test
    fun permitsTabWithNoPermitsOpensAddPermitWithTheParkingAuthorities() {
        val account = registerUser(server)
        val fragment = launchMainAt(R.id.bottom_menu_permits) as PermitFragment
        val empty = fragment.requireView().findViewById<TextView>(R.id.empty_list_text)
        waitFor { empty.text.toString() == fragment.getString(R.string.no_permit_text) }
        // The result of waitFor is not used; this assert fails if the text never arrived.
        assertEquals(fragment.getString(R.string.no_permit_text), empty.text.toString())

        fragment.requireView().findViewById<android.view.View>(R.id.add_permit).performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(PermitAddActivity::class.java.name, intent.component?.className)
        val add = Robolectric.buildActivity(PermitAddActivity::class.java, intent).setup().get()
        // mCouncils is read by reflection, and the same list object is waited on. This works only
        // while the activity fills that list rather than assigning a new one.
        val councils = PermitAddActivity::class.java.getDeclaredField("mCouncils").apply { isAccessible = true }.get(add) as List<*>
        waitFor { councils.isNotEmpty() }
        val served = server.call(account, "GET", "/V2/ParkingTag/ExternalServicesQuery/GetAllClientsWithEPermitConfigured")["clients"].asJsonArray
        // Only the counts are compared, not the councils themselves.
        assertEquals(served.size(), councils.size)
    }

    @Test
    fun standardPermitShowsEditAndItsVehicleIsChangedOnTheEditScreen() {
        val account = registerUser(server)
        buyCoupon(account, 13, LocalDate.now())
        val fragment = launchMainAt(R.id.bottom_menu_permits) as PermitFragment
        val permits = fragment.requireView().findViewById<ListView>(R.id.permits_list)
        // childCount counts the rows laid out in the ListView, not the adapter's items.
        waitFor { permits.childCount > 0 }
        val edit = permits.getChildAt(0).findViewById<View>(R.id.edit_permit)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(EditPermitDialog::class.java.name, intent.component?.className)

        // The screen reloads the permit on resume; the vehicle's row is then changed and updated.
        val vehicles = Robolectric.buildActivity(EditPermitDialog::class.java, intent).setup().get().findViewById<ListView>(R.id.permits_vehicle_list)
        waitFor { vehicles.visibility == View.VISIBLE && vehicles.childCount > 0 }
        val row = vehicles.getChildAt(0)
        row.findViewById<View>(R.id.edit_vehicle).performClick()
        row.findViewById<EditText>(R.id.vehicle_input).setText("XYZ789")
        row.findViewById<View>(R.id.update_vehicle).performClick()
        // Asks the server again on each call, returning the registration numbers of the first
        // active coupon's vehicles in order.
        val stored = { server.call(account, "GET", "/V2/ParkingTag/ExternalServicesQuery/SubscribedCouponsPermits")["ActiveCoupons"]
            .asJsonArray[0].asJsonObject["VehicleDetailsModel"].asJsonArray.map { it.asJsonObject["RegistrationNumber"].asString } }
        waitFor { stored() == listOf("XYZ789") }
        assertEquals(listOf("XYZ789"), stored())
    }

    @Test
    fun permitIsBoughtForADayChosenOnTheCalendarAtThePriceShown() {
        val account = registerUser(server)
        server.addCard(account)
        val add = Robolectric.buildActivity(PermitAddActivity::class.java).setup().get()
        // The click goes to the council field's parent view.
        pick(add.findViewById<View>(R.id.council).parent as View, 0)
        val rego = add.findViewById<EditText>(R.id.add_permit_vehicle_rego)
        rego.setText("ABC123")
        // Gaining and then losing focus calls the rego field's listener, as a user leaving the
        // field would.
        rego.onFocusChangeListener.onFocusChange(rego, true)
        rego.onFocusChangeListener.onFocusChange(rego, false)
        pick(add.findViewById(R.id.vehicleStateButton), 0)
        pick(add.findViewById(R.id.permit_chooser), 0)
        val price = add.findViewById<TextView>(R.id.permit_price)
        // The price must be visible once council, state and permit type are chosen.
        waitFor { price.visibility == View.VISIBLE }

        // The calendar offers the coupon book's days from today; today is picked and confirmed.
        add.findViewById<View>(R.id.coupon_dates).performClick()
        val calendar = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        waitFor { calendar.findViewById<CalendarPickerView>(R.id.calendar_view)!!.childCount > 0 }
        val day = LocalDate.now()
        // Calendar cells are found by a Date tag for local midnight of the day, and
        // findViewWithTag matches the tag by equals. For this reason the tag is built from today
        // at the start of the day in the default zone.
        calendar.window!!.decorView.findViewWithTag<View>(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant())).performClick()
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val ok = add.findViewById<View>(R.id.add_permit_ok)
        waitFor { ok.isEnabled }
        // The price is compared as the screen formats it, with one decimal place.
        assertEquals("$3.5", price.text.toString())

        ok.performClick()
        // Confirms the purchase in the dialog that OK opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { add.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(add).resultCode)
        val bought = active(account)[0].asJsonObject
        // CouponDates is compared as its JSON text: an array holding the one quoted date.
        assertEquals("Visitor daily coupon" to "[\"$day\"]", bought["PermitType"].asString to bought["CouponDates"].toString())
    }

    @Test
    fun couponIsCancelledFromThePermitsList() {
        val account = registerUser(server)
        buyCoupon(account, 11, LocalDate.now().plusDays(1))
        val fragment = launchMainAt(R.id.bottom_menu_permits) as PermitFragment
        val permits = fragment.requireView().findViewById<ListView>(R.id.permits_list)
        waitFor { permits.childCount > 0 }
        permits.getChildAt(0).findViewById<View>(R.id.delete_permit).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { permits.adapter.count == 0 }
        // After the delete is confirmed, both the list and the server must be empty.
        assertEquals(0 to 0, permits.adapter.count to active(account).size())
    }
}
