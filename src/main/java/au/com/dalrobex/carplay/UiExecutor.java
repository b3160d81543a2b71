package au.com.dalrobex.carplay;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executors that run their tasks on a Handler's thread.
 */
public final class UiExecutor {

    /**
     * Posts each task to the handler, so it runs after the current callback returns.
     */
    public static class HandlerExecutorService implements Executor {
        private final Handler mHandler;

        public HandlerExecutorService(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void execute(@NonNull Runnable command) {
            mHandler.post(command);
        }

        public void executeDelay(Runnable command, long delayMillis) {
            mHandler.postDelayed(command, delayMillis);
        }
    }

    private UiExecutor() {
    }
}
