/*
 * Tells whether the find-parking search results are zones or places.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

enum class FindParkingSearchResultsType {
    ZONES,
    PLACES
}
