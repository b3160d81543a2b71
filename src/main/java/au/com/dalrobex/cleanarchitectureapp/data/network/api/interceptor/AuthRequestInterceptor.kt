/*
 * Stamps each request with fixed application name and key headers plus platform and version, and
 * passes the response through untouched.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor

import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.ApiUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An [Interceptor] that adds the application, platform and version headers to each request.
 */
class AuthRequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // No session header is added here, so requests through this interceptor never carry
        // Pz-Authorisation.
        requestBuilder.addHeader("Pz-ApplicationName", "parkingtag")
        requestBuilder.addHeader("Pz-ApplicationKey", "YOUR_APPLICATION_KEY")
        requestBuilder.addHeader("PlatformId", "android")
        requestBuilder.addHeader("Pz-ApplicationVersion", ApiUtils.getVersionName())
        // Get the response
        return chain.proceed(requestBuilder.build())
    }
}
