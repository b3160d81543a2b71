/*
 * Builds the app's AuthService from RetrofitProvider with a plain OkHttpClient and calls it
 * against the `server` from StandInTest, running the suspend calls inside runBlocking. One test
 * creates an anonymous session and checks that the token from the response header ends up, through
 * AuthStorageImpl, in the userDetails shared preferences. The other test checks that a device
 * login with unknown credentials gets HTTP 401.
 */
package au.com.dalrobex.cleanarchitectureapp.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateSessionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.provider.RetrofitProvider
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorageImpl
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's Retrofit auth client against the backend stand-in, under Robolectric with the app's resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthServiceTest : StandInTest() {
    /**
     * A new OkHttpClient() has no interceptors, so requests carry only what the Retrofit builder
     * and the service interface add.
     */
    private fun authService() =
        RetrofitProvider.getRetrofitBuilder(OkHttpClient()).build().create(AuthService::class.java)

    @Test
    fun anonymousSessionTokenIsStoredWhereTheAppReadsIt() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Reading a string resource confirms that the app's resources load under the plain
        // Application config.
        assertEquals("DalroBex Parking", context.getString(R.string.app_name))

        val response = authService().createSession(CreateSessionRequest(0, ""))
        assertTrue(response.isSuccessful)
        // The session token comes back in the Pz-Authorisation response header, not in the body.
        val token = response.headers()["Pz-Authorisation"]
        assertNotNull(token)

        val storage = AuthStorageImpl(PreferenceUtil.getAppPrefs(context))
        storage.saveNewSession(token)
        assertEquals(token, storage.getSessionToken())
        // Reading the preference file and key directly checks the exact place where other code
        // that reads userDetails and sessionToken finds the token.
        assertEquals(token, context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null))
    }

    @Test
    fun unknownDeviceLoginIsRefused() = runBlocking {
        val response = authService().loginDevice("no-such-device", "wrong")
        assertFalse(response.isSuccessful)
        // The call returns a Response rather than throwing, so a refusal is read through
        // isSuccessful and code().
        assertEquals(401, response.code())
    }
}
