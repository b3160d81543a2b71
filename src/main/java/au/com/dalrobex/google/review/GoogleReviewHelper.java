/*
 * Static shortcuts over the GoogleReview singleton. monitor() records one launch, and
 * showRatingDialog() sets the threshold to five with debug off before checking whether to prompt.
 */
package au.com.dalrobex.google.review;

import android.app.Activity;
import android.content.Context;

public class GoogleReviewHelper {

    private final static String TAG = "GoogleReviewHelper";

    public static void showRatingDialog(Activity activity) {
        GoogleReview.with(activity).setLaunchTimes(5).setDebug(false);
        GoogleReview.showRateDialogIfMeetsConditions(activity);
    }

    public static void monitor(Context context) {
        GoogleReview.with(context).monitor();
    }

}
