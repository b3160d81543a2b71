package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.core.text.HtmlCompat

/**
 * Holds HTML that might or might not be escaped
 */

data class RawHtml(val html: String, val isEscaped: Boolean) {

    /**
     * Escaped input is decoded through fromHtml and returned as plain text.
     */
    fun getUnescapedHtml(): String {
        return if (isEscaped) HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            .toString() else html
    }
}
