/*
 * Screen that offers three choices: continue as a guest, sign up through SSOInitiateActivity, or
 * view active guest parking sessions. Values in the private userDetails preferences drive it. The
 * stored phone number goes to the guest payment page and the sign-up flow, and the sessions button
 * is visible only when both motorist and vehicle are stored. Guest parking opens a web page built
 * by Utils.HandleURL, and before that a terms and conditions dialog may appear whose confirmation
 * starts the same page.
 */
package au.com.dalrobex.signup;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.sso.SSOInitiateActivity;

public class SignupIntermediate extends BaseActivity implements View.OnClickListener {
    private Dialog termsAndConditionsDialog;
    private Button activeSessionsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_intermediate);
        Button   btnGuest = findViewById(R.id.guest_btn);
        Button   btnSignup = findViewById(R.id.signup);
        activeSessionsBtn = findViewById(R.id.guest_sessions_btn);
        btnSignup.setOnClickListener(this);
        btnGuest.setOnClickListener(this);
        activeSessionsBtn.setOnClickListener(this);
        // App settings are fetched with a success callback that ignores the result. Failures go to
        // errorListener().
        Utils.GetAppSettings(this, appSettings -> {
        }, errorListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs in onResume rather than onCreate, so the button reflects values stored
        // while another screen was in front. INVISIBLE keeps the button's space in the layout.
        SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
        String motorist  = userDetails.getString("motorist", null);
        String vehicle   = userDetails.getString("vehicle", null);
        if (motorist == null || vehicle == null) {
            activeSessionsBtn.setVisibility(View.INVISIBLE);
        } else {
            activeSessionsBtn.setVisibility(View.VISIBLE);
        }
    }

    private void startGuestParkingActivity(SharedPreferences userDetails) {
        String guestEndPoint = getResources().getString(R.string.GuestPaymentEndPoint);
        String guestParkingPaymentUrl = "https://www.parking-app.example/" + guestEndPoint;
        String activeSessionsUrl = "https://www.parking-app.example/" + getResources().getString(R.string.guest_parking_sessions_url) ;
        String phoneNumber = userDetails.getString("phoneNumber", null);

        // The phone query is added only for a stored, non-empty number. Uri.encode escapes it, so
        // "+61 400" becomes "?phone=%2B61%20400".
        if (phoneNumber != null && !phoneNumber.equals("")){
            guestParkingPaymentUrl += "?phone=" + Uri.encode(phoneNumber);
        }

        Intent intent = Utils.HandleURL(
                guestParkingPaymentUrl,
                getApplicationContext(),
                getResources().getString(R.string.guest_webview_title),
                activeSessionsUrl);
        intent.putExtra("return_parameters_to_save", new String[]{"vehicle", "motorist"});
        intent.putExtra("close_on_return_url", false);
        intent.putExtra("firebase_event_key", getResources().getString(R.string.guest_firebase_event_name));
        startActivity(intent);

    }

    @Override
    public void onClick(View view) {

        SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
        if (view.getId() == R.id.guest_btn) {

            // The dialog is created only while the field is still null, only outside the Auckland
            // version, and only while show_t_and_c_7 is unset or true. Its callback starts guest
            // parking.
            if (!isAucklandVersion() && termsAndConditionsDialog == null
                    && userDetails.getBoolean("show_t_and_c_7", true)) {

                termsAndConditionsDialog =
                        Utils.showTermsAndConditionsDialog(
                                this,
                                userDetails,
                                (dialogInterface, i)
                                        -> startGuestParkingActivity(userDetails));
            }

            // If the dialog was just shown, guest parking waits for its callback. If there is no
            // dialog, or it has been dismissed, guest parking starts here. A later tap after a
            // dismissal therefore starts directly, because the field is no longer null.
            if (termsAndConditionsDialog == null || !termsAndConditionsDialog.isShowing()) {
                startGuestParkingActivity(userDetails);
            }

        } else if (view.getId() == R.id.signup) {
            String phoneNumber = userDetails.getString("phoneNumber", null);
            Intent intent = new Intent(this, SSOInitiateActivity.class);
            intent.putExtra("destination", "home");
            intent.putExtra("phoneNumber", phoneNumber);
            startActivity(intent);
            // The SSO screen opens with a fade in and fade out instead of the default transition.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (view.getId() == R.id.guest_sessions_btn) {

            String guestUrl = "https://www.parking-app.example/" + getResources().getString(R.string.guest_parking_sessions_url);

            // Missing values default to empty strings, which gives a URL ending in
            // "?motorist=&vehicle=". Because the button is visible only when both values are
            // stored, this case does not arise from a visible button.
            String motorist  = userDetails.getString("motorist", "");
            String vehicle   = userDetails.getString("vehicle", "");

            String activeSessionUrl = guestUrl + "?motorist=" + motorist + "&vehicle=" + vehicle;
            Intent showGuestSessions = Utils.HandleURL(
                    activeSessionUrl,
                    getApplicationContext(),
                    getResources().getString(R.string.guest_webview_title));
            startActivity(showGuestSessions);

        }
    }

    @Override
    protected String getScreenName() {
        return "Signup Intermediate View";
    }
}
