/*
 * Turns a configured Retrofit instance into the two service interfaces. Retrofit.create builds a
 * proxy whose annotated suspend methods issue HTTP calls through that Retrofit's base URL, client
 * and converter.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.provider

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService
import retrofit2.Retrofit

class ApiServiceProvider {
    companion object {
        fun getAuthService(retrofit: Retrofit): AuthService {
            return retrofit.create(AuthService::class.java)
        }

        fun getAppService(retrofit: Retrofit): AppService {
            return retrofit.create(AppService::class.java)
        }
    }
}
