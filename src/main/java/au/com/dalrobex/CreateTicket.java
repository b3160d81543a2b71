/*
 * Runs the screen where a user confirms and pays for a parking ticket. It handles either an
 * on-street session with a chosen duration or an off-street stay whose amount and entry time come
 * with the intent. onCreate reads the intent and its ticketDetails bundle, picks the layouts to
 * show, sets the starting duration and sends a first cost quote. The slider, the plus and minus
 * buttons and the prebook date picker update the shared duration and start time, redraw the expiry
 * label and reschedule a debounced quote. The pay button sends the create-ticket request, whose
 * listeners either finish with a success notice or restore the screen and report the server's
 * message.
 */
package au.com.dalrobex;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.google.review.GoogleReviewHelper;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionHandle;
import au.com.dalrobex.helper.TicketDisplayUtils;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.helper.datetimepicker.SingleDateAndTimePicker;
import au.com.dalrobex.helper.datetimepicker.dialog.SingleDateAndTimePickerDialog;
import au.com.dalrobex.models.ConciseZone;
import au.com.dalrobex.models.ExternalProviderDetails;
import au.com.dalrobex.models.OffstreetParkingDetails;
import au.com.dalrobex.models.PromotionDetails;
import au.com.dalrobex.models.Ticket;
import au.com.dalrobex.models.TicketCost;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Only the pay button is routed through this class's own onClick; every other control gets an
 * inline listener in onCreate or setupDurationSpinner. sendRequest, setProgressVisibility,
 * handleError and getRequestQueue are called without being defined here, so they come from the
 * base class.
 */
public class CreateTicket extends BaseActivity implements View.OnClickListener{
    /**
     * Keys for values passed in by the caller. onCreate reads the zone id, logo, messages, minimum
     * stay, off-street details, rate and cost cap as intent extras, and reads the vehicle, zone
     * name, description, stays and flags from the ticketDetails bundle.
     */
    public static final String ZONE_ID = "zoneId";
    public static final String CLIENT_LOGO_URL = "ClientLogoURL";
    public static final String PRE_INITIATE_MESSAGE = "PreInitiateMessage";
    public static final String POST_INITIATE_MESSAGE = "PostInitiateMessage";
    public static final String VEHICLE_ID = "VehicleId";
    public static final String VEHICLE_NUMBER_PLATE="VehicleNumberPlate";
    public static final String VEHICLE_STATE="StateOfRegistration";
    public static final String MIN_STAY = "MinStay";
    public static final String OFFSTREET_PARKING = "OffstreetParking";
    public static final String ALLOW_STOP_PARKING = "AllowStopParking";
    public static final String ALL_DAY_PARKING = "allDayParking";

    protected boolean showSuccessToast = false;
    /**
     * The slider, its buttons and the expected-cost and expiry views are looked up only when the
     * duration container is shown. For offline zones they stay null, so any code that touches them
     * runs only on the non-offline paths.
     */
    private ImageButton incrementButton, decrementButton;
    private TextView amountOffStreet;
    private TextView durationOffStreet;
    private TextView entryTomeOffStreet;
    private TextView ticketExpiryTextView;
    private SeekBar durationSpinner;
    private ProgressBar expectedCostSpinner;
    private TextView DurationTV;
    //Event Arguments
    private ConciseZone selectedZone;
    /**
     * Stays 0 when the bundle carries no vehicle id, and is sent unchanged with the create-ticket
     * request.
     */
    private int vehicleId;
    private String vehicleNumberPlate;
    private String vehicleState;
    /**
     * Ticket length in minutes, sent with both the cost quote and the create-ticket request.
     * Multi-day zones still store minutes here and convert from slider days, so three slider days
     * become three times MINUTES_IN_DAY.
     */
    private int duration;
    /**
     * Defaults to 0 when the intent has no zone id. It is sent only with promotion validation;
     * cost and ticket requests use the zone name instead.
     */
    private int zoneId;
    private TextView expectedCostTextView,nominatedStartTimeView;
    /**
     * The pending debounced quote. Each scheduleTicketCostRequest cancels the previous task and
     * timer before creating new ones, so at most one quote is waiting at a time.
     */
    private TimerTask expectedCostTask;
    /**
     * tariffStartTimeTimer fires once at today's tariff start to drop the default prebook start,
     * and is cancelled in onDestroy.
     */
    private Timer expectedCostTimer,tariffStartTimeTimer;
    public static final String TICKET_RATE = "TicketRate";
    public static final String TICKET_PARKING_REMINDER = "Expiring Tickets";
    public static final String SELECTED_ZONE_NAME = "selectedZoneName";
    public static final String SELECTED_ZONE_DESC = "selectedZoneDesc";
    public static final String SELECTED_ZONE_MAX_STAY = "selectedZoneMaxStay";
    public static final String SELECTED_ZONE_MIN_STAY = "selectedZoneMinStay";
    /**
     * Both values are in minutes. maxStay falls back to 180 when the bundle lacks it, and minStay
     * falls back to 0; the off-street promotion path forces minStay to 0.
     */
    private int maxStay,minStay;
    public static final String PREPAID_ZONE = "prepaidZone";
    public static final String OFFLINE_ZONE  = "offlineZone";
    public static final String PREBOOK_HOURS_IN_ADVANCE = "prebookHoursInAdvance";
    public static final String COST_CAP = "CostCap";
    public static final String TARIFF_START_TIME = "tariffStartTime";
    public static final String ALLOW_DURATION_SELECT = "allowDurationSelect";
    public static final String ALLOWED_DURATIONS = "allowedDurations";
    public static final String SURCHARGE_DISPLAY = "surchargeDisplay";
    /**
     * Request code that lets onRequestPermissionsResult tell the camera prompt raised by the promo
     * scan apart from other permission results.
     */
    private static final int CAMERA_ACCESS_PERMISSION_REQUEST_CODE=33;
    /**
     * Every quote request carries this tag, so cancelPendingTicketCostRequest can drop in-flight
     * quotes from the Volley queue with a single cancelAll.
     */
    private static final  String TICKET_COST_REQUEST_TAG = "ticket_cost_request_tag";
    private static final int DURATION_SLIDER_DEBOUNCE_DELAY_MS = 500; // slider should not send network requests during operation
    public static final String DURATION_SLIDER = "durationSlider";
    public static final String SMS_REMINDER = "smsReminder";
    public static final String DRIVING_REMINDER = "drivingReminder";
    public static final String EXTERNAL_PROVIDER_DETAILS = "ExternalProviderDetails";

    /**
     * Decides in onCreate whether the promotion scan button is shown at all.
     */
    private boolean isPromotionsEligible;
    /**
     * The reminder flags start from the stored settings, can be flipped by the toggle handlers,
     * and are sent with the ticket only when the matching permissions are in place.
     */
    private boolean smsReminder = false;
    private boolean drivingReminder = false;
    public static final String PROMOTION_ELIGIBLE = "promotionEligible";
    public static final String PROMOTION_DETAILS = "PromotionDetails";
    /**
     * Optional text shown in an info dialog with linkified, clickable content: pre-initiate text
     * when the screen opens, post-initiate text after a ticket is created.
     */
    private String preInitMessage = null;
    private String postInitMessage = null;
    /**
     * The userDetails store that holds the session token, phone number, reminder settings and the
     * balance written after a successful ticket.
     */
    private SharedPreferences prefs;
    /**
     * When false, the driving reminder row is hidden and drivingReminder is forced off, whatever
     * the stored setting says.
     */
    private boolean isAllowStopParkingForDrivingDispay;
    /**
     * Tariff display strings built by TicketDisplayUtils. A newline marks extra tariff lines,
     * which moves the full text into a popup dialog and shows only the first line inline.
     */
    private String costPerHourDisplay, discountPerHourDisplay, discountedCostPerHourDisplay;
    private PromotionDetails promotionDetails;
    /**
     * A non-null value switches the screen to the off-street layout, with a fixed amount, duration
     * and entry time and no cost-quote-driven price.
     */
    private OffstreetParkingDetails offstreetParkingDetails = null;

    /**
     * The promo button is made invisible while a ticket request is in flight and shown again by
     * errorListener.
     */
    private LinearLayout promoBtn;
    private LinearLayout userlinkBtnLayout ;
    private LinearLayout userlinkDoneBtnLayout ;
    private ExternalProviderDetails externalProviderDetails;
    private TextView promoText;
    private TextView userlinkBtnText;
    private boolean isOfflineParking;
    private boolean isMultipleDayParking;
    private int preBookHours;
    /**
     * QR codes the server has accepted for this ticket. They are sent with every later validation
     * and with createTicket, and a code already in the list is refused locally before any request
     * is made.
     */
    private ArrayList<String> promoTokenList = new ArrayList<>();
    /**
     * The minute-truncated start used for the quote now in flight. It is null once a quote
     * succeeds, so the expiry label falls back to the nominated start or the current time.
     */
    private Date ticketCostStartTime;
    /**
     * The chosen future start for a prepaid ticket, or null to start now. onCreate may preset it
     * to today's tariff start, and it is sent to the server in UTC through dateFormat.
     */
    private Date prePaidTicketNominatedStartTime;
    private Button payNowButton;
    /**
     * Set to -1 for off-street promotions and to the promotion's own cap otherwise;
     * setDiscountLabel adds the popup icon only when the value is above 0.
     */
    private int discountCap;


    /**
     * Minutes allowed by the last cost quote. When duration would end later than this,
     * calculateTicketExpiryTime caps the expiry and moves the slider back. Every duration or start
     * change clears it, so a stale cap cannot snap the slider.
     */
    private Long expiryDurationLimit;
    /**
     * Created lazily by startPayNowButtonAnimation, which onCreate always calls, so later code
     * reads it without a null check.
     */
    private ObjectAnimator parkingButtonColorAnimator;
    /**
     * UTC ISO pattern with milliseconds used for quote and ticket start dates. It is assigned only
     * in the on-street branch of onCreate.
     */
    private DateFormat dateFormat;
    /**
     * Analytics parameters reused by recordFirebaseEventsOfReminders. It is separate from the
     * local ticketDetails bundle that onCreate declares with the same name.
     */
    private Bundle bundle;
    /**
     * Fractional slider position from the caller, where 1 means the top of the range and 0 the
     * bottom. It is read only when duration selection is allowed; otherwise it is 1.
     */
    private double durationSliderDefault;
    /**
     * Fixed durations in minutes. When present, the slider steps through indexes of this list
     * instead of single units. The code takes index 0 as the lowest and relies on ascending order
     * when capping in calculateTicketExpiryTime.
     */
    private ArrayList<Integer> allowedDurations;
    /**
     * Permission state refreshed by checkRemindersEnabled on each resume, then read when deciding
     * on the reminder dialog and the reminder flags sent with the ticket.
     */
    private boolean appNotificationTurnedOn;
    private boolean appAlarmsForParkingTurnedOn;
    private boolean appNotificationForDrivingTurnedOn;
    private boolean appNotificationForParkingTurnedOn;
    private String clientLogoUrl;
    /**
     * Cleared when the camera permission result or a scan result comes back, so the resume that
     * follows skips the reminder dialog once; onResume then sets it again.
     */
    private boolean doRefresh = true;

    /**
     * Registered while the activity is being constructed, which the Activity Result API requires
     * before the STARTED state. The callback does nothing, so permission state is read again
     * through checkRemindersEnabled on resume.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    isGranted -> {
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_ticket);

        bundle = new Bundle();

        // Off-street details decide which of the two price layouts is used. The discount views of
        // the chosen layout are kept in locals for the promotion display near the end of onCreate.
        offstreetParkingDetails = (OffstreetParkingDetails) getIntent().getSerializableExtra(OFFSTREET_PARKING);
        isPromotionsEligible = getIntent().getBooleanExtra(PROMOTION_ELIGIBLE,false);
        promotionDetails = (PromotionDetails) getIntent().getSerializableExtra(PROMOTION_DETAILS);
        LinearLayout parkingLayout = findViewById(R.id.offStreetParking);
        LinearLayout noOffstreetParkingLayout = findViewById(R.id.noOffstreetParking);
        LinearLayout promoBtnLayout = findViewById(R.id.promoView);
        ViewGroup priceContainerLayout;
        FrameLayout discountContainer;
        TextView discountPriceTv, discountLabelTv;
        if (offstreetParkingDetails == null){
            // ticket without offstreet details
            parkingLayout.setVisibility(View.GONE);
            discountPriceTv  = findViewById(R.id.noOffStreet_discount_price);
            discountLabelTv = findViewById(R.id.noOffStrret_static_discount_label);
            priceContainerLayout = findViewById(R.id.priceContainerLayout);
            discountContainer = findViewById(R.id.noOffStreetDiscountContainer);
        }else {
            // ticket with offstreet details
            noOffstreetParkingLayout.setVisibility(View.GONE);
            discountPriceTv = findViewById(R.id.offStreet_discount_price);
            discountLabelTv = findViewById(R.id.offStreet_static_discount_label);
            priceContainerLayout = findViewById(R.id.priceContainerOffstreetLayout);
            discountContainer = findViewById(R.id.offStreetDiscountContainer);
        }

        // The promotion scan entry shows only for eligible tickets; promoButtonClicked starts from
        // it.
        if(isPromotionsEligible)
            promoBtnLayout.setVisibility(View.VISIBLE);
        else
            promoBtnLayout.setVisibility(View.GONE);

        // Provider linking has three states. With no details the whole row is hidden. An already
        // linked user sees the done row. Anyone else sees the link button, which calls
        // linkUserClicked.
        externalProviderDetails = (ExternalProviderDetails) getIntent().getSerializableExtra(EXTERNAL_PROVIDER_DETAILS);
        LinearLayout linkUserPostAuthLayout = findViewById(R.id.link_external_layout);
        userlinkBtnLayout = findViewById(R.id.externalLinkBtnLayout);
        userlinkBtnText = findViewById(R.id.link_external_dynamic_text);
        TextView userlinkBtnStaticText  = findViewById(R.id.link_external_static_text);
        userlinkDoneBtnLayout = findViewById(R.id.externalLinkDoneBtnLayout);

        if(externalProviderDetails == null){
            linkUserPostAuthLayout.setVisibility(View.GONE);
        }
        else{
            if(externalProviderDetails.getUserLinkedWithProvider()){
                userlinkBtnLayout.setVisibility(View.GONE);
                userlinkDoneBtnLayout.setVisibility(View.VISIBLE);
                userlinkBtnStaticText.setText(getResources().getString(R.string.link_done_external_static_text_on_create_ticket));
                userlinkBtnText.setText(externalProviderDetails.getProviderName());
            }
            else{
                userlinkBtnLayout.setVisibility(View.VISIBLE);
                userlinkDoneBtnLayout.setVisibility(View.GONE);
                userlinkBtnStaticText.setText(getResources().getString(R.string.link_external_static_text_on_create_ticket));
                userlinkBtnText.setText(externalProviderDetails.getProviderName());
            }
        }
        userlinkBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkUserClicked(externalProviderDetails);
            }
        });
        // The up arrow is handled in onOptionsItemSelected, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        payNowButton = findViewById(R.id.ticket_pay_button);
        TextView zoneDescriptionTextView = (TextView) findViewById(R.id.ticket_zone_desc);
        final LinearLayout priceTextViewContainer = findViewById(R.id.priceContainer);
        final TextView priceTextView = (TextView) findViewById(R.id.ticket_price);

        prefs= getSharedPreferences("userDetails", MODE_PRIVATE);
        // This local Bundle holds the zone and vehicle details passed by the caller and shadows
        // the analytics field of the same name for the rest of onCreate.
        Bundle bundle = getIntent().getBundleExtra("ticketDetails");
        preInitMessage =getIntent().getStringExtra(PRE_INITIATE_MESSAGE);
        postInitMessage = getIntent().getStringExtra(POST_INITIATE_MESSAGE);
        zoneId = getIntent().getIntExtra(ZONE_ID, 0);
        clientLogoUrl = getIntent().getStringExtra(CLIENT_LOGO_URL);

        String zoneName = bundle.getString(SELECTED_ZONE_NAME);
        String zoneDescription = bundle.getString(SELECTED_ZONE_DESC);
        boolean isPrePaid = bundle.getBoolean(PREPAID_ZONE);

        maxStay = bundle.getInt(SELECTED_ZONE_MAX_STAY,180);
        minStay = getIntent().getIntExtra(MIN_STAY,0);

        isOfflineParking = bundle.getBoolean(OFFLINE_ZONE);
        preBookHours = bundle.getInt(PREBOOK_HOURS_IN_ADVANCE);

        // selectedZone supplies the zone name for cost and ticket requests and the offline flag
        // that goHome checks. Here maxStay is passed in two argument positions.
        selectedZone = new ConciseZone(zoneName, maxStay, maxStay, false, null, isOfflineParking, isPrePaid, preBookHours);

        promoBtn = findViewById(R.id.promoBtnLayout);
        promoText = findViewById(R.id.promo_dynamic_text);
        // A default of 1 places the slider at its highest value in setupDurationSpinner, which is
        // where it starts whenever the caller does not allow duration selection.
        durationSliderDefault = bundle.getBoolean(ALLOW_DURATION_SELECT) ?
                getIntent().getDoubleExtra(DURATION_SLIDER, 1) :
                1;
        promoBtn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClicked();
            }
        });


        // A null or empty description hides the view so it takes no space.
        if(zoneDescription == null || zoneDescription.equals("")){
            zoneDescriptionTextView.setVisibility(View.GONE);
        }else {
            zoneDescriptionTextView.setText(zoneDescription);
            zoneDescriptionTextView.setVisibility(View.VISIBLE);
        }

        TextView vehicleNumberTextView = (TextView) findViewById(R.id.ticket_vehicle);
        // Vehicle fields are optional; without a plate the vehicle line keeps its layout text.
        if (bundle.containsKey(VEHICLE_ID))
            vehicleId = bundle.getInt(VEHICLE_ID);

        if (bundle.containsKey(VEHICLE_NUMBER_PLATE)) {
            vehicleNumberPlate = bundle.getString(VEHICLE_NUMBER_PLATE);

            // Only this build variant shows and sends the real state of registration; the others
            // use a fixed state value and show no state suffix.
            if(isDalroBexVersion())
                vehicleState = bundle.getString(VEHICLE_STATE);
            else
                vehicleState = "O";

            String appendState = "";
            if(isDalroBexVersion())
                appendState = " "+vehicleState;
            // The span greys everything after the plate. For example, plate "ABC123" with " QLD"
            // greys indices 6 to 10, leaving the plate in normal colour.
            SpannableString vehicleNumberText = new SpannableString(vehicleNumberPlate + appendState);
            vehicleNumberText.setSpan(new ForegroundColorSpan(Color.LTGRAY), vehicleNumberPlate != null ? vehicleNumberPlate.length() : 0, vehicleNumberText.length(), 0);
            vehicleNumberTextView.setText(vehicleNumberText);
        }

        // Logo choice depends on the build variant. One variant uses a fixed drawable; the other
        // shows the client logo from its URL, or the app icon when no URL is given.
        if(isAucklandVersion()){
            ImageView iconView = findViewById(R.id.app_icon);
            iconView.setBackgroundResource(R.drawable.ic_at_logo);
        }
        if(Utils.isDalroBexVersion()) {
            if(clientLogoUrl == null || clientLogoUrl.isEmpty()) {
                // Update logo
                ImageView iconView = findViewById(R.id.app_icon);
                iconView.setBackgroundResource(R.mipmap.app_icon);
            }else{
                loadClientImage(((ImageView)findViewById(R.id.app_icon)), clientLogoUrl);
            }
        }

        ((TextView) findViewById(R.id.ticket_zone_name)).setText(zoneName);

        // Offline zones get no duration picker and no quote views, so the slider views stay null
        // and setupDurationSpinner is skipped for them.
        if(isOfflineParking){
            findViewById(R.id.duration_container).setVisibility(View.GONE);
        }else{
            DurationTV = (TextView) findViewById(R.id.ticket_duration);
            durationSpinner = (SeekBar) findViewById(R.id.duration_select_seekbar);
            expectedCostTextView = findViewById(R.id.ticket_expected_cost);
            expectedCostSpinner = findViewById(R.id.expectedCostSpinner);
            ticketExpiryTextView = findViewById(R.id.ticket_expiry);
            incrementButton = findViewById(R.id.button_positive);
            decrementButton = findViewById(R.id.button_negative);
        }

        // The pay button is handled by this activity's onClick. Its text colour keeps pulsing
        // until getTicket pauses the animation.
        payNowButton.setOnClickListener(this);
        startPayNowButtonAnimation();


        // Shown at once when a pre-initiate message exists. The movement method is set after
        // show() because the dialog's message view exists only once the dialog is displayed, and
        // without it the linkified URLs would not react to taps.
        if(preInitMessage != null && !preInitMessage.isEmpty()){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Info");
            SpannableString messageBody = new SpannableString(preInitMessage);
            Linkify.addLinks(messageBody, Linkify.ALL);
            dialogBuilder.setMessage(messageBody);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(
                    "OK",
                    null);

            AlertDialog shownDialog = dialogBuilder.show();
            TextView textView = (TextView) shownDialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // With no promotion the discount block is hidden and only the plain price container shows.
        if(promotionDetails == null){
            discountContainer.setVisibility(View.GONE);
            priceContainerLayout.setVisibility(View.VISIBLE);
        }


        // Off-street branch: the amount, duration and entry time come from the details object, and
        // duration is set straight from it rather than from a slider.
        if(offstreetParkingDetails != null){
            amountOffStreet = findViewById(R.id.ticket_price_offstreet);
            durationOffStreet = findViewById(R.id.ticket_duration_offstreet);
            entryTomeOffStreet = findViewById(R.id.ticket_entryTime_offstreet);

            // Off-street promotion displays use no minimum stay and no cap. They switch to per-day
            // wording once the stay reaches a full day. A discounted-cost string takes precedence
            // over a discount-amount string.
            if(promotionDetails != null){
                minStay = 0;
                isMultipleDayParking = offstreetParkingDetails.getDuration() >= TicketDisplayUtils.MINUTES_IN_DAY;
                discountCap = -1;
                if(promotionDetails.getDiscountedCostPerHour() != null && !promotionDetails.getDiscountedCostPerHour().isEmpty()){
                    discountedCostPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(promotionDetails.getDiscountedCostPerHour(), discountCap, minStay, isMultipleDayParking);
                }
                else if(promotionDetails.getDiscountPerHour() != null && !promotionDetails.getDiscountPerHour().isEmpty()){
                    discountPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(promotionDetails.getDiscountPerHour(), discountCap,minStay, isMultipleDayParking);
                }
            }
            // Double.toString gives the amount as the raw double, so 12.5 shows as "$12.5" and
            // 10.0 as "$10.0".
            amountOffStreet.setText("$" + Double.toString(offstreetParkingDetails.getAmount()));
            boolean allDayParking = offstreetParkingDetails.getDuration() >= TicketDisplayUtils.MINUTES_IN_DAY;
            String durationMessage = TicketDisplayUtils.getDurationDisplayString(offstreetParkingDetails.getDuration(),allDayParking,false);
            durationOffStreet.setText(durationMessage);
            duration = offstreetParkingDetails.getDuration();
            payNowButton.setText(R.string.title_section_pay_parking);
            // The entry time must match an offset pattern such as 2024-01-01T09:30:00+1000. It is
            // redisplayed as hour:minute then day-month-year, and a parse failure leaves the entry
            // time view unchanged.
            try {
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                Date dateValue = parseFormat.parse(offstreetParkingDetails.getEntryTime());
                SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm, dd-MM-yyyy");
                String formattedEntryTime = displayFormat.format(dateValue);
                entryTomeOffStreet.setText(formattedEntryTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            // On-street branch: it reads the cap, allowed durations and tariff start, applies the
            // stored reminder settings, and builds the price, duration and expiry displays.
            int costCap = getIntent().getIntExtra(COST_CAP, 0);
            allowedDurations = bundle.getIntegerArrayList(ALLOWED_DURATIONS);
            String tariffStartTime = bundle.getString(TARIFF_START_TIME);
            isAllowStopParkingForDrivingDispay = bundle.getBoolean(ALLOW_STOP_PARKING, true);
            // Stored reminder settings default to 3, which shows the toggle and turns the reminder
            // on. Each display method writes the value back to preferences.
            int smsReminder = prefs.getInt(SMS_REMINDER, 3);
            displayCorrectSmsReminderOption(smsReminder);
            int drivingReminder = prefs.getInt(DRIVING_REMINDER, 3);
            displayCorrectDrivingReminderOption(drivingReminder);
            // Must run after both reminder rows have had their visibility set, because it decides
            // from that visibility whether to show the fee text or hide the whole reminders
            // section.
            displayCorrectReminderOptions();
            if (isOfflineParking) {
                if(offstreetParkingDetails != null){
                    payNowButton.setText(R.string.title_section_pay_parking);
                }else{
                    payNowButton.setText(getString(R.string.ticket_generate_barcode));
                }
            }

            // All dates sent to the server go through this UTC formatter, so a nominated local
            // start of 10:00 in a zone at UTC+10 is sent as 00:00:00.000Z.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Prepaid zones with prebooking show a tappable row that opens showDateTimePicker. The
            // row's second line is replaced with a grey note giving the prebook window, for
            // example 48 hours shown in day units.
            if (isPrePaid && preBookHours > 0) {
                final View nominateDateTimeView = findViewById(R.id.prepaid_ticket_nominated_date_time_layout);
                nominateDateTimeView.setVisibility(View.VISIBLE);
                nominateDateTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTimePicker();
                    }
                });
                nominatedStartTimeView = findViewById(R.id.prepaid_ticket_nominated_date_time_title);
                String preBookExtraInfoString = getString(R.string.nominated_date_out_range_info_text_part_2);
                String durationStringValue = TicketDisplayUtils.getDurationDisplayString(preBookHours * 60,
                        (preBookHours * 60) % TicketDisplayUtils.MINUTES_IN_DAY == 0,
                        false);
                preBookExtraInfoString = String.format(preBookExtraInfoString, durationStringValue);
                SpannableString spannedString = new SpannableString(preBookExtraInfoString);
                spannedString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.very_light_grey)),
                        0,
                        preBookExtraInfoString.length(),
                        0);
                // Keeps only the first line of the row text before appending, so repeated updates
                // never stack extra lines; the date picker listener uses the same trick.
                int postNewLineIndex = nominatedStartTimeView.getText().toString().indexOf("\n");
                if (postNewLineIndex != -1) {
                    String preInfoText = nominatedStartTimeView.getText().toString().substring(0, postNewLineIndex);
                    nominatedStartTimeView.setText(preInfoText);
                }
                nominatedStartTimeView.append("\n");
                nominatedStartTimeView.append(spannedString);
            }

            // The tariff start keeps its time of day but is moved onto today's date. If the string
            // is missing or unparsable, the calendar stays at its creation time, which is not
            // after currentTimeCalendarInstance, so no default start is set.
            final Calendar tariffStartTimeToday = Calendar.getInstance();
            Calendar currentTimeCalendarInstance = Calendar.getInstance();
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                tariffStartTimeToday.setTime(Objects.requireNonNull(format.parse(tariffStartTime)));
            } catch (ParseException | NullPointerException ignored) {
            }
            tariffStartTimeToday.set(
                    currentTimeCalendarInstance.get(Calendar.YEAR),
                    currentTimeCalendarInstance.get(Calendar.MONTH),
                    currentTimeCalendarInstance.get(Calendar.DATE));
            // Before today's tariff start, a prepaid ticket defaults to starting at that moment.
            // The timer then clears the default when the moment arrives.
            if (currentTimeCalendarInstance.before(tariffStartTimeToday) && isPrePaid) {
                prePaidTicketNominatedStartTime = tariffStartTimeToday.getTime();
                TimerTask cancelPreBookTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The default is cleared only if it still equals the tariff start, so a
                        // start the user picked in the date picker survives the timer.
                        if (prePaidTicketNominatedStartTime != null && prePaidTicketNominatedStartTime.compareTo(tariffStartTimeToday.getTime()) == 0) {
                            prePaidTicketNominatedStartTime = null;
                        }
                        if (tariffStartTimeTimer != null) {
                            tariffStartTimeTimer.cancel();
                        }
                        tariffStartTimeTimer = null;
                    }
                };
                tariffStartTimeTimer = new Timer();
                // Cancelled in onDestroy.
                tariffStartTimeTimer.schedule(cancelPreBookTask, prePaidTicketNominatedStartTime);
            }
            // Picks the starting duration. For allowed durations [43200, 86400], 43200 minutes is
            // a month length only if 30 is a key of DAYS_IN_MONTHS, in which case it becomes the
            // default; otherwise the highest entry wins. setupDurationSpinner recomputes this with
            // the slider default.
            if (hasPermittedDurations()) {
                final int lowestDuration = allowedDurations.get(0);
                final boolean isLowestDurationValidMonthHourCombination = isNumberOfMinutesMatchMonth(lowestDuration);
                if (isLowestDurationValidMonthHourCombination) {
                    duration = allowedDurations.get(0);  //if permitted duration, use the lowest value upon setup
                } else {
                    duration = allowedDurations.get(allowedDurations.size() - 1); //if permitted duration, use the highest value upon setup
                }
            } else {
                duration = maxStay; //not permitted duration,use the highest value upon setup
            }

            // True only when both stays are whole days and the minimum is at least one day, so a
            // zone with a one-day minimum and a seven-day maximum works in days, while a minimum
            // of 0 keeps minute units.
            isMultipleDayParking = minStay >= TicketDisplayUtils.MINUTES_IN_DAY &&
                    (minStay == TicketDisplayUtils.MINUTES_IN_DAY || minStay % TicketDisplayUtils.MINUTES_IN_DAY == 0) &&
                    maxStay % TicketDisplayUtils.MINUTES_IN_DAY == 0;

            // Hiding the picker does not skip setupDurationSpinner; the duration it computes from
            // the default still drives the quote and the ticket.
            View durationContainer = findViewById(R.id.duration_picker_container);
            boolean allowDurationSelect = bundle.getBoolean(ALLOW_DURATION_SELECT);
            durationContainer.setVisibility(allowDurationSelect ? View.VISIBLE : View.GONE);

            // On-street promotions use the promotion's own cap and the zone's minimum stay for
            // their display strings.
            if(promotionDetails != null){
                discountCap = promotionDetails.getDiscountCap();
                if(promotionDetails.getDiscountedCostPerHour() != null && !promotionDetails.getDiscountedCostPerHour().isEmpty()){
                    discountedCostPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(promotionDetails.getDiscountedCostPerHour(), discountCap, minStay, isMultipleDayParking);
                }
                else if(promotionDetails.getDiscountPerHour() != null && !promotionDetails.getDiscountPerHour().isEmpty()){
                    discountPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(promotionDetails.getDiscountPerHour(), discountCap, minStay, isMultipleDayParking);
                }
            }

            // The surcharge line is appended only when a cost cap exists. That makes the price
            // multiline, which in turn triggers the popup.
            costPerHourDisplay = TicketDisplayUtils.getCostPerTimeUnitDisplay(
                    getIntent().getStringExtra(TICKET_RATE),
                    costCap,
                    minStay,
                    isMultipleDayParking);
            String surchargeDisplay = bundle.getString(SURCHARGE_DISPLAY);
            if (!TextUtils.isEmpty(surchargeDisplay) && costCap > 0) {
                String surchargeText = getResources().getString(R.string.ticket_surcharge_amount, surchargeDisplay);
                costPerHourDisplay = costPerHourDisplay + "\n" + surchargeText;
            }
            // The slider exists only for non-offline zones, so setupDurationSpinner must not run
            // for offline ones.
            if (!isOfflineParking) {
                setupDurationSpinner();
            }
            if (DurationTV != null) {
                DurationTV.setText(TicketDisplayUtils.getDurationDisplayString(duration,isMultipleDayParking,true));
            }
            String tariffOffLabel = getNextTariffText(this,isMultipleDayParking, tariffStartTime);
            // A popup is offered when the price has extra lines, a cap, or a next-tariff notice.
            // The inline text shows only the first line, with a red list icon as the cue to tap.
            final boolean displayTariffPopup = costPerHourDisplay.contains("\n") || costCap > 0 ||
                    ( tariffOffLabel != null && !tariffOffLabel.isEmpty() );
            if ( displayTariffPopup) {
                // mutate() keeps the tint on this copy, so other users of the same drawable
                // resource are not recoloured.
                Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_baseline_reorder_24).mutate()).mutate();
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.red));
                priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                String popupTitle = getResources().getString(R.string.tariff_dialog_title);
                final int endIndex = costPerHourDisplay.length();
                int endPosition = costPerHourDisplay.contains("\n") ? costPerHourDisplay.indexOf("\n") : endIndex;
                String tariffText = costPerHourDisplay.substring(0, endPosition);
                priceTextView.setText(tariffText);
                priceTextViewContainer.setFocusable(true);
                priceTextViewContainer.setClickable(true);
                priceTextViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTariffDialog(popupTitle, costPerHourDisplay);
                    }
                });
            } else {
                priceTextView.setText(costPerHourDisplay);
                priceTextViewContainer.setFocusable(false);
                priceTextViewContainer.setClickable(false);
            }

            // While the tariff has not started yet, the inline price is replaced with a free
            // notice plus the time it starts. Tapping still opens the full tariff text.
            if (tariffOffLabel != null && !tariffOffLabel.isEmpty()) {
                priceTextView.setText("Currently Free" + "\n" + tariffOffLabel);
            }

            // The surcharge notice is added whenever a surcharge string exists, even when costCap
            // is 0 and no surcharge line was appended to the popup text.
            if (!TextUtils.isEmpty(surchargeDisplay)) {
                String surchargeNotice = getResources().getString(R.string.ticket_surcharge_notice);
                priceTextView.setText(priceTextView.getText() + "\n" + surchargeNotice);
            }
            setProgressVisibility(false);
        }
        // A discounted price takes precedence over a discount amount; with neither, the discount
        // block is hidden.
        if(promotionDetails != null){

            if(discountedCostPerHourDisplay != null){
                discountLabelTv.setText(getResources().getString(R.string.discounted_label));
                setDiscountLabel(discountContainer, discountPriceTv, discountedCostPerHourDisplay, discountCap, true);
            }
            else if(discountPerHourDisplay != null){
                discountLabelTv.setText(getResources().getString(R.string.discount_label));
                setDiscountLabel(discountContainer, discountPriceTv, discountPerHourDisplay, discountCap, false);
            }
            else{
                discountContainer.setVisibility(View.GONE);
            }
        }
        // Non-offline tickets get a first quote 500 ms after creation, using the stored session
        // token and phone number.
        if(!isOfflineParking){
            SharedPreferences prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
            String sessionToken = prefs.getString("sessionToken", "");
            String cellNumber = prefs.getString("phoneNumber", "");
            scheduleTicketCostRequest(sessionToken, cellNumber);
        }
    }


    /**
     * Mirrors the tariff display: multiline text or a positive cap shows only the first line with
     * a green icon, and tapping opens the full text under a title that depends on whether it is a
     * discounted price or a discount amount. Otherwise the full label is shown and taps are
     * ignored.
     */
    private void setDiscountLabel(FrameLayout discountContainer, final TextView discountPriceTv, String discountLabel, int discountCap, boolean isDiscountedLabel) {
        if (discountLabel.contains("\n") || discountCap > 0) {
            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_baseline_reorder_24).mutate()).mutate();
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.green));
            discountPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            final int endIndex = discountLabel.length();
            int endPosition = discountLabel.contains("\n") ? discountLabel.indexOf("\n") : endIndex;
            String discountLabelFormatted = discountLabel.substring(0, endPosition);
            discountPriceTv.setText(discountLabelFormatted);
            discountContainer.setFocusable(true);
            discountContainer.setClickable(true);
            discountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String popupTitle;
                    if(isDiscountedLabel){
                        popupTitle = getResources().getString(R.string.tariff_discounted_dialog_title);
                    }
                    else{
                        popupTitle = getResources().getString(R.string.tariff_discount_dialog_title);
                    }
                    showTariffDialog(popupTitle, discountLabel);
                }
            });
        } else {
            discountPriceTv.setText(discountLabel);
            discountContainer.setFocusable(false);
            discountContainer.setClickable(false);
        }
    }

    /**
     * Opens the provider's link flow with a return parameter appended, so the provider can send
     * the user back to the app. If appending fails with a URI error, the unmodified link is used.
     * The screen then backs out, and onBackPressed still blocks this while a ticket request is in
     * flight.
     */
    private void linkUserClicked(ExternalProviderDetails externalProviderDetails) {
        String providerLink = externalProviderDetails.getLink();
        try{
            providerLink = Utils.appendUri(externalProviderDetails.getLink(), "returnUrl=https://parking.example/?returnToApp=Android").toString();
        }catch (URISyntaxException e){
            e.printStackTrace();
        }
        Intent intent = Utils.HandleURL(providerLink, this, "Link With "+externalProviderDetails.getProviderName(), "https://parking.example/?returnToApp=Android");
        startActivity(intent);
        onBackPressed();
    }


    @Override
    public void onResume(){
        // Permission state is refreshed on every resume before deciding whether to show the
        // reminder dialog, so changes made in system settings are picked up on return.
        super.onResume();
        checkRemindersEnabled();
        if(doRefresh){
            askDrivingReminderPermission();
        }
        else
            doRefresh = true;
    }

    /**
     * Runs only when some reminder is on. Exact alarms count as allowed below Android 12. A
     * notification channel that does not exist yet counts as enabled, so a first run does not
     * prompt for it.
     */
    private void checkRemindersEnabled() {
        if(!isOfflineParking && (drivingReminder || smsReminder)){
            appNotificationTurnedOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            appAlarmsForParkingTurnedOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();

            appNotificationForDrivingTurnedOn = isNotificationChannelEnabled(this, "Driving Reminder");
            appNotificationForParkingTurnedOn =  isNotificationChannelEnabled(this, "Parking Reminder");
        }
    }

    /**
     * The prebook default timer keeps running while the screen is hidden and is stopped in
     * onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Camera permission drives QR promo scanning. Both the first request and a request after an
     * earlier denial use the same request code. A permanently disabled permission only shows a
     * toast, and a granted one starts the scanner at once.
     */
    private void promoButtonClicked(){
        PermissionHandle.checkPermission(this, Manifest.permission.CAMERA, new PermissionHandle.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
            }

            @Override
            public void onPermissionDisabled() {
                Toast.makeText(getApplicationContext(), "You need to allow Camera permission.\nIf you disable this permission, You will not able to scan.",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionGranted() {
                startBarcodeScanning();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Clears doRefresh so the resume after the permission dialog does not also pop the
        // reminder dialog. An empty result array, which comes with a cancelled request, leaves
        // scanning off.
        if (requestCode == CAMERA_ACCESS_PERMISSION_REQUEST_CODE) {
            doRefresh = false;
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanning();
            }
        }
    }

    /**
     * Scans QR codes only, with camera 0 and no beep, in the portrait capture activity. The result
     * comes back through onActivityResult under BARCODE_SCAN.
     */
    private void startBarcodeScanning() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(CreateTicket.this);
        scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
        scanIntegrator.setPrompt(getApplicationContext().getString(R.string.prompt_barcode_scan_title));
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setRequestCode(BARCODE_SCAN);
        scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
        scanIntegrator.setBarcodeImageEnabled(false);
        scanIntegrator.initiateScan();
    }
    /**
     * Request code for the scanner. onActivityResult compares against it, so changing it at
     * runtime would stop scan results being recognised.
     */
    public static int BARCODE_SCAN = 980;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null content means the scan was cancelled or read nothing, so the user is asked to
        // scan again. A read code goes to validatePromoApi.
        if (requestCode == BARCODE_SCAN) {
            doRefresh = false;
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    Toast.makeText(this, "Please scan again", Toast.LENGTH_LONG).show();
                } else {
                    String qrCode = result.getContents();
                    validatePromoApi(qrCode);
                }
            }
        }
    }

    /**
     * A code already accepted is refused locally with a toast. Otherwise the server validates it
     * together with the zone, the earlier tokens and the current duration, while the up button is
     * hidden and progress shows.
     */
    private void validatePromoApi(String qrCode){
        if(promoTokenList != null && promoTokenList.size()>0 && promoTokenList.contains(qrCode)){
            Toast.makeText(getApplicationContext(), "This promotion has already been applied", Toast.LENGTH_SHORT).show();
        }
        else{
            setProgressVisibility(true);
            String sessionToken = getSharedPreferences("userDetails", MODE_PRIVATE).getString("sessionToken", "");
            DalroBexApi api = new DalroBexApi(sessionToken);
            actionBarAsHomeVisible(false);
            JsonObjectRequest request = api.validatePromotion(qrCode,zoneId, promoTokenList,duration , getValidatePromotionSuccessListener(qrCode), errorListenerLocal());
            request.setTag(this.getClass().getName());
            sendRequest(request, getValidatePromotionSuccessListener(qrCode), errorListenerLocal(), DEVICE_SESSION);
        }
    }

    /**
     * Restores progress and the up button before passing the error and any view ids to the base
     * class's handleError. Nothing is shown if the activity is finishing.
     */
    private Response.ErrorListener errorListenerLocal(final int... disableViewIds) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressVisibility(false);
                actionBarAsHomeVisible(true);
                int[] disableIds = disableViewIds;
                if (!isFinishing()) {
                    handleError(disableIds, error);
                }
            }
        };
    }

    /**
     * Records the accepted code and updates the badge: one code shows "Applied", and three codes
     * show "Applied (3)".
     */
    private Response.Listener<JSONObject> getValidatePromotionSuccessListener(final String qrCode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    setProgressVisibility(false);
                    actionBarAsHomeVisible(true);
                    promoTokenList.add(qrCode);
                    promoText.setVisibility(View.VISIBLE);
                    if(promoTokenList.size() > 1)
                        promoText.setText("Applied ("+promoTokenList.size()+")");
                    else
                        promoText.setText("Applied");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows the settings dialog when a reminder that is on lacks what it needs, such as activity
     * recognition and notifications for driving, or notifications, channel and exact alarms for
     * parking.
     */
    private void askDrivingReminderPermission(){
        if((drivingReminder && !isDrivingReminderPermissionGiven()) || (smsReminder && ! isParkingReminderPermissionGiven())){
            showAlertForReminderSettingDisabledDialog();
        }
    }

    /**
     * Loads the client logo at no more than 400 by 400 pixels with a spinner showing. On failure
     * the app icon is set as the background. Both callbacks return false, so Glide still completes
     * its normal handling of the target.
     */
    private void loadClientImage(ImageView iconView, final String clientLogoUrl) {
        final ProgressBar progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(clientLogoUrl)
                .apply(new RequestOptions().override(400, 400))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        ImageView iconView = findViewById(R.id.app_icon);
                        iconView.setBackgroundResource(R.mipmap.app_icon);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(iconView);
    }

    /**
     * Returns false for an empty channel id. Below Android 8, or when the channel has not been
     * created, it returns true; otherwise it reports whether the channel's importance is above
     * none.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel == null) {
                    return true;
                }
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return true;
        }
        return false;
    }

    /**
     * Opens this app's notification settings, with the extras each Android level expects, then
     * finishes this screen. It returns false if starting the settings activity throws.
     */
    public boolean goToNotificationSettings(Context context) {
        String pkg = context.getPackageName();
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            startActivity(intent);
            finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the tariff-start timer so it cannot clear the nominated start after the screen is
        // gone, and pauses the button animation if it is still running.
        super.onDestroy();
        if (tariffStartTimeTimer != null) {
            tariffStartTimeTimer.cancel();
            tariffStartTimeTimer = null;
        }
        if(parkingButtonColorAnimator.isRunning() || parkingButtonColorAnimator.isStarted()){
            stopPayNowButtonAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // While a ticket start request is outstanding, back is swallowed with a toast, so the user
        // cannot leave before the result arrives.
        if(((PTApplication)getApplication()).isHasActiveRequestForParkingSessionStart())
            Toast.makeText(getApplicationContext(), getString(R.string.parking_in_progress_toast_text), Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    /**
     * On Android 10 and later, driving reminders also need activity recognition. On every level
     * they need app notifications and the driving channel enabled.
     */
    private boolean isDrivingReminderPermissionGiven(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED && appNotificationTurnedOn && appNotificationForDrivingTurnedOn){
                return true;
            }
            return false;
        }
        else{
            if(appNotificationTurnedOn && appNotificationForDrivingTurnedOn){
                return true;
            }
            return false;
        }
    }
    /**
     * Parking reminders need app notifications, the parking channel and exact alarms all
     * available. The flags come from checkRemindersEnabled.
     */
    private boolean isParkingReminderPermissionGiven(){
        if(appNotificationTurnedOn && appNotificationForParkingTurnedOn && appAlarmsForParkingTurnedOn){
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Sends the current duration in minutes as a string, with restart false; only the
        // existing-session dialog resends with restart true.
        if(v.getId() == R.id.ticket_pay_button){
            getTicket(duration + "", selectedZone.getName(), false);
        }
    }

    /**
     * True when a reminder that is on lacks either app notifications or its own channel.
     */
    private boolean shouldRequestNotificationPermission() {
        return (drivingReminder && (!appNotificationTurnedOn || !appNotificationForDrivingTurnedOn))
                || (smsReminder && (!appNotificationTurnedOn || !appNotificationForParkingTurnedOn));
    }

    /**
     * Only driving reminders on Android 10 and later need the activity recognition permission.
     */
    private boolean shouldRequestPhysicalActivityPermission(){
        return drivingReminder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Builds a bullet list of what is missing: notifications, physical activity and exact alarms.
     * When only the exact alarm setting is missing on Android 12 or later, the settings button
     * opens that alarm screen; otherwise it opens the app's details page. Ignore just closes the
     * dialog.
     */
    private void showAlertForReminderSettingDisabledDialog() {

        if(isFinishing())
            return;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            shouldRequestNotificationPermission();
        }
        String title = getString(R.string.permission_rationale_reminders_title);
        String productName = getString(R.string.permission_rationale_product_requires);

        boolean needsNotification = false;
        boolean needsActivityRecognition = shouldRequestPhysicalActivityPermission();
        ArrayList<String> permissions = new ArrayList<>();

        if(shouldRequestNotificationPermission()){
            needsNotification = true;
            productName += "\n\n\u2022 "+getString(R.string.permission_rationale_short_notification);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if(needsActivityRecognition){
            productName += "\n\n\u2022 "+getString(R.string.permission_rationale_short_physical_activity);
            permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
        }

        if(smsReminder && !appAlarmsForParkingTurnedOn){
            productName += "\n\n\u2022 "+getString(R.string.permission_rationale_short_schedule_alarm);
        }

        // only the exact alarm setting is left to grant
        final boolean openAlarmSettings = !needsNotification && !needsActivityRecognition;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(productName)
                .setTitle(title)
                .setPositiveButton(getString(R.string.settings_btn_txt), (dialog, which) -> {
                    if(true){
                        Intent intent = new Intent();
                        if(openAlarmSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        }
                        else{
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }
                        intent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
                        startActivity(intent);
                    }
                    else {
                        doRefresh = false;
                        String[] perms = new String[permissions.size()];
                        permissions.toArray(perms);
                        requestPermissionLauncher.launch(perms);
                    }
                    dialog.cancel();
                })
                .setNegativeButton("Ignore",null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Used to choose the starting allowed duration: a list whose lowest entry is a month length
     * starts there, and any other list starts from the slider default or its highest entry.
     */
    public static boolean isNumberOfMinutesMatchMonth(int value){
        // whole number of days that matches a month length
        return value % TicketDisplayUtils.MINUTES_IN_DAY == 0 &&
                TicketDisplayUtils.DAYS_IN_MONTHS.containsKey(value / TicketDisplayUtils.MINUTES_IN_DAY);
    }

    /**
     * Sets the slider range, the starting position and the matching duration, then wires the
     * slider and buttons. Slider progress is an index into allowedDurations when that list is set.
     * Otherwise it is an offset from the minimum stay, in days for multi-day zones and in minutes
     * for the rest.
     */
    private void setupDurationSpinner() {
        int max;
        int value;

        if (hasPermittedDurations()) {
            int lowestDuration  = allowedDurations.get(0);
            boolean isLowestDurationValidMonthHourCombination = isNumberOfMinutesMatchMonth(lowestDuration);

            if (isLowestDurationValidMonthHourCombination) {
                duration = allowedDurations.get(0);  //if permitted duration, use the lowest value upon setup
            } else {
                duration = allowedDurations.get(allowedDurations.size() - 1); //if permitted duration, use the highest value upon setup
            }
        } else {
            duration = maxStay; //not permitted duration,use the highest value upon setup
        }


        // Converts stays into slider units. A one-to-seven-day zone gives 1 to 7, while a
        // 30-to-120-minute zone keeps 30 to 120.
        int localMinStay = 0;
        int localMaxStay = 0;
        if (isMultipleDayParking){
            localMinStay = minStay / TicketDisplayUtils.MINUTES_IN_DAY;
            localMaxStay = maxStay / TicketDisplayUtils.MINUTES_IN_DAY;
        }
        else {
            localMinStay = minStay;
            localMaxStay = maxStay;
        }

        if (hasPermittedDurations()) {
            durationSpinner.setMax(allowedDurations.size()-1);
            int lowestDuration = allowedDurations.get(0);
            boolean isLowestDurationValidMonthHourCombination = isNumberOfMinutesMatchMonth(lowestDuration);
            if (isLowestDurationValidMonthHourCombination) {
                durationSpinner.setProgress(0);
                duration = allowedDurations.get(0);
            }else {

                // Splits 0 to 1 into equal bands, one per allowed duration. With four durations
                // the bands end at 0.25, 0.5, 0.75 and 1.0, so a default of 0.6 falls in the third
                // band and selects index 2.
                ArrayList<Double> allowedDurationsSplit = new ArrayList<>();
                for(int i = 0 ; i < allowedDurations.size() ; i++){
                    allowedDurationsSplit.add(((double) (i+1))/allowedDurations.size());
                }

                double previousDurationValue = 0;
                int defaultDurationIndex  = -1;
                if(durationSliderDefault != 0){
                    for(int i = 0 ; i< allowedDurationsSplit.size(); i++){
                        if(durationSliderDefault > previousDurationValue && durationSliderDefault <= allowedDurationsSplit.get(i)){
                            defaultDurationIndex = i;
                            break;
                        }
                        previousDurationValue = allowedDurationsSplit.get(i);
                    }
                }
                else{
                    defaultDurationIndex = 0;
                }
                // A default outside every band falls back to the last, highest duration.
                if(defaultDurationIndex == -1 || defaultDurationIndex >= allowedDurations.size())
                    defaultDurationIndex = allowedDurations.size()-1;
                duration = allowedDurations.get(defaultDurationIndex);
                durationSpinner.setProgress(defaultDurationIndex);

            }
        } else {

            // Maps the fraction onto the unit range. For 30 to 120 minutes and a default of 0.5,
            // steps is 91, progress is 45, the duration is 75 minutes and the slider max is 90.
            int localMinStayNormal = localMinStay == 0 ? 1 : localMinStay;
            int currentValue = 0;
            int normalisedValue  = 0;
            if(durationSliderDefault != 0) {
                double steps = Math.ceil(localMaxStay + 1 - localMinStay);
                normalisedValue = (int) (durationSliderDefault * steps);
                currentValue = localMinStay + normalisedValue;
            }
            else{
                currentValue = localMinStayNormal+0;
            }
            // With that range a default of 1 gives 0 + 181 = 181, which is clamped to 180.
            if(currentValue > localMaxStay){
                currentValue = localMaxStay;
                normalisedValue = currentValue;
            }

            if (isMultipleDayParking){
                duration = currentValue * TicketDisplayUtils.MINUTES_IN_DAY;
            }else{
                duration = currentValue;
            }

            max = localMaxStay - localMinStay;
            value = normalisedValue;
            durationSpinner.setMax(max);
            durationSpinner.setProgress(value);
        }

        if (DurationTV != null)
            DurationTV.setText(TicketDisplayUtils.getDurationDisplayString(duration, isMultipleDayParking, true));

        // Called once here so the expiry label matches the starting duration before any slider
        // movement.
        calculateTicketExpiryTime();

        SharedPreferences prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        final String sessionToken = prefs.getString("sessionToken", "");
        final String cellNumber = prefs.getString("phoneNumber", "");

        final int finalLocalMinStay = localMinStay;
        durationSpinner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With a zero minimum, progress 0 is pushed to 1 and this call returns early, so a
                // zero-minute duration is never stored. The nested setProgress call comes back
                // through here with i equal to 1.
                if (hasPermittedDurations()) {
                    duration = allowedDurations.get(i);
                } else {
                    if(i == 0 && finalLocalMinStay == 0) {
                        durationSpinner.setProgress(1);
                        return;
                    }
                    else{
                        duration = finalLocalMinStay + i;
                        if (isMultipleDayParking){
                            duration = (finalLocalMinStay + i)* TicketDisplayUtils.MINUTES_IN_DAY;
                        }
                    }
                }

                DurationTV.setText(TicketDisplayUtils.getDurationDisplayString(duration,isMultipleDayParking,true));
                calculateTicketExpiryTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelPendingTicketCostRequest();
                expiryDurationLimit = null;
                showPendingTicketCostRequest();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleTicketCostRequest(sessionToken, cellNumber);
            }
        });



        final int finalLocalMaxStay = localMaxStay;
        // The maximum is compared in slider units, days for multi-day zones, so the button stops
        // at the top of the range. Each press clears the cap and reschedules the quote.
        incrementButton.setOnClickListener(view -> {
            int currentValue = duration;
            if (isMultipleDayParking){
                currentValue = duration / TicketDisplayUtils.MINUTES_IN_DAY;
            }
            
            if (currentValue < finalLocalMaxStay) {
                expiryDurationLimit = null;
                durationSpinner.setProgress(durationSpinner.getProgress() + 1);
                showPendingTicketCostRequest();
                scheduleTicketCostRequest(sessionToken, cellNumber);
            }
        });
        
        
        // At progress 0 with a zero minimum, the slider is nudged to 1 instead, matching the rule
        // in onProgressChanged. Other presses step down, clear the cap and reschedule the quote.
        decrementButton.setOnClickListener(view -> {
            int currentValue = duration;
            if (isMultipleDayParking){
                currentValue = duration / TicketDisplayUtils.MINUTES_IN_DAY;
            }

            if (currentValue >= finalLocalMinStay) {
                if(durationSpinner.getProgress() == 0 && minStay == 0)
                    durationSpinner.setProgress(1);
                else {
                    expiryDurationLimit = null;
                    durationSpinner.setProgress(durationSpinner.getProgress() - 1);
                    showPendingTicketCostRequest();
                    scheduleTicketCostRequest(sessionToken, cellNumber);
                }
            }
        });
    }

    /**
     * The spinner replaces the price while a quote is pending, and INVISIBLE keeps the layout from
     * jumping.
     */
    private void showPendingTicketCostRequest() {
        expectedCostTextView.setVisibility(View.INVISIBLE);
        expectedCostSpinner.setVisibility(View.VISIBLE);
    }

    private void hidePendingTicketCostRequest() {
        expectedCostTextView.setVisibility(View.VISIBLE);
        expectedCostSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels the timer, the task and any tagged request already queued, so a late response from
     * an older duration cannot overwrite the label.
     */
    private void cancelPendingTicketCostRequest() {
        if (expectedCostTimer != null) {
            expectedCostTimer.cancel();
        }
        if (expectedCostTask != null) {
            expectedCostTask.cancel();
        }
        getRequestQueue().cancelAll(TICKET_COST_REQUEST_TAG);
    }

    /**
     * Debounces quotes: any earlier one is cancelled, and this one runs 500 ms later on the
     * timer's thread. The start time is truncated to the minute, so 10:42:37 is quoted as
     * 10:42:00, and it is stored so the expiry label uses the same start as the quote.
     */
    private void scheduleTicketCostRequest(final String sessionToken, final String cellNumber) {
        final DalroBexApi api = new DalroBexApi(sessionToken);
        cancelPendingTicketCostRequest();
        expectedCostTimer = new Timer();
        expectedCostTask = new TimerTask() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(prePaidTicketNominatedStartTime != null ? prePaidTicketNominatedStartTime : new Date());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                ticketCostStartTime = calendar.getTime();
                String requestDate = dateFormat.format(ticketCostStartTime);
                GsonRequest request = api.getTicketCost(cellNumber, selectedZone.getName(), vehicleNumberPlate, vehicleState,
                        requestDate, duration, getExpectedCostSuccessListener(), getExpectedCostErrorListener());
                request.setTag(TICKET_COST_REQUEST_TAG);
                sendRequest(request, getExpectedCostSuccessListener(), getExpectedCostErrorListener(), TicketCost.class, DEVICE_SESSION);
            }
        };
        expectedCostTimer.schedule(expectedCostTask, DURATION_SLIDER_DEBOUNCE_DELAY_MS);
    }

    private Response.Listener<TicketCost> getExpectedCostSuccessListener() {
        return new Response.Listener<TicketCost>() {
            @Override
            public void onResponse(TicketCost expectedCost) {
                // The server quote sets the price and the duration cap. Expiry is then recomputed
                // against the quoted start, before ticketCostStartTime is cleared for the next
                // change.
                expectedCostTextView.setText(getString(R.string.price_display_2, expectedCost.getCostInDollars()));
                expiryDurationLimit = expectedCost.getTicketDuration();
                calculateTicketExpiryTime();
                ticketCostStartTime = null;
                hidePendingTicketCostRequest();
            }
        };
    }

    private Response.ErrorListener getExpectedCostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed quote shows "-" and drops any cap, so the expiry label is no longer
                // limited.
                expectedCostTextView.setText("-");
                expiryDurationLimit = null;
                hidePendingTicketCostRequest();
            }
        };
    }

    /**
     * Expiry is the start plus duration. The start is the quoted start if set, else the nominated
     * start, else now. If a quote cap is shorter, expiry is capped and the slider is moved back;
     * that setProgress can re-enter through onProgressChanged, but this outer call sets the label
     * last, so the exceeded note stays.
     */
    private void calculateTicketExpiryTime() {
        Date ticketStartTime = ticketCostStartTime;
        if (ticketStartTime == null) {
            ticketStartTime = prePaidTicketNominatedStartTime != null ? prePaidTicketNominatedStartTime : new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ticketStartTime);
        calendar.add(Calendar.MINUTE, duration);
        Calendar maxCalendar = null;
        if (expiryDurationLimit != null) {
            maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(ticketStartTime);
            maxCalendar.add(Calendar.MINUTE, expiryDurationLimit.intValue());
        }

        boolean maxDurationReached = false;
        if (maxCalendar != null) {
            if (calendar.after(maxCalendar)) {
                maxDurationReached = true;
            }
        }

        Date expiryTime;
        if (maxDurationReached && expiryDurationLimit != null) {
            int schedulerValue;

            // Finds the largest allowed duration within the cap. For [60, 120, 180] and a
            // 90-minute cap, the loop stops at index 1, stepping back gives index 0, and expiry
            // becomes start plus 60. A cap below every entry also ends on index 0.
            if (hasPermittedDurations()) {
                schedulerValue = 0;
                for (int i = 0; i < allowedDurations.size(); i++) {
                    if (expiryDurationLimit < allowedDurations.get(i)) {
                        break;
                    }
                    schedulerValue = i + 1;
                }
                schedulerValue = schedulerValue != 0 ? schedulerValue - 1 : schedulerValue;
                Calendar allowedDurationCalendar = Calendar.getInstance();
                allowedDurationCalendar.setTime(ticketStartTime);
                allowedDurationCalendar.add(Calendar.MINUTE, allowedDurations.get(schedulerValue));
                expiryTime = allowedDurationCalendar.getTime();

            } else {
                expiryTime = maxCalendar.getTime();
                // Slider units are days when multi-day and count up from the minimum, so a
                // 2880-minute limit with a one-day minimum becomes progress 1.
                if (isMultipleDayParking) {
                    schedulerValue = expiryDurationLimit.intValue() / TicketDisplayUtils.MINUTES_IN_DAY - minStay / TicketDisplayUtils.MINUTES_IN_DAY;
                } else {
                    schedulerValue = expiryDurationLimit.intValue() - minStay;
                }
            }
            durationSpinner.setProgress(schedulerValue);

        } else {
            expiryTime = calendar.getTime();
        }
        // Adds a same-day word when expiry falls today, or the medium date otherwise. For example,
        // a 30-hour ticket shows its time followed by tomorrow's date.
        String expiryTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(expiryTime);
        String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(expiryTime);
        String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
        expiryTimeString += dateString.equals(today) ? (" " + getResources().getString(R.string.ticket_expiry_same_day)) : (" " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiryTime));
        expiryTimeString = maxDurationReached ? expiryTimeString + " " + getResources().getString(R.string.ticket_expiry_duration_exceeded) : expiryTimeString;
        ticketExpiryTextView.setText(expiryTimeString);
    }

    /**
     * Returns null for a missing or unparsable time, for all-day zones, and once today's tariff
     * time has passed. Otherwise it returns a prompt naming that time of day. Only the hour,
     * minute and second of the parsed value are used.
     */
    public static String getNextTariffText(Context context,boolean isAllDay, String nextTariff) {

        if(nextTariff == null)
            return null;

        Date curTime = new Date();
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            Calendar otherTimeCal = Calendar.getInstance();
            otherTimeCal.setTime(dateFormatter.parse(nextTariff));

            Calendar currentTimeCal = Calendar.getInstance();
            currentTimeCal.set(Calendar.HOUR_OF_DAY, otherTimeCal.get(Calendar.HOUR_OF_DAY));
            currentTimeCal.set(Calendar.MINUTE, otherTimeCal.get(Calendar.MINUTE));
            currentTimeCal.set(Calendar.SECOND, otherTimeCal.get(Calendar.SECOND));

            int result = TicketDisplayUtils.compareTimes(curTime, currentTimeCal.getTime());

            if (!isAllDay && result < 0) {
                return String.format(context.getResources().getString(R.string.next_tariff_prompt_text), TicketDisplayUtils.timeFormat.format(currentTimeCal.getTime()));
            }
            return null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Both formatters follow the device's locale and 12 or 24 hour setting, for the nominated
     * start shown on the row.
     */
    private DateFormat getDateFormatFromSettings() {
        return android.text.format.DateFormat.getLongDateFormat(getApplicationContext());
    }

    private DateFormat getTimeFormatFromSettings() {
        return android.text.format.DateFormat.getTimeFormat(getApplicationContext());
    }

    /**
     * Allows picking from now up to preBookHours ahead, in one-minute steps. Out-of-range picks
     * show the cached prebook note as a toast. A valid pick replaces the row's second line with
     * the date and time, clears the cap, recomputes expiry and requests a new quote.
     */
    private void showDateTimePicker() {
        Calendar futureCalendar = Calendar.getInstance();
        futureCalendar.add(Calendar.HOUR, preBookHours);
        SharedPreferences prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        final String sessionToken = prefs.getString("sessionToken", "");
        final String cellNumber = prefs.getString("phoneNumber", "");
        new SingleDateAndTimePickerDialog.Builder(this)
                .title(getString(R.string.prepaid_ticket_nominate_date_time_title))
                .displayAmPm(!android.text.format.DateFormat.is24HourFormat(this))
                .defaultDate(Calendar.getInstance().getTime())
                .minutesStep(1)
                .curved()
                .mustBeOnFuture()
                .minDateRange(Calendar.getInstance().getTime())
                .maxDateRange(futureCalendar.getTime())
                .mainColor(getResources().getColor(R.color.primary))
                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {

                    }
                })
                .dateOutOfRangeListener(new SingleDateAndTimePicker.OnOutOfRangeDateSelectedListener() {
                    @Override
                    public void onOutOfRangeDateSelected(Date outOfRangeDate) {
                        Toast.makeText(CreateTicket.this, getPreBookInfoText(), Toast.LENGTH_LONG).show();
                    }
                })
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        prePaidTicketNominatedStartTime = date;
                        if (prePaidTicketNominatedStartTime != null) {
                            String dateString = getDateFormatFromSettings().format(prePaidTicketNominatedStartTime);
                            SpannableString dateSpan = new SpannableString(dateString);
                            dateSpan.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.textColor)),
                                    0,
                                    dateString.length(),
                                    0);
                            String timeString = getTimeFormatFromSettings().format(prePaidTicketNominatedStartTime);
                            SpannableString timeSpan = new SpannableString(timeString);
                            timeSpan.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.textColor)),
                                    0,
                                    timeString.length(),
                                    0);
                            int postNewLineIndex = nominatedStartTimeView.getText().toString().indexOf("\n");
                            if (postNewLineIndex != -1) {
                                String preInfoText = nominatedStartTimeView.getText().toString().substring(0, postNewLineIndex);
                                nominatedStartTimeView.setText(preInfoText);
                            }
                            nominatedStartTimeView.append("\n");
                            nominatedStartTimeView.append(dateSpan);
                            nominatedStartTimeView.append("  ");
                            nominatedStartTimeView.append(timeSpan);
                        }
                        expiryDurationLimit = null;
                        calculateTicketExpiryTime();
                        showPendingTicketCostRequest();
                        scheduleTicketCostRequest(sessionToken, cellNumber);
                    }
                })
                .display();
    }


    /**
     * The tariff and discount popups share this dialog, with the message centred at 16 dp; the
     * message view exists only after show(), so styling comes last.
     */
    private void showTariffDialog(String popupTitle, String tariffText) {
        ContextThemeWrapper myContextThemeWrapper=new ContextThemeWrapper(this, R.style.AlertDialogStyle);

        AlertDialog.Builder builder = new AlertDialog.Builder(myContextThemeWrapper);
        builder.setMessage(tariffText);
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                null);

        builder.setTitle(popupTitle);
        AlertDialog shownDialog = builder.show();
        TextView textView = (TextView) shownDialog.findViewById(android.R.id.message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Stored driving setting 1 hides the toggle and turns the reminder on, 2 hides it and turns it
     * off, and 3 shows it turned on. Any other value leaves both the visibility and the flag as
     * they were, yet is still written back to preferences.
     */
    private void displayCorrectDrivingReminderOption(int drivingSetting) {
        if (!isAllowStopParkingForDrivingDispay || (isOfflineParking)) {
            findViewById(R.id.ticket_driving_reminder_layout).setVisibility(View.GONE);
            this.drivingReminder = false;
        } else {
            if (drivingSetting == 1) {
                findViewById(R.id.ticket_driving_reminder_layout).setVisibility(View.GONE);
                this.drivingReminder = true;
            } else if (drivingSetting == 2) {
                findViewById(R.id.ticket_driving_reminder_layout).setVisibility(View.GONE);
                this.drivingReminder = false;
            } else if (drivingSetting == 3) {
                findViewById(R.id.ticket_driving_reminder_layout).setVisibility(View.VISIBLE);
                this.drivingReminder = true;
            }
        }
        prefs.edit().putInt(DRIVING_REMINDER, drivingSetting).apply();
    }

    /**
     * When a reminder toggle is visible, the fee text gets "Fee Guide" underlined: 9 characters
     * from where it is found, or no underline if absent. Tapping opens the stored fee guide URL or
     * the default. The section is hidden when both toggles are gone.
     */
    private void displayCorrectReminderOptions(){
        if(!Utils.isAucklandVersion() && (findViewById(R.id.ticket_sms_reminder_layout).getVisibility() == View.VISIBLE || findViewById(R.id.ticket_driving_reminder_layout).getVisibility() == View.VISIBLE)){
            TextView textView = findViewById(R.id.signup_sms_reminder_charge);
            String rawText = getString(R.string.create_ticket_fee_charge);

            int start = rawText.indexOf("Fee Guide");
            SpannableStringBuilder spanStr = new SpannableStringBuilder(rawText);
            if(start > -1)
                spanStr.setSpan(new UnderlineSpan(), start, start+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = getApplicationContext().getSharedPreferences("userDetails", MODE_PRIVATE)
                            .getString("FeeGuideURL", getResources().getString(R.string.FeeGuideURLDefault));
                    startActivity(Utils.HandleURL(url,getApplicationContext()," Fee Guide"));
                }
            });
            textView.setText(spanStr);
        }

        if(findViewById(R.id.ticket_sms_reminder_layout).getVisibility() == View.GONE && findViewById(R.id.ticket_driving_reminder_layout).getVisibility() == View.GONE){
            findViewById(R.id.reminders_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same 1, 2 and 3 mapping as the driving setting. Offline zones hide the SMS toggle and turn
     * the reminder off.
     */
    private void displayCorrectSmsReminderOption(int smsSetting) {
        if (isOfflineParking) {
            findViewById(R.id.ticket_sms_reminder_layout).setVisibility(View.GONE);
            this.smsReminder = false;
        } else {
            if (smsSetting == 1) {
                findViewById(R.id.ticket_sms_reminder_layout).setVisibility(View.GONE);
                this.smsReminder = true;
            } else if (smsSetting == 2) {
                findViewById(R.id.ticket_sms_reminder_layout).setVisibility(View.GONE);
                this.smsReminder = false;

            } else if (smsSetting == 3) {
                findViewById(R.id.ticket_sms_reminder_layout).setVisibility(View.VISIBLE);
                this.smsReminder = true;
            }
        }
        prefs.edit().putInt(SMS_REMINDER, smsSetting).apply();
    }

    /**
     * Shows a started or paid notice unless this is an offline zone without off-street details. It
     * then hands the activity to the review helper and closes the screen.
     */
    private void goHome(String vehicleMessagePart) {

        if(!selectedZone.isOfflineZone() || offstreetParkingDetails!=null) {
            String screenMessage = "Parking Session Started";
            if(offstreetParkingDetails != null)
                screenMessage = "Parking Successfully Paid";
            NotificationHelper.showNotification(getBaseContext(), screenMessage, vehicleMessagePart, NotificationFragment.TYPE_SUCCESS);
        }
        GoogleReviewHelper.monitor(this);
        finish();
    }

    /**
     * Each call flips the flag. The value is read only when the ticket is requested, together with
     * the permission checks.
     */
    public void onToggleClicked(View view) {
        smsReminder = !smsReminder;
    }

    public void onToggleClickedForDrivingReminder(View view) {
        drivingReminder = !drivingReminder;
    }

    /**
     * Hiding the up arrow while a request runs leaves no in-screen way back besides the blocked
     * back button.
     */
    private void actionBarAsHomeVisible(boolean visible){
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    /**
     * Locks the screen before sending: the animation is stopped, the button disabled with wait
     * text, progress shown, the app-wide in-flight flag set and the up and promo controls hidden.
     * Reminder flags go out only with their permissions; an SMS reminder without permission is
     * sent as a separate flag. The nominated start is sent in UTC, or null to start now.
     */
    private void getTicket(String mins, String selectedZone ,final boolean restart) {
        if(parkingButtonColorAnimator.isRunning() || parkingButtonColorAnimator.isStarted()){
            stopPayNowButtonAnimation();
        }
        payNowButton.setText(getString(R.string.start_parking_wait_prompt));
        payNowButton.setTextColor(getResources().getColor(R.color.white));
        parkingButtonColorAnimator.cancel();
        payNowButton.setEnabled(false);
        setProgressVisibility(true);
        SharedPreferences prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", "");
        DalroBexApi api = new DalroBexApi(sessionToken);
        ((PTApplication) getApplication()).setHasActiveRequestForParkingSessionStart(true);
        actionBarAsHomeVisible(false);
        promoBtn.setVisibility(View.INVISIBLE);
        GsonRequest request ;
        request = api.createTicket(mins, selectedZone, vehicleId, smsReminder && isParkingReminderPermissionGiven(), drivingReminder && isDrivingReminderPermissionGiven(), smsReminder && !isParkingReminderPermissionGiven(), prePaidTicketNominatedStartTime != null ? dateFormat.format(prePaidTicketNominatedStartTime) : null, promoTokenList, restart,false, createTicketSuccessListener(), errorListener(R.id.ticket_pay_button));
        request.setTag(this.getClass().getName());

        sendRequest(request, createTicketSuccessListener(), errorListener(R.id.ticket_pay_button),Ticket.class, DEVICE_SESSION);
    }

    /**
     * Logs one event naming which reminders were on for the ticket. Nothing is logged when both
     * are off.
     */
    private void recordFirebaseEventsOfReminders() {

        if(!drivingReminder && smsReminder) {
            bundle.putString("value", "android");
            ((PTApplication)getApplicationContext()).getFirebaseAnalytics().logEvent("sms_reminder_ticket_success_only", bundle);
        }
        else if(!smsReminder && drivingReminder) {
            bundle.putString("value", "android");
            ((PTApplication)getApplicationContext()).getFirebaseAnalytics().logEvent("driving_reminder_ticket_success_only", bundle);
        }
        else if(smsReminder && drivingReminder) {
            bundle.putString("value", "android");
            ((PTApplication)getApplicationContext()).getFirebaseAnalytics().logEvent("reminders_ticket_success_both", bundle);
        }
        else if(drivingReminder) {
            bundle.putString("value", "android");
            ((PTApplication)getApplicationContext()).getFirebaseAnalytics().logEvent("driving_reminder_notification_request", bundle);
        }
    }
    /**
     * The text colour pulses between white and transparent every 800 ms, reversing forever. The
     * animator is built once, and later calls only restart it.
     */
    private void startPayNowButtonAnimation() {
        if(parkingButtonColorAnimator == null) {
            parkingButtonColorAnimator = ObjectAnimator.ofInt(payNowButton, "textColor", Color.WHITE, Color.TRANSPARENT);
            parkingButtonColorAnimator.setDuration(800);
            parkingButtonColorAnimator.setEvaluator(new ArgbEvaluator());
            parkingButtonColorAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            parkingButtonColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        parkingButtonColorAnimator.start();
    }

    private void stopPayNowButtonAnimation(){
        parkingButtonColorAnimator.pause();
    }

    @Override
    protected String getScreenName() {
        return "Create Ticket View";
    }


    @Override
    public Response.ErrorListener errorListener(final int... disableViewIds) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((PTApplication)getApplication()).setHasActiveRequestForParkingSessionStart(false);
                actionBarAsHomeVisible(true);
                promoBtn.setVisibility(View.VISIBLE);
                if (!isFinishing()) {
                    try {

                        if (disableViewIds.length > 0) {
                            for (int viewId: disableViewIds) {
                                findViewById(viewId).setEnabled(true);
                            }
                        }

                        if(isOfflineParking){
                            if(offstreetParkingDetails != null){
                                payNowButton.setText(R.string.title_section_pay_parking);
                            }else{
                                payNowButton.setText(getString(R.string.ticket_generate_barcode));
                            }
                        }else {
                            payNowButton.setText(getString(R.string.ticket_pay_button));
                        }

                        if(!parkingButtonColorAnimator.isRunning())
                            startPayNowButtonAnimation();

                        String responseString = new String(
                                error.networkResponse.data,
                                "utf-8"
                        );
                        JSONObject obj = new JSONObject(responseString);
                        int serviceCode = obj.getInt("ServiceCode");
                        // This message text with code 140010 opens a payment details dialog:
                        // Update goes to the account menu, Cancel closes the screen.
                        if (!TextUtils.isEmpty(obj.getString("ScreenMessage")) && obj.getString("ScreenMessage").contains("Parking Failed Missing argument") && serviceCode == 140010) {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateTicket.this);
                            dialogBuilder.setTitle(R.string.settings_card_button);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton(
                                    R.string.update_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Utils.launchAccountMenu(CreateTicket.this, getString(R.string.settings_account_payment_details_name));
                                        }
                                    });

                            dialogBuilder.setNegativeButton(
                                    R.string.cancel_button_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });

                            String screenMessage = String.format(getString(R.string.setup_paymentdetails), getString(R.string.app_name), getString(R.string.setup_paymentdetails_purpose_parking));
                            dialogBuilder.setMessage(screenMessage);
                            dialogBuilder.show();
                        } else if (serviceCode == 140100) {
                            String msg = TextUtils.isEmpty(obj.getString("ScreenMessage")) ? getString(R.string.alert_ticket_existing_session_message) : obj.getString("ScreenMessage").replace(". ", ".\n");
                            AlertDialog.Builder builder = new AlertDialog.Builder(CreateTicket.this);
                            builder.setTitle(R.string.alert_ticket_existing_session_title);
                            builder.setMessage(msg);
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    R.string.alert_ticket_existing_session_keep,
                                    (dialog, id) -> {
                                        getApplicationContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"));
                                        finish();
                                    });

                            builder.setNegativeButton(
                                    R.string.alert_ticket_existing_session_restart,
                                    (dialog, id) -> getTicket(Integer.toString(duration), selectedZone.getName(), true)
                            );
                            builder.show();
                        } else {
                            NotificationHelper.showNotification(CreateTicket.this,getString(R.string.alert_generic_title),obj.getString("ScreenMessage"), NotificationFragment.TYPE_FAIL);
                        }
                    } catch (Exception e) {
                        NotificationHelper.showNotification(CreateTicket.this, getString(R.string.alert_generic_error_title),
                                getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
                    }
                    setProgressVisibility(false);
                }
            }
        };
    }

    /**
     * On success the in-flight flag is cleared, the new balance stored and reminders scheduled,
     * and a refresh is broadcast. goHome runs either straight away or after the post-initiate
     * dialog is dismissed, because that dialog cannot be cancelled.
     */
    private Response.Listener<Ticket> createTicketSuccessListener() {
        return new Response.Listener<Ticket>() {
            @Override
            public void onResponse(Ticket ticket) {
                Bundle analyticsParams = new Bundle();
                analyticsParams.putString("value", "android");
                ((PTApplication) getApplicationContext()).getFirebaseAnalytics().logEvent("android_old_on_ticket_response_called", analyticsParams);
                recordFirebaseEventsOfReminders();
                ((PTApplication)getApplication()).setHasActiveRequestForParkingSessionStart(false);
                actionBarAsHomeVisible(true);
                ParkingAuthFragment.ClearZoneText = true;
                SharedPreferences prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
                prefs.edit().putFloat("balance", ticket.getBalance().floatValue()).apply();
                setProgressVisibility(false);
                String vehicleMessagePart = getString(R.string.for_vehicle_rego, vehicleNumberPlate.toUpperCase());
                ParkingFragment.sendNotification = true;
                Utils.scheduleTicketNotifications(CreateTicket.this, ticket.getScheduleReminders());
                if(postInitMessage != null && !postInitMessage.isEmpty()){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateTicket.this);
                    dialogBuilder.setTitle("Info");
                    SpannableString messageBody = new SpannableString(postInitMessage);
                    Linkify.addLinks(messageBody, Linkify.ALL);

                    getApplicationContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"));
                    dialogBuilder.setMessage(messageBody);
                    dialogBuilder.setCancelable(false);

                    dialogBuilder.setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goHome(vehicleMessagePart);
                                }
                            });
                    final AlertDialog shownDialog = dialogBuilder.show();
                    TextView textView = (TextView) shownDialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    getApplicationContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"));
                    goHome(vehicleMessagePart);
                }
            }
        };
    }


    /**
     * True only for a non-null, non-empty list. It decides between index-based and unit-based
     * slider handling throughout.
     */
    private boolean hasPermittedDurations() {
        return !(allowedDurations == null || allowedDurations.isEmpty());
    }

    /**
     * Builds the out-of-range toast text once and caches it, since preBookHours does not change
     * after onCreate.
     */
    private String getPreBookInfoText() {
        if (preBookInfoText == null) {
            preBookInfoText = new StringBuilder()
                    .append(getString(R.string.nominated_date_out_range_info_text_part_1))
                    .append(" ")
                    .append(String.format(
                            getString(R.string.nominated_date_out_range_info_text_part_2),
                            TicketDisplayUtils.getDurationDisplayString(preBookHours * 60,
                                    (preBookHours * 60) % TicketDisplayUtils.MINUTES_IN_DAY == 0,
                                    false)))
                    .toString();
        }
        return preBookInfoText;
    }
    private String preBookInfoText;

}
