/*
 * Searches for places through PlacesClient and reports each outcome as an AsyncState: Offline when
 * the connectivity check fails, Success with a list, or Exception. searchPlaces sends the request
 * either to a single text or autocomplete search or to searchThenFallback, which runs one of them
 * and may also run the other and merge the results. Autocomplete returns predictions only, so each
 * prediction is turned into a place by a separate getPlaceById fetch. Text search returns places
 * with their fields already filled, and they are filtered to the requested country.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo

import android.content.Context
import au.com.dalrobex.cleanarchitectureapp.core.NetworkConnectivityChecker
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getSuccessStateOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesSearchStrategy
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesSearchStrategy.Companion.isFallbackStrategy
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.api.net.SearchByTextRequest
import com.google.android.libraries.places.api.net.SearchByTextResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

/**
 * Turns PlacesClient calls into AsyncState values. Each search catches Exception and returns it as
 * AsyncState.Exception rather than throwing it; a cancellation is thrown on.
 */
class PlacesRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val placesClient: PlacesClient
) : PlacesRepository {

    /**
     * Created once per repository instance, so every autocomplete request from this instance
     * shares the same session token.
     */
    private val autocompleteSessionToken = AutocompleteSessionToken.newInstance()

    companion object {
        // Fields requested by both text search and the place fetch; places returned later carry
        // only these fields.
        private val defaultPlaceFields = listOf(
            Place.Field.ID,
            Place.Field.DISPLAY_NAME,
            Place.Field.FORMATTED_ADDRESS,
            Place.Field.LOCATION,
            Place.Field.ADDRESS_COMPONENTS
        )
        private const val AUTOCOMPLETE_SEARCH_MAX_RESULT_COUNT = 5
        private const val TEXT_SEARCH_MAX_RESULT_COUNT = 20
        // Minimum number of primary results at which a fallback search skips the secondary call.
        // For example, four text results are below it, so autocomplete also runs.
        private const val TEXT_SEARCH_FALLBACK_THRESHOLD = 5

        // Returns true only when the components include one typed "country" whose short name
        // equals countryCode, ignoring case. A null list gives false. A list without a country
        // component makes first throw, and runCatching turns that into false.
        private fun isCountry(
            addressComponents: AddressComponents?,
            countryCode: String
        ): Boolean {
            if (addressComponents == null) return false
            return runCatching {
                val country = addressComponents.asList().first { component ->
                    component.types.any { it.equals("country", ignoreCase = true) }
                }
                country.shortName?.equals(countryCode, ignoreCase = true) == true
            }.getOrDefault(false)
        }

        // Returns the threshold only for the two fallback strategies; any other strategy gives
        // null.
        private fun searchFallbackThreshold(strategy: PlacesSearchStrategy): Int? {
            return when (strategy) {
                PlacesSearchStrategy.TextThenAutocomplete -> TEXT_SEARCH_FALLBACK_THRESHOLD
                PlacesSearchStrategy.AutocompleteThenText -> TEXT_SEARCH_FALLBACK_THRESHOLD
                else -> null
            }
        }
    }

    override suspend fun searchPlaces(
        query: String,
        country: String,
        strategy: PlacesSearchStrategy
    ): AsyncState<List<Place>> {
        return when (strategy) {
            PlacesSearchStrategy.Text -> textSearch(query, country)
            PlacesSearchStrategy.Autocomplete -> autocompleteSearch(query, country)
            PlacesSearchStrategy.TextThenAutocomplete,
            PlacesSearchStrategy.AutocompleteThenText ->
                searchThenFallback(query, country, strategy)
        }
    }

    /**
     * Runs the primary search and returns the secondary result instead when the primary has no
     * success value or found nothing. Otherwise it tops up a small primary result with secondary
     * results. Example for TextThenAutocomplete: 3 text results is below the threshold of 5. If
     * autocomplete adds 4 results, one of which shares an id with a text result, 6 places are
     * returned.
     */
    private suspend fun searchThenFallback(
        query: String,
        country: String,
        strategy: PlacesSearchStrategy
    ): AsyncState<List<Place>> {
        // Guards direct calls; searchPlaces routes only the two fallback strategies here.
        if (!strategy.isFallbackStrategy()) {
            return AsyncState.Exception(Exception("Invalid PlacesSearchStrategy"))
        }

        val primary = if (strategy == PlacesSearchStrategy.TextThenAutocomplete) {
            ::textSearch
        } else {
            ::autocompleteSearch
        }
        val secondary = if (strategy == PlacesSearchStrategy.TextThenAutocomplete) {
            ::autocompleteSearch
        } else {
            ::textSearch
        }

        val primaryResult = primary(query, country)
        val primaryPlaces = primaryResult.getSuccessStateOrNull()

        // In this case the secondary search's state is returned unchanged, whether it is Success,
        // Offline or Exception.
        if (primaryPlaces == null || primaryPlaces.value.isEmpty()) {
            return secondary(query, country)
        }

        // The non-null assertion holds because the guard above admits only the two strategies for
        // which searchFallbackThreshold returns a value.
        if (primaryPlaces.value.size >= searchFallbackThreshold(strategy)!!) {
            return primaryResult
        }

        val secondaryResult = secondary(query, country)
        val secondaryPlaces = secondaryResult.getSuccessStateOrNull()

        // A failed or empty secondary search does not discard the primary places.
        if (secondaryPlaces == null || secondaryPlaces.value.isEmpty()) {
            return primaryResult
        }

        // Merge both result sets, dropping places already found by the primary search
        return AsyncState.Success(
            (primaryPlaces.value + secondaryPlaces.value).distinctBy { it.id }
        )
    }

    @Suppress("DEPRECATION")
    private suspend fun autocompleteSearch(
        query: String,
        country: String,
    ): AsyncState<List<Place>> {
        // The connectivity check runs inside try, so an exception thrown by the check is also
        // reported as AsyncState.Exception.
        return try {
            if (!NetworkConnectivityChecker.isDeviceConnectedToInternet(context)) {
                return AsyncState.Offline
            }

            // Restricts predictions to the given country and to the "address" type. The country is
            // passed as a one-element list.
            val request = FindAutocompletePredictionsRequest
                .builder()
                .setQuery(query)
                .setSessionToken(autocompleteSessionToken)
                .setCountries(listOf(country))
                .setTypesFilter(listOf("address"))
                .build()

            val response = placesClient.findAutocompletePredictions(request).await()
            response.autocompletePredictions

            if (response == null) {
                AsyncState.Success(emptyList())
            } else {
                // Each prediction costs one fetchPlace call, and the calls run one after another.
                // A prediction whose fetch is offline, fails or returns no place is skipped, so
                // the list can be shorter than the list of predictions.
                val places = mutableListOf<Place>()
                for (autocompletePrediction in response.autocompletePredictions) {
                    getPlaceById(autocompletePrediction.placeId).getSuccessStateOrNull()
                        ?.value
                        ?.let { place ->
                            places.add(place)
                        }
                }
                AsyncState.Success(places)
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AsyncState.Exception(e)
        }
    }

    @Suppress("DEPRECATION")
    private suspend fun textSearch(
        query: String,
        country: String
    ): AsyncState<List<Place>> {
        return try {
            if (!NetworkConnectivityChecker.isDeviceConnectedToInternet(context)) {
                return AsyncState.Offline
            }

            // Asks for up to 20 places, biased to the region code and ranked by distance. The
            // country filter below may drop some of them.
            val request = SearchByTextRequest
                .builder(query, defaultPlaceFields)
                .setMaxResultCount(TEXT_SEARCH_MAX_RESULT_COUNT)
                .setRegionCode(country)
                .setRankPreference(SearchByTextRequest.RankPreference.DISTANCE)
                .build()

            val response: SearchByTextResponse? = placesClient.searchByText(request).await()

            // A null response is treated as an empty result
            if (response == null) {
                AsyncState.Success(emptyList())
            } else {
                // Keeps only places whose address components name the requested country, so a
                // place without a country component is dropped.
                AsyncState.Success(
                    response
                        .places
                        .filter { isCountry(it.addressComponents, country) }
                )
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AsyncState.Exception(e)
        }
    }

    /**
     * Fetches one place by id with the given fields, defaulting to defaultPlaceFields.
     * autocompleteSearch uses it to turn each prediction into a place.
     */
    private suspend fun getPlaceById(
        placeId: String,
        placeFields: List<Place.Field> = defaultPlaceFields
    ): AsyncState<Place?> {
        return try {
            if (!NetworkConnectivityChecker.isDeviceConnectedToInternet(context)) {
                return AsyncState.Offline
            }

            val request = FetchPlaceRequest
                .builder(placeId, placeFields)
                .build()

            val response: FetchPlaceResponse? = placesClient.fetchPlace(request).await()

            // A null response is treated as a successful empty result
            if (response == null) {
                AsyncState.Success(null)
            } else {
                // An offline state from this method reaches autocompleteSearch only as a missing
                // success value, so that prediction is skipped rather than the whole search being
                // reported offline.
                AsyncState.Success(response.place)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AsyncState.Exception(e)
        }
    }
}
