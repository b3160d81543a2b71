/*
 * Carries the result of adding a promotion: an integer discount amount and a progress message that
 * may be null.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.IServiceDetails

/**
 * Status code, service code and both messages are supplied by overriding the IServiceDetails
 * members.
 */
data class AddPromotionResponse(
    val discountAmount: Int,
    val progressMessage: String?,
    override val statusCode: Int,
    override val serviceCode: Int,
    override val message: String,
    override val screenMessage: String
) : IServiceDetails
