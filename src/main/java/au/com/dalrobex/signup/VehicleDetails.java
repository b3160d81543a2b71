/*
 * Collects the last sign-up step (vehicle registration, state, SMS and driving reminder choices,
 * top-up amount and threshold, marketing and terms ticks) and submits the whole account in one
 * request. onCreate wires the widgets and starts fetches for reminder options, top-up lists and
 * settings. Each success listener refills its spinner adapter and picks a default position, and
 * onItemSelected keeps the chosen positions in fields. The finish button validates the plate and
 * asks the server whether it is standard. The check's listeners then call SignUp2, which merges
 * those fields with the userDetails and cardDetails bundles from the launching intent into one
 * JSON body.
 */
package au.com.dalrobex.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.WebViewActivity;
import au.com.dalrobex.api.PTCard;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.AppLaunchState;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.SmsReminderOption;
import au.com.dalrobex.models.State;
import au.com.dalrobex.models.TopUpAmount;
import au.com.dalrobex.models.TopUpThreshold;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text and spinner-selection listener, so onClick, onTextChanged and
 * onItemSelected each dispatch on the source view or its id.
 */
public class VehicleDetails extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {

    private EditText vehicleReg;
    private Spinner threshHoldSpinner;
    private Spinner stateSpinner, smsReminderSpinner, topUpSpinner, drivingReminderSpinner;
    /**
     * Both lists stay null until the reminder-options response arrives, and the touch listeners
     * use that null to decide whether to fetch again.
     */
    private List<SmsReminderOption> smsOptions, driveOptions;
    private ArrayAdapter<SmsReminderOption> smsAdapter, drivingAdapter;
    /**
     * Toggled by the tick-box views in onClick. tcAccepted is read when the validity check
     * returns, not when the finish button is pressed.
     */
    private boolean advertisingAccepted = false;
    private boolean tcAccepted = false;

    private String sessionToken;
    private State stateSelected;
    ProgressDialog mSignUpProgress;

    /**
     * Bundles passed by the previous screen. userDetails must be present before any top-up fetch
     * or SignUp2, since both read keys from it. cardDetails is null when no card was entered.
     */
    private Bundle userDetails, cardDetails;
    /**
     * These are adapter positions, not money amounts. SignUp2 uses them to index topUpAmounts and
     * topUpThresholds.
     */
    private int amountSelected = 0;
    private int thresholdSelected = 0;
    private String vehicleRegistrationSelected;
    /**
     * Reminder spinner positions. SignUp2 sends each one plus one, so position 0 becomes 1.
     */
    private int smsReminderSelected = 0, driveReminderSelected = 0;
    private ArrayAdapter<TopUpAmount> topUpAdapter;
    private List<TopUpAmount> topUpAmounts;
    private ArrayAdapter<TopUpThreshold> topUpThresholdAdapter;
    private List<TopUpThreshold> topUpThresholds;
    private SharedPreferences sp;
    /**
     * Set once the user confirms the non-standard-plate dialog and sent as UserAckSpecialPlate.
     * Nothing in this screen resets it to false.
     */
    private boolean vehicleValidityAlertShown;
    /**
     * Read from the homeAsBack extra. When true, back just closes this screen instead of reopening
     * phone verification.
     */
    private boolean homeAsBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // The finish button, both tick boxes and the terms text are all first wired to onClick,
        // which tells them apart by view id.
        Button continueButton = findViewById(R.id.signup_finish_button);
        continueButton.setOnClickListener(this);

        drivingReminderSpinner = findViewById(R.id.signup_driving_reminder);
        smsReminderSpinner = findViewById(R.id.signup_sms_reminder);
        smsReminderSpinner.setOnItemSelectedListener(this);
        drivingReminderSpinner.setOnItemSelectedListener(this);
        // Returning false leaves the touch unconsumed, so the spinner still opens. A missing list
        // starts a fetch whose response fills the adapter afterwards.
        smsReminderSpinner.setOnTouchListener((v, event) -> {
            if (smsOptions == null) {
                getSmsReminders();
            }
            return false;
        });
        // The driving spinner triggers the same fetch, because one reminder response fills both
        // adapters.
        drivingReminderSpinner.setOnTouchListener((v, event) -> {
            if (driveOptions == null) {
                getSmsReminders();
            }
            return false;
        });
        // Adapters start empty. The success listeners clear and refill them on each response.
        smsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        drivingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        smsReminderSpinner.setAdapter(smsAdapter);
        drivingReminderSpinner.setAdapter(drivingAdapter);

        topUpSpinner = findViewById(R.id.signup_topup_amount);
        topUpSpinner.setOnItemSelectedListener(this);
        topUpSpinner.setOnTouchListener((v, event) -> {
            // The amounts are re-fetched on touch when they are missing or came back empty.
            // Results replace the adapter contents.
            if (topUpAmounts == null || topUpAmounts.isEmpty()) {
                getTopUpAmount();
            }
            return false;
        });
        topUpAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        topUpSpinner.setAdapter(topUpAdapter);

        threshHoldSpinner = findViewById(R.id.signup_topup_threshold);
        threshHoldSpinner.setOnItemSelectedListener(this);
        // Same refetch rule as the amount spinner, applied to the threshold list.
        threshHoldSpinner.setOnTouchListener((v, event) -> {
            if (topUpThresholds == null || topUpThresholds.isEmpty()) {
                getTopUpThreshold();
            }
            return false;
        });
        topUpThresholdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        threshHoldSpinner.setAdapter(topUpThresholdAdapter);

        // The tick boxes are plain views, and their ticked look comes from swapping the background
        // drawable in onClick.
        View advertisingCheckBox = findViewById(R.id.signup_advertising_checkbox);
        advertisingCheckBox.setOnClickListener(this);

        View tcCheckbox = findViewById(R.id.signup_tc_checkbox);
        tcCheckbox.setOnClickListener(this);

        TextView tcTextView = findViewById(R.id.signup_tc_textview);
        tcTextView.setOnClickListener(this);

        // When isAucklandVersion() is true the SMS charge note is hidden. Either way a second
        // click listener is attached to it further down.
        if (isAucklandVersion()) {
            findViewById(R.id.signup_sms_reminder_charge).setVisibility(View.GONE);
        } else {
            TextView smsRemninder = findViewById(R.id.signup_sms_reminder_charge);
            smsRemninder.setOnClickListener(this);
        }

        stateSpinner = findViewById(R.id.signup_state_of_registration);

        // The state picker is visible only when isDalroBexVersion() is true, the same test onClick
        // uses to decide where the state comes from.
        findViewById(R.id.state_of_registration_comp).setVisibility(isDalroBexVersion() ? View.VISIBLE : View.GONE);

        String[] stateStrings = getResources().getStringArray(R.array.vehicle_state);
        String[] stateValues = getResources().getStringArray(R.array.vehicle_state_values);
        // One extra slot holds the placeholder prompt at index 0 with an empty code, so entry i of
        // the resource arrays lands at index i + 1.
        State[] states = new State[stateValues.length + 1];

        states[0] = new State(getResources().getString(R.string.create_state_of_registration), "");

        // Names and codes are paired only when both arrays have the same length. For example,
        // three names and three codes fill indexes 1 to 3.
        if (stateStrings.length == stateValues.length) {
            for (int i = 0; i < stateStrings.length; i++) {
                states[i + 1] = new State(stateStrings[i], stateValues[i]);
            }
        }

        ArrayAdapter<State> stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, states);
        stateSpinner.setAdapter(stateAdapter);

        this.vehicleReg = findViewById(R.id.signup_vehicle_reg);
        this.vehicleReg.addTextChangedListener(this);

        // This preferences file also supplies the device credentials read in SignUp2 and the link
        // URLs read by the click listeners below.
        this.sp = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        // An empty token is used when none is stored.
        sessionToken = sp.getString("sessionToken", "");
        userDetails = getIntent().getBundleExtra("userDetails");
        cardDetails = getIntent().getBundleExtra("cardDetails");

        // Reminder options are fetched for every build. Top-up lists are fetched only when
        // isAucklandVersion() is false, since that build sends zero top-ups.
        getSmsReminders();

        if (!isAucklandVersion()) {
            getTopUpAmount();
            getTopUpThreshold();
        }

        getSettings();

        TextView tv = findViewById(R.id.signup_tc_textview);
        String tcText = getString(R.string.signup_tc);
        // indexOf is case-sensitive, so if the string has no lowercase "terms" the text is shown
        // without an underline.
        int tcPositionStart = tcText.indexOf("terms");

        SpannableStringBuilder tcBuilder = new SpannableStringBuilder(tcText);
        if (tcPositionStart > -1) {
            // The underline runs from "terms" to the end of the text, so any words after it are
            // underlined too.
            tcBuilder.setSpan(new UnderlineSpan(), tcPositionStart, tcText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This listener replaces the one set on the same view earlier in onCreate. The URL comes
        // from the TermsAndConditionsURL preference, or the default resource when the key is
        // absent.
        tv.setOnClickListener(view -> startActivity(Utils.HandleURL(getApplicationContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                .getString("TermsAndConditionsURL",
                        getResources().getString(R.string.TermsAndConditionsURLDefault)
                ), getApplicationContext(), "Terms & Conditions")));
        tv.setText(tcBuilder);

        TextView smsRemainderStr = findViewById(R.id.signup_sms_reminder_charge);
        String feeGuide = getString(R.string.signup_sms_reminder_charge);
        int glColor = feeGuide.indexOf("Fee Guide");

        SpannableStringBuilder fgBuilder = new SpannableStringBuilder(feeGuide);
        if (glColor > -1) {
            // 9 is the length of "Fee Guide". For the text "See our Fee Guide." the match is at 8,
            // so the span 8 to 17 covers exactly those two words.
            fgBuilder.setSpan(new UnderlineSpan(), glColor, glColor + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Replaces the listener set earlier in onCreate when isAucklandVersion() is false. The
        // link uses the FeeGuideURL preference, falling back to a resource default.
        smsRemainderStr.setOnClickListener(view ->
                {
                    startActivity(Utils.HandleURL(
                            getApplicationContext()
                                    .getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                                    .getString("FeeGuideURL",
                                            getResources()
                                                    .getString(R.string.FeeGuideURLDefault)
                                    ),
                            getApplicationContext(), "Fee Guide")
                    );
                }
        );
        smsRemainderStr.setText(fgBuilder);

        homeAsBack = getIntent().getBooleanExtra("homeAsBack", false);
    }

    @Override
    protected String getScreenName() {
        return "Vehicle Details View";
    }

    @Override
    protected void onPostResume() {
        // Runs after every resume, so the card bundle is re-read from the current intent and the
        // top-up sections follow it each time.
        super.onPostResume();
        cardDetails = getIntent().getBundleExtra("cardDetails");
        View topUpAmountID = findViewById(R.id.topUpContainerId);
        View topUpThresholdId = findViewById(R.id.topUpThresholdId);
        findViewById(R.id.smsReminderContainerId).setVisibility(View.VISIBLE);
        findViewById(R.id.drivingReminderContainerId).setVisibility(View.VISIBLE);
        // Top-up amount, threshold and balance header show only when card details exist and
        // isAucklandVersion() is false. The warning message uses the same condition in negated
        // form.
        topUpAmountID.setVisibility(cardDetails != null && !isAucklandVersion() ? View.VISIBLE : View.GONE);
        topUpThresholdId.setVisibility(cardDetails != null && !isAucklandVersion() ? View.VISIBLE : View.GONE);
        findViewById(R.id.accountBalanceHeaderContainerId).setVisibility(cardDetails != null && !isAucklandVersion() ? View.VISIBLE : View.GONE);
        findViewById(R.id.topUpThresholdWarningMsgId).setVisibility(cardDetails == null || isAucklandVersion() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow goes through the same path as the hardware back key.
        if (i == android.R.id.home) {
            handleBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Unless homeAsBack is set, reopens PhoneVerification with CLEAR_TOP and NEW_TASK and forwards
     * the ticketDetails extra. finish runs in both cases.
     */
    private void handleBackPressed() {
        if (!homeAsBack) {
            Intent phoneIntent = new Intent(this, PhoneVerification.class);
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            phoneIntent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
            startActivity(phoneIntent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_finish_button:
                // The text is trimmed here even though onTextChanged already strips anything that
                // is not a letter or digit.
                vehicleRegistrationSelected = ((EditText) findViewById(R.id.signup_vehicle_reg)).getText().toString().trim();
                // Only the DalroBex build shows the state picker. Other builds always send the
                // fixed state code "O".
                stateSelected = isDalroBexVersion() ? (State) stateSpinner.getSelectedItem() : new State("Overseas", "O");
                // The plate is checked only when validation passes. Sign-up itself starts from the
                // check's response listeners, not from here.
                if (Validation.validateSignUpVehicleDetails(this, vehicleRegistrationSelected, stateSelected.code)) {
                    DalroBexApi api = new DalroBexApi(sessionToken);
                    // New listener instances are built for the API call and again for sendRequest,
                    // both from the same factory methods.
                    JsonObjectRequest request = api.checkIfVehicleRegistrationIsValid(vehicleRegistrationSelected, stateSelected.code, vehicleValidityCheckSuccessListener(), vehicleValidityErrorListener());
                    request.setTag(this.getClass().getName());
                    sendRequest(request, vehicleValidityCheckSuccessListener(), vehicleValidityErrorListener(), DEVICE_SESSION);
                }
                break;
            case R.id.signup_advertising_checkbox:
                // The drawable set is the one for the new state: an unticked flag shows tickedbox,
                // and then the flag is flipped.
                if (advertisingAccepted) {
                    findViewById(R.id.signup_advertising_checkbox).setBackgroundResource(R.drawable.tickbox);
                } else {
                    findViewById(R.id.signup_advertising_checkbox).setBackgroundResource(R.drawable.tickedbox);
                }
                advertisingAccepted = !advertisingAccepted;
                break;
            case R.id.signup_tc_checkbox:
                if (tcAccepted) {
                    findViewById(R.id.signup_tc_checkbox).setBackgroundResource(R.drawable.tickbox);
                } else {
                    findViewById(R.id.signup_tc_checkbox).setBackgroundResource(R.drawable.tickedbox);
                }
                tcAccepted = !tcAccepted;
                break;
            case R.id.signup_tc_textview:
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("url", "https://terms-host.example/docs/TANDC.html");
                startActivity(i);
                break;
        }
    }

    /**
     * Handles the validity check result. A standard plate goes straight to sign-up if terms are
     * ticked. Any other answer shows a non-cancelable dialog: confirm records the acknowledgement
     * and then applies the same terms check, while cancel leaves the user on this screen.
     */
    private Response.Listener<JSONObject> vehicleValidityCheckSuccessListener() {
        return response -> {
            try {
                // A missing isStandard key counts as non-standard and leads to the dialog.
                if (response.has("isStandard") && response.getBoolean("isStandard")) {
                    if (tcAccepted) {
                        SignUp2();
                    } else {
                        NotificationHelper.showNotification(VehicleDetails.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_tc_not_accepted), NotificationFragment.TYPE_FAIL);
                    }
                } else {
                    String alertMessage = getString(R.string.vehicle_registration_vailidity_check_failed_alert_message);
                    // A non-empty ScreenMessage from the server replaces the default message text.
                    if (response.has("ScreenMessage") && !TextUtils.isEmpty(response.getString("ScreenMessage"))) {
                        alertMessage = response.getString("ScreenMessage");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetails.this);
                    builder.setTitle(getString(R.string.confirm_button_text));
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm_button_text, (dialogInterface, i) -> {
                        vehicleValidityAlertShown = true;
                        if (tcAccepted) {
                            SignUp2();
                        } else {
                            NotificationHelper.showNotification(VehicleDetails.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_tc_not_accepted), NotificationFragment.TYPE_FAIL);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    });
                    builder.setMessage(alertMessage);
                    builder.show();
                }

            } catch (JSONException e) {
            }
        };
    }

    /**
     * A failed check does not block sign-up. With terms ticked it proceeds, and the
     * acknowledgement flag keeps whatever value it had.
     */
    private Response.ErrorListener vehicleValidityErrorListener() {
        return error -> {
            if (tcAccepted) {
                SignUp2();
            } else {
                NotificationHelper.showNotification(VehicleDetails.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_tc_not_accepted), NotificationFragment.TYPE_FAIL);
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Drop non-alphanumeric characters when the registration is not purely alphanumeric
        if (!s.toString().matches("[a-zA-Z0-9]+")) {
            // The length check skips the case where the text was cut back to the change position,
            // such as deleting the last character or clearing the field. Without it, an empty
            // field would fail the pattern and setText would re-enter this method without end.
            // Every non-alphanumeric character is removed, wherever it was typed, and setText
            // re-enters this method with the shorter text.
            if (s.length() > start) {
                String text = this.vehicleReg.getText().toString();
                text = text.replaceAll("[^a-zA-Z0-9]", "");
                // setText fires onTextChanged again. That second pass matches the pattern or
                // finds the field empty, so the loop ends.
                this.vehicleReg.setText(text);
                // Moves the cursor to the end of the cleaned text after it has been replaced.
                this.vehicleReg.setSelection(this.vehicleReg.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Shows the progress indicator, which the success listener hides. Both reminder spinners are
     * filled from this one request.
     */
    private void getSmsReminders() {
        setProgressVisibility(true);
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest getSmsRequest = api.getSmsReminderOptions(getSmsRemindersSuccessListener(), errorListener());
        getSmsRequest.setTag(this.getClass().getName());
        sendRequest(getSmsRequest, getSmsRemindersSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getSmsRemindersSuccessListener() {
        return response -> {
            // Fresh lists each time, so a repeated fetch replaces the options instead of adding to
            // them. A parse error part way keeps the items added before it.
            smsOptions = new ArrayList<>();
            driveOptions = new ArrayList<>();
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
            try {
                JSONArray ja = response.getJSONArray("SmsReminderOptionList");
                for (int i = 0; i < ja.length(); i++) {
                    // Each JSON element is parsed twice, so the two spinners hold separate
                    // objects.
                    smsOptions.add(gson.fromJson(ja.getJSONObject(i).toString(), SmsReminderOption.class));
                    driveOptions.add(gson.fromJson(ja.getJSONObject(i).toString(), SmsReminderOption.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            smsAdapter.clear();
            drivingAdapter.clear();
            smsAdapter.addAll(smsOptions);
            drivingAdapter.addAll(driveOptions);

            // Selects the first option whose description contains "Ask" in both spinners. For
            // descriptions [Never, Ask me, Always] position 1 is chosen. With no match, neither
            // spinner's selection is changed here.
            int loc = 0;
            for (SmsReminderOption option : smsOptions) {
                if (option.getDescription().contains("Ask")) {
                    smsReminderSpinner.setSelection(loc);
                    drivingReminderSpinner.setSelection(loc);
                    break;
                }
                loc++;
            }
            setProgressVisibility(false);
        };
    }

    private void getSettings() {
        DalroBexApi api = new DalroBexApi(sessionToken);
        // The settings listener comes from Utils.collectSessionSettings over the shared
        // preferences. No progress indicator is shown and no tag is set for this request.
        JsonObjectRequest request = api.getSettings(Utils.collectSessionSettings(sp), errorListener());
        sendRequest(request, Utils.collectSessionSettings(sp), errorListener(), DEVICE_SESSION);
    }

    /**
     * Reads the postcode from userDetails, so it must only run when the intent carried that
     * bundle.
     */
    private void getTopUpAmount() {
        setProgressVisibility(true);
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest getTopUpAmountRequest = api.getTopUpAmount(userDetails.getString("postcode"), getTopUpAmountSuccessListener(), errorListener());
        getTopUpAmountRequest.setTag(this.getClass().getName());
        sendRequest(getTopUpAmountRequest, getTopUpAmountSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getTopUpAmountSuccessListener() {
        return response -> {
            topUpAmounts = new ArrayList<>();
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
            try {
                JSONArray ja = response.getJSONArray("TopUpAmountList");
                for (int i = 0; i < ja.length(); i++) {
                    topUpAmounts.add(gson.fromJson(ja.getJSONObject(i).toString(), TopUpAmount.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            topUpAdapter.clear();
            topUpAdapter.addAll(topUpAmounts);

            // Picks the first entry equal to 0 or 10. For amounts [20, 10, 50] position 1 is
            // chosen. When neither value is present, amountSelected keeps its previous value.
            int loc = 0;
            for (TopUpAmount topUpAmount : topUpAmounts) {
                if (topUpAmount.getAmount() == 0) {
                    amountSelected = loc;
                    break;
                }
                if (topUpAmount.getAmount() == 10) {
                    amountSelected = loc;
                    break;
                }
                loc++;
            }
            // Keeps the spinner in step with amountSelected, so the value shown is the one SignUp2
            // indexes.
            topUpSpinner.setSelection(amountSelected);
            setProgressVisibility(false);
        };
    }

    private void getTopUpThreshold() {
        setProgressVisibility(true);
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest getTopUpThresholdRequest = api.getTopUpThreshold(userDetails.getString("postcode"), getTopUpThresholdSuccessListener(), errorListener());
        getTopUpThresholdRequest.setTag(this.getClass().getName());
        sendRequest(getTopUpThresholdRequest, getTopUpThresholdSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getTopUpThresholdSuccessListener() {
        return response -> {
            topUpThresholds = new ArrayList<>();
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
            try {
                JSONArray ja = response.getJSONArray("TopUpThresholdList");
                for (int i = 0; i < ja.length(); i++) {
                    topUpThresholds.add(gson.fromJson(ja.getJSONObject(i).toString(), TopUpThreshold.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            topUpThresholdAdapter.clear();
            topUpThresholdAdapter.addAll(topUpThresholds);

            // Same rule as for amounts, with 5 in place of 10. For thresholds [10, 5, 20] position
            // 1 is chosen.
            int loc = 0;
            for (TopUpThreshold thresh : topUpThresholds) {
                if (thresh.getAmount() == 0) {
                    thresholdSelected = loc;
                    break;
                }
                if (thresh.getAmount() == 5) {
                    thresholdSelected = loc;
                    break;
                }
                loc++;
            }
            threshHoldSpinner.setSelection(thresholdSelected);
            setProgressVisibility(false);
        };
    }

    /**
     * Builds and sends the sign-up request from userDetails, device credentials in preferences,
     * and the choices held in fields. onClick must have set vehicleRegistrationSelected and
     * stateSelected first. The body holds UserRequest with nested UserDeviceDetails, an optional
     * UserPaymentMeansRequest and ParkingTagAccount.
     */
    private void SignUp2() {
        // The validity listeners can reach this after the activity has started finishing, and
        // returning early avoids showing a dialog on a closing screen.
        if (isFinishing()) {
            return;
        }

        signUpProgressShow();

        DalroBexApi api = new DalroBexApi(sessionToken);

        String username = userDetails.getString("username"),
                email = userDetails.getString("email"),
                firstName = userDetails.getString("firstname"),
                lastName = userDetails.getString("lastname"),
                password = userDetails.getString("password"),
                number = userDetails.getString("phoneNumber"),
                addr1 = userDetails.getString("address1"),
                addr2 = userDetails.getString("address2"),
                addr3 = userDetails.getString("town"),
                pcode = userDetails.getString("postcode");

        int yearOb = userDetails.getInt("yearOfBirth");

        JSONObject userDeviceDetails = new JSONObject();
        // Missing device credentials are sent as empty strings.
        String deviceUniqueId = sp.getString("deviceUniqueId", "");
        String devicePassword = sp.getString("devicePassword", "");
        try {
            userDeviceDetails.put("DeviceUniqueId", deviceUniqueId);
            userDeviceDetails.put("DevicePassword", devicePassword);
            userDeviceDetails.put("PlatformId", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject user;

        // The crmid overload is used only when isAucklandVersion() is true and the bundle holds a
        // crmid.
        if (isAucklandVersion() && userDetails.getString("crmid") != null) {
            user = api.CreateUserRequestObject(username, email, firstName, lastName, password, number, addr1, addr2, addr3, pcode, yearOb, userDetails.getString("crmid"));
        } else {
            user = api.CreateUserRequestObject(username, email, firstName, lastName, password, number, addr1, addr2, addr3, pcode, yearOb);
        }

        JSONObject motorist = new JSONObject(), vehicle = new JSONObject();
        try {
            // The motorist label is the phone number after Validation removes its prefix, while
            // PhoneNumber keeps the number as stored in the bundle.
            motorist.put("Label", Validation.removePrefixFromMobileNumber(userDetails.getString("phoneNumber", "").trim()));
            // Positions are sent plus one: position 0 goes as 1, position 2 as 3.
            motorist.put("SmsReminderOption", smsReminderSelected + 1);
            motorist.put("DrivingReminderOption", driveReminderSelected + 1);
            motorist.put("PhoneNumber", userDetails.getString("phoneNumber"));

            vehicle.put("Label", vehicleRegistrationSelected);
            vehicle.put("NumberPlate", vehicleRegistrationSelected);
            vehicle.put("StateOfRegistration", stateSelected.code);
        } catch (JSONException ignored) {

        }

        JSONObject parkingTagAccount = new JSONObject();
        try {
            parkingTagAccount.put("Password", userDetails.getString("password"));
            // With isAucklandVersion() true both top-up values are sent as 0, matching the top-up
            // sections that onPostResume hides.
            if (isAucklandVersion()) {
                parkingTagAccount.put("TopUpAmount", 0);
                parkingTagAccount.put("TopUpThreshold", 0);
            } else {
                // When a list was never loaded or came back empty, 5 is sent as the fallback.
                // Otherwise the value comes from the position last reported by onItemSelected.
                parkingTagAccount.put("TopUpAmount", topUpAmounts != null && !topUpAmounts.isEmpty() ? topUpAmounts.get(amountSelected).getAmount() : 5);
                parkingTagAccount.put("TopUpThreshold", topUpThresholds != null && !topUpThresholds.isEmpty() ? topUpThresholds.get(thresholdSelected).getAmount() : 5);
            }
            parkingTagAccount.put("OptInMarketing", advertisingAccepted);
            parkingTagAccount.put("Address1", userDetails.getString("address1"));
            parkingTagAccount.put("Address2", userDetails.getString("address2"));
            parkingTagAccount.put("Town", userDetails.getString("town"));
            parkingTagAccount.put("Postcode", userDetails.getString("postcode"));
            parkingTagAccount.put("YearOfBirth", userDetails.getInt("yearOfBirth"));
            // True only after the user confirmed the non-standard-plate dialog.
            parkingTagAccount.put("UserAckSpecialPlate", vehicleValidityAlertShown);
            JSONArray motorists = new JSONArray();
            motorists.put(motorist);
            JSONArray vehicles = new JSONArray();
            vehicles.put(vehicle);

            parkingTagAccount.put("Motorists", motorists);
            parkingTagAccount.put("Vehicles", vehicles);
        } catch (JSONException ignored) {
        }

        PTCard card;

        JSONObject ptCardObj = null;
        // The payment block is built and sent only when a card bundle came from the previous
        // screen.
        if (cardDetails != null) {
            card = new PTCard(cardDetails.getString("cardNumber"), cardDetails.getInt("expiryMonth"), cardDetails.getInt("expiryYear"), cardDetails.getString("cvv"));
            card.setName(cardDetails.getString("cardholder"));
            ptCardObj = new JSONObject();
            try {
                // The date is built as text with day 28. A card object returning year 27 and month
                // 11 gives 2027-11-28.
                ptCardObj.put("ExpiryDate", "20" + card.getExpYear() + "-" + card.getExpMonth() + "-28");
                ptCardObj.put("PaymentProviderId", "1");
                ptCardObj.put("CardHolderName", card.getName());

                // When cardNumber2 is present, it is sent with the upper-cased cardType and the
                // masked number, and the raw number and CVV2 are left out. Otherwise the full
                // number, CVV2 and the card object's internal type are sent.
                if (!TextUtils.isEmpty(cardDetails.getString("cardNumber2"))) {
                    ptCardObj.put("CardNumber2", cardDetails.getString("cardNumber2"));
                    ptCardObj.put("CardType", cardDetails.getString("cardType").toUpperCase());
                    ptCardObj.put("MaskedCardNumber", cardDetails.getString("maskedCardNumber"));
                } else {
                    ptCardObj.put("CardType", card.getTypeInternal());
                    ptCardObj.put("CardNumber", card.getNumber());
                    ptCardObj.put("CVV2", card.getCVC());
                }
            } catch (JSONException ignored) {
            }
        }
        JSONObject params = new JSONObject();
        try {
            // Device details are nested inside the user object just before it is placed in the
            // body.
            user.put("UserDeviceDetails", userDeviceDetails);
            params.put("UserRequest", user);
            if (ptCardObj != null) {
                params.put("UserPaymentMeansRequest", ptCardObj);
            }
            params.put("ParkingTagAccount", parkingTagAccount);
        } catch (JSONException ignored) {
        }

        // On failure the error listener dismisses the progress dialog, and the finish button id is
        // passed along to errorListener.
        JsonObjectRequest signUpRequest = api.signUp(params, signUpSuccessListener(), errorListener(error -> signUpProgressDismiss(), new int[]{R.id.signup_finish_button}));
        signUpRequest.setTag(this.getClass().getName());
        sendRequest(signUpRequest, signUpSuccessListener(), errorListener(error -> signUpProgressDismiss(), new int[]{R.id.signup_finish_button}), DEVICE_SESSION);
    }

    /**
     * Dismisses the progress dialog first, then checks UserId. A value of 0 or less, or a missing
     * key, goes to errorListener; a positive one completes registration.
     */
    private Response.Listener<JSONObject> signUpSuccessListener() {
        return response -> {
            signUpProgressDismiss();
            try {
                int userID = response.getInt("UserId");
                // This local token shadows the field and is only written to preferences.
                String sessionToken = response.getString("SessionToken");
                if (userID <= 0) {
                    errorListener(new int[]{R.id.signup_finish_button});
                } else {
                    // The new user ID and session token are stored only when the build is not
                    // DalroBex.
                    if (!Utils.isDalroBexVersion()) {
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putInt("userID", userID);
                        spe.putString("userSessionToken", sessionToken);
                        spe.apply();
                    }

                    // Clears the show_t_and_c_9 flag in preferences before the app is marked
                    // registered.
                    sp.edit().putBoolean("show_t_and_c_9", false).apply();
                    AppLaunchState.Companion.setLaunchState(VehicleDetails.this, AppLaunchState.Registered);

                    Intent i = new Intent(VehicleDetails.this, MainActivity.class);
                    // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, and
                    // finishAffinity closes this screen and those below it in the task.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finishAffinity();

                }
            } catch (JSONException e) {
                errorListener(new int[]{R.id.signup_finish_button});
            }
        };
    }

    /**
     * Each call builds a new non-cancelable dialog and stores it in mSignUpProgress, which
     * signUpProgressDismiss later closes.
     */
    private void signUpProgressShow() {
        mSignUpProgress = new ProgressDialog(this);
        mSignUpProgress.setCancelable(false);
        mSignUpProgress.setTitle(getString(R.string.signuo_progress_title));
        mSignUpProgress.setMessage(getString(R.string.signup_progress_message));
        mSignUpProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSignUpProgress.show();
    }

    private void signUpProgressDismiss() {
        if (mSignUpProgress != null) {
            // Only a showing dialog is dismissed, and any exception thrown by dismiss is ignored.
            if (mSignUpProgress.isShowing()) {
                try {
                    mSignUpProgress.dismiss();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the keyboard when touching outside the focused text field
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The touch's raw screen coordinates are tested against the field's visible
                // rectangle. A touch inside leaves focus and keyboard alone.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the selected position per spinner by view id for SignUp2. The state spinner has no
     * selection listener and is read directly in onClick.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView != null) {
            switch (adapterView.getId()) {
                case R.id.signup_topup_amount:
                    amountSelected = i;
                    break;
                case R.id.signup_topup_threshold:
                    thresholdSelected = i;
                    break;
                case R.id.signup_sms_reminder:
                    smsReminderSelected = i;
                    break;
                case R.id.signup_driving_reminder:
                    driveReminderSelected = i;
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
