/*
 * Sealed ticket-creation result: loading, an error carrying a CreateTicketError, or success
 * carrying the Ticket.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import au.com.dalrobex.models.Ticket

sealed interface CreateTicketState {
    data object Loading : CreateTicketState
    data class Error(val err: CreateTicketError) : CreateTicketState
    data class Success(val ticket: Ticket) : CreateTicketState
}
