// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Objects;

/** Client for Google Pay requests; built by {@link Wallet#getPaymentsClient}. */
public class PaymentsClient {
    static final String NOT_AVAILABLE = "Google Pay is not available in this build";

    PaymentsClient() {
    }

    /** Completes at once with false: Google Pay can't be used here. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Objects.requireNonNull(request, "request");
        return Tasks.forResult(Boolean.FALSE);
    }

    /**
     * Fails at once with an ApiException whose status is CommonStatusCodes.INTERNAL_ERROR: no payment
     * sheet is shown and no PaymentData is ever produced.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Objects.requireNonNull(request, "request");
        return Tasks.forException(
                new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, NOT_AVAILABLE)));
    }
}
