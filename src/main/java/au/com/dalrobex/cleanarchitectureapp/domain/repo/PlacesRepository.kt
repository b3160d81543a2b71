/*
 * Declares a suspend place search limited to one country, returning matching Places wrapped in
 * AsyncState.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.repo

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import com.google.android.libraries.places.api.model.Place

interface PlacesRepository {
    /**
     * The default strategy is TextThenAutocomplete, one of the fallback orderings.
     */
    suspend fun searchPlaces(
        query: String,
        country: String,
        strategy: PlacesSearchStrategy = PlacesSearchStrategy.TextThenAutocomplete
    ): AsyncState<List<Place>>
}
