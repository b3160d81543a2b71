/*
 * Request body pairing a ticket id with one promotion token.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

data class AddPromotionRequest(
    val ticketId: Long,
    val promotionToken: String
)
