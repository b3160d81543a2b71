package au.com.dalrobex;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;

import java.util.Collections;

/**
 * Starts and stops watching for the user getting into a vehicle, for driving reminders, through
 * Play services' activity transition API.
 * <p>
 * While tracking, Play services sends an ACTION_DRIVING_TRANSITION broadcast to this app (with
 * the ActivityTransitionResult in its extras) each time the user starts travelling in a vehicle.
 * Starting again replaces the earlier registration, so it is safe to call on every refresh.
 */
public class DrivingActivityRecognition {

    private static final String TAG = "DrivingActivityRecogn";

    /** The broadcast sent, to this app's package only, when a vehicle transition is detected. */
    public static final String ACTION_DRIVING_TRANSITION = "au.com.dalrobex.DRIVING_ACTIVITY_TRANSITION";

    private static final int REQUEST_CODE = 5730;

    private DrivingActivityRecognition() {
    }

    /**
     * Asks for an update whenever the user starts travelling in a vehicle. Does nothing without
     * the activity recognition permission (Android 10 and later).
     */
    public static void startTrackingVehicle(Context context) {
        if (!hasActivityRecognitionPermission(context)) {
            Log.d(TAG, "Not tracking: activity recognition permission missing");
            return;
        }
        ActivityTransitionRequest request = new ActivityTransitionRequest(Collections.singletonList(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build()));
        try {
            ActivityRecognition.getClient(context.getApplicationContext())
                    .requestActivityTransitionUpdates(request, transitionPendingIntent(context))
                    .addOnFailureListener(e -> Log.w(TAG, "Could not start tracking", e));
        } catch (SecurityException e) {
            Log.w(TAG, "Could not start tracking", e);
        }
    }

    /**
     * Stops the updates asked for by startTrackingVehicle. Harmless when tracking is not on.
     */
    public static void stopTrackingVehicleTransition(Context context) {
        try {
            ActivityRecognition.getClient(context.getApplicationContext())
                    .removeActivityTransitionUpdates(transitionPendingIntent(context))
                    .addOnFailureListener(e -> Log.w(TAG, "Could not stop tracking", e));
        } catch (SecurityException e) {
            Log.w(TAG, "Could not stop tracking", e);
        }
    }

    private static boolean hasActivityRecognitionPermission(Context context) {
        // Before Android 10 the permission is granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The same PendingIntent for start and stop, so stopping removes what starting registered.
     * Mutable from Android 12, because Play services adds the result to it.
     */
    private static PendingIntent transitionPendingIntent(Context context) {
        Intent intent = new Intent(ACTION_DRIVING_TRANSITION).setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context.getApplicationContext(), REQUEST_CODE, intent, flags);
    }
}
