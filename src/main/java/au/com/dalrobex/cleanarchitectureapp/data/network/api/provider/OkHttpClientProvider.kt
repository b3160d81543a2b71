/*
 * Builds the OkHttp client for the API services. The request interceptor is added first, then
 * fixed connect, read and write timeouts are set. An authenticator is attached only when one is
 * passed in.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.provider

import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class OkHttpClientProvider {
    companion object {
        fun getOkHttpClient(
            apiRequestInterceptor: Interceptor,
            httpLoggingInterceptor: Interceptor,
            appRequestAuthenticator: Authenticator? = null
        ): OkHttpClient {
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(apiRequestInterceptor)

            okHttpClientBuilder.apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(60, TimeUnit.SECONDS)
                writeTimeout(60, TimeUnit.SECONDS)
                // Without an authenticator OkHttp keeps its default, so a 401 reply reaches the
                // caller as is instead of being retried with new credentials.
                appRequestAuthenticator?.let { authenticator(it) }
            }
            return okHttpClientBuilder.build()
        }
    }
}
