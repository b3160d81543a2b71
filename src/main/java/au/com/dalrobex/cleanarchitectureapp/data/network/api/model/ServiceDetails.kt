package au.com.dalrobex.cleanarchitectureapp.data.network.api.model

/**
 * A data class implementing the [IServiceDetails] interface.
 */
data class ServiceDetails(
    override val statusCode: Int,
    override val serviceCode: Int,
    override val message: String,
    override val screenMessage: String,
) : IServiceDetails
