/*
 * Turns integer amounts in a currency's smallest unit into formatted display strings.
 * convertToStandardCurrencyValue shifts the decimal point, and formatCurrency feeds the result to
 * the locale's currency DecimalFormat. It swaps in the requested currency's symbol, then
 * optionally strips trailing zeros and the symbol. Any failure along the way yields null rather
 * than an exception.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import au.com.dalrobex.helper.Utils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object CurrencyUtils {
    /**
     * Chosen once, when the object is first initialised: NZD when Utils.isAucklandVersion() is
     * true, otherwise AUD.
     */
    private val defaultCurrency = Currency.getInstance(if (Utils.isAucklandVersion()) "NZD" else "AUD")

    fun getDefaultCurrency() = defaultCurrency

    fun formatCurrency(
        currencyInSmallestUnit: Int,
        currency: Currency = defaultCurrency,
        includeTrailingZeros: Boolean = true,
        includeSymbol: Boolean = true,
        targetLocale: Locale = Locale.getDefault(),
    ): String? {
        val standardCurrency = convertToStandardCurrencyValue(currencyInSmallestUnit, currency)
            ?: return null

        // A ClassCastException from the DecimalFormat cast or any formatting error lands in the
        // catch and gives null.
        try {
            val numberFormat: DecimalFormat =
                NumberFormat.getCurrencyInstance(targetLocale) as DecimalFormat

            // Update the currency symbol of the decimal format
            val symbols: DecimalFormatSymbols = numberFormat.decimalFormatSymbols
            // Replaces the locale's own currency symbol with the requested currency's symbol as
            // shown in targetLocale, so removeCurrencySymbol later strips exactly what was
            // inserted.
            symbols.currencySymbol = currency.getSymbol(targetLocale)
            numberFormat.decimalFormatSymbols = symbols

            var parsedCurrency = numberFormat
                .format(standardCurrency)

            if (!includeTrailingZeros)
                parsedCurrency = removeTrailingZeros(parsedCurrency)

            if (!includeSymbol)
                parsedCurrency = removeCurrencySymbol(parsedCurrency, symbols.currencySymbol)

            return parsedCurrency
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Moves the point left by the currency's default fraction digits, e.g. 1250 with two fraction
     * digits gives 12.50.
     */
    fun convertToStandardCurrencyValue(currencyInSmallestUnit: Int, currency: Currency): BigDecimal? = try {
        BigDecimal.valueOf(currencyInSmallestUnit.toLong())
            .movePointLeft(currency.defaultFractionDigits)
    } catch (e: Exception) {
        null
    }

    /**
     * Only changes strings that end in a dot followed by digits: "$1.50" becomes "$1.5" and
     * "$1.00" becomes "$1". A comma separator or a trailing symbol leaves the string unchanged.
     */
    private fun removeTrailingZeros(currency: String) = currency.replace("(?:(\\.\\d*?[1-9]+)|\\.)0*$".toRegex(), "$1")

    /**
     * Removes every occurrence of the symbol that the format inserted.
     */
    private fun removeCurrencySymbol(currency: String, symbol: String) = currency
        .replace(symbol, "", ignoreCase = false)

    /**
     * Reads the symbol of the locale's own currency, independent of defaultCurrency.
     */
    fun getLocaleCurrencySymbol(locale: Locale = Locale.getDefault()): String {
        val df = NumberFormat.getCurrencyInstance(locale) as DecimalFormat
        return df.decimalFormatSymbols.currencySymbol
    }
}
