/*
 * Session creation result whose user, device and indicator ids may each be null.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

data class CreateSessionResponse(
    val userId: Int?,
    val deviceId: Int?,
    val deviceIndicator: Int?,
)
