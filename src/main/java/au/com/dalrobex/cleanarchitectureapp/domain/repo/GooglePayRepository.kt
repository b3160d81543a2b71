/*
 * Declares Google Pay access: a suspend availability check, and a Task that loads payment data for
 * a price in cents.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.repo

import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.PaymentData

interface GooglePayRepository {
    suspend fun fetchCanUseGooglePay(): Boolean

    fun getLoadPaymentDataTask(priceCents: Long, currencyCode: String): Task<PaymentData>
}
