/*
 * Lists the place search orders: two single methods and two fallback combinations.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.repo

enum class PlacesSearchStrategy {
    Text, Autocomplete, TextThenAutocomplete, AutocompleteThenText;

    companion object {
        /**
         * This extension is declared inside the companion, so callers must import it before using
         * it.
         */
        fun PlacesSearchStrategy.isFallbackStrategy() =
            this == TextThenAutocomplete || this == AutocompleteThenText
    }
}
