/*
 * Implements GooglePayRepository on top of an injected PaymentsClient. Each method builds its
 * request as JSON through GooglePayPaymentsUtil, parses that text into the matching Wallet request
 * type, and passes it to the client.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo

import au.com.dalrobex.cleanarchitectureapp.domain.googlepay.GooglePayPaymentsUtil
import au.com.dalrobex.cleanarchitectureapp.domain.repo.GooglePayRepository
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

public class GooglePayRepositoryImpl @Inject constructor(
    private val paymentsClient: PaymentsClient,
) : GooglePayRepository {
    /**
     * Suspends until the isReadyToPay task completes; if the task fails, await rethrows its
     * exception to the caller.
     */
    override suspend fun fetchCanUseGooglePay(): Boolean {
        val request =
            IsReadyToPayRequest.fromJson(
                GooglePayPaymentsUtil.isReadyToPayRequest().toString(),
            )
        val task: Task<Boolean> = paymentsClient.isReadyToPay(request)
        return task.await()
    }

    /**
     * Returns the loadPaymentData task without awaiting it, so completion is left to the caller;
     * priceCents and currencyCode go unchanged into the request builder.
     */
    override fun getLoadPaymentDataTask(
        priceCents: Long,
        currencyCode: String,
    ): Task<PaymentData> {
        val request =
            PaymentDataRequest.fromJson(
                GooglePayPaymentsUtil
                    .getPaymentDataRequest(priceCents, currencyCode)
                    .toString(),
            )
        val task: Task<PaymentData> = paymentsClient.loadPaymentData(request)
        return task
    }
}
