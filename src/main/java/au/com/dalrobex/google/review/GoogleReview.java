/*
 * Counts app launches in shared preferences and, once the count reaches launchTimes, requests a
 * Play in-app review flow and launches it over the given activity. with() creates one instance per
 * process. monitor() increments the stored count, and showRateDialogIfMeetsConditions checks that
 * count, or skips the check in debug mode. Completing the review request resets the count to zero.
 */
package au.com.dalrobex.google.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleReview {
    /**
     * Declared volatile so that the double-checked locking in with() sees a fully built instance.
     */
    private static volatile GoogleReview singleton = null;
    private final ReviewManager manager;
    private final Context context;
    /**
     * Threshold of launches; the default of 10 applies until setLaunchTimes overrides it.
     */
    private int launchTimes = 10;
    private boolean isDebug = false;



    private GoogleReview(Context context) {
        this.context = context.getApplicationContext();
        manager = ReviewManagerFactory.create(context);
    }

    public static GoogleReview with(Context context) {
        if (singleton == null) {
            synchronized (GoogleReview.class) {
                // The first caller's context builds the instance, and contexts passed on later
                // calls are ignored.
                if (singleton == null) {
                    singleton = new GoogleReview(context);
                }
            }
        }
        return singleton;
    }

    /**
     *
     * @param launchTimes The number of app launches after which the dialog should be shown
     */
    GoogleReview setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public GoogleReview clearLaunchTimes() {
        PreferenceHelper.setLaunchTimes(context, 0);
        return this;
    }

    public void showInAppReview(Activity activity) {
        // Nothing is requested for an activity that is already finishing, and the stored count is
        // left unchanged.
        if (!activity.isFinishing()) {
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // This runs on completion whether or not the request succeeded, so a failed
                    // request also restarts the count.
                    clearLaunchTimes();
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Log.d("ERROR : ", "Google review failed");
                                }
                            }
                        });

                    } else {
                        // There was some problem, log or handle the error code.
                        Log.d("ERROR : ", "Google review failed");

                    }

                }
            });

        }
    }

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        boolean isOverLaunchTimes = singleton.isDebug || singleton.shouldShowRateDialog();

        if (isOverLaunchTimes) {
            singleton.showInAppReview(activity);
        }
    }

    public void monitor() {
        PreferenceHelper.setLaunchTimes(context, PreferenceHelper.getLaunchTimes(context) + 1);
    }

    public boolean shouldShowRateDialog() {
        return isOverLaunchTimes();
    }

    private boolean isOverLaunchTimes() {
        // Example: with launchTimes set to 5, stored counts 0 to 4 give false and a count of 5
        // gives true, because the comparison is >=.
        return PreferenceHelper.getLaunchTimes(context) >= launchTimes;
    }

    public GoogleReview setDebug(boolean isDebug) {
        this.isDebug = isDebug;

        return this;
    }
}
