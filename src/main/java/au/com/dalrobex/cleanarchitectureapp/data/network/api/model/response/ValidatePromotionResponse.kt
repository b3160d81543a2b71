/*
 * Reply to a promotion validation call; it has no SerializedName annotations, so the Gson field
 * naming policy decides its JSON keys.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.cleanarchitectureapp.domain.model.PromotionDetail

data class ValidatePromotionResponse(
    val promotionApplied: List<PromotionDetail>?,
    val maxPromotionsAllowed: Int,
    val totalDiscount: Int,
)
