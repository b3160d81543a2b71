package au.com.dalrobex.signup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.SignIn;
import au.com.dalrobex.helper.AppLaunchState;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.models.Device;
import au.com.dalrobex.sso.SSOInitiateActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Verification code screen, the second step of the sign-up journey. The back office sends an SMS
 * code to the number entered on PhoneVerification when this device is registered against it, and
 * the user types the code here. A correct code returns the device's credentials, which are stored,
 * and the journey continues to the single sign-on sign-up (AppLaunchState.Signup).
 */
public class CodeVerification extends BaseActivity implements View.OnClickListener {

    /** Length of the SMS code, the number of boxes OtpEditText draws. */
    private static final int CODE_LENGTH = 6;

    /** Saved-state key of the password proposed for this device when the code was requested. */
    private static final String PENDING_DEVICE_PASSWORD = "pendingDevicePassword";

    /**
     * Where BaseActivity (OpenUDID_manager.sync) keeps this installation's unique id, which is the
     * DeviceUniqueId the back office registers.
     */
    private static final String OPEN_UDID_PREFS = "openudid_prefs";
    private static final String OPEN_UDID_KEY = "openudid";

    private OtpEditText codeInput;

    /** The number the code was sent to, in the format the back office expects. */
    private String phoneNumber;

    /**
     * Sent with the code request as the device's password. The back office may answer the
     * verification with its own, which then wins.
     */
    private String pendingDevicePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        setContentView(R.layout.activity_code_verification);
        setTitle(getString(R.string.screens_d_code_verification_title));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false); // No "back" arrow.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        setProgressVisibility(false);

        // Restored values go back into the intent, which the rest of the screen reads.
        if (savedInstanceState != null) {
            getIntent().putExtra("ticketDetails", savedInstanceState.getBundle("ticketDetails"));
            getIntent().putExtra(PhoneVerification.DESTINATION, savedInstanceState.getString(PhoneVerification.DESTINATION));
            getIntent().putExtra(PhoneVerification.PHONE_NUMBER, savedInstanceState.getString(PhoneVerification.PHONE_NUMBER));
            pendingDevicePassword = savedInstanceState.getString(PENDING_DEVICE_PASSWORD);
        }

        // LauncherActivity resumes this stage without the number, which PhoneVerification stored.
        phoneNumber = getIntent().getStringExtra(PhoneVerification.PHONE_NUMBER);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                    .getString(PhoneVerification.PHONE_TO_VERIFY, null);
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            // Nothing to verify against: the journey starts again at the phone number.
            gotoPhoneVerification();
            return;
        }

        TextView message = findViewById(R.id.code_verification_message);
        message.setText(getString(R.string.screens_d_code_verification_message, phoneNumber));

        codeInput = findViewById(R.id.code_verification_code);
        findViewById(R.id.code_verification_button).setOnClickListener(this);
        findViewById(R.id.code_verification_resend_button).setOnClickListener(this);
        findViewById(R.id.code_verification_change_number_button).setOnClickListener(this);

        // A code is requested on arrival from PhoneVerification (which always passes the number)
        // or when RESEND_CODE asks for one. Coming back to this stage from LauncherActivity does
        // not send another SMS; the user can ask for one.
        if (savedInstanceState == null
                && (getIntent().getBooleanExtra(PhoneVerification.RESEND_CODE, false)
                || getIntent().hasExtra(PhoneVerification.PHONE_NUMBER))) {
            requestCode(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        outState.putString(PhoneVerification.DESTINATION, getIntent().getStringExtra(PhoneVerification.DESTINATION));
        outState.putString(PhoneVerification.PHONE_NUMBER, phoneNumber);
        outState.putString(PENDING_DEVICE_PASSWORD, pendingDevicePassword);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.code_verification_button) {
            String code = codeInput.getText() == null ? "" : codeInput.getText().toString().trim();

            if (code.length() != CODE_LENGTH) {
                NotificationHelper.showNotification(
                        this,
                        getString(R.string.alert_generic_validation_fail_title),
                        getString(R.string.screens_d_code_verification_invalid_code),
                        NotificationFragment.TYPE_FAIL);
            } else if (!isConnectedToNetwork()) {
                showNetworkFailure();
            } else {
                verifyCode(code);
            }
        } else if (id == R.id.code_verification_resend_button) {
            if (isConnectedToNetwork()) {
                requestCode(true);
            } else {
                showNetworkFailure();
            }
        } else if (id == R.id.code_verification_change_number_button) {
            gotoPhoneVerification();
        }
    }

    private void showNetworkFailure() {
        NotificationHelper.showNotification(
                this,
                getString(R.string.alert_generic_network_fail_title),
                getString(R.string.alert_generic_error_body),
                NotificationFragment.TYPE_FAIL);
    }

    /**
     * Registers this device against the phone number, which makes the back office send the SMS
     * code. Each request proposes a fresh device password.
     *
     * @param confirm whether to tell the user that a new code is on its way.
     */
    private void requestCode(boolean confirm) {
        setButtonsEnabled(false);
        setProgressVisibility(true);

        pendingDevicePassword = UUID.randomUUID().toString().replace("-", "");

        String sessionToken = getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                .getString("sessionToken", "");
        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);
        Response.Listener<JSONObject> successListener = requestCodeSuccessListener(confirm);
        Response.ErrorListener errorListener = errorListener(error -> setButtonsEnabled(true));
        JsonObjectRequest request = dalroBexApi.postDeviceUDID(
                phoneNumber, getDeviceUniqueId(), pendingDevicePassword, successListener, errorListener);
        request.setTag(this.getClass().getName());
        sendRequest(request, successListener, errorListener, DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> requestCodeSuccessListener(final boolean confirm) {
        return response -> {
            setProgressVisibility(false);
            setButtonsEnabled(true);

            // The stage is (re)recorded, so a restart comes back to this screen.
            AppLaunchState.Companion.setLaunchState(this, AppLaunchState.VerificationCode);

            if (confirm) {
                NotificationHelper.showNotification(
                        this,
                        getString(R.string.alert_generic_success_title),
                        getString(R.string.screens_d_code_verification_code_sent),
                        NotificationFragment.TYPE_SUCCESS);
            }
        };
    }

    /**
     * Sends the typed code with this device's id and the number it was sent to.
     */
    private void verifyCode(String code) {
        setButtonsEnabled(false);
        setProgressVisibility(true);

        String sessionToken = getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                .getString("sessionToken", "");
        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);
        Response.Listener<Device> successListener = verifyCodeSuccessListener();
        Response.ErrorListener errorListener = errorListener(error -> {
            setButtonsEnabled(true);
            // A wrong code is typed again from the start.
            codeInput.setText("");
        });
        GsonRequest<Device> request = dalroBexApi.verifyDeviceCode(
                code, getDeviceUniqueId(), phoneNumber, successListener, errorListener);
        request.setTag(this.getClass().getName());
        sendRequest(request, successListener, errorListener, Device.class, DEVICE_SESSION);
    }

    /**
     * A verified device gets its credentials stored, which later sign-ins use (SignIn logs in with
     * deviceUniqueId and devicePassword). The session is renewed with them at once, and the
     * journey moves on to the sign-up stage.
     */
    private Response.Listener<Device> verifyCodeSuccessListener() {
        return device -> {
            setProgressVisibility(false);
            setButtonsEnabled(true);

            String devicePassword = device == null ? null : device.getDevicePassword();
            if (TextUtils.isEmpty(devicePassword)) {
                devicePassword = pendingDevicePassword;
            }
            if (TextUtils.isEmpty(devicePassword)) {
                NotificationHelper.showNotification(
                        this,
                        getString(R.string.alert_generic_error_title),
                        getString(R.string.alert_generic_error_body),
                        NotificationFragment.TYPE_FAIL);
                return;
            }

            String deviceUniqueId = device == null || TextUtils.isEmpty(device.getDeviceUniqueId())
                    ? getDeviceUniqueId()
                    : device.getDeviceUniqueId();

            SharedPreferences.Editor localSessionDetails =
                    getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit();
            localSessionDetails.putString("deviceUniqueId", deviceUniqueId);
            localSessionDetails.putString("devicePassword", devicePassword);
            localSessionDetails.putString("phoneNumber", phoneNumber);
            localSessionDetails.apply();

            AppLaunchState.Companion.setLaunchState(this, AppLaunchState.Signup);

            new SignIn(getApplicationContext(), new SignIn.SignInCallback() {
                @Override
                public void signInFinished() {
                }

                @Override
                public void signInError() {
                }
            }).renewSession(true);

            gotoSignup();
        };
    }

    private void gotoSignup() {
        Intent signupIntent = new Intent(this, SSOInitiateActivity.class);
        signupIntent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        signupIntent.putExtra(PhoneVerification.DESTINATION, getIntent().getStringExtra(PhoneVerification.DESTINATION));
        signupIntent.putExtra(PhoneVerification.PHONE_NUMBER, phoneNumber);

        // Start in a fresh task so the user can't navigate back to this screen.
        signupIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(signupIntent);
        finish();
    }

    /**
     * Back to the phone number stage, for a different number or when none is known.
     */
    private void gotoPhoneVerification() {
        AppLaunchState.Companion.setLaunchState(this, AppLaunchState.PhoneNumber);

        Intent phoneIntent = new Intent(this, PhoneVerification.class);
        phoneIntent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        phoneIntent.putExtra(PhoneVerification.DESTINATION, getIntent().getStringExtra(PhoneVerification.DESTINATION));
        phoneIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(phoneIntent);
        finish();
    }

    private void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.code_verification_button).setEnabled(enabled);
        findViewById(R.id.code_verification_resend_button).setEnabled(enabled);
        findViewById(R.id.code_verification_change_number_button).setEnabled(enabled);
    }

    private String getDeviceUniqueId() {
        return getApplicationContext()
                .getSharedPreferences(OPEN_UDID_PREFS, Context.MODE_PRIVATE)
                .getString(OPEN_UDID_KEY, null);
    }

    /** Human readable identifier for this screen that will be sent to analytics for logging. */
    @Override
    protected String getScreenName() {
        return "Code Verification View";
    }
}
