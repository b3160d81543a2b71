/*
 * Enumerates four duration-related reasons with no data or behaviour.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

enum class PendingScrollReason {
    DEFAULT_DURATION,
    PERMITTED_DURATION,
    MAX_DURATION,
    SELECT_DURATION,
}
