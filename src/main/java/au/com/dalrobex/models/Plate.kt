package au.com.dalrobex.models

/**
 * A vehicle number plate: the country and region (state) it is registered in, and its number,
 * for example Plate(countryCode = "AU", regionCode = "NSW", plateNumber = "1AB234").
 */
data class Plate(
    val countryCode: String,
    val regionCode: String,
    val plateNumber: String
)
