/*
 * Renews an expired session for OkHttp when a response to a request that carried the session token
 * has a service code this class accepts. It logs the device in with its stored credentials,
 * creates a new session from the returned access token, saves it, and replays the request with the
 * new token. The synchronized block makes concurrent failures share one renewal. Service code
 * 10019 clears app state and relaunches instead.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.authenticator

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateSessionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.ApiUtils
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.getServiceDetails
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * An [Authenticator] that is called when a out-of-session http response is received.
 */
class AppRequestAuthenticator @Inject constructor(
    private val storage: AuthStorage,
    private val authService: AuthService
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {

        // With no stored session there is nothing to renew, so returning null hands the failed
        // response back to the caller.
        val sessionToken = storage.getSessionToken() ?: return null
        if (ApiUtils.isRequestWithSessionToken(response) && !isRequestOutOfService(response)) {

            // The token read before the lock is compared with one read inside it. Example: two
            // calls fail holding token A, the first refreshes to B, and the second then sees B and
            // only replays its request.
            synchronized(this) {
                return when (val newSessionToken = storage.getSessionToken()) {
                    null -> null
                    sessionToken ->
                        refreshSessionToken()
                            ?.let { ApiUtils.newRequestWithSessionToken(response.request(), it) }
                    else ->
                        ApiUtils.newRequestWithSessionToken(response.request(), newSessionToken)
                }
            }
        } else {
            return null
        }
    }

    /**
     * Returns false, which allows a refresh, only for codes 2000 to 2011 or 20001. A missing code
     * or any other code returns true, so authenticate gives up.
     */
    private fun isRequestOutOfService(response: Response): Boolean {
        val errorCode = response.getServiceDetails()?.serviceCode
        val serviceCodeRange = 2000..2011
        when {
            errorCode in serviceCodeRange -> return false
            errorCode == 20001            -> return false
            // Code 10019 relaunches the app and then still returns true, so no retry follows.
            errorCode == 10019            -> ApiUtils.clearAppStateAndRelaunch()
        }
        return true
    }

    private fun refreshSessionToken(): String? {

        // runBlocking holds OkHttp's thread until both service calls finish, because authenticate
        // must return the retry request directly.
        return runBlocking {

            val deviceId = storage.getDeviceUniqueId()
            // Without a device id or password no session can be rebuilt, so the app state is
            // reset.
            if (deviceId.isNullOrEmpty()) {
                ApiUtils.clearAppStateAndRelaunch()
                return@runBlocking null
            }
            val devicePassword = storage.getDevicePassword()
            if (devicePassword.isNullOrEmpty()) {
                ApiUtils.clearAppStateAndRelaunch()
                return@runBlocking null
            }

            val deviceLoginRequest = authService.loginDevice(
                deviceUniqueId = storage.getDeviceUniqueId() ?: "",
                devicePassword = URLEncoder.encode(storage.getDevicePassword() ?: "", "utf-8"),
                platformId = "android"
            )
            // A failed login or session call runs checkServiceCode, which may relaunch on 10019,
            // and null means no retry.
            if (!deviceLoginRequest.isSuccessful) {
                deviceLoginRequest.checkServiceCode()
                return@runBlocking null
            }

            // A missing access token becomes an empty string, and session creation is still
            // attempted with it.
            val deviceAccessToken = deviceLoginRequest.body()?.accessToken ?: ""
            val newSession = authService.createSession(
                CreateSessionRequest(
                    authenticationProvider = 1,
                    accessToken = deviceAccessToken
                )
            )
            if (newSession.isSuccessful) {
                // The new token comes from the same Pz-Authorisation header the interceptor sends.
                // Saving it lets later requests, and the comparison in authenticate, see it.
                val sessionToken = newSession.headers()["Pz-Authorisation"]
                storage.saveNewSession(sessionToken)
                return@runBlocking sessionToken
            } else {
                newSession.checkServiceCode()
                return@runBlocking null
            }

        }
    }

    private fun <T> retrofit2.Response<T>.checkServiceCode() {
        val serviceErrorDetails = getServiceDetails()
        if (serviceErrorDetails?.serviceCode == 10019) {
            ApiUtils.clearAppStateAndRelaunch()
        }
    }
}
