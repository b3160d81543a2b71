/*
 * Static helpers for a parking app, covering three areas: ticket reminders, server settings, and
 * geometry and UI helpers. For reminders, scheduleTicketNotifications either shows a due reminder
 * at once or saves its id and tag in the "ticketDetails" preferences before setting an exact
 * alarm. Later, updateTicketExpiryNotifications collects the transaction ids still valid and
 * cancels each saved alarm whose id, added to a tag's hash, matches none of them. The server's
 * "SettingList" JSON is copied into "userDetails" preferences or into a PxPayConfig, and later
 * read by the dialog and account-page helpers. The rest builds intents and dialogs, and computes
 * polygon area, centroid and containment on interleaved coordinate arrays.
 */
package au.com.dalrobex.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;

import au.com.dalrobex.AlarmReceiver;
import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.PTApplication;
import au.com.dalrobex.R;
import au.com.dalrobex.WebViewActivity;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.customtabs.CustomTabActivityHelper;
import au.com.dalrobex.helper.customtabs.CustomTabsBuilder;
import au.com.dalrobex.helper.customtabs.WebViewFallback;
import au.com.dalrobex.models.ScheduledReminder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.card.payment.CardIOActivity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    /**
     * Blank line between paragraphs in the what's-new text; also appended after each bullet so the
     * items are spaced apart.
     */
    final static String LINE_BREAK = "\n\n";
    public final static String NEW_LINE = "\n";

    private Utils() {
    }

    /**
     * Builds an account-history request but does not send it; the caller must enqueue it.
     * dataSource is a string resource id whose text is sent. The result is null when the
     * "userSessionToken" entry is missing or empty, or when anything throws.
     */
    public static JsonObjectRequest AddAccountHistory(Context context, int dataSource) {
        try {
            String sessionToken = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("userSessionToken", "");

            if (TextUtils.isEmpty(sessionToken)) {
                return null;
            }

            DalroBexApi api = new DalroBexApi(sessionToken);
            return api.updateAccountHistory(context.getString(dataSource), null, null);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Build-mode switches are fixed constants. isProduction returning true is what makes
     * launchAccountMenu send the bare version without a suffix.
     */
    public static boolean isDevMode() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isProduction() {
        return true;
    }

    /**
     * Cancels every alarm saved in "scheduledAlarms" that no longer maps to a valid transaction.
     * An alarm id is kept only if, for some saved reminder tag, id plus tag.hashCode() is in
     * validTransactionsIds. If validTransactionsIds is empty, every saved alarm is cancelled.
     */
    public static void cancelExpiredTicketNotifications(Context context, List<Integer> validTransactionsIds) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences("ticketDetails", Context.MODE_PRIVATE);
        // A separate set is used for the loop, so removeScheduledAlarmIds can rewrite the
        // preference inside the loop without disturbing this iteration.
        Set<Integer> scheduledAlarmIds = new HashSet<Integer>();
        Set<String> stringScheduledAlarmIds = prefs.getStringSet("scheduledAlarms", new HashSet<String>());


        // Each stored string must parse as an int; a non-numeric entry throws
        // NumberFormatException out of this method.
        for (String scheduledAlarmId : stringScheduledAlarmIds) {
            scheduledAlarmIds.add(Integer.parseInt(scheduledAlarmId));
        }

        Set<String> reminderTags = prefs.getStringSet("reminderTags", new HashSet<String>());

        for (int scheduledAlarmId : scheduledAlarmIds) {
            boolean isValid = false;

            // The sum can overflow and wrap, matching any id built the same way. contains receives
            // a boxed Integer, so it tests membership, not an index. For example, id 100 with a
            // tag whose hash is 5 is kept only if 105 is valid.
            for (String tag : reminderTags) {
                int hash = tag.hashCode();

                // need to be unique per ticket
                int transactionIdWithReminderAdded = scheduledAlarmId + hash;

                // this transaction id exist, we can not delete it;
                if (validTransactionsIds.contains(transactionIdWithReminderAdded)) {
                    isValid = true;
                }
            }

            // transaction does not exist anymore
            if (!isValid) {
                // The id is dropped from storage before cancelling. reminderTags is left as is, so
                // tags keep accumulating across calls.
                removeScheduledAlarmIds(context, scheduledAlarmId);

                Intent intentAlarm = new Intent(context, AlarmReceiver.class);
                // Cancelling only matches if this intent and request code equal the ones used when
                // the alarm was created. The request code here is the alarm id, and the target is
                // AlarmReceiver.
                manager.cancel(PendingIntent.getBroadcast(context, scheduledAlarmId, intentAlarm, GetPendingIntentFlag()));
            }
        }
    }

    /**
     * The work runs on a new thread and every Throwable is swallowed, so the caller gets no result
     * or error.
     */
    public static void ValidateFailedDrivingReminderAPI(Context context, int ticketId, SharedPreferences prefs, RequestQueue queue) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The tag is the ticket id with the digits 153 appended as text; for example,
                    // ticket 42 gives "42153".
                    String drivingReminderTag = ticketId + Integer.toString(153);

                    String failedDrivingReminderTag = prefs.getString("firebaseTicketIdFailure", "");
                    String succeededDrivingReminderTag = prefs.getString("firebaseTicketIdSuccess", "");

                    // Sends only when this ticket is recorded as the last failure and not yet
                    // recorded as a success. After the success listener stores the tag, later
                    // calls for the same ticket do nothing.
                    if (failedDrivingReminderTag.equals(drivingReminderTag) && !succeededDrivingReminderTag.equals(drivingReminderTag)) {

                        // Creation time is formatted in the device's default time zone as
                        // "yyyy-MM-dd HH:mm:ss".
                        Date creationDate = Calendar.getInstance().getTime();
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
                        };
                        String creationDateStr = dateFormatter.format(creationDate);

                        String apiSessionToken = prefs.getString("sessionToken", "");

                        DalroBexApi api = new DalroBexApi(apiSessionToken);
                        JsonObjectRequest jsonObjectRequestAddDrivingReminder = api.addDrivingReminderNotification(ticketId, creationDateStr, addDrivingReminderSuccess(context, prefs, drivingReminderTag), drivingReminderErrorListener(context, drivingReminderTag));
                        // The tag is the name of this anonymous Thread subclass, so Volley's
                        // cancelAll with that name would drop the request.
                        jsonObjectRequestAddDrivingReminder.setTag(this.getClass().getName());

                        queue.add(jsonObjectRequestAddDrivingReminder);
                    }
                } catch (Throwable ignored) {

                }
            }
        }.start();
    }

    /**
     * Records the success in Firebase Analytics and stores the tag under
     * "firebaseTicketIdSuccess", which stops ValidateFailedDrivingReminderAPI from resending for
     * that ticket.
     */
    private static Response.Listener<JSONObject> addDrivingReminderSuccess(Context context, SharedPreferences prefs, String drivingReminderTag) {

        return response -> {
            try {
                FileLoggingUtils.INSTANCE.writeDebugLog(context, "api success");

                Bundle bundle = new Bundle();
                bundle.putString("value", "android");
                ((PTApplication) context.getApplicationContext()).getFirebaseAnalytics().logEvent("driving_reminder_api_success", bundle);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("firebaseTicketIdSuccess", drivingReminderTag);
                editor.apply();

            } catch (Throwable ignored) {

            }
        };
    }

    /**
     * Only writes a debug log. Because no success tag is stored, a later
     * ValidateFailedDrivingReminderAPI call for the same ticket sends again.
     */
    private static Response.ErrorListener drivingReminderErrorListener(Context context, String drivingReminderTag) {
        return error -> FileLoggingUtils.INSTANCE.writeDebugLog(context, "api failure");
    }

    /**
     * Save Alarm detail in SharedPreferences
     *
     * @param context
     * @param scheduledTicket
     */
    public static void saveScheduledAlarmDetails(Context context, ScheduledReminder scheduledTicket) {
        // The preference sets are merged into new HashSet copies, because a set returned by
        // getStringSet must not be changed in place.
        Set<String> newSet = new HashSet<>();
        newSet.add(String.valueOf(scheduledTicket.getUniqueReminderIdentifier()));

        SharedPreferences prefs = context.getSharedPreferences("ticketDetails", Context.MODE_PRIVATE);
        Set<String> scheduledAlarms = prefs.getStringSet("scheduledAlarms", new HashSet<String>());

        Set<String> reminderTags = prefs.getStringSet("reminderTags", new HashSet<String>());

        reminderTags = new HashSet<String>(reminderTags);
        newSet.addAll(scheduledAlarms);
        // Sets drop duplicates, so saving the same reminder twice leaves one id and one tag.
        reminderTags.add(scheduledTicket.getTag());

        SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet("scheduledAlarms", newSet);
        ed.putStringSet("reminderTags", reminderTags);
        ed.apply();
    }

    /**
     * Removes only the alarm id; the tag set is untouched and the alarm itself is not cancelled
     * here.
     */
    public static void removeScheduledAlarmIds(Context context, Integer uniqueReminderIdentifier) {
        SharedPreferences prefs = context.getSharedPreferences("ticketDetails", Context.MODE_PRIVATE);
        Set<String> scheduledAlarms = prefs.getStringSet("scheduledAlarms", new HashSet<String>());
        Set<String> bucScheduledAlarms = new HashSet<String>(scheduledAlarms);
        bucScheduledAlarms.remove(uniqueReminderIdentifier.toString());
        SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet("scheduledAlarms", bucScheduledAlarms);
        ed.apply();
    }

    public static void showReminderNotification(Context context, ScheduledReminder scheduledReminder) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Check if notification channel exists and if not create one
        final String channelId = "Parking Reminder";
        // The channel is created only on first use; later calls reuse the one already registered
        // under this id. Its importance is fixed once created.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            notificationChannel = new NotificationChannel(channelId, channelId, importance);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("launch_from_notification", true);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // The reminder's unique id serves as both the PendingIntent request code and the
        // notification id. Each reminder therefore gets its own tap intent into MainActivity.
        // Posting the same reminder again replaces its notification instead of adding one.
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(GetNotificationIcon())
                .setContentText(scheduledReminder.getMessage())
                .setContentTitle(scheduledReminder.getTitle())
                .setColor(context.getResources().getColor(R.color.primary, context.getTheme()))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(context, scheduledReminder.getUniqueReminderIdentifier(), notificationIntent, GetPendingIntentFlag()))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM);
        notificationManager.notify(scheduledReminder.getUniqueReminderIdentifier(), notificationBuilder.build());
    }

    /**
     * A null list is ignored. For each reminder, a time already passed shows the notification at
     * once; a future time gets an exact alarm that wakes the device.
     */
    public static void scheduleTicketNotifications(Context context, List<ScheduledReminder> scheduledTickets) {
        if (scheduledTickets == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (ScheduledReminder scheduledTicket : scheduledTickets) {
            Calendar reminderDate = Calendar.getInstance();
            reminderDate.setTime(scheduledTicket.getScheduledDate());

            Calendar now = Calendar.getInstance();
            if (now.after(reminderDate)) {
                showReminderNotification(context, scheduledTicket);
            } else {
                // On Android 12 and later, exact alarms need permission. When it is denied, only
                // this future ticket is skipped, and it is also left out of the saved ids.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!alarmManager.canScheduleExactAlarms()) {
                        // When exact alarms are denied, only this future ticket is skipped; later
                        // tickets in the list are still handled.
                        continue;
                    }
                }

                // The id and tag are saved before the alarm is set, so
                // cancelExpiredTicketNotifications can find and cancel it later.
                saveScheduledAlarmDetails(context, scheduledTicket);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledTicket.getScheduledDate().getTime(), scheduledTicket.createAlarmPendingIntent(context));
            }

        }
    }

    /**
     * Stores the valid tickets JSON in "userDetails" and passes their transaction ids to
     * cancelExpiredTicketNotifications. With a null or empty array, the stored value is removed
     * and every saved alarm is cancelled.
     */
    public static void updateTicketExpiryNotifications(Context context, JSONArray validTickets) {
        SharedPreferences prefs = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        List<Integer> ticketIds = new ArrayList<Integer>();

        if (validTickets != null && validTickets.length() > 0) {
            for (int i = 0; i < validTickets.length(); i++) {
                try {
                    JSONObject ticket = validTickets.getJSONObject(i);
                    // A long TransactionId is narrowed to int, keeping only the low 32 bits. An
                    // entry that is not an object or lacks the field is skipped.
                    int transactionId = (int) ticket.getLong("TransactionId");
                    ticketIds.add(Integer.valueOf(transactionId));


                } catch (JSONException e) {

                }
            }

            prefs.edit().putString("ValidTickets", validTickets.toString()).apply();

        } else {
            // Putting null removes the key from preferences.
            prefs.edit().putString("ValidTickets", null).apply();
        }

        cancelExpiredTicketNotifications(context, ticketIds);
    }

    /**
     * Always resets the day to today and clears the time of day. The three parking-type filters
     * are turned on only for a full reset, or on first use when "include_loading_zones" has never
     * been stored.
     */
    public static void resetMapSearchPreferences(Activity activity, boolean resetAllPreferences) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor ed = prefs.edit();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so the stored text runs from "0" for
        // Sunday to "6" for Saturday.
        ed.putString("dayofweek", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));
        ed.putString("time_of_day", null);
        if (resetAllPreferences || !prefs.contains("include_loading_zones")) {
            ed.putBoolean("include_public_parking", true);
            ed.putBoolean("include_loading_zones", true);
            ed.putBoolean("include_disabled", true);
        }
        ed.apply();
    }

    /**
     * Maps a numeric bay type to its label; any value outside 0 to 4 gives "Not Available".
     */
    public static String getDisplayBayType(Context context, int bayType) {
        switch (bayType) {
            case 0:
                return "On Street";
            case 1:
                return "Off Street";
            case 2:
                return "Loading Zones";
            case 3:
                return "Motor Cycle";
            case 4:
                // isAucklandVersion returns false, so this case gives "Accessibility Zone".
                if (isAucklandVersion()) {
                    return "Mobility";
                } else {
                    return "Accessibility Zone";
                }
            default:
                return "Not Available";
        }
    }

    /**
     * Returns a Volley listener that copies the known settings from "SettingList" into prefs with
     * one apply, then passes prefs to callback. If the list is missing or empty, nothing is
     * written and callback is not called.
     */
    public static Response.Listener<JSONObject> collectSessionSettingsCallback(SharedPreferences prefs, Response.Listener<SharedPreferences> callback) {
        return result -> {
            JSONArray list = null;
            try {
                list = result.getJSONArray("SettingList");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (list == null || list.length() == 0) {
                return;
            }

            SharedPreferences.Editor ed = prefs.edit();

            for (int iSys = 0; iSys < list.length(); iSys++) {
                try {
                    JSONObject setting = list.getJSONObject(iSys);
                    switch (setting.getString("Name")) {
                        case "SupportEmail":
                        case "SupportPhone":
                        case "TermsAndConditionsURL":
                        case "FeeGuideURL":
                        case "AboutURL":
                        case "FAQURL":
                        case "PrivacyPolicyURL":
                        case "PermitHelpURL":
                        case "AllowNominationOfAutoPaymentForVehicles":
                        case "AndroidWebviewCustomAgent":
                            // Listed names are stored under their own key as strings, including
                            // the auto-payment flag read later by
                            // displayNominateForAutoPaymentOption. Names not listed are ignored,
                            // and an entry lacking Name or Value is skipped.
                            ed.putString(setting.getString("Name"), setting.getString("Value"));
                            break;
                        // This is the last case, so ending without a break falls out of the
                        // switch.
                        case "MinSupportAppVersion":
                            ed.putString("MinSupportAppVersion", setting.getString("Value"));
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();

                }
            }

            ed.apply();

            // The callback runs after apply, so reads through prefs already see the new values
            // even if the disk write is still pending.
            callback.onResponse(prefs);
        };
    }

    /**
     * Same copying as collectSessionSettingsCallback, but with no callback afterwards.
     */
    public static Response.Listener<JSONObject> collectSessionSettings(SharedPreferences prefs) {
        return result -> {
            JSONArray list = null;
            try {
                list = result.getJSONArray("SettingList");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (list == null || list.length() == 0) {
                return;
            }

            SharedPreferences.Editor ed = prefs.edit();

            for (int iSys = 0; iSys < list.length(); iSys++) {
                try {
                    JSONObject setting = list.getJSONObject(iSys);
                    switch (setting.getString("Name")) {
                        case "SupportEmail":
                        case "SupportPhone":
                        case "TermsAndConditionsURL":
                        case "FeeGuideURL":
                        case "AboutURL":
                        case "FAQURL":
                        case "PrivacyPolicyURL":
                        case "PermitHelpURL":
                        case "AllowNominationOfAutoPaymentForVehicles":
                        case "AndroidWebviewCustomAgent":
                            ed.putString(setting.getString("Name"), setting.getString("Value"));
                            break;
                        case "MinSupportAppVersion":
                            ed.putString("MinSupportAppVersion", setting.getString("Value"));
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            ed.apply();
        };
    }

    /**
     * Uses the "sessionToken" stored in "userDetails" and saves the returned settings into the
     * same preferences file before onSuccess runs.
     */
    public static void GetAppSettings(BaseActivity activity, Response.Listener<SharedPreferences> onSuccess, Response.ErrorListener onError) {
        SharedPreferences prefs = activity.getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        String apiSessionToken = prefs.getString("sessionToken", "");

        DalroBexApi api = new DalroBexApi(apiSessionToken);
        // Two separate listener instances are built with the same prefs and onSuccess. One goes to
        // the request and the other to sendRequest, with the DEVICE_SESSION mode.
        activity.sendRequest(api.getSettings(collectSessionSettingsCallback(prefs, onSuccess), onError), collectSessionSettingsCallback(prefs, onSuccess), onError, BaseActivity.DEVICE_SESSION);
    }

    /**
     * From Android 12, a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is added
     * there. FLAG_UPDATE_CURRENT makes a matching existing intent take the new extras.
     */
    public static int GetPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static String getProductName() {
        return isAucklandVersion() ? "AT Park" : "DalroBex";
    }

    /**
     * Returns null when "SettingList" is missing or empty. Otherwise it returns a config holding
     * only the fields that were present. The boolean settings are true only for "true" in any
     * letter case.
     */
    public static PxPayConfig getPxPayConfig(JSONObject result) {
        PxPayConfig config = new PxPayConfig();

        JSONArray list = null;
        try {
            list = result.getJSONArray("SettingList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (list == null || list.length() == 0) {
            return null;
        }

        for (int iSys = 0; iSys < list.length(); iSys++) {
            try {
                JSONObject setting = list.getJSONObject(iSys);
                switch (setting.getString("Name")) {
                    case "Password":
                        config.setPassword(setting.getString("Value"));
                        break;
                    case "UserName":
                        config.setUserName(setting.getString("Value"));
                        break;
                    case "UseUATEnvironment":
                        config.setUseUATEnvironment(Boolean.parseBoolean(setting.getString("Value")));
                        break;
                    case "UseNativeRendering":
                        config.setUseNativeRendering(Boolean.parseBoolean(setting.getString("Value")));
                        break;
                    case "Currency":
                        config.setCurrency(setting.getString("Value"));
                        break;
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        return config;
    }

    /**
     * The small offset pushes exact powers slightly upward; for example, log2(8) gives about
     * 3.0000000001, so truncating gives 3 even if the division lands just under.
     */
    public static double log2(double x) {
        return Math.log(x) / Math.log(2) + (1e-10);
    }

    public static URI appendUri(String uri, String appendQuery) throws URISyntaxException {
        URI oldUri = new URI(uri);

        String newQuery = oldUri.getQuery();
        if (newQuery == null) {
            newQuery = appendQuery;
        } else {
            newQuery += "&" + appendQuery;
        }

        URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(), oldUri.getPath(), newQuery, oldUri.getFragment());

        return newUri;
    }

    /**
     * The two literals differ, so this returns false, and isDalroBexVersion returns true.
     */
    public static Boolean isAucklandVersion() {
        return TextUtils.equals("au.com.dalrobex", "au.com.dalrobex.atpark");
    }

    public static Boolean isDalroBexVersion() {
        return !isAucklandVersion();
    }


    public static int GetNotificationIcon() {
        return R.mipmap.note_icon;
    }

    public static Intent HandleURL(String url, Context context, String uiTitle) {
        return HandleURL(url, context, uiTitle, "");
    }

    /**
     * URLs ending in ".pdf" or ".pdf/" become an ACTION_VIEW intent for an outside app. All others
     * open in WebViewActivity, which gets a title only when uiTitle is non-empty. A non-empty
     * returnURL is added to either kind of intent.
     */
    public static Intent HandleURL(String url, Context context, String uiTitle, String returnURL) {
        Intent brw = null;

        if (!(url.endsWith(".pdf")) && !(url.endsWith(".pdf/"))) {
            brw = new Intent(context, WebViewActivity.class);
            brw.putExtra("url", url);

            if (uiTitle != null && !uiTitle.isEmpty()) {
                brw.putExtra("title_act", uiTitle);
            }
        } else {
            brw = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        }

        if (returnURL != null && !returnURL.isEmpty()) {
            brw.putExtra("return_url", returnURL);
        }
        return brw;
    }

    /**
     * Input is interleaved as x0, y0, x1, y1 and so on; the polygon is closed by wrapping the last
     * vertex to the first. A null array gives 0, and an odd length throws when reading the missing
     * y.
     */
    private static Double PolygonAreaPrecise(double polygonPoints[]) {
        // Shoelace formula over interleaved x,y coordinates
        if (polygonPoints == null) return 0.;

        int polygonSize = polygonPoints.length / 2;
        Point points[] = new Point[polygonSize];

        // Vertex i sits at indexes 2i and 2i+1, so iSys / 2 is its position.
        for (int iSys = 0; iSys < polygonPoints.length; iSys += 2) {
            Point point = new Point();
            point.x = polygonPoints[iSys];
            point.y = polygonPoints[iSys + 1];
            points[iSys / 2] = point;
        }

        BigDecimal area = new BigDecimal(0., MathContext.DECIMAL64);

        for (int i = 0; i < polygonSize; i++) {
            // The result is signed: positive for counter-clockwise order and negative for
            // clockwise. For the unit square 0,0 1,0 1,1 0,1, the cross terms sum to 2, so the
            // area is 1.
            int j = (i + 1) % polygonSize;

            BigDecimal x1 = new BigDecimal(points[i].x, MathContext.DECIMAL64);
            BigDecimal y2 = new BigDecimal(points[j].y, MathContext.DECIMAL64);

            BigDecimal x2 = new BigDecimal(points[j].x, MathContext.DECIMAL64);
            BigDecimal y1 = new BigDecimal(points[i].y, MathContext.DECIMAL64);

            BigDecimal subtraction = x1.multiply(y2).subtract(x2.multiply(y1));

            area = area.add(subtraction);
        }

        BigDecimal two = new BigDecimal(2.);
        // Halving a terminating decimal always terminates, so this divide needs no MathContext.
        BigDecimal areaDevideBy2 = area.divide(two);

        return areaDevideBy2.doubleValue();
    }

    /**
     * Uses the standard formula Cx equals the sum of (x1+x2)*c divided by 6A, with c the cross
     * term of each edge. For the unit square, both sums are 3 and A is 1, giving 0.5, 0.5. Zero
     * area makes the divide throw ArithmeticException.
     */
    private static double[] findCentroidPrecise(double polygonPoints[]) {
        // Polygon centroid from the signed cross products of consecutive vertices
        if (polygonPoints == null) return null;

        double centroid[] = new double[2];

        int polygonSize = polygonPoints.length;

        BigDecimal cx = new BigDecimal(0.);
        BigDecimal cy = new BigDecimal(0.);

        // The signed area keeps its sign, so clockwise input still gives the right centroid,
        // because the sums change sign with it.
        double area = PolygonAreaPrecise(polygonPoints);

        Point[] pointList = new Point[polygonSize / 2];

        for (int iSys = 0; iSys < polygonPoints.length; iSys += 2) {
            Point point = new Point();
            point.x = polygonPoints[iSys];
            point.y = polygonPoints[iSys + 1];
            pointList[iSys / 2] = point;
        }

        // j follows i by one and wraps to 0 on the last vertex, closing the polygon just as in the
        // area method.
        for (int i = 0, j = 1, l = polygonSize / 2; i < l; i++, j++) {
            j = j % l;

            BigDecimal x1 = new BigDecimal(pointList[i].x, MathContext.DECIMAL64);
            BigDecimal y2 = new BigDecimal(pointList[j].y, MathContext.DECIMAL64);

            BigDecimal x2 = new BigDecimal(pointList[j].x, MathContext.DECIMAL64);
            BigDecimal y1 = new BigDecimal(pointList[i].y, MathContext.DECIMAL64);

            BigDecimal c = x1.multiply(y2).subtract(x2.multiply(y1));

            cx = cx.add(x1.add(x2).multiply(c));
            cy = cy.add(y2.add(y1).multiply(c));
        }

        BigDecimal one = new BigDecimal(1.);
        BigDecimal six = new BigDecimal(6.);
        BigDecimal bigArea = new BigDecimal(area);

        cx = cx.multiply(one.divide(six.multiply(bigArea), MathContext.DECIMAL64));
        cy = cy.multiply(one.divide(six.multiply(bigArea), MathContext.DECIMAL64));

        centroid[0] = cx.doubleValue();
        centroid[1] = cy.doubleValue();

        return centroid;
    }

    /**
     * Even-odd ray casting. A horizontal ray cast toward +x flips the answer at each edge it
     * crosses, so an odd count means inside. Points exactly on an edge may fall either way.
     */
    public static boolean contains(double polygonPoints[], double point[]) {
        Point points[] = new Point[polygonPoints.length / 2];

        for (int iSys = 0; iSys < polygonPoints.length; iSys += 2) {
            Point currentPoint = new Point();
            currentPoint.x = polygonPoints[iSys];
            currentPoint.y = polygonPoints[iSys + 1];
            points[iSys / 2] = currentPoint;
        }

        Point testedPoint = new Point(point[0], point[1]);

        // Ray casting: toggle on every polygon edge crossed by a horizontal ray from the point
        int i, j;
        boolean answer = false;

        // j starts at the last vertex and then trails i, so every edge, including the closing
        // edge, is tested once.
        for (i = 0, j = points.length - 1; i < points.length; j = i++) {
            // The first test passes only when the edge straddles the ray's y. This also guarantees
            // the two y values differ, so the division cannot be by zero. The second test checks
            // that the crossing lies to the right of the point.
            if (((points[i].y > testedPoint.y) != (points[j].y > testedPoint.y)) &&
                    (testedPoint.x < (points[j].x - points[i].x) * (testedPoint.y - points[i].y) / (points[j].y - points[i].y) + points[i].x)) {
                answer = !answer;
            }
        }

        return answer;
    }

    /**
     * Returns the centroid when it lies inside the polygon. For shapes such as a U, where it falls
     * outside, the vertex nearest to it is returned instead.
     */
    public static double[] GetMeanCordinatesWithCorrection(double polygonPoints[]) {
        //Get MEAN
        double[] centroid = findCentroidPrecise(polygonPoints);

        if (contains(polygonPoints, centroid)) {
            return centroid;
        }

        double[] correctionPoint = new double[2];

        //Find nearest point
        float[] results = new float[1];
        float temporaryDistance = Float.MAX_VALUE;

        for (int iSys = 0; iSys < polygonPoints.length; iSys += 2) {
            // Index 0 of each pair is passed as latitude and index 1 as longitude. results[0]
            // receives the distance in metres, and a strictly smaller value replaces the best one.
            Location.distanceBetween(centroid[0], centroid[1], polygonPoints[iSys], polygonPoints[iSys + 1], results);
            if (results[0] < temporaryDistance) {
                correctionPoint[0] = polygonPoints[iSys];
                correctionPoint[1] = polygonPoints[iSys + 1];
                temporaryDistance = results[0];
            }
        }

        return correctionPoint;
    }

    /**
     * True only when the stored setting reads "true" in any letter case; a missing value counts as
     * "false".
     */
    public static boolean displayNominateForAutoPaymentOption(SharedPreferences prefs) {
        boolean showNominateIfEligible = prefs.getString("AllowNominationOfAutoPaymentForVehicles", "false").equalsIgnoreCase("true");
        return showNominateIfEligible;
    }

    /**
     * Builds the card-scanner intent so that only the card number is captured, with the scanner
     * logo shown.
     */
    public static Intent GetCardIOIntent(Context context) {
        Intent scanIntent = new Intent(context, CardIOActivity.class);

        // customize these values to suit your needs.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);


        // Typing the number by hand is disabled, so the user must scan the card.
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);


        return scanIntent;
    }

    /**
     * Converts density-independent units to pixels; for example, 10 at a density of 2.0 gives 20.
     */
    private static float dp(int value, Activity activty) {
        return value * activty.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns a builder and does not show the dialog, so the caller must show it. The dialog
     * cannot be dismissed except through OK.
     */
    public static AlertDialog.Builder GetWhatsNewDialogBuilder(Activity activity, SharedPreferences preferences) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedAlertDialogStyle);

        String whatsNewFooter = activity.getString(R.string.whats_new_footer);

        String message = activity.getString(R.string.whats_new_feedback,
                activity.getString(R.string.app_name),
                activity.getString(R.string.contact_email));

        SpannableString content = new SpannableString(
                NEW_LINE +
                        "Welcome to the new and improved DalroBex! We've listened to your feedback and made some incredible enhancements, bringing you an even better parking experience. Here's what's new:" +
                        LINE_BREAK);

        content.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0,
                content.length(),
                0
        );

        String text = "    All new user interface : Say hello to our sleek and modern interface! Navigating through the app is now smoother and more intuitive than ever before\n" +
                "    Convenient Payment Options: We’ve added Google Pay and Apple Pay to make updating your payment method easier\n" +
                "    Enhanced Features: We've fine-tuned existing features to make searching for an available parking spot easier and added new features to make parking even more convenient and stress-free.\n";

        // split drops trailing empty strings, so the final newline adds no empty bullet and
        // exactly three items result.
        String[] messageArray = text.split(NEW_LINE);

        int bulletGap = (int) dp(10, activity);
        SpannableStringBuilder longString = new SpannableStringBuilder();
        longString.append(content);

        for (String s : messageArray) {
            SpannableString string = new SpannableString(s);

            string.setSpan(new BulletSpan(bulletGap), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Add each line to the SpannableStringBuilder
            longString.append(string);
            longString.append(LINE_BREAK);
        }

        // The gray colour and 1.1 times size cover the whole message, including the centred intro.
        longString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, longString.toString().length(), 0);
        longString.setSpan(new RelativeSizeSpan(1.1f), 0, longString.toString().length(), 0);

        // Linkify scans the finished text and makes any web addresses, emails or phone numbers it
        // finds tappable.
        Linkify.addLinks(longString, Linkify.ALL);

        builder.setTitle(activity.getString(R.string.whats_new_title));
        builder.setMessage(longString);
        builder.setCancelable(false);

        // OK clears the "whats_new_5.1.0" flag and fully resets the map search filters.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            preferences.edit().putBoolean("whats_new_5.1.0", false).apply();
            resetMapSearchPreferences(activity, true);
        });

        return builder;
    }

    /**
     * Shows the dialog right away and returns it. It can only be left through Accept, which stores
     * the accepted flag and then calls the optional callback, or through Cancel, which finishes
     * the activity.
     */
    public static AlertDialog showTermsAndConditionsDialog(Activity activity, SharedPreferences preferences, DialogInterface.OnClickListener positiveButtonOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedAlertDialogStyle);

        builder.setTitle(R.string.title_tc_dialog);
        builder.setMessage(activity.getString(R.string.message_tc_dialog, getProductName()));

        builder.setPositiveButton("Accept", (dialog, which) -> {
            preferences.edit().putBoolean("show_t_and_c_9", false).apply();
            if (positiveButtonOnClick != null) {
                positiveButtonOnClick.onClick(dialog, which);
            }
        });

        // The null listener is replaced once the dialog is shown. This keeps Review from
        // dismissing the dialog, so the user comes back to it after reading the terms.
        builder.setNegativeButton("Review", null);

        builder.setNeutralButton("Cancel", (dialog, which) -> activity.finish());

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        AtomicReference<Boolean> hasListener = new AtomicReference<>(false);

        // The listener is set directly on the button, which overrides the default dismiss.
        // hasListener makes sure it is attached only on the first show. The URL comes from the
        // stored TermsAndConditionsURL setting, or the resource default when none is saved.
        dialog.setOnShowListener(dialog1 -> {
            if (!hasListener.get()) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v ->
                        activity.startActivity(HandleURL(activity.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("TermsAndConditionsURL",
                                activity.getResources().getString(R.string.TermsAndConditionsURLDefault)), activity, "Terms & Conditions")));

                hasListener.set(true);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Returns the first run of six digits, or an empty string when there is none. A longer run
     * gives its first six digits; for example, "1234567" gives "123456".
     */
    public static String ExtractSMSVerificationCode(String input) {
        Pattern pattern = Pattern.compile("(\\d{6})");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find())
            return matcher.group(0);

        return "";
    }

    /**
     * Returns null when the data cannot be encoded in the requested format.
     */
    public static Bitmap generateBarCode(String data, BarcodeFormat type, int width, int height) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(data, type, width, height);
            return new BarcodeEncoder().createBitmap(bitMatrix);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Opens the account page in a custom tab. When no tab browser is available, the WebView intent
     * built here is used instead. It carries a return-URL regex, the close flags and the user
     * agent from the stored settings.
     */
    public static void launchAccountMenu(Context CTX, String forwardTo) {
        String accountUrl = "https://www.parking-app.example/" + CTX.getResources().getString(R.string.settings_account_menu_url);

        Uri.Builder accountUrlBuilder = Uri.parse(accountUrl).buildUpon();
        String returnUrlRegex = CTX.getString(R.string.settings_account_return_regex);

        SharedPreferences prefs = CTX.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        final String MASKED_EMAIL_KEY = "masked_email_key";
        final String FROM_MOBILE_APP_KEY = "hsao";
        final String APP_VERSION_KEY = "awvav";
        final String MOBILE_PHONE_KEY = "awvp";
        final String MASKED_EMAIL_ADDRESS_KEY = "awvme";


        accountUrlBuilder.appendQueryParameter(FROM_MOBILE_APP_KEY, Boolean.toString(true));

        // When nothing is stored, the default literal is sent. The parameter is skipped only if an
        // empty string was stored.
        String maskedEmail = prefs.getString(MASKED_EMAIL_KEY, "*****@test.com");

        if (!TextUtils.isEmpty(maskedEmail)) {
            accountUrlBuilder.appendQueryParameter(MASKED_EMAIL_ADDRESS_KEY, maskedEmail);
        }

        String phoneNumber = prefs.getString("phoneNumber", null);

        if (!TextUtils.isEmpty(phoneNumber)) {
            accountUrlBuilder.appendQueryParameter(MOBILE_PHONE_KEY, phoneNumber);
        }

        // isProduction returns true, so the suffix is never added and only the base version
        // literal is sent.
        String buildVersion = "5.2.2" + ((!isProduction() && !TextUtils.isEmpty("14e5a3cd")) ? "." + "14e5a3cd" : "");

        if (!TextUtils.isEmpty(buildVersion)) {
            accountUrlBuilder.appendQueryParameter(APP_VERSION_KEY, buildVersion);
        }

        if (!TextUtils.isEmpty(forwardTo)) {
            accountUrlBuilder.appendQueryParameter("forwardTo", forwardTo);
        }

        // This value is stored by the settings listeners under "AndroidWebviewCustomAgent"; the
        // literal is used when none has been saved.
        String customUserAgent = prefs.getString("AndroidWebviewCustomAgent", "(android)/mobilewv");

        Intent redirectIntent = HandleURL(accountUrlBuilder.toString(), CTX, null, returnUrlRegex)
                .putExtra("close_on_return_url", true)
                .putExtra("close_on_back_from_url", true)
                .putExtra("hide_action_bar", true)
                .putExtra("return_url_is_regex", true)
                .putExtra("custom_user_agent_key", customUserAgent);

        final CustomTabsIntent customTabsIntent = CustomTabsBuilder
                .builder(CTX)
                .build();

        final Uri ct = accountUrlBuilder.build();

        // The URL built here is the one opened in the custom tab; redirectIntent is used only by
        // the WebView fallback.
        CustomTabActivityHelper.openCustomTab(
                CTX, customTabsIntent, ct,
                new WebViewFallback(redirectIntent));
    }
}
