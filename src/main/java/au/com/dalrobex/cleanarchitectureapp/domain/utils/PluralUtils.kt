/*
 * Formats an integer as a locale-aware ordinal through ICU MessageFormat, e.g. 3 gives "3rd" in
 * English.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import android.icu.text.MessageFormat
import java.util.Locale

object PluralUtils {
    fun Int.getOrdinalString(locale: Locale = Locale.getDefault()): String =
        MessageFormat("{0,ordinal}", locale)
            .format(arrayOf(this))
}
