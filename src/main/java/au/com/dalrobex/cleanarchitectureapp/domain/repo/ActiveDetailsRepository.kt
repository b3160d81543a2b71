/*
 * Declares a suspend contract for loading active details, with a forced-refresh option, and for
 * clearing cached details.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.repo

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails

interface ActiveDetailsRepository {
    suspend fun getActiveDetails(forceRefresh: Boolean = false): AsyncState<ActiveDetails>
    suspend fun clearCachedActiveDetails()
}
