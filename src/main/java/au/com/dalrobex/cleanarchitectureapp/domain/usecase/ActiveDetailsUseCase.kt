package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingSession
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.domain.model.ReminderOption
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository

import javax.inject.Inject

/**
 * Use case for fetching active details
 */
class ActiveDetailsUseCase @Inject constructor(
    private val activeDetailsRepository: ActiveDetailsRepository
) {

    /**
     * Execute the use case
     * 
     * [forceRefresh] is passed on to the repository.
     * @return AsyncState containing the ActiveDetails
     */
    suspend operator fun invoke(forceRefresh: Boolean = false): AsyncState<ActiveDetails> =
        activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)

    /**
     * Get active parking sessions list
     * Returns sessions sorted by end time (earliest first)
     *
     * @param forceRefresh passed on to the repository
     */
    suspend fun getActiveParkingSessions(forceRefresh: Boolean = false): AsyncState<List<ParkingSession>> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            // sortedBy is stable, so sessions with equal end times keep the repository's order. It
            // returns a new list and leaves ticketList unchanged.
            it.ticketList.sortedBy { session -> session.endTime }
        }

    /**
     * Check if the customer has any active parking session
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun hasActiveSessions(forceRefresh: Boolean = false): AsyncState<Boolean> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            // Each getter calls the repository on its own. Calling several getters in a row makes
            // one repository call per getter, each with its own forceRefresh.
            ActiveDetails.hasActiveSession(it)
        }

    /**
     * Get vehicle registrations sorted with primary first, then by rego
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun getVehicles(forceRefresh: Boolean = false): AsyncState<List<Rego>> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            Rego.sortByPrimaryThenRego(it.vehicles)
        }

    /**
     * Get the current wallet balance
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun getBalance(forceRefresh: Boolean = false): AsyncState<Double> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            it.balance
        }

    /**
     * Get the parking reminder option
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun getParkingReminderOption(forceRefresh: Boolean = false): AsyncState<ReminderOption> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            it.parkingReminderOption
        }

    /**
     * Get the driving reminder option
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun getDrivingReminderOption(forceRefresh: Boolean = false): AsyncState<ReminderOption> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            it.drivingReminderOption
        }

    /**
     * Get the top-up failure message (if any)
     * 
     * @param forceRefresh passed on to the repository
     */
    suspend fun getTopUpFailureMessage(forceRefresh: Boolean = false): AsyncState<String?> =
        AsyncState.transform(activeDetailsRepository.getActiveDetails(forceRefresh = forceRefresh)) {
            // Null here is a normal value meaning there is no failure message, and it is returned
            // as the result's data.
            it.topUpFailureMessage
        }

}
