package au.com.dalrobex.helper;

import android.content.Context;
import android.content.Intent;

/**
 * Implemented by objects registered on NetworkStateChangeReceiver, which calls this for every
 * broadcast it receives.
 */
public interface NetworkStateChangeEvent {
    /**
     * Called when Network state changes
     *
     * @param context Call back context which allows access to broadcast receiver
     * @param intent Will specify if there was a specific action that caused the network change to happen
     */
    public void onNetworkStateChange(final Context context, final Intent intent);
}
