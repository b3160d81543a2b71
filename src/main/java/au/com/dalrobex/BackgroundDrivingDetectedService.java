/*
 * Turns a detected-activity work item into a high-priority notification. enqueueWork hands the
 * intent to the job queue. onHandleWork then reads the activity type, zone, vehicle label and
 * ticket id from the extras, maps the activity to a word, formats a localised title and body, and
 * passes them to showNotification. That method creates the notification channel on first use and
 * attaches a tap action that opens MainActivity. It then posts the notification under an id
 * derived from the ticket and logs an analytics event.
 */
package au.com.dalrobex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.DetectedActivity;

import au.com.dalrobex.helper.Utils;

public class BackgroundDrivingDetectedService extends JobIntentService {

    /**
     * Serves as both the id and the user-visible name of the notification channel.
     */
    public static final String TICKET_DRIVING_REMINDER = "Driving Reminder";
    /**
     * Offset added to each ticket id to form the notification id, which is also the PendingIntent
     * request code.
     */
    public static final int TICKET_ID_CONSTANT = 152;
    private static final String TAG = "BackgroundDrivingDetectedService";
    /**
     * Every enqueue for this service uses this same job id.
     */
    private static final int JOB_ID_CONSTANT = 573;
    public static Context mContext;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Keeps the caller's context in the static field; showNotification uses the application
        // context instead.
        mContext = context;
        enqueueWork(context, BackgroundDrivingDetectedService.class, JOB_ID_CONSTANT, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing type falls back to UNKNOWN, which the switch below maps to "unknown".
        int activityType = intent.getIntExtra("activity_type", DetectedActivity.UNKNOWN);
        String vehicleLabel = intent.getStringExtra("VehicleLabel");
        String zoneName = intent.getStringExtra("ZoneName");
        int ticketId = intent.getIntExtra("TicketId", 0);
        String activity;

        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                activity = "vehicle";
                break;
            case DetectedActivity.RUNNING:
                activity = "running";
                break;
            case DetectedActivity.STILL:
                activity = "still";
                break;
            case DetectedActivity.WALKING:
                activity = "walking";
                break;
            // Covers UNKNOWN and any other DetectedActivity type not listed above.
            default:
                activity = "unknown";
        }

        final String title = String.format(getString(R.string.driving_reminder_notification_title), activity);
        // The zone name fills the first placeholder of the body and the vehicle label fills the
        // second.
        final String body = String.format(getString(R.string.driving_reminder_notification_body), zoneName, vehicleLabel);
        // Example: TicketId 7 gives id 159. A missing TicketId gives 152, so all such work items
        // share one id and replace each other's notification.
        ticketId = ticketId + TICKET_ID_CONSTANT;
        showNotification(title, body, ticketId);
    }

    private void showNotification(String title, String body, int notificationId){
        // When the user has disabled notifications, nothing is posted and no analytics event is
        // logged.
        if(NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()){
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = TICKET_DRIVING_REMINDER;
            // The channel is created only when absent, so later calls reuse the settings it was
            // first created with.
            if(notificationManager.getNotificationChannel(channelId)==null) {

                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

            Intent openMainActivity = new Intent(getApplicationContext(), MainActivity.class);
            openMainActivity.putExtra("launch_from_notification", true);

            // Using the notification id as the request code keeps PendingIntents for different
            // tickets distinct, so one ticket's tap action does not overwrite another's.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    notificationId,
                    openMainActivity,
                    Utils.GetPendingIntentFlag());

            builder.setAutoCancel(true);
            builder.setSmallIcon(Utils.GetNotificationIcon());

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);

            builder.setContentText(body);
            builder.setContentTitle(title);
            // Re-posting under an existing id updates the notification without sounding or
            // vibrating again.
            builder.setOnlyAlertOnce(true);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(contentIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setWhen(System.currentTimeMillis());


            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(notificationId, builder.build());

            // The event is logged only after a notification is actually posted. The cast requires
            // the application context to be a PTApplication.
            Bundle bundle = new Bundle();
            bundle.putString("value", "android");
            ((PTApplication)getApplicationContext()).getFirebaseAnalytics().logEvent("driving_reminder_notification_display", bundle);
        }
    }
}
