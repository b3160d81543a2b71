/*
 * Configures the AppRate rating prompt for the Play Store and asks AppRate to show it when its
 * conditions are met. monitor only delegates to AppRate.monitor. The dialog title and message both
 * embed the application label, which falls back to "(unknown)" when the package lookup fails.
 */
package au.com.dalrobex.apprate.v1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import au.com.dalrobex.R;

public class AppRateHelper {
    private static final String TAG = "AppRateHelper";

    public static void showRatingDialog(final Activity context) {
        // This sets zero install days, five launches, launch-based reminders with a zero interval,
        // a later button, and a dialog that cannot be cancelled. The title and message come from
        // string resources with the app name substituted.
        AppRate.with(context)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setInstallDays(0) // 0 means install day
                .setLaunchTimes(5)
                .setRemindInterval(0)
                .setReminderIsLaunchBased(true) // true for launches instead of days between reminders
                .setShowLaterButton(true)
                .setDebug(false)
                .setCancelable(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(TAG, Integer.toString(which));
                        // For the neutral button, DialogManager runs
                        // PreferenceHelper.setRemindInterval before invoking this listener. So
                        // clearLaunchTimes here always runs after that write.
                        if (DialogInterface.BUTTON_NEUTRAL == which)
                            AppRate.with(context).clearLaunchTimes();
                    }
                })
                .setTitle(String.format(context.getString(R.string.new_rate_dialog_title), getApplicationName(context)))
                .setTextLater(R.string.new_rate_dialog_later)       // set later button text
                .setTextNever(R.string.new_rate_dialog_never)       // set never button text
                .setTextRateNow(R.string.new_rate_dialog_ok)        // set rate now button text
                .setMessage(String.format(context.getString(R.string.new_rate_dialog_message), getApplicationName(context)));   // set the custom message
        // Settings are applied through AppRate.with(context) first. This call then decides whether
        // the dialog appears.
        AppRate.showRateDialogIfMeetsConditions(context);
    }

    private static final String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves applicationInfo null, which selects the "(unknown)"
            // text below.
            applicationInfo = null;
        }
        final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        return applicationName;
    }

    public static void monitor(Context context) {
        AppRate.with(context).monitor();
    }
}
