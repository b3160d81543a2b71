/*
 * Prepares a Retrofit builder over the given OkHttp client with a Gson converter, and leaves
 * build() to the caller.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.provider

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /**
     * The base comes from the dalrobex.api.base system property unless a value is passed. A slash
     * is appended because Retrofit needs a base URL ending in one for relative paths such as
     * V2/ParkingTag/Settings to resolve under it.
     */
    fun getRetrofitBuilder(okHttpClient: OkHttpClient, baseUrl: String = System.getProperty("dalrobex.api.base", "https://parking-api.example")): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl("${baseUrl}/")
            .addConverterFactory(
                // Server field names are upper camel case
                GsonConverterFactory.create(
                    Gson().newBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                )
            )
            .client(okHttpClient)
    }
}
