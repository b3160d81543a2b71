package au.com.dalrobex.carplay;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors shared by the car screens. UI_EXECUTOR posts its tasks to the main thread, where the
 * screens may invalidate and push; it is a UiExecutor.HandlerExecutorService, so delayed posts go
 * through executeDelay.
 */
public final class Executors {
    public static final Executor UI_EXECUTOR = new UiExecutor.HandlerExecutorService(new Handler(Looper.getMainLooper()));

    private Executors() {
    }
}
