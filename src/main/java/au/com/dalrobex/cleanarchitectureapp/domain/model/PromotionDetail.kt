/*
 * Holds a promotion and converts it to a DiscountInfo, reformatting the expiry time and splitting
 * the description into trimmed lines.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.DiscountInfo

import java.time.format.FormatStyle

data class PromotionDetail(
    val token : String,
    val promotionName : String,
    val issuer : String,
    val expiryTime : String,
    val description : String,
    val isExclusive : Boolean
){
    companion object{
        fun PromotionDetail.toDiscountInfo() : DiscountInfo {
            val expiryDateTime = Formatter.parse(expiryTime)
            // Formats the expiry with a medium date style and a short time style.
            val expiryDate = Formatter.formatDateTime(expiryDateTime, FormatStyle.MEDIUM, FormatStyle.SHORT)
            // Splits on the two-character text backslash-n, because split with a String delimiter
            // matches it literally. Each piece is then trimmed.
            val description = description.split("\\n").map { it.trim() }
            return DiscountInfo(
                promotionName,
                issuer,
                expiryDate,
                description
            )
        }
    }
}
