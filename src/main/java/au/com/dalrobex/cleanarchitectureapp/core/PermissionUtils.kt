package au.com.dalrobex.cleanarchitectureapp.core

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import au.com.dalrobex.PTApplication

object PermissionUtils {
    /**
     * Notification channel for parking reminder notifications.
     */
    const val PARKING_REMINDER_NOTIFICATION_CHANNEL = "Parking Reminder"

    /**
     * Notification channel for driving reminder notifications.
     */
    const val DRIVING_REMINDER_NOTIFICATION_CHANNEL = "Driving Reminder"

    /**
     * Parking reminders need both app notifications and, on Android 12+, permission to schedule
     * exact alarms.
     */
    fun isParkingReminderEnabled(): Boolean {
        return areNotificationsEnabled && canScheduleExactAlarms
    }

    /**
     * Driving reminders need app notifications and activity recognition.
     */
    fun isDrivingReminderEnabled(): Boolean {
        return areNotificationsEnabled && isDrivingReminderPermissionGranted
    }

    val areNotificationsEnabled: Boolean
        //    Check if notification is enabled for the app.
        get() = NotificationManagerCompat.from(PTApplication.getContext()).areNotificationsEnabled()

    val canScheduleExactAlarms: Boolean
        //    Returns false only on Android 12+ when exact alarms cannot be scheduled.
        get() {
            // canScheduleExactAlarms exists only from API 31 (S). Earlier versions always report
            // true here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager: AlarmManager = PTApplication.getContext().getSystemService(
                    Context.ALARM_SERVICE
                ) as AlarmManager
                if (!alarmManager.canScheduleExactAlarms()) {
                    return false
                }
            }
            return true
        }

    /**
     * ACTIVITY_RECOGNITION is checked only from Android 10 (Q). Below that it counts as granted.
     */
    val isDrivingReminderPermissionGranted: Boolean
        //    Check if driving reminder activity recognition permission is granted.
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
            PTApplication.getContext(), Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Checks if the specified notification channel is enabled.
     *
     * @param channelId The id of notification channel to be checked
     * @return False if the id is empty, else true unless the channel exists with no importance
     */
    fun isNotificationChannelEnabled(channelId: String?): Boolean {
        if (TextUtils.isEmpty(channelId)) return false

        val notificationManager: NotificationManager =
            PTApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId)
        // A channel that does not exist yet returns null and counts as enabled. Only a channel
        // with IMPORTANCE_NONE reads as disabled.
        return channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
