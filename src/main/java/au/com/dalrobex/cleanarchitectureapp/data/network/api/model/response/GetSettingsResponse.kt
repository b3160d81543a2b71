/*
 * Wraps the settings list from the response in a single field.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.models.Setting

data class GetSettingsResponse(
    val settingList: List<Setting>,
)
