package au.com.dalrobex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Enumeration;
import java.util.Vector;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    /**
     * Created on the first addListener call, so it stays null until something registers.
     */
    protected Vector _listeners;

    /**
     * Add listener to listener collection
     * @param listener implementation of network state change event interface
     */
    public void addListener(final NetworkStateChangeEvent listener) {
        if (_listeners == null) {
            _listeners = new Vector();
        }

        // Duplicates are not checked, so a listener added twice is notified twice per broadcast.
        _listeners.addElement(listener);
    }

    /**
     * Remove listener from listener collection
     * @param listener implementation of network state change event interface
     */
    public void removeListener(final NetworkStateChangeEvent listener) {
        if (_listeners == null) return;

        // Removes only the first matching entry.
        _listeners.remove(listener);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // With no listeners registered, the broadcast is ignored.
        if (_listeners == null || _listeners.isEmpty()) {
            return;
        }

        final Enumeration listenerWalker = _listeners.elements();

        // Listeners are called in the order they were added, on the thread delivering the
        // broadcast.
        while (listenerWalker.hasMoreElements()) {
            final NetworkStateChangeEvent listener = (NetworkStateChangeEvent) listenerWalker.nextElement();

            listener.onNetworkStateChange(context, intent);
        }
    }
}
