/*
 * Adds platform, app version and, when one is stored, the session token to every request. It then
 * inspects the response: service code 10019 clears app state and relaunches. The response is
 * returned unchanged either way.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor

import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.ApiUtils
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.getServiceDetails
import java.io.IOException
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An [Interceptor] that adds the platform, version and session headers to each request.
 */
class AppRequestInterceptor @Inject constructor(
    private val storage: AuthStorage
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("PlatformId", "android")
        requestBuilder.addHeader("Pz-ApplicationVersion", ApiUtils.getVersionName())
        // When no token is stored the header is left off, and the authenticator will then decline
        // any retry.
        storage.getSessionToken()?.let {
            requestBuilder.addHeader("Pz-Authorisation", it)
        }
        // Get the response
        val response = chain.proceed(requestBuilder.build())
        // Check service details
        val serviceErrorDetails = response.getServiceDetails()
        if (serviceErrorDetails?.serviceCode == 10019) {
            ApiUtils.clearAppStateAndRelaunch()
        }
        return response
    }
}
