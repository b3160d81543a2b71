/*
 * Handles the result of a Google Play services security-provider install. Success is ignored. On
 * failure, a user-resolvable error is shown as a Play services error notification, and any other
 * error calls BaseScreen.onProviderInstallerNotAvailable.
 */
package au.com.dalrobex.carplay.screens;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

class ProviderInstallCallback implements ProviderInstaller.ProviderInstallListener {
    final Context context;

    ProviderInstallCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onProviderInstalled() {

    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            // The notification is posted with the application context rather than the stored
            // context.
            Context c = context.getApplicationContext();
            GoogleApiAvailability.getInstance().showErrorNotification(c, errorCode);

        } else {
            BaseScreen.onProviderInstallerNotAvailable();
        }
    }
}
