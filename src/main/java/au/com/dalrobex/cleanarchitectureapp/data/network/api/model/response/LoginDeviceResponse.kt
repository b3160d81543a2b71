/*
 * Device login result holding only a non-null access token string.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

data class LoginDeviceResponse(
    val accessToken: String,
)
