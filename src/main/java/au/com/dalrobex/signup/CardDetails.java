package au.com.dalrobex.signup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.PTCard;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionHandle;
import au.com.dalrobex.helper.Utils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-up step between Signup (account details) and VehicleDetails (the last step). It takes the
 * payment card, typed or with its number scanned by card.io, checks it on the device and hands it
 * on as the "cardDetails" bundle. Nothing is sent to the server here: VehicleDetails puts the card
 * into its single sign-up request as UserPaymentMeansRequest. Skipping the card starts
 * VehicleDetails without the bundle, and the account is then created without payment means.
 */
@SuppressWarnings("deprecation")
public class CardDetails extends BaseActivity implements View.OnClickListener, TextWatcher {

    private static final int MY_SCAN_REQUEST_CODE = 15;
    private static final int CAMERA_ACCESS_PERMISSION_REQUEST_CODE = 33;

    private EditText cardholderEdit, numberEdit, expiryEdit, cvvEdit;
    private Button nextButton;
    private boolean homeAsBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);
        setTitle(R.string.card_title);

        cardholderEdit = findViewById(R.id.card_cardholder);
        numberEdit = findViewById(R.id.card_number);
        expiryEdit = findViewById(R.id.card_expiry);
        cvvEdit = findViewById(R.id.card_cvv);
        nextButton = findViewById(R.id.card_next_button);

        nextButton.setOnClickListener(this);
        findViewById(R.id.card_skip_button).setOnClickListener(this);
        findViewById(R.id.scan_card_button).setOnClickListener(this);

        numberEdit.addTextChangedListener(this);
        expiryEdit.addTextChangedListener(this);
        cardholderEdit.addTextChangedListener(this);
        cvvEdit.addTextChangedListener(this);

        // The same accepted-card notes as the account's card screen.
        findViewById(R.id.paymentExpressLogo).setVisibility(isAucklandVersion() ? View.VISIBLE : View.GONE);
        findViewById(R.id.dinersClub).setVisibility(isAucklandVersion() ? View.VISIBLE : View.GONE);

        homeAsBack = getIntent().getBooleanExtra("homeAsBack", false);
    }

    @Override
    protected String getScreenName() {
        return "Card Details View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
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
     * Like VehicleDetails: with homeAsBack (as Signup asks) this only closes, back to Signup.
     * Otherwise the journey restarts at PhoneVerification.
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
        if (view.getId() == R.id.card_next_button) {
            Bundle cardDetails = readCardDetails();
            if (cardDetails != null) {
                gotoVehicleDetails(cardDetails);
            }
        } else if (view.getId() == R.id.card_skip_button) {
            gotoVehicleDetails(null);
        } else if (view.getId() == R.id.scan_card_button) {
            PermissionHandle.checkPermission(this,
                    android.Manifest.permission.CAMERA,
                    new PermissionHandle.PermissionAskListener() {
                        @Override
                        public void onPermissionAsk() {
                            requestPermissions(new String[]{
                                    android.Manifest.permission.CAMERA
                            }, CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
                        }

                        @Override
                        public void onPermissionPreviouslyDenied() {
                            requestPermissions(new String[]{
                                    android.Manifest.permission.CAMERA
                            }, CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
                        }

                        @Override
                        public void onPermissionDisabled() {
                            Toast.makeText(CardDetails.this,
                                    getString(R.string.card_camera_permission_needed),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPermissionGranted() {
                            startActivityForResult(Utils.GetCardIOIntent(CardDetails.this), MY_SCAN_REQUEST_CODE);
                        }
                    });
        }
    }

    /**
     * Checks the form the way EditCard does and returns the bundle VehicleDetails reads
     * (cardholder, cardNumber, expiryMonth, expiryYear as two digits, cvv), or null after telling
     * the user what is wrong.
     */
    private Bundle readCardDetails() {
        String cardholder = cardholderEdit.getText().toString().trim();
        // Removes the grouping spaces the number field inserts every four digits.
        String number = numberEdit.getText().toString().replace(" ", "");
        String expiry = expiryEdit.getText().toString();
        String cvv = cvvEdit.getText().toString().trim();

        // A name starting with four digits is most likely the card number typed in the wrong field.
        Matcher isNumber = Pattern.compile("\\d{4}.*").matcher(cardholder);
        if (isNumber.matches()) {
            cardholderEdit.setError(getString(R.string.alert_credit_card_name_same_as_number));
            return null;
        }

        // "MM/YY": VehicleDetails sends "20" + year + "-" + month + "-28".
        String[] expirySplit = expiry.split("/");
        int expiryMonth, expiryYear;
        try {
            if (expirySplit.length != 2 || expirySplit[1].length() != 2) {
                throw new NumberFormatException(expiry);
            }
            expiryMonth = Integer.parseInt(expirySplit[0]);
            expiryYear = Integer.parseInt(expirySplit[1]);
        } catch (NumberFormatException e) {
            showInvalid(expiryEdit, R.string.alert_invalid_expiry_date);
            return null;
        }

        PTCard card = new PTCard(number, expiryMonth, expiryYear, cvv);
        if (!card.validateNumber()) {
            showInvalid(numberEdit, R.string.alert_invalid_credit_card);
            return null;
        }
        if (!card.validateExpiryDate()) {
            showInvalid(expiryEdit, R.string.alert_invalid_expiry_date);
            return null;
        }
        if (!card.validateCVC()) {
            showInvalid(cvvEdit, R.string.card_invalid_cvv);
            return null;
        }

        Bundle cardDetails = new Bundle();
        cardDetails.putString("cardholder", cardholder);
        cardDetails.putString("cardNumber", number);
        cardDetails.putInt("expiryMonth", expiryMonth);
        cardDetails.putInt("expiryYear", expiryYear);
        cardDetails.putString("cvv", cvv);
        return cardDetails;
    }

    private void showInvalid(EditText field, int messageId) {
        NotificationHelper.showNotification(this,
                getString(R.string.alert_generic_validation_fail_title),
                getString(messageId),
                NotificationFragment.TYPE_FAIL);
        field.setError(getString(messageId));
    }

    /**
     * The last step, VehicleDetails, sends the sign-up and then opens MainActivity. It returns here
     * on back (homeAsBack).
     */
    private void gotoVehicleDetails(Bundle cardDetails) {
        Intent vehicleDetailsIntent = new Intent(this, VehicleDetails.class);
        vehicleDetailsIntent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        vehicleDetailsIntent.putExtra("userDetails", getIntent().getBundleExtra("userDetails"));
        if (cardDetails != null) {
            vehicleDetailsIntent.putExtra("cardDetails", cardDetails);
        }
        vehicleDetailsIntent.putExtra("destination", getIntent().getStringExtra("destination"));
        vehicleDetailsIntent.putExtra("homeAsBack", true);
        startActivity(vehicleDetailsIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_ACCESS_PERMISSION_REQUEST_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Utils.GetCardIOIntent(this), MY_SCAN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanner reads the number only (Utils.GetCardIOIntent); name and CVV are taken when
        // present. The expiry is left for the user to type.
        if (requestCode == MY_SCAN_REQUEST_CODE && intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard resultCard = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            if (resultCard == null) {
                return;
            }
            if (!TextUtils.isEmpty(resultCard.cardNumber)) {
                numberEdit.setText(groupInFours(resultCard.cardNumber));
            }
            if (!TextUtils.isEmpty(resultCard.cardholderName)) {
                cardholderEdit.setText(resultCard.cardholderName);
            }
            if (resultCard.cvv != null) {
                cvvEdit.setText(resultCard.cvv);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher serves all four fields; s is the changed field's own text. Unlike EditCard,
        // which goes by focus, a change to another field never rewrites the number.
        if (s == numberEdit.getText()) {
            String grouped = groupInFours(s.toString());
            if (!grouped.equals(s.toString())) {
                // Keep the cursor after the same number of digits as before the regrouping.
                int cursor = Math.min(start + count, s.length());
                int digitsBeforeCursor = s.subSequence(0, cursor).toString().replace(" ", "").length();
                numberEdit.setText(grouped);
                numberEdit.setSelection(positionAfterDigits(grouped, digitsBeforeCursor));
            }
        } else if (s == expiryEdit.getText()) {
            String input = s.toString();
            // Adds "/" after the second typed digit, so "07" becomes "07/". Deleting back to "07"
            // does not add it again, so the user can delete past it.
            if (s.length() > start && input.length() == 2) {
                expiryEdit.setText(input + "/");
                expiryEdit.setSelection(expiryEdit.getText().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkFieldsForEmptyValues();
    }

    /**
     * "4111111111111111" gives "4111 1111 1111 1111".
     */
    private static String groupInFours(String value) {
        String digits = value.replaceAll("\\s", "");
        StringBuilder grouped = new StringBuilder();
        for (int part = 0; part < digits.length(); part += 4) {
            if (part > 0) {
                grouped.append(' ');
            }
            grouped.append(digits, part, Math.min(digits.length(), part + 4));
        }
        return grouped.toString();
    }

    private static int positionAfterDigits(String grouped, int digits) {
        int position = 0;
        int seen = 0;
        while (position < grouped.length() && seen < digits) {
            if (grouped.charAt(position) != ' ') {
                seen++;
            }
            position++;
        }
        return position;
    }

    /**
     * Next is enabled once there is a name and a number, a full "MM/YY" expiry and a CVV of at
     * least 3 digits.
     */
    private void checkFieldsForEmptyValues() {
        String name = cardholderEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().trim();
        String expiry = expiryEdit.getText().toString();
        String cvv = cvvEdit.getText().toString();
        nextButton.setEnabled(!(name.isEmpty() || number.isEmpty() || expiry.length() < 5 || cvv.length() < 3));
    }
}
