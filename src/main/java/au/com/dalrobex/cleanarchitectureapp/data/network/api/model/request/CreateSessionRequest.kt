/*
 * Request body carrying an access token and an integer provider code.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

data class CreateSessionRequest(
    val authenticationProvider: Int,
    val accessToken: String
)
