package au.com.dalrobex.permits

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowNetworkCapabilities
import au.com.dalrobex.PermitAddActivity
import au.com.dalrobex.PermitFragment
import au.com.dalrobex.R
import au.com.dalrobex.helper.EditPermitDialog
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.registerUser
import au.com.dalrobex.sessions.call
import au.com.dalrobex.sessions.launchMainAt
import au.com.dalrobex.sessions.waitFor
import au.com.dalrobex.startBackend
import au.com.dalrobex.stubs.backend.BackendServer
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermitsTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        onWifi()
        // Online as BaseActivity.isConnectedToNetwork reads it: the active network has internet.
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = startBackend()
    }

    @After
    fun stop() = server.stop()

    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    @Test
    fun permitsTabWithNoPermitsOpensAddPermitWithTheParkingAuthorities() {
        val account = registerUser(server)
        val fragment = launchMainAt(R.id.bottom_menu_permits) as PermitFragment
        val empty = fragment.requireView().findViewById<TextView>(R.id.empty_list_text)
        waitFor { empty.text.toString() == fragment.getString(R.string.no_permit_text) }
        assertEquals(fragment.getString(R.string.no_permit_text), empty.text.toString())

        fragment.requireView().findViewById<android.view.View>(R.id.add_permit).performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(PermitAddActivity::class.java.name, intent.component?.className)
        val add = Robolectric.buildActivity(PermitAddActivity::class.java, intent).setup().get()
        val councils = PermitAddActivity::class.java.getDeclaredField("mCouncils").apply { isAccessible = true }.get(add) as List<*>
        waitFor { councils.isNotEmpty() }
        val served = call(server, account, "GET", "/V2/ParkingTag/ExternalServicesQuery/GetAllClientsWithEPermitConfigured")["clients"].asJsonArray
        assertEquals(served.size(), councils.size)
    }

    @Test
    fun standardPermitShowsEditAndItsVehicleIsChangedOnTheEditScreen() {
        val account = registerUser(server)
        call(server, account, "PUT", "/V2/Core/Users/${account["UserId"].asInt}/PaymentMeans",
            """{"CardNumber":"4111111111111111","CVV2":"123","ExpiryDate":"2030-12","CardHolderName":"Dee Driver"}""")
        call(server, account, "POST", "/V2/ParkingTag/ExternalServicesQuery/BuyCoupon?CouncilId=1035",
            """{"CouponTypeID":"13","VehicleReg":"ABC123","VehicleState":"VIC","CouponDateList":["${LocalDate.now()}"]}""")
        val fragment = launchMainAt(R.id.bottom_menu_permits) as PermitFragment
        val permits = fragment.requireView().findViewById<ListView>(R.id.permits_list)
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
        val stored = { call(server, account, "GET", "/V2/ParkingTag/ExternalServicesQuery/SubscribedCouponsPermits")["ActiveCoupons"]
            .asJsonArray[0].asJsonObject["VehicleDetailsModel"].asJsonArray.map { it.asJsonObject["RegistrationNumber"].asString } }
        waitFor { stored() == listOf("XYZ789") }
        assertEquals(listOf("XYZ789"), stored())
    }
}
