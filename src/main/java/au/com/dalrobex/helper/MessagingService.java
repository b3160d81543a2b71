/*
 * Handles push messages and token changes. onMessageReceived reads only data payloads that carry a
 * numeric "type" and a non-empty "title" and "body". It either posts a notification at once
 * through showNotification or, when "scheduledDateTime" passes checkDatePattern, hands the text to
 * scheduleAlarm for a later exact alarm. getNotificationSpecifics and getNotificationId map the
 * type to a channel string and a fixed notification id, and onNewToken forwards changed tokens to
 * FirebaseUtils.
 */
package au.com.dalrobex.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import au.com.dalrobex.AlarmReceiver;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.models.ScheduledReminder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MessagingService extends FirebaseMessagingService {


    private static final String TAG = "MessagingService";
    private static final int NOTIFICATION_MINUTES_BEFORE_EXPIRY = 10 * 60 * 1000;
    /**
     * These type numbers are read from the "type" data field, and each one has a channel string
     * and a notification id below.
     */
    private static final int OFFLINE_PARKING_STOP_MESSAGE_TYPE = 1;
    private static final int OFFLINE_PARKING_START_MESSAGE_TYPE = 2;
    private static final int FIREBASE_PUSH_MESSAGE_TYPE = 3;
    private static final String OFFLINE_PARKING_STOP_PUSH = "OfflineTicketStopPush";
    private static final String OFFLINE_PARKING_START_PUSH = "OfflineTicketStartPush";
    private static final String FIREBASE_REMOTE_PUSH = "RemoteMessage";
    /**
     * Immediate notifications use one fixed id per type, so a new message of a type replaces the
     * one already showing for that type.
     */
    private static final int OFFLINE_PARKING_STOP_NOTIFICATION_ID = 5347;
    private static final int OFFLINE_PARKING_START_NOTIFICATION_ID = 5348;
    private static final int FIREBASE_PUSH_MESSAGE_NOTIFICATION_ID = 5349;

    public MessagingService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> remoteData = remoteMessage.getData();
        // A payload that carries only a notification has empty data, so nothing happens here.
        if (remoteData.size() != 0 && remoteData.containsKey("type")) {
            try {
                // A non-numeric type throws NumberFormatException, which the catch below handles,
                // so the message is dropped.
                int notificationType = Integer.parseInt(remoteData.get("type"));
                // An unknown number such as 7 has no channel string and is treated as type 3, the
                // general push type.
                if (getNotificationSpecifics(notificationType) == null)
                    notificationType = FIREBASE_PUSH_MESSAGE_TYPE;
                // Uses a random id from 1 to 1000 unless the sender supplies one; the id only
                // serves as the alarm's request code, because immediate notifications take their
                // id from the type.
                int notificationId = (new Random()).nextInt(1000) + 1;
                if (remoteData.containsKey("notificationID")) {
                    notificationId = Integer.parseInt(remoteData.get("notificationID"));
                }
                String contentTitle = remoteData.get("title");
                String content = remoteData.get("body");
                String scheduledTime = null;
                // The scheduled time is used only when it parses with the same pattern
                // scheduleAlarm splits on; otherwise the message is shown at once.
                if (remoteData.containsKey("scheduledDateTime") && checkDatePattern(remoteData.get("scheduledDateTime")))
                    scheduledTime = remoteData.get("scheduledDateTime");
                // If the title or body is missing or empty, neither path runs.
                if (contentTitle != null && !contentTitle.isEmpty() && content != null && !content.isEmpty()) {
                    if (scheduledTime == null)
                        showNotification(notificationType, content, contentTitle);
                    else
                        scheduleAlarm(getApplicationContext(), notificationId, contentTitle, content, scheduledTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDeletedMessages() {
    }


    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Constants.USER_PREFS, Context.MODE_PRIVATE);
        // Skips the report only when the device is registered and the new token matches the stored
        // one; an unregistered device still goes through FirebaseUtils, which removes the stored
        // token and sends nothing.
        if (settings.getString(Constants.DEVICE_UNIQUE_ID_KEY, null) != null
                && Objects.equals(settings.getString(Constants.APP_FIREBASE_INSTANCE_ID, null), newToken))
            return;
        FirebaseUtils.setFireBaseInstanceId(MessagingService.this, newToken);
    }

    private void showNotification(int notificationType, String content, String contentTitle) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Returns before building anything when the user has blocked this app's notifications.
        if (!mNotifyMgr.areNotificationsEnabled())
            return;

        String notificationDetails = getNotificationSpecifics(notificationType);
        int notificationId = getNotificationId(notificationType);
        //NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyMgr.getNotificationChannel(notificationDetails) == null) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(notificationDetails, notificationDetails, importance);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(false);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MessagingService.this, notificationDetails);

        // Tapping the notification opens RemoteNotificationDialog with the title and body in a
        // "notificationDetails" bundle.
        Intent intent = new Intent(this, RemoteNotificationDialog.class);

        Bundle bundle = new Bundle();
        bundle.putString("title", contentTitle);
        bundle.putString("body", content);
        bundle.putBoolean("isAppInForeground", true);
        intent.putExtra("notificationDetails", bundle);

        // The request code is the per-type id, so each type keeps its own pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notificationId, intent, Utils.GetPendingIntentFlag());

        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.note_icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(contentTitle);
        bigTextStyle.bigText(content);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(content);
        mBuilder.setContentTitle(contentTitle);
        // With onlyAlertOnce set, replacing a notification that is still showing under the same id
        // does not sound or vibrate again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setColor(getResources().getColor(R.color.primary));
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setCategory(Notification.CATEGORY_ALARM);
        mBuilder.setWhen(System.currentTimeMillis());
        mNotifyMgr.notify(notificationId, mBuilder.build());
        getApplicationContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH"));
    }

    private void scheduleAlarm(Context context, int mTicketId, String contentTitle, String content, String mTicketEndDateTime) {
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // On API level S and later, when exact alarms are not permitted, the message is
            // dropped without any notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmMgr.canScheduleExactAlarms())
                return;
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("launch_from_notification", true);
            // The text has the form "yyyy-MM-dd HH:mm:ss", checked earlier, so splitting on the
            // space, '-' and ':' gives three date parts and three time parts.
            String[] mTicketEndDateTimeArr = mTicketEndDateTime.split(" ");
            String[] endDateArr = mTicketEndDateTimeArr[0].split("-");
            String[] endTimeArr = mTicketEndDateTimeArr[1].split(":");
            Calendar expiryCal = Calendar.getInstance();
            // Calendar months start at 0, so a month field of "03" becomes index 2.
            expiryCal.set(Integer.parseInt(endDateArr[0]), Integer.parseInt(endDateArr[1]) - 1,
                    Integer.parseInt(endDateArr[2]), Integer.parseInt(endTimeArr[0]),
                    Integer.parseInt(endTimeArr[1]), Integer.parseInt(endTimeArr[2]));
            Intent mIntent = new Intent(context, AlarmReceiver.class);
            // AlarmReceiver shows only a ScheduledReminder; its id (TransactionId minus the tag's
            // hash) comes out as mTicketId, the alarm's request code.
            ScheduledReminder reminder = new ScheduledReminder();
            reminder.setTitle(contentTitle);
            reminder.setMessage(content);
            reminder.setScheduledDate(expiryCal.getTime());
            reminder.setTag(FIREBASE_REMOTE_PUSH);
            // The cast to long makes the sum use long arithmetic, so adding the string's hash
            // cannot wrap around the int range.
            reminder.setTransactionId((long) mTicketId + FIREBASE_REMOTE_PUSH.hashCode());
            mIntent.putExtra(AlarmReceiver.SCHEDULED_REMINDER_INTENT_KEY, reminder);
            // Because the request code is mTicketId, a later message with the same notificationID
            // yields a matching PendingIntent, and the alarm manager replaces the earlier alarm.
            PendingIntent parkingTimerAlarmIntent = PendingIntent.getBroadcast(context,
                    mTicketId, mIntent, Utils.GetPendingIntentFlag());
            // RTC_WAKEUP with allow-while-idle fires at the wall-clock time, even while the device
            // is idle.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    expiryCal.getTimeInMillis(), parkingTimerAlarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses with the default locale; a parse failure returns false, and the scheduled time is
     * then ignored.
     */
    private boolean checkDatePattern(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            sdf.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Returns the channel string for a known type, or null for any other number; onMessageReceived
     * relies on that null to detect unknown types.
     */
    private String getNotificationSpecifics(int notificationType) {
        String notificationDetails;
        switch (notificationType) {
            case OFFLINE_PARKING_STOP_MESSAGE_TYPE:
                notificationDetails = OFFLINE_PARKING_STOP_PUSH;
                break;
            case OFFLINE_PARKING_START_MESSAGE_TYPE:
                notificationDetails = OFFLINE_PARKING_START_PUSH;
                break;
            case FIREBASE_PUSH_MESSAGE_TYPE:
                notificationDetails = FIREBASE_REMOTE_PUSH;
                break;
            default:
                notificationDetails = null;
                break;
        }
        return notificationDetails;
    }

    /**
     * Returns 0 for unknown types, a case showNotification never meets because onMessageReceived
     * maps those types to type 3 first.
     */
    private int getNotificationId(int notificationType) {
        switch (notificationType) {
            case OFFLINE_PARKING_STOP_MESSAGE_TYPE:
                return OFFLINE_PARKING_STOP_NOTIFICATION_ID;
            case OFFLINE_PARKING_START_MESSAGE_TYPE:
                return OFFLINE_PARKING_START_NOTIFICATION_ID;
            case FIREBASE_PUSH_MESSAGE_TYPE:
                return FIREBASE_PUSH_MESSAGE_NOTIFICATION_ID;
        }
        return 0;
    }

    private int getNotificationFragmentType(int notificationType) {
        switch (notificationType) {
            case OFFLINE_PARKING_STOP_MESSAGE_TYPE:
                return 3;
            case OFFLINE_PARKING_START_MESSAGE_TYPE:
                return 0;
        }
        return 1;
    }

    public enum Availability {
        HIGH, MEDIUM, LOW, UNAVAILABLE;
    }
}
