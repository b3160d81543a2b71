/*
 * Declares the session and device login calls. Both are suspend functions returning a raw
 * Response, so callers read the status code and body themselves.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.service

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateSessionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.CreateSessionResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.LoginDeviceResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthService {
    @POST("V2/Core/Sessions")
    suspend fun createSession(@Body createSessionParams: CreateSessionRequest):
            Response<CreateSessionResponse>

    /**
     * Device id and password are sent as query parameters of a GET, and platformId falls back to
     * android when omitted.
     */
    @GET("V2/Core/Devices")
    suspend fun loginDevice(
        @Query("DeviceUniqueId") deviceUniqueId: String,
        @Query("DevicePassword") devicePassword: String,
        @Query("PlatformId") platformId: String = "android",
    ): Response<LoginDeviceResponse>
}
