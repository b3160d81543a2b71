package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

/**
 * Setting has no import, so it resolves from this same package.
 */
data class GetSettingsResponse(
    val settingList: List<Setting>,
)
