// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;

/** Activity result contracts that turn a Google Pay task into a {@link TaskResult}. */
public final class TaskResultContracts {
    private TaskResultContracts() {
    }

    /**
     * Takes a payment data task. There is no payment sheet here, so every launch is answered at
     * once from the task itself: a successful task gives SUCCESS and its PaymentData, a failed one
     * the status of its ApiException (or AutoResolveHelper.RESULT_ERROR for any other exception), a
     * cancelled one CANCELED, and one still running RESULT_ERROR.
     */
    public static final class GetPaymentDataResult
            extends ActivityResultContract<Task<PaymentData>, TaskResult<PaymentData>> {
        public GetPaymentDataResult() {
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Task<PaymentData> input) {
            // Never reached: getSynchronousResult answers every launch.
            throw new UnsupportedOperationException("There is no Google Pay payment sheet in this build");
        }

        @Nullable
        @Override
        public SynchronousResult<TaskResult<PaymentData>> getSynchronousResult(
                @NonNull Context context, Task<PaymentData> input) {
            return new SynchronousResult<>(fromTask(input));
        }

        @NonNull
        @Override
        public TaskResult<PaymentData> parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return new TaskResult<>(Status.RESULT_CANCELED, null);
            }
            return new TaskResult<>(
                    new Status(AutoResolveHelper.RESULT_ERROR, "No payment data in the result"), null);
        }
    }

    static <T> TaskResult<T> fromTask(Task<T> task) {
        if (task == null || !task.isComplete()) {
            return new TaskResult<>(
                    new Status(AutoResolveHelper.RESULT_ERROR, "The payment task has not completed"), null);
        }
        if (task.isCanceled()) {
            return new TaskResult<>(Status.RESULT_CANCELED, null);
        }
        if (task.isSuccessful()) {
            return new TaskResult<>(Status.RESULT_SUCCESS, task.getResult());
        }
        Exception e = task.getException();
        if (e instanceof ApiException) {
            return new TaskResult<>(((ApiException) e).getStatus(), null);
        }
        return new TaskResult<>(
                new Status(AutoResolveHelper.RESULT_ERROR, e == null ? null : e.getMessage()), null);
    }
}
