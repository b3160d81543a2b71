// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.Status;

/** The outcome of a payment task: its status and, when the status is a success, its result. */
public final class TaskResult<T> {
    private final Status status;
    @Nullable
    private final T result;

    TaskResult(@NonNull Status status, @Nullable T result) {
        this.status = status;
        this.result = result;
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Nullable
    public T getResult() {
        return result;
    }
}
