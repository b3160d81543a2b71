package au.com.dalrobex.signup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.MainActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.AppLaunchState;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionUtils;
import au.com.dalrobex.helper.Validation;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Phone number verification screen. The user is prompted to input their phone number. Upon
 * submission, the back office is contacted to check the number against records on the system, and
 * the journey then continues to the Verification Code stage.
 */
public class PhoneVerification extends BaseActivity implements View.OnClickListener {

    /** PhoneVerification bundle extra attributes, use for recreation after interruption. */
    public static final String DESTINATION = "destination";

    /**
     * Intent and saved-state keys. The same keys are forwarded to CodeVerification.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String RESEND_CODE = "resendCode";

    private static final int PHONE_STATE_PERMISSION_REQUEST_CODE = 1022;

    /** Preference key under which the phone number to verify is stored. */
    public static final String PHONE_TO_VERIFY = "PhoneToVerify";

    /** Graphical representation of the phone number input. */
    private EditText phoneNumberTV;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.background));
        setContentView(R.layout.activity_phone_verification);
        phoneNumberTV = findViewById(R.id.signup_phone_verification_number);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false); // No "back" arrow.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        setProgressVisibility(false);

        // Try recover from the saved instance state bundle, if available.
        if (savedInstanceState != null) {
            // Restored values go back into the intent, because gotoVerification and
            // onSaveInstanceState read only the intent.
            getIntent()
                    .putExtra(
                            "ticketDetails",
                            savedInstanceState.getBundle("ticketDetails"));
            getIntent().putExtra(DESTINATION, savedInstanceState.getString(DESTINATION));
            getIntent().putExtra(PHONE_NUMBER, savedInstanceState.getString(PHONE_NUMBER));
        }

        Button submitButton = findViewById(R.id.signup_phone_verification_button);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Nothing should be locally stored at this point, this is the beginning of the journey.
        SharedPreferences settings = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // This runs on every onStart, including a return from the background. Stored device
        // credentials are therefore cleared each time the screen becomes visible.
        SharedPreferences.Editor localSessionDetails = settings.edit();
        localSessionDetails.remove("deviceUniqueId");
        localSessionDetails.remove("devicePassword");
        localSessionDetails.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Try to set the telephone number to the previously pushed number, from local storage.
        SharedPreferences settings = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Defaults to "", which leaves the field as it is. After a submission this holds the
        // formatted number, so the field shows it in that form.
        this.phoneNumber = settings.getString(PHONE_TO_VERIFY, "");

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberTV.setText(this.phoneNumber);
        }
    }

    /**
     * If the up navigation item is selected the user wants to go back to the main view and cancel
     * the sign up journey.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mainIntent;
                mainIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity instead of stacking a new one.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Retain the intent extras in case the screen rotates etc.
        outState.putBundle("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        outState.putString(DESTINATION, getIntent().getStringExtra(DESTINATION));
        outState.putString(PHONE_NUMBER, getIntent().getStringExtra(PHONE_NUMBER));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.signup_phone_verification_button) {

            this.phoneNumber = phoneNumberTV.getText().toString();

            // Validation runs on the raw input. Formatting happens only after validation passes
            // and a network is available.
            if (Validation.validateMobileNumber(this, phoneNumber)) {
                if (isConnectedToNetwork()) {
                    // Mobile number contained in string is valid and there is an internet connection
                    phoneNumber = Validation.formatMobileNumber(phoneNumber);
                    checkNumberInSystem(phoneNumber);
                } else {
                    NotificationHelper.showNotification(
                            this,
                            getString(R.string.alert_generic_network_fail_title),
                            getString(R.string.alert_generic_error_body),
                            NotificationFragment.TYPE_FAIL);
                }
            } else {
                NotificationHelper.showNotification(
                        this,
                        getString(R.string.alert_generic_validation_fail_title),
                        getString(R.string.alert_phone_number_format_fail),
                        NotificationFragment.TYPE_FAIL);
            }
        }
    }

    /**
     * Check if the given phone number corresponds to an existing DalroBex account on the back office
     * system. Either way the user continues to the verification code screen.
     *
     * @param formattedNumber Phone number in the format expected by the back office.
     */
    private void checkNumberInSystem(String formattedNumber) {

        setProgressVisibility(true);
        // The button stays disabled until either listener runs, which blocks duplicate submissions
        // while the request is pending.
        findViewById(R.id.signup_phone_verification_button).setEnabled(false);

        SharedPreferences localSessionDetails =
                getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = localSessionDetails.getString("sessionToken", "");

        DalroBexApi dalroBexAPI = new DalroBexApi(sessionToken);
        JsonObjectRequest request =
                dalroBexAPI.getMotoristByPhone(
                        formattedNumber, checkNumberSuccessListener(), checkNumberErrorListener());
        // The class-name tag lets requests from this screen be matched as a group, for example by
        // Volley's cancelAll(tag).
        request.setTag(this.getClass().getName());
        sendRequest(
                request,
                checkNumberSuccessListener(),
                checkNumberErrorListener(),
                DEVICE_SESSION);
    }

    /**
     * Defines the action to take when the response to check the phone number against the system is
     * successful. The number is stored and the user continues to the verification code screen.
     */
    private Response.Listener<JSONObject> checkNumberSuccessListener() {
        // phoneNumber here is the formatted value set in onClick, and that value is what gets
        // stored.
        return response -> {

            SharedPreferences.Editor localSessionDetails =
                    getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit();
            localSessionDetails.putString(PHONE_TO_VERIFY, phoneNumber);
            localSessionDetails.apply();

            PhoneVerification.this.findViewById(R.id.signup_phone_verification_button).setEnabled(true);
            setProgressVisibility(false);

            gotoVerification();
        };
    }

    /**
     * Defines the action to take when the user can't be linked to an existing account. The journey
     * continues onwards to the verification code screen.
     */
    public Response.ErrorListener checkNumberErrorListener() {
        // Any error, including network or server failures, is handled like a successful lookup.
        // The number is stored and the journey continues.
        return error -> {

            SharedPreferences.Editor localSessionDetails =
                    getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit();
            localSessionDetails.putString(PHONE_TO_VERIFY, phoneNumber);
            localSessionDetails.apply();

            PhoneVerification.this.findViewById(R.id.signup_phone_verification_button).setEnabled(true);
            setProgressVisibility(false);

            gotoVerification();
        };
    }

    private void gotoVerification() {

        // Records the launch state before navigating, so a restart can resume at the verification
        // code stage.
        AppLaunchState.Companion.setLaunchState(this, AppLaunchState.VerificationCode);

        Intent verificationCodeIntent = new Intent(this, CodeVerification.class);
        verificationCodeIntent.putExtra(
                "ticketDetails",
                getIntent().getBundleExtra("ticketDetails"));
        verificationCodeIntent.putExtra(DESTINATION, getIntent().getStringExtra(DESTINATION));
        verificationCodeIntent.putExtra(PHONE_NUMBER, phoneNumber);

        SharedPreferences localSessionDetails =
                getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        int verificationCodePreviouslySent = localSessionDetails.getInt("awaiting_verification", 0);
        // RESEND_CODE is true unless "awaiting_verification" is exactly 1. A missing key reads as
        // 0, which gives true.
        verificationCodeIntent.putExtra(RESEND_CODE, verificationCodePreviouslySent != 1);

        // Start in a fresh task so the user can't navigate back to this screen.
        verificationCodeIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(verificationCodeIntent);
    }

    /**
     * Requests access to the phone state so that the phone number can be read from the device. If
     * permission is granted the phone number is auto-filled for the user.
     */
    private void checkPermissionAndReadTel() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted, fill in the number read from the device.

            String telephoneNumber = getTelNumber();

            // getLine1Number may give null or an empty string. In either case the field is left
            // unchanged.
            if (telephoneNumber != null && telephoneNumber.length() > 0) {
                // Remove the supplied prefix from the phone number.
                telephoneNumber = Validation.removePrefixFromMobileNumber(telephoneNumber);
                phoneNumberTV.setText(telephoneNumber);
            }
        } else {
            // Request permission to read phone state.
            PermissionUtils.requestPermission(
                    this,
                    PHONE_STATE_PERMISSION_REQUEST_CODE,
                    Manifest.permission.READ_PHONE_STATE,
                    false,
                    false,
                    R.string.permission_rationale_phone_state);
        }
    }

    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode The request code passed when requesting the permission.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != PHONE_STATE_PERMISSION_REQUEST_CODE) {
            return;
        }

        // This only fills the field on a grant. On denial the user types the number manually.
        if (PermissionUtils.isPermissionGranted(
                permissions, grantResults, Manifest.permission.READ_PHONE_STATE)) {
            // Permission granted, fill in the number read from the device.

            String telephoneNumber = getTelNumber();

            if (telephoneNumber != null && telephoneNumber.length() > 0) {
                // Remove the supplied prefix from the phone number.
                telephoneNumber = Validation.removePrefixFromMobileNumber(telephoneNumber);
                phoneNumberTV.setText(telephoneNumber);
            }
        }
    }

    /**
     * Returns null when the telephony service is unavailable or when the lookup throws, for
     * example a SecurityException when READ_PHONE_STATE is missing.
     */
    private String getTelNumber() {
        String contactNumber;
        try {

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                contactNumber = telephonyManager.getLine1Number();
            } else {
                return null;
            }
        } catch (Exception e) {
            System.out.println("Could not access phone number");
            contactNumber = null;
        }

        return contactNumber;
    }

    /** Human readable identifier for this screen that will be sent to analytics for logging. */
    @Override
    protected String getScreenName() {
        // This value is sent to analytics, so changing it splits this screen's reporting.
        return "Phone Verification View";
    }
}
