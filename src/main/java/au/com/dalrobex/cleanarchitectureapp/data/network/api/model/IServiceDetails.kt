package au.com.dalrobex.cleanarchitectureapp.data.network.api.model

/**
 *  This interface is implemented by the classes that represent
 *  the service details that are sent by the server.
 *
 */
interface IServiceDetails {
    val statusCode: Int
    /**
     * Value 10019 makes the network layer clear app state and relaunch.
     */
    val serviceCode: Int
    val message: String
    val screenMessage: String
}
