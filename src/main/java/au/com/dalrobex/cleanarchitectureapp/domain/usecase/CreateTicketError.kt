package au.com.dalrobex.cleanarchitectureapp.domain.usecase

/**
 * Failure cases surfaced when starting parking (creating a ticket).
 */
sealed interface CreateTicketError {
    /** Any other failure; msg is the text to show. */
    data class General(val msg: String) : CreateTicketError

    /** No network connection. */
    data object Offline : CreateTicketError

    /** The payment card details are missing and must be updated; msg explains why. */
    data class UpdateCardDetails(val msg: String) : CreateTicketError

    /** A ticket for this vehicle was started a moment ago; msg asks whether to keep it. */
    data class TicketRecentlyStarted(val msg: String) : CreateTicketError
}
