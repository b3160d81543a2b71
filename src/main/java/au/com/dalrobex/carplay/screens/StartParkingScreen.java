/*
 * Builds the car screen that confirms and starts a parking session in a chosen zone, using the
 * vehicle already selected in the shared CarAutoSession. onCreate reads the stored reminder
 * choices and the notification and alarm permission state, then requests the zone details. The
 * success listener copies the tariff data into selectedAuthZone and calls showTicket, which works
 * out the default duration and the price text and then redraws. onGetTemplate shows a loading pane
 * until isZoneInfoFetched is set, then an on-street or off-street summary with vehicle, pay and
 * optional duration actions. Pressing pay calls startParking, whose success listener schedules
 * reminders, posts a notification, runs startParkingCallback and pops back to the root screen.
 */
package au.com.dalrobex.carplay.screens;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.CreateTicket;
import au.com.dalrobex.R;
import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.carplay.Executors;
import au.com.dalrobex.carplay.UiExecutor;
import au.com.dalrobex.helper.TicketDisplayUtils;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ConciseZone;
import au.com.dalrobex.models.ExternalProviderDetails;
import au.com.dalrobex.models.OffstreetParkingDetails;
import au.com.dalrobex.models.PromotionDetails;
import au.com.dalrobex.models.RecentZone;
import au.com.dalrobex.models.Ticket;
import au.com.dalrobex.models.Vehicle;
import au.com.dalrobex.models.Zone;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers itself as an observer of its own lifecycle, so onCreate below does the setup and sends
 * the zone request when the screen is created.
 */
public class StartParkingScreen  extends BaseScreen implements DefaultLifecycleObserver  {

    private boolean isLoadingPopped;
    /**
     * Reminder choices sent with the ticket. Both start true; onCreate resets them from
     * preferences, or forces them false for an offline zone.
     */
    private boolean smsReminder = true;
    private boolean drivingReminder = true;
    /**
     * Rate text built by TicketDisplayUtils; its first line becomes priceText when it has to be
     * shortened.
     */
    private String costPerHourDisplay;
    /**
     * True when the tariff minimum and maximum stay are both whole multiples of a day, so
     * durations are chosen and displayed in days.
     */
    private boolean isMultipleDayParking;
    private Vehicle vehicleToPark;
    RecentZone zone;
    private String durationString;
    CarAutoSession mCarSession;
    /**
     * Permitted stay lengths copied from the zone tariff. It stays null when the tariff lists
     * none, which sends setupDuration to the slider calculation.
     */
    private ArrayList<Integer> allowedDurations;
    /**
     * Permission snapshots taken once in onCreate. The reminder checks at pay time read these
     * values, not the live system state.
     */
    private boolean appNotificationTurnedOn;
    private boolean appNotificationForDrivingTurnedOn;
    private boolean appNotificationForParkingTurnedOn;
    private boolean appAlarmsForParkingTurnedOn;
    private String priceText;
    /**
     * Message from the zone response that is shown after the ticket has been created, before the
     * screen stack is popped.
     */
    private String postInitMessage;
    /**
     * Logo address from the zone response, used as the key into the session's bitmap cache.
     */
    private String clientLogoUrl;
    /**
     * Non-null means an off-street ticket with a fixed amount and duration; this changes the rows,
     * the pay button title and the notification title.
     */
    private OffstreetParkingDetails offstreetParkingDetails;
    /**
     * Fraction that picks the default duration. 0 means the slider start or the first permitted
     * duration; 1.0 means the longest.
     */
    private double durationSliderDefault;
    /**
     * Ticket length in minutes that startParking sends. It is set by setupDuration, by the
     * off-street details or by the duration list.
     */
    private int duration;
    private int minStay;
    private int maxStay;
    private LoadingScreen loadingScreen;
    private SharedPreferences prefs;


    /**
     * Stays false until a zone response with a name arrives; until then onGetTemplate returns only
     * a loading pane.
     */
    private boolean isZoneInfoFetched;

    /**
     * Private, so instances come from create. The zone name seeds a ConciseZone placeholder whose
     * tariff fields are filled in later from the zone response.
     */
    private StartParkingScreen(CarAutoSession mCarSession, CarContext carContext, RecentZone zone, Runnable startParkingCallback) {
        super(carContext);
        this.zone = zone;
        this.getLifecycle().addObserver(this);
        this.mCarSession = mCarSession;
        selectedAuthZone = new ConciseZone(zone.ZoneName, 0, 0, false, null);
        this.startParkingCallback = startParkingCallback;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    /**
     * Factory that only forwards its arguments to the private constructor.
     */
    static StartParkingScreen create(CarAutoSession mCarSession, CarContext carContext, RecentZone ZoneName, Runnable startParkingCallback) {
        return new StartParkingScreen(mCarSession, carContext, ZoneName, startParkingCallback);
    }

    /**
     * An empty or null id gives false. A channel that is not registered counts as enabled, and a
     * registered one counts only when its importance is not IMPORTANCE_NONE.
     */
    private boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel != null) {
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } else {
                return true;
            }
        }

        return false;
    }
    /**
     * Zone being parked in. Its offline flag, its duration rules and the tariff values copied from
     * the zone response all live here.
     */
    private ConciseZone selectedAuthZone;
    /**
     * Run once a ticket has been created, before the screen stack is popped to the root.
     */
    private final Runnable startParkingCallback;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // These preferences hold the stored reminder choices and the session token that both
        // requests use.
        prefs = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Whether the app may post notifications at all; both reminder checks at pay time require
        // it.
        appNotificationTurnedOn = NotificationManagerCompat.from(getCarContext()).areNotificationsEnabled();
        AlarmManager alarmManager = (AlarmManager) getCarContext().getSystemService(Context.ALARM_SERVICE);
        // Exact alarms only need checking from Android 12 (API S); on earlier versions this flag
        // is always true.
        appAlarmsForParkingTurnedOn = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms());

        // Channel states come from CreateTicket's check with these channel ids; they feed the
        // driving and parking reminder checks in startParking.
        appNotificationForDrivingTurnedOn = CreateTicket.isNotificationChannelEnabled(getCarContext(), "Driving Reminder");
        appNotificationForParkingTurnedOn = CreateTicket.isNotificationChannelEnabled(getCarContext(), "Parking Reminder");
        // A stored reminder state of 2 turns that reminder off. Any other value, including the
        // default 3 when nothing is stored, turns it on.
        int pref_driving_reminder_state = prefs.getInt("drivingReminder", 3);
        int pref_sms_reminder_state = prefs.getInt("smsReminder", 3);
        // This runs before the zone response arrives, so the offline flag read here is the one set
        // when selectedAuthZone was built in the constructor.
        if (selectedAuthZone.isOfflineZone())
        {
            drivingReminder = false;
            smsReminder = false;
        }
        else
        {
            if (pref_driving_reminder_state == 2) {

                drivingReminder = false;
            }else {

                drivingReminder = true;
            }
            if (pref_sms_reminder_state == 2) {

                smsReminder = false;
            } else {

                smsReminder = true;
            }
        }

        if(zone == null)
        {
            finish();
        }
        // Without a vehicle no zone request is made, and dismissing the alert closes this screen.
        if(mCarSession.selectedVehicle == null){
            // Show no selected vehicle alert message and finish the Screen on Message Alert Ok
            getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(),getCarContext().getString(R.string.alert_generic_title),getCarContext().getString(R.string.alert_vehicle_not_selected),"OK",null),new OnScreenResultListener() {
                @Override
                public void onScreenResult(Object result) {
                    finish();
                }
            });
            return;
        }
        // The vehicle stays fixed from here on unless vehicleClicked replaces it.
        vehicleToPark = mCarSession.selectedVehicle;
        // make Api call to fetch select zones details
        // Get session token
        String sessionToken = prefs.getString("sessionToken", null);
        // With no stored token the method returns without a request, so isZoneInfoFetched stays
        // false and the loading pane remains.
        if(sessionToken == null) return;
        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

        // The zone is looked up by name together with the vehicle id. The request is tagged with
        // this class name, which marks requests coming from this screen in the queue.
        JsonObjectRequest jsonObjectRequest = dalroBexApi.getZone(zone.ZoneName,vehicleToPark.getVehicleId(), getZoneSuccessListener(), errorListenerLocal());
        jsonObjectRequest.setTag(this.getClass().getName());
        // Add the request to the queue
        sendRequest(jsonObjectRequest, getZoneSuccessListener(), errorListenerLocal(), DEVICE_SESSION);
    }

    /**
     * Any failure of the zone request goes to handleError, and closing the resulting alert
     * finishes this screen because there is no zone to show.
     */
    private Response.ErrorListener errorListenerLocal(int... errorCodes) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(null, error, new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(Object result) {
                        finish();
                    }
                });
            }
        };
    }

    Response.Listener<JSONObject> getZoneSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // UPPER_CAMEL_CASE maps each Java field to a JSON key whose first letter is
                // capitalised, so a field zoneId reads the key ZoneId.
                final Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();

                try {
                    Zone zoneInfo = gson.fromJson(response.toString(), Zone.class);
                    // A response without a name is treated as an unknown zone and ends in the
                    // does-not-exist alert.
                    if (zoneInfo.getName() != null) {

                        // Set before showTicket so that the redraw it triggers builds the full
                        // pane instead of the loading one.
                        isZoneInfoFetched = true;
                        selectedAuthZone.setZoneDesc(zoneInfo.getShortName());
                        selectedAuthZone.setAllowDurationSelect(zoneInfo.getAllowDurationSelect());
                        selectedAuthZone.setOfflineZone(zoneInfo.isOfflineZone());
                        selectedAuthZone.setPrepaidZone(zoneInfo.getAllowPrepaidParking());
                        selectedAuthZone.setPreBookHoursInAdvance(zoneInfo.getPreBookHoursInAdvance());
                        // A null logo URL leaves clientLogoUrl null, and onGetTemplate then uses
                        // the app icon.
                        if(zoneInfo.getClientLogoURL() != null &&  zoneInfo.getClientLogoURL() != ""  ){
                            clientLogoUrl = zoneInfo.getClientLogoURL();
                        }
                        // Three outcomes: a tariff means on-street parking, no tariff but
                        // off-street details means a fixed-price ticket, and neither means no fee
                        // is payable.
                        if (zoneInfo.getTariff() != null) {

                            // These values are copied before showTicket runs, because showTicket
                            // reads min stay, max stay and the permitted durations back from
                            // selectedAuthZone.
                            selectedAuthZone.setMinStay(zoneInfo.getTariff().getMinStay());
                            selectedAuthZone.setMaxStay(zoneInfo.getTariff().getMaxStay());
                            selectedAuthZone.setAllowedDurations(zoneInfo.getTariff().getPermittedDurations());
                            selectedAuthZone.setTariffStartTime(zoneInfo.getTariff().getStartTime());

                            // An overstayed last ticket needs confirmation first. A result of 1
                            // continues to showTicket with the same arguments, and 0 finishes the
                            // screen.
                            if(zoneInfo.isLastTicketOverStayed()){
                                // if the last ticket overstayed, ask the user to confirm
                                getScreenManager().pushForResult(new CarPlayAlertScreen(
                                                getCarContext(),
                                                getCarContext().getString(R.string.verify),
                                                getCarContext().getString(R.string.android_auto_recent_max_stay_warning),
                                                getCarContext().getString(R.string.confirm_button_text),
                                                "Cancel")
                                        , new OnScreenResultListener() {
                                            @Override
                                            public void onScreenResult(Object result) {

                                            if(((Integer)result) == 1) {
                                                // Accepted user verification
                                                showTicket(zoneInfo.getZoneId(),
                                                        zoneInfo.getTariff().getCostPerHour(),
                                                        zoneInfo.getTariff().getCostCap(),
                                                        zoneInfo.getTariff().getMinStay(),
                                                        zoneInfo.getPreInitiateMessage(),
                                                        zoneInfo.getPostInitiateMessage(),
                                                        zoneInfo.getOffstreetParkingDetails(),
                                                        zoneInfo.getAllowStopParking(),
                                                        zoneInfo.getClientLogoURL(),
                                                        zoneInfo.getPromotionsEligible(),
                                                        zoneInfo.getProviderDetails(),
                                                        zoneInfo.getPromotionDetails(),
                                                        zoneInfo.getDurationSliderDefault());
                                            }
                                            else if(((Integer)result) == 0) {
                                                finish();
                                            }
                                        }
                                    });
                            }
                            else{
                                showTicket(zoneInfo.getZoneId(),
                                    zoneInfo.getTariff().getCostPerHour(),
                                    zoneInfo.getTariff().getCostCap(),
                                    zoneInfo.getTariff().getMinStay(),
                                    zoneInfo.getPreInitiateMessage(),
                                    zoneInfo.getPostInitiateMessage(),
                                    zoneInfo.getOffstreetParkingDetails(),
                                    zoneInfo.getAllowStopParking(),
                                    zoneInfo.getClientLogoURL(),
                                    zoneInfo.getPromotionsEligible(),
                                    zoneInfo.getProviderDetails(),
                                    zoneInfo.getPromotionDetails(),
                                    zoneInfo.getDurationSliderDefault());
                                }
                        }else if(zoneInfo.getTariff() == null && zoneInfo.getOffstreetParkingDetails() != null){
                            // Offstreet Tariff Details
                            showTicket(zoneInfo.getZoneId(),
                                    "",
                                    0,
                                    0,
                                    zoneInfo.getPreInitiateMessage(),
                                    zoneInfo.getPostInitiateMessage(),
                                    zoneInfo.getOffstreetParkingDetails(),
                                    zoneInfo.getAllowStopParking(),
                                    zoneInfo.getClientLogoURL(),
                                    zoneInfo.getPromotionsEligible(),
                                    zoneInfo.getProviderDetails(),
                                    zoneInfo.getPromotionDetails(),
                                    zoneInfo.getDurationSliderDefault()
                                    );
                        }else {
                            // The no-fee alert closes this screen when it is dismissed.
                            getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(),
                                    "No Tariff for current " + getCarContext().getString(R.string.zone),
                                    "There is no Fee payable for " + getCarContext().getString(R.string.zone) + " " + selectedAuthZone.getName() + " at this time. Please check signage for more details.", "OK", null), new OnScreenResultListener() {
                                @Override
                                public void onScreenResult(Object result) {
                                    finish();
                                }
                            });
                           }
                    } else  {
                        // Dismissing the does-not-exist alert finishes the screen.
                        getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(),getCarContext().getString(R.string.error_finding_zone), getCarContext().getString(R.string.zone)+ " " + selectedAuthZone.getName() + " does not exist. Please check signage and enter a valid "+ getCarContext().getString(R.string.zone) + ".", "OK", null), new OnScreenResultListener() {
                            @Override
                            public void onScreenResult(Object result) {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parsing or display errors are only printed. The screen is neither finished
                    // nor alerted, and isZoneInfoFetched may already be true by then.
                    e.printStackTrace();
                }


            }
        };
    }
    /**
     * True only for a non-null, non-empty list.
     */
    private boolean hasPermittedDurations() {

        return (allowedDurations != null && !allowedDurations.isEmpty());
    }
    /**
     * Derives the default duration in minutes and its display string from allowedDurations,
     * minStay, maxStay, isMultipleDayParking and durationSliderDefault, all of which showTicket
     * sets before calling this.
     */
    private void setupDuration(){
        if(hasPermittedDurations()){
            if(CreateTicket.isNumberOfMinutesMatchMonth(allowedDurations.get(0)))
                duration = allowedDurations.get(0);
            else
                duration = allowedDurations.get(allowedDurations.size() - 1);
        }else{
            duration = maxStay;
        }

        int startValue = minStay ;
        int endValue = maxStay ;
        // Multiple-day parking works in days instead of minutes
        if (isMultipleDayParking) {
            startValue = minStay/TicketDisplayUtils.MINUTES_IN_DAY;
            endValue = maxStay/TicketDisplayUtils.MINUTES_IN_DAY;
        }

        if (hasPermittedDurations()) {
            // Get this from allowed duration
            if(CreateTicket.isNumberOfMinutesMatchMonth(allowedDurations.get(0)))
                duration = allowedDurations.get(0);
            else {
                int totalMinutes = 0;
                int count=0;

                // Splits (0, 1] into equal bands, one per permitted duration. With four durations
                // the upper bounds are 0.25, 0.5, 0.75 and 1.0.
                ArrayList<Double> listOfBands = new ArrayList<>();
                while (count < allowedDurations.size()) {
                    count ++;
                    double band =  (double)count/allowedDurations.size();
                    listOfBands.add(band);
                }
                // Pick the band that contains the slider default
                int  bandIndex = 0;
                // Example: durations 30, 60, 120 and 240 with a default of 0.6 fall in (0.5,
                // 0.75], which is index 2 and gives 120 minutes. A default of 0 skips the search
                // and keeps index 0, which gives 30.
                if(durationSliderDefault != 0.0){

                    double lastIndex = 0;
                    for(int i = 0; i < listOfBands.size(); i++){
                        if(durationSliderDefault > lastIndex && durationSliderDefault <= listOfBands.get(i)){
                            bandIndex = i;
                            break;
                        }else{
                            // Every band that misses sets -1, so a default above 1.0 or below 0
                            // ends at -1 and maps to the longest duration. A default of exactly
                            // 1.0 matches the last band.
                            bandIndex = -1;
                        }
                        lastIndex = listOfBands.get(i);
                    }
                }

                if(bandIndex == -1 )
                    bandIndex = allowedDurations.size() - 1;

                if(bandIndex >= allowedDurations.size())
                    bandIndex = allowedDurations.size() - 1;

                totalMinutes = allowedDurations.get(bandIndex);
                duration = totalMinutes;
            }
        }
        else {
            int defaultDurationSliderValue = 0;
            // The slider starts at 1 when the minimum stay is 0
            int sliderStartValue = startValue;
            if( startValue == 0 ) {
                sliderStartValue = 1;
            }
            if(durationSliderDefault == 0.0){
                defaultDurationSliderValue = defaultDurationSliderValue + sliderStartValue;
            }else{
                // Example: minStay 0 and maxStay 120 give sliderMax 121. A default of 0.5 gives
                // value 60 (60.5 truncated), so the default becomes 1 + 59 = 60 minutes.
                double sliderMax = (endValue-startValue)+1;
                int value = (int) (Math.ceil(sliderMax)*durationSliderDefault);
                defaultDurationSliderValue = defaultDurationSliderValue + sliderStartValue + (value -1);
            }
            // Upper clamp. A zone without duration selection uses a default of 1.0, so a range of
            // 0 to 120 yields 1 + 120 = 121, which is cut to 120.
            if(defaultDurationSliderValue > endValue)
                defaultDurationSliderValue = endValue;
            // In day mode the range 1 to 3 with a default of 1.0 gives sliderMax 3 and value 3, so
            // the result is 1 + 2 = 3 days, stored as three days' worth of minutes.
            if (isMultipleDayParking) {
                // Duration is in minutes
                duration = defaultDurationSliderValue * TicketDisplayUtils.MINUTES_IN_DAY;

            } else {
                duration = defaultDurationSliderValue;
            }
        }
        // showTicket recomputes the same string right after this returns.
        durationString = TicketDisplayUtils.getDurationDisplayString(duration, isMultipleDayParking, true);
    }

    /**
     * Applies the zone response to the screen state. On-street tariffs get a default duration and
     * a price text, and off-street tickets keep only their details. It then redraws, showing any
     * pre-initiate message first.
     */
    private void showTicket( int zoneId, String costPerHour, int costCap, int tariffMinStay, String preInitMessageText, String postInitMessageText, OffstreetParkingDetails offstreetParkingDetails, Boolean allowStopParking, String clientLogoURL, boolean promotionsEligible, ExternalProviderDetails providerDetails, PromotionDetails promotionDetails,double durationSliderDefault  ) {
        this.offstreetParkingDetails = offstreetParkingDetails;


        // A null message leaves any earlier postInitMessage in place.
        if(postInitMessageText != null){
            postInitMessage = postInitMessageText;
        }

        if(offstreetParkingDetails == null){
            // Zones that do not let the driver choose use 1.0, which setupDuration turns into the
            // longest permitted duration or the maximum stay.
            if (!selectedAuthZone.isAllowDurationSelect()) {
                this.durationSliderDefault = 1.0;

            }else{
                this.durationSliderDefault = durationSliderDefault;
            }
            // These min and max stays were copied from the tariff in the success listener just
            // before this call.
            minStay = selectedAuthZone.getMinStay();
            maxStay = selectedAuthZone.getMaxStay();
            isMultipleDayParking = false;
            // Day mode needs a minimum of at least one day that divides evenly into days, and a
            // maximum that does too. A one-day minimum with a three-day maximum qualifies; a
            // maximum of one and a half days does not.
            if (tariffMinStay >= TicketDisplayUtils.MINUTES_IN_DAY ) {
                if (tariffMinStay == TicketDisplayUtils.MINUTES_IN_DAY || tariffMinStay % TicketDisplayUtils.MINUTES_IN_DAY == 0) {
                    if (maxStay % TicketDisplayUtils.MINUTES_IN_DAY == 0) {
                        isMultipleDayParking = true;
                    }
                }
            }

            // A missing or empty array leaves allowedDurations as it was, so setupDuration takes
            // the slider path while the list is null.
            if (selectedAuthZone.getAllowedDurations() != null && selectedAuthZone.getAllowedDurations().length > 0)
                allowedDurations =  new ArrayList<Integer>(Arrays.asList(selectedAuthZone.getAllowedDurations()));

            setupDuration();
            costPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(costPerHour, costCap, tariffMinStay, isMultipleDayParking);
            durationString = TicketDisplayUtils.getDurationDisplayString(this.duration, isMultipleDayParking, true);

            // The next-tariff text from CreateTicket, together with the cost cap, decides below
            // whether the rate text is shortened.
            String nextTariffTxt = CreateTicket.getNextTariffText(getCarContext(),isMultipleDayParking, selectedAuthZone.getTariffStartTime());

                // The full rate text is kept only when it is one line, there is no cap and there
                // is no next-tariff text. Otherwise only the part before the first line break is
                // kept, so '$2.00/hr' followed by a cap line becomes '$2.00/hr'.
                if(!costPerHourDisplay.contains("\n") && costCap <= 0 && (nextTariffTxt == null || nextTariffTxt.isEmpty())){
                    priceText = costPerHourDisplay;
                }else{
                    int endIndex = 0;
                    int length = costPerHourDisplay.length();
                    if(costPerHourDisplay.contains("\n"))
                        endIndex = costPerHourDisplay.indexOf("\n");
                    else
                        endIndex = length;
                    priceText = costPerHourDisplay.substring(0,endIndex);
                }


        }

        // Without a pre-initiate message the pane is redrawn at once. With one, its alert is shown
        // first and the redraw is deferred 10 ms on the UI executor after the alert closes.
        if(preInitMessageText == null || preInitMessageText.trim().isEmpty()) {
            invalidate();
        }
        else
        {
            // Car App API levels below 2 get the simple alert screen; higher levels use the detail
            // alert screen with the same text.
            if (getCarContext().getCarAppApiLevel() < 2) {
                getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(), "Info", preInitMessageText, "OK", null), new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(Object result) {
                        ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 10);

                    }
                });
            }
            else
            {
                getScreenManager().pushForResult(new CarPlayDetailAlertScreen(getCarContext(), "Info", preInitMessageText, "OK"), new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(Object result) {
                        ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 10);
                    }
                });
            }
        }
    }


    /**
     * Shows or hides the loading screen held in loadingScreen. Showing does nothing when a
     * LoadingScreen is already on top, and the stored instance is reused unless its lifecycle has
     * reached DESTROYED.
     */
    private void updateLoadingScreen(boolean show, String message){
        if(show){
            if(getScreenManager().getTop() instanceof LoadingScreen) return;
            if (loadingScreen == null || loadingScreen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                loadingScreen = new LoadingScreen(getCarContext(), message);
            }
            getScreenManager().push(loadingScreen);

        }else{
            // Hiding acts only when a LoadingScreen is on top, and it finishes the stored instance
            // rather than whatever screen is on top.
            if(getScreenManager().getTop() instanceof LoadingScreen){
                isLoadingPopped = true;
                loadingScreen.finish();
            }

        }
    }

    @NonNull
    @Override
    public Template onGetTemplate() {

        Pane.Builder paneBuilder = new Pane.Builder();

        // Before the zone details arrive only a loading pane with a back action is returned, so
        // vehicleToPark and the tariff fields are not read yet.
        if (isZoneInfoFetched == false) {
            paneBuilder.setLoading(true);
            return new PaneTemplate.Builder(paneBuilder.build())
                    .setHeaderAction(Action.BACK)
                    .build();
        }

        if (offstreetParkingDetails != null) {

            Row.Builder zoneRow = (new Row.Builder())
                    .setTitle(selectedAuthZone.getName());

            // Double.toString formats the amount, so an amount of 5 is shown as '$5.0'.
            String amount = "$"+Double.toString(offstreetParkingDetails.getAmount());
            // Off-street durations of at least one day are displayed in days.
            String duartion = TicketDisplayUtils.getDurationDisplayString(offstreetParkingDetails.getDuration(), offstreetParkingDetails.getDuration() >= TicketDisplayUtils.MINUTES_IN_DAY, false);

            // The off-street duration replaces any earlier value, so startParking sends this one.
            this.duration = offstreetParkingDetails.getDuration();
            // Format Date
            String formattedDateTime = "";
            try {
             // The Z pattern expects an RFC 822 offset such as +1000. When parsing fails,
             // formattedDateTime stays the empty literal and the time row below is left out.
             Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(offstreetParkingDetails.getEntryTime());
            formattedDateTime = new SimpleDateFormat("HH:mm, dd-MM-yyyy").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SpannableString amenityTxtSpannableString = new SpannableString(duartion);
            amenityTxtSpannableString.setSpan(
                    ForegroundCarColorSpan.create(CarColor.YELLOW),
                    0,
                    duartion.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            zoneRow.addText(amenityTxtSpannableString);
            zoneRow.addText(amount);

            paneBuilder.addRow(zoneRow.build());
            if (formattedDateTime != null && formattedDateTime != "") {
                Row.Builder durationRow = new Row.Builder();
                durationRow
                        .setTitle(formattedDateTime)
                        .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_recents)) .setTint(CarColor.BLUE).build(), Row.IMAGE_TYPE_SMALL);

                    paneBuilder.addRow(durationRow.build());

            }

        } else if (offstreetParkingDetails == null) {
            Row.Builder zoneRow = (new Row.Builder())
                    .setTitle(selectedAuthZone.getName());

            // The short name from the zone response is shown in yellow under the zone name.
            if (selectedAuthZone.getZoneDesc() != null && selectedAuthZone.getZoneDesc() != "") {


                String amenityTxt = selectedAuthZone.getZoneDesc();

                SpannableString amenityTxtSpannableString = new SpannableString(amenityTxt);
                amenityTxtSpannableString.setSpan(
                        ForegroundCarColorSpan.create(CarColor.YELLOW),
                        0,
                        amenityTxt.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                zoneRow.addText(amenityTxtSpannableString);

            }

            Row.Builder durationRow = new Row.Builder();
            durationRow
                    .setTitle("Duration: " + durationString)
                    .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_recents)) .setTint(CarColor.BLUE).build(), Row.IMAGE_TYPE_SMALL);

            // priceText is added after the description, so the rate is the last text line of the
            // zone row.
            zoneRow.addText(priceText);


            Row.Builder vehicleRow = new Row.Builder();
            vehicleRow
                    .setTitle(vehicleToPark.getNumberPlate())
                    .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_vehicle)) .setTint(CarColor.BLUE).build(), Row.IMAGE_TYPE_SMALL);
            // The state of registration is shown only in the DalroBex build.
            if(Utils.isDalroBexVersion()) {
                // The state line is added only when the vehicle has a state of registration.
                if(vehicleToPark.getStateOfRegistration() != null && vehicleToPark.getStateOfRegistration()  != ""){
                    vehicleRow.addText(vehicleToPark.getStateOfRegistration());
                }
            }

            // The logo comes from the session's bitmap cache, keyed by URL. A missing URL or a
            // bitmap that is not cached falls back to the app icon; nothing is downloaded here.
            if(clientLogoUrl != null && clientLogoUrl  != "" ){
                if(mCarSession.clientBitMap.get(clientLogoUrl) != null) {
                    Bitmap bitmap = mCarSession.clientBitMap.get(clientLogoUrl);
                    zoneRow.setImage(new CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build(), Row.IMAGE_TYPE_SMALL);
                }else{
                    zoneRow.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.mipmap.app_icon)).build(), Row.IMAGE_TYPE_SMALL);
                }
            }
            else{
                zoneRow.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.mipmap.app_icon)).build(), Row.IMAGE_TYPE_SMALL);
            }

            // The rows are added in the order zone, duration, vehicle.
            paneBuilder.addRow(zoneRow.build());
            paneBuilder.addRow(durationRow.build());
            paneBuilder.addRow(vehicleRow.build());
        }

        Action.Builder vehicleButton = new Action.Builder();
        vehicleButton.setTitle(vehicleToPark.getNumberPlate());
        // With one vehicle the button stays a plain label, with no click handler and no yellow
        // background.
        if (mCarSession.vehiclesList != null && mCarSession.vehiclesList.size() > 1) {
            vehicleButton.setOnClickListener(() -> vehicleClicked()).setBackgroundColor(CarColor.YELLOW)
                    ;
        }
        vehicleButton.setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_vehicle)).setTint(CarColor.BLUE).build());
        paneBuilder.addAction(vehicleButton.build());

        // The background colour depends on the build check in Utils; the title set here is
        // replaced just below.
        Action.Builder payButton = new Action.Builder()
                .setTitle(getCarContext().getString(R.string.ticket_pay_button))
                .setBackgroundColor(Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE)
                .setOnClickListener(() -> startParking());
        // In an offline zone the pay button reads pay parking for off-street tickets and generate
        // barcode otherwise; other zones keep the pay label.
        if(selectedAuthZone.isOfflineZone()){

            if(offstreetParkingDetails != null){
                payButton.setTitle(getCarContext().getString(R.string.title_section_pay_parking));

            }else {
                payButton.setTitle(getCarContext().getString(R.string.ticket_generate_barcode));

            }
        }else{
            payButton.setTitle(getCarContext().getString(R.string.ticket_pay_button));

        }
        paneBuilder.addAction(payButton.build());

        PaneTemplate.Builder paneBuilder2 = new PaneTemplate.Builder(paneBuilder.build())
                .setTitle("Start Parking")
                .setHeaderAction(Action.BACK);

        // The duration action strip appears only for on-street tickets in zones that allow
        // duration selection.
        if(offstreetParkingDetails == null ){
            if( selectedAuthZone.isAllowDurationSelect()) {

                Action.Builder durationButton = new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.create_ticket_duration_title))
                        .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_recents)).setTint(CarColor.BLUE).build())
                        .setOnClickListener(() -> durationSelected());
                paneBuilder2.setActionStrip(new ActionStrip.Builder().addAction(durationButton.build()).build());
            }
        }
        return paneBuilder2
                .build();
    }

    /**
     * From API 29 a driving reminder also needs ACTIVITY_RECOGNITION. The notification flags
     * checked after that are the snapshots taken in onCreate.
     */
    private boolean isDrivingReminderPermissionGiven() {
        // If api level > = 29
        if (Build.VERSION.SDK_INT >= 29) {
            // If activity permission is not given
            if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(getCarContext(), Manifest.permission.ACTIVITY_RECOGNITION)) {
                return  false;
            }
        }
        if(!appNotificationTurnedOn) return false;

        if(!appNotificationForDrivingTurnedOn) return  false;

        return true;
    }


    private  boolean isParkingReminderPermissionGiven(){
        // Notifications, the parking channel and exact alarms must all be allowed
        if(!appNotificationTurnedOn) return false;
        if(!appNotificationForParkingTurnedOn) return  false;
        if(!appAlarmsForParkingTurnedOn) return  false;
        return true;

    }
    /**
     * Creates the ticket with the current duration, zone name and vehicle, and shows the loading
     * screen while the request runs.
     */
    private void startParking() {

        // This uses an empty default token, whereas onCreate returns early when the token is
        // missing.
        String sessionToken = prefs.getString("sessionToken", "");

        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

        updateLoadingScreen(true, "Starting ticket for vehicle " + vehicleToPark.getNumberPlate());

        // Reminder flags: parking reminders are sent when requested and permitted, and driving
        // reminders likewise. The third flag is true when reminders were requested but the parking
        // permissions are missing. Example: smsReminder true with exact alarms denied gives false,
        // then the driving result, then true.
        GsonRequest request = dalroBexApi.createTicket(Integer.toString(duration), selectedAuthZone.getName(), vehicleToPark.getVehicleId(),
                smsReminder && isParkingReminderPermissionGiven(),
                drivingReminder && isDrivingReminderPermissionGiven(),
                smsReminder && !isParkingReminderPermissionGiven(),
                null,
                null, false, true, createTicketSuccessListener(), errorListener(new int[]{Integer.MIN_VALUE}));
        request.setTag(this.getClass().getName());
        // Add the request to the queue
        sendRequest(request, createTicketSuccessListener(), errorListener(new int[]{Integer.MIN_VALUE}), Ticket.class,DEVICE_SESSION);

    }
    /**
     * Hides the loading screen and passes the error to handleError without a result listener.
     * Unlike errorListenerLocal, nothing here finishes the screen.
     */
    public Response.ErrorListener errorListener(int... excludeCodes) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateLoadingScreen(false, "");
                handleError(null, error, null);
            }
        };
    }
    /**
     * On success: log an analytics event, schedule the reminders returned with the ticket, hide
     * the loading screen, then notify, broadcast a refresh, run startParkingCallback and return to
     * the root screen.
     */
    private Response.Listener<Ticket> createTicketSuccessListener() {
        return new Response.Listener<Ticket>() {
            @Override
            public void onResponse(Ticket response) {
                Bundle data = new Bundle();
                data.putString("value", "android");
                // The analytics call is skipped when there is no session.
                if(mCarSession != null)
                    mCarSession.getFirebaseAnalytics().logEvent("android_auto_start_ticket", data);
                Utils.scheduleTicketNotifications(getCarContext(), response.getScheduleReminders());
                updateLoadingScreen(false, "");

                // With a post-initiate message, the final steps wait until its alert closes and
                // then run 10 ms later on the UI executor. popToRoot comes last, so the
                // notification, broadcast and callback all run before the stack is popped.
                if(postInitMessage != null && !postInitMessage.trim().isEmpty()) {

                    if (getCarContext().getCarAppApiLevel() < 2) {
                        getScreenManager().pushForResult(new CarPlayAlertScreen(getCarContext(), "Info", postInitMessage, "OK", null), new OnScreenResultListener() {
                            @Override
                            public void onScreenResult(Object result) {
                                ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNotification();
                                        getCarContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_APP"));
                                        startParkingCallback.run();
                                        getScreenManager().popToRoot();
                                    }
                                }, 10);

                            }
                        });
                    } else {
                        getScreenManager().pushForResult(new CarPlayDetailAlertScreen(getCarContext(), "Info", postInitMessage, "OK"), new OnScreenResultListener() {
                            @Override
                            public void onScreenResult(Object result) {
                                ((UiExecutor.HandlerExecutorService) Executors.UI_EXECUTOR).executeDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNotification();
                                        getCarContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_APP"));
                                        startParkingCallback.run();
                                        getScreenManager().popToRoot();
                                    }
                                }, 10);
                            }
                        });
                    }
                }
                else
                {
                    // Without a message the same four steps run at once, in the same order.
                    sendNotification();
                    getCarContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_APP"));
                    startParkingCallback.run();
                    getScreenManager().popToRoot();
                }
            }
        };
    }

    /**
     * Both cases use the same channel, channel name, importance and id 100001, and both pass the
     * number plate. Only the title differs between a paid off-street ticket and a started session.
     */
    private void sendNotification() {
        if(offstreetParkingDetails != null)
            sendNotification("Parking Successfully Paid",vehicleToPark.getNumberPlate(),"channel_00", "High Channel", 100001,NotificationManager.IMPORTANCE_HIGH);
        else
            sendNotification("Parking Session Started",vehicleToPark.getNumberPlate(),"channel_00", "High Channel", 100001,NotificationManager.IMPORTANCE_HIGH);

    }
    /**
     * Opens the vehicle list only when more than one vehicle exists. A null result keeps the
     * current vehicle; otherwise the chosen Vehicle replaces vehicleToPark and the pane is
     * redrawn.
     */
    private void vehicleClicked() {
        if (mCarSession.vehiclesList != null && mCarSession.vehiclesList.size() > 1) {
            getScreenManager().pushForResult(new VehicleChooseScreen(getCarContext(), vehicleToPark, mCarSession.vehiclesList), new OnScreenResultListener() {
                                @Override
                                public void onScreenResult(Object result) {
                                    if (result != null) {
                                        vehicleToPark = Vehicle.class.cast(result);
                                        invalidate();
                                    }
                                }
                            }
                    );
        }
    }
    /**
     * Opens the duration list with the zone and the current duration. A non-null result becomes
     * the new duration in minutes, and its display string is rebuilt with the current day mode
     * before the redraw.
     */
    private void durationSelected() {
        if (selectedAuthZone != null) {
            getScreenManager().pushForResult(new DurationListScreen(selectedAuthZone, duration, getCarContext()),
                    new OnScreenResultListener() {
                        @Override
                        public void onScreenResult(Object result) {
                            if (result != null) {
                                duration = (int) result;
                                durationString = TicketDisplayUtils.getDurationDisplayString(duration, isMultipleDayParking, true);
                                invalidate();
                            }
                        }
                    }
            );

        }

    }
}
