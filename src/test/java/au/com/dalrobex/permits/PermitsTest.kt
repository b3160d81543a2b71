package au.com.dalrobex.permits

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowNetworkCapabilities
import au.com.dalrobex.PermitAddActivity
import au.com.dalrobex.PermitFragment
import au.com.dalrobex.R
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.registerUser
import au.com.dalrobex.sessions.call
import au.com.dalrobex.sessions.launchMainAt
import au.com.dalrobex.sessions.waitFor
import au.com.dalrobex.startBackend
import au.com.dalrobex.stubs.backend.BackendServer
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
}
