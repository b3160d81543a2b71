package au.com.dalrobex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationHelper {
    /**
     * This method is called from any Fragment where custom toast is required to show to the user
     *
     * @param context Context of the fragment
     * @param title The title message
     * @param message The body of the toast message
     * @param type TYPE let you specify if it's FAIL, SUCCESS TYPE
     */
    public static void showNotification(final Context context, String title, String message, int type) {
        // The extras use the same keys that NotificationFragment reads, so both can be handed the
        // same values.
        final Intent intent = new Intent("au.com.dalrobex.NOTIFY");
        intent.putExtra("au.com.dalrobex.title", title);
        intent.putExtra("au.com.dalrobex.message", message);
        intent.putExtra("au.com.dalrobex.type", type);
        // A live Activity gets the broadcast at once. Any other context, or a finishing Activity,
        // gets it one second later through the application context.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // Post a delayed notification
            final Context appContext = context.getApplicationContext();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // If the thread is interrupted, the broadcast is sent straight away.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    if (appContext != null) {
                        LocalBroadcastManager.getInstance(appContext)
                                .sendBroadcast(intent);
                    }
                }
            }.start();
        }
    }
}
