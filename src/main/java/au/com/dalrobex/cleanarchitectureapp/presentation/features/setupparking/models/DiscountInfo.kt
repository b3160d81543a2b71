/*
 * Holds a discount's display text and joins its detail lines into one bulleted string; MOCK
 * supplies fixed sample values.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

data class DiscountInfo(
    val title: String,
    val issuer: String,
    val expiry: String,
    val details: List<String>
) {
    /**
     * Each detail becomes "• item \n" and trimEnd drops only the final newlines, so ["a","b"]
     * gives "• a \n• b " and an empty list gives an empty string.
     */
    fun getDetailsAsBulletPointString(): String {
        var bulletPointsString = ""
        details.forEach {
            bulletPointsString += (("• $it \n"))
        }
        return bulletPointsString.trimEnd('\n')
    }


    companion object {
        val MOCK = DiscountInfo(
            title = "Enjoy 10% Off",
            issuer = "City of Port Phillip",
            expiry = "31/12/2023",
            details = listOf(
                "Only in zones in City of Port Phillip",
                "Park between 12am and 12pm",
                "Minimum $5 park"
            )
        )
    }
}
