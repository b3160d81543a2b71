/*
 * Request body listing promotion tokens to check against a zone and duration.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

data class ValidatePromotionRequest(
    val promotionTokenList: List<String>,
    val zoneId: Int,
    val duration: Int
)
