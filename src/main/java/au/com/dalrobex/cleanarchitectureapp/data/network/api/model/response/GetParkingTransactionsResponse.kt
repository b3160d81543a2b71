/*
 * One page of parking transactions, with a total count and a last-page flag.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.models.Transaction

data class GetParkingTransactionsResponse(
    val parkingTransactions: List<Transaction>,
    val totalCount: Int,
    val isLastPage: Boolean,
)
