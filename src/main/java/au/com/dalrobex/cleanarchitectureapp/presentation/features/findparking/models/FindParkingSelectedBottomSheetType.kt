/*
 * Says which search bottom sheet is chosen: zone number or places.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

enum class FindParkingSelectedBottomSheetType {
    SEARCH_ZONE_NUMBER,
    SEARCH_PLACES
}
