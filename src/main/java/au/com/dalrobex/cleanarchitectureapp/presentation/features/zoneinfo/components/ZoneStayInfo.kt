package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

/** Maximum stay and duration text for a zone. */
data class ZoneStayInfo(
    val maxStay: String,
    val duration: String
)
