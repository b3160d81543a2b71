/*
 * Shows a reminder notification when a broadcast carries a serialized ScheduledReminder extra;
 * null intents and intents without that extra are ignored.
 */
package au.com.dalrobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ScheduledReminder;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String SCHEDULED_REMINDER_INTENT_KEY = "scheduledReminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(SCHEDULED_REMINDER_INTENT_KEY)) {
                // Senders must store the reminder under this same key constant for it to be found
                // here.
                ScheduledReminder reminder = (ScheduledReminder) intent.getSerializableExtra(SCHEDULED_REMINDER_INTENT_KEY);
                Utils.showReminderNotification(context, reminder);
            }
        }
    }
}
