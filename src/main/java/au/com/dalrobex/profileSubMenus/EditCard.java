/*
 * Lets the user view, replace or first add the stored payment card, together with two auto-top-up
 * settings chosen from spinners. On creation it sends three requests at once: the saved card, the
 * list of top-up amounts and the list of balance thresholds. These can arrive in any order, so
 * each response handler re-selects spinner entries from the fields the others fill. A first press
 * of the button clears and unlocks the form for editing. A second press validates the input,
 * multiplies both amounts by 100, and either updates or adds the card. Success returns to the
 * profile menu, while failure unlocks the form again.
 */
package au.com.dalrobex.profileSubMenus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.ProfileMenu;
import au.com.dalrobex.R;
import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.PTCard;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionHandle;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.PaymentMeans;
import au.com.dalrobex.models.TopUpAmount;
import au.com.dalrobex.models.TopUpThreshold;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, focus, text and item-selected listener, so each callback tells
 * its sources apart by view id or by which field has focus.
 */
@SuppressWarnings("deprecation")
public class EditCard extends BaseActivity implements View.OnClickListener
        , View.OnFocusChangeListener, TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Index into topUpAmounts of the chosen top-up entry; it is read at submit time to pick the
     * amount to send.
     */
    private int topupAmountSelected = 0;
    /**
     * Index into thresholdAmounts of the chosen threshold entry, used the same way as
     * topupAmountSelected.
     */
    private int thresholdAmountSelected = 0;
    /**
     * Minimum balance used when no threshold list has loaded, and the value the threshold spinner
     * is matched against. The stored card's value overwrites it, and create mode resets it to 5.
     */
    private int minBalanceRetrieve = 5;
    /**
     * Top-up amount used when no amount list has loaded, and the value the amount spinner is
     * matched against. The stored card's value overwrites it, and create mode resets it to 10.
     */
    private int topUpAmountRetrieve = 10;
    private ImageButton scanButton;
    private EditText cardholderEdit, numberEdit, expiryEdit, cvvEdit;
    private Button updateButton;
    /**
     * Matched in onActivityResult to recognise the card scanner's result.
     */
    private static final int MY_SCAN_REQUEST_CODE = 15;

    private static final int CAMERA_ACCESS_PERMISSION_REQUEST_CODE = 33;

    /**
     * Card being edited: the server's object after a successful load, a fresh PaymentMeans in
     * create mode, and the object that submit fills and sends.
     */
    private PaymentMeans means;
    /**
     * Set only when loading the card reports that none exists; it makes updateCardDetails add a
     * card rather than update one.
     */
    private boolean isCreateMode = false;
    private ArrayAdapter<TopUpAmount> topUpAdapter;
    /**
     * Stays null until the first amount response, which lets the card-load handler know whether a
     * list is there to select from.
     */
    private List<TopUpAmount> topUpAmounts;
    private Spinner topUpSpinner;

    private ArrayAdapter<TopUpThreshold> thresholdAdapter;
    private List<TopUpThreshold> thresholdAmounts;
    private Spinner thresholdSpinner;

    /**
     * Read from the "sessionToken" key and used only for the two list requests; the card requests
     * read "userSessionToken" instead.
     */
    private String sessionToken;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        sp = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        sessionToken = sp.getString("sessionToken", "");

        cardholderEdit = (EditText) findViewById(R.id.edit_card_cardholder);
        numberEdit = (EditText) findViewById(R.id.edit_card_number);
        expiryEdit = (EditText) findViewById(R.id.edit_card_expiry);
        cvvEdit = (EditText) findViewById(R.id.edit_card_cvv);
        scanButton = (ImageButton) findViewById(R.id.scan_card_button);
        updateButton = (Button) findViewById(R.id.edit_card_button);
        scanButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        topUpSpinner = findViewById(R.id.edit_card_top_up_amount);
        // Both spinners are hidden when isAucklandVersion() is true, but they still load, and
        // submit still reads from them.
        topUpSpinner.setVisibility(isAucklandVersion() ? View.GONE : View.VISIBLE);
        topUpSpinner.setOnItemSelectedListener(this);
        topUpAdapter = new ArrayAdapter<TopUpAmount>(this, android.R.layout.simple_list_item_1, new ArrayList<TopUpAmount>());
        topUpSpinner.setAdapter(topUpAdapter);

        // Touching the spinner fetches the list again if the earlier load left it null or empty.
        // Returning false lets the spinner still handle the touch and open.
        topUpSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (topUpAmounts == null || topUpAmounts.isEmpty()) {
                    getTopUpAmount();
                }
                return false;
            }
        });
        // The spinners stay locked until the form enters edit mode through the button or create
        // mode.
        topUpSpinner.setEnabled(false);

        thresholdSpinner = findViewById(R.id.edit_card_balance_threshold);
        thresholdSpinner.setVisibility(isAucklandVersion() ? View.GONE : View.VISIBLE);
        thresholdSpinner.setOnItemSelectedListener(this);
        thresholdAdapter = new ArrayAdapter<TopUpThreshold>(this, android.R.layout.simple_list_item_1, new ArrayList<TopUpThreshold>());
        thresholdSpinner.setAdapter(thresholdAdapter);
        thresholdSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (thresholdAmounts == null || thresholdAmounts.isEmpty()) {
                    getTopUpThreshold();
                }
                return false;
            }
        });
        thresholdSpinner.setEnabled(false);

        // The three requests run concurrently; whichever finishes last decides the final spinner
        // selection from the shared fields.
        retrieveUserCardDetails();
        getTopUpAmount();
        getTopUpThreshold();

        // The watchers are attached only after retrieveUserCardDetails has written its loading
        // placeholders. Those writes therefore skip the number formatting and the button check.
        numberEdit.setOnFocusChangeListener(this);
        numberEdit.addTextChangedListener(this);
        expiryEdit.addTextChangedListener(this);
        cardholderEdit.addTextChangedListener(this);
        cvvEdit.addTextChangedListener(this);

        // The brand logos shown depend on isAucklandVersion(); the last two logos are always
        // hidden.
        findViewById(R.id.paymentExpressLogo).setVisibility(isAucklandVersion() ? View.VISIBLE : View.GONE);
        findViewById(R.id.dinersClub).setVisibility(isAucklandVersion() ? View.VISIBLE : View.GONE);
        findViewById(R.id.discover).setVisibility(View.GONE);
        findViewById(R.id.unionPay).setVisibility(View.GONE);
    }

    /**
     * Shows progress and sends the amount-list request tagged with this class name. The same
     * success and error listeners go both into the request builder and into the base class's
     * sendRequest.
     */
    private void getTopUpAmount() {
        setProgressVisibility(true);
        JsonObjectRequest request = new DalroBexApi(sessionToken)
                .getTopUpAmount("", getTopUpAmountSuccessListener(), errorListener());

        request.setTag(this.getClass().getName());
        this.sendRequest(request, getTopUpAmountSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    /**
     * Builds the handler that replaces topUpAmounts and the adapter contents and then re-applies
     * the default selection.
     */
    private Response.Listener<JSONObject> getTopUpAmountSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new list is built for every response. If a JSONException occurs, the entries
                // parsed before it are still used.
                topUpAmounts = new ArrayList<TopUpAmount>();
                Gson gsonBuilder = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    JSONArray amounts = response.getJSONArray("TopUpAmountList");
                    for (int i = 0; i < amounts.length(); i++) {
                        TopUpAmount amount = null;
                        JSONObject amountJson = amounts.getJSONObject(i);
                        amount = gsonBuilder.fromJson(amountJson.toString(), TopUpAmount.class);

                        topUpAmounts.add(amount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is cleared and refilled, so a second response for the same list
                // does not double the entries.
                topUpAdapter.clear();
                topUpAdapter.addAll(topUpAmounts);

                // With no card loaded, the first entry that is 0 or equals topUpAmountRetrieve
                // wins; with a card, only a match to the stored value counts. For example, with
                // [0, 10, 20] and no card, index 0 is chosen, while a card storing 20 picks index
                // 2. With no match, the previous index is kept.
                int i = 0;
                for (TopUpAmount amount : topUpAmounts) {
                    if ((means == null || means.getCardNumber() == null) && amount.getAmount() == 0) {
                        topupAmountSelected = i;
                        break;
                    } else if (amount.getAmount() == topUpAmountRetrieve) {
                        topupAmountSelected = i;
                        break;
                    }
                    i++;
                }
                // The selection is applied after the adapter has been refilled, so the index
                // refers to the new entries.
                topUpSpinner.setSelection(topupAmountSelected);

                setProgressVisibility(false);
            }
        };
    }

    /**
     * Threshold counterpart of getTopUpAmount, using the same tag, listeners and session mode.
     */
    private void getTopUpThreshold() {
        setProgressVisibility(true);
        JsonObjectRequest request = new DalroBexApi(sessionToken)
                .getTopUpThreshold("", getTopUpThresholdSuccessListener(), errorListener());

        request.setTag(this.getClass().getName());
        this.sendRequest(request, getTopUpThresholdSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    /**
     * Replaces thresholdAmounts and the adapter with the server's TopUpThresholdList, then
     * re-selects an entry.
     */
    private Response.Listener<JSONObject> getTopUpThresholdSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // As with amounts, a parse failure keeps the entries parsed before it.
                thresholdAmounts = new ArrayList<TopUpThreshold>();
                Gson gsonBuilder = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    JSONArray amounts = response.getJSONArray("TopUpThresholdList");
                    for (int i = 0; i < amounts.length(); i++) {
                        TopUpThreshold amount = null;
                        JSONObject amountJson = amounts.getJSONObject(i);
                        amount = gsonBuilder.fromJson(amountJson.toString(), TopUpThreshold.class);

                        thresholdAmounts.add(amount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                thresholdAdapter.clear();
                thresholdAdapter.addAll(thresholdAmounts);
                int i = 0;
                for (TopUpThreshold amount : thresholdAmounts) {
                    // Same rule as the top-up list, using the retrieved minimum balance.
                    if ((means == null || means.getCardNumber() == null) && amount.getAmount() == 0) {
                        thresholdAmountSelected = i;
                        break;
                    } else if (amount.getAmount() == minBalanceRetrieve) {
                        thresholdAmountSelected = i;
                        break;
                    }
                    i++;
                }

                // With no match, the index from an earlier selection remains.
                thresholdSpinner.setSelection(thresholdAmountSelected);
                setProgressVisibility(false);
            }
        };
    }

    /**
     * Name reported for this screen.
     */
    protected String getScreenName() {
        return "Edit Credit Card View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to ProfileMenu and clears the activities above it. Any ticketDetails
        // bundle is carried over only when the launching intent has the ticketDetails category.
        if(item.getItemId() == android.R.id.home){
            Intent i = new Intent(this, ProfileMenu.class);
            if (this.getIntent().hasCategory("ticketDetails")) {
                i.putExtra("ticketDetails", this.getIntent().getBundleExtra("ticketDetails"));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The enabled state of cvvEdit acts as the mode flag. When it is disabled, the press opens
        // the editable form; when it is enabled, the press submits.
        if (view.getId() == R.id.edit_card_button) {
            if (!cvvEdit.isEnabled()) {
                findViewById(R.id.edit_display).setVisibility(View.VISIBLE);
                ((Button) view).setText(getString(R.string.edit_cart_update_button));
                // The fields are blanked, not pre-filled, so a new card is always entered in full.
                // The watcher also disables the button until every field is valid again.
                cvvEdit.setText("");
                expiryEdit.setText("");
                numberEdit.setText("");
                cardholderEdit.setText("");
                cvvEdit.setEnabled(true);
                expiryEdit.setEnabled(true);
                numberEdit.setEnabled(true);
                cardholderEdit.setEnabled(true);
                scanButton.setVisibility(View.VISIBLE);
                // Caps the expiry at five characters, the length of MM/YY;
                // checkFieldsForEmptyValues also requires exactly that length.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(5);
                expiryEdit.setFilters(FilterArray);

                topUpSpinner.setEnabled(true);
                thresholdSpinner.setEnabled(true);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                cardholderEdit.requestFocus();
                // Focus moves to the cardholder field and the keyboard is forced open, so typing
                // can start at once.
                imm.showSoftInput(cardholderEdit, InputMethodManager.SHOW_FORCED);
            } else {
                String cholderName = cardholderEdit.getText().toString();
                String cnumber = numberEdit.getText().toString();
                String cexpiry = expiryEdit.getText().toString();
                String cvv = cvvEdit.getText().toString();
                // The spinners are locked while the input is validated. Every rejection path below
                // unlocks them again.
                topUpSpinner.setEnabled(false);
                thresholdSpinner.setEnabled(false);

                // This rejection needs all four fields to be empty; partly filled input goes on to
                // the checks below.
                if (cholderName.isEmpty() && cnumber.isEmpty() && cexpiry.isEmpty() && cvv.isEmpty()) {
                    NotificationHelper.showNotification(this
                            , getString(R.string.alert_generic_validation_fail_title)
                            , getString(R.string.alert_unfilled_field)
                            , NotificationFragment.TYPE_FAIL
                    );
                    topUpSpinner.setEnabled(true);
                    thresholdSpinner.setEnabled(true);
                } else {
                    // Spaces added by the number formatting are removed before validation and
                    // sending.
                    cnumber = cnumber.replace(" ", "");

                    // Rejects a cardholder name that starts with four digits after trimming, such
                    // as "4111 J Smith". The match is anchored at the start, so digits later in
                    // the name are allowed.
                    Pattern cNumber = Pattern.compile("\\d{4}.*");
                    Matcher isNumber = cNumber.matcher(cholderName.trim());
                    if (isNumber.matches()) {
                        cardholderEdit.setError(getString(R.string.alert_credit_card_name_same_as_number));
                        topUpSpinner.setEnabled(true);
                        thresholdSpinner.setEnabled(true);
                        return;
                    }

                    // The expiry must split into exactly two parts on "/". For example "05/27"
                    // becomes "2027-05-28": the year is prefixed with 20 and the day is always 28.
                    String[] expireSplit = cexpiry.split("/");
                    if (expireSplit.length == 2) {
                        cexpiry = "20" + expireSplit[1] + "-" + expireSplit[0] + "-28";

                        means.setCardHolderName(cholderName);
                        means.setCardNumber(cnumber);
                        means.setCardExpiry(cexpiry);
                        means.setCardCVV(cvv);
                        // Amounts are re-read on every submit, from the spinner lists or, when a
                        // list is missing, the retrieved values. The ×100 applied in
                        // updateCardDetails therefore never compounds across retries.
                        means.setMinBalance(thresholdAmounts == null || thresholdAmounts.isEmpty()
                                ? minBalanceRetrieve : thresholdAmounts.get(thresholdAmountSelected).getAmount());
                        means.setTopUp(topUpAmounts == null || topUpAmounts.isEmpty()
                                ? topUpAmountRetrieve : topUpAmounts.get(topupAmountSelected).getAmount());

                        // The card is checked locally through PTCard, using the month and year
                        // that means reports after its expiry was set.
                        PTCard card = new PTCard(means.getCardNumber(), Integer.valueOf(means.getMonth()),
                                Integer.valueOf(means.getYear()), means.getCardCVV());
                        // Only a valid card locks the whole form, hides the edit area and scanner,
                        // and records the detected card type before sending.
                        if (card.validateCard()) {
                            cardholderEdit.setEnabled(false);
                            numberEdit.setEnabled(false);
                            expiryEdit.setEnabled(false);
                            cvvEdit.setEnabled(false);
                            topUpSpinner.setEnabled(false);
                            thresholdSpinner.setEnabled(false);
                            // Disabling the button blocks a second submit while the request is
                            // running; updateCardDetailsErrorListener turns it back on.
                            view.setEnabled(false);
                            findViewById(R.id.edit_display).setVisibility(View.GONE);
                            scanButton.setVisibility(View.GONE);
                            means.setCardType(card.getType());

                            updateCardDetails();
                        } else {
                            NotificationHelper.showNotification(
                                    this,
                                    getString(R.string.alert_generic_validation_fail_title),
                                    getString(R.string.alert_invalid_credit_card),
                                    NotificationFragment.TYPE_FAIL
                            );
                            topUpSpinner.setEnabled(true);
                            thresholdSpinner.setEnabled(true);
                        }
                    } else {
                        NotificationHelper.showNotification(
                                this,
                                getString(R.string.alert_generic_validation_fail_title),
                                getString(R.string.alert_invalid_expiry_date),
                                NotificationFragment.TYPE_FAIL
                        );
                        expiryEdit.setError(getString(R.string.alert_invalid_expiry_date));
                        topUpSpinner.setEnabled(true);
                        thresholdSpinner.setEnabled(true);
                    }
                }
            }
        } else if (view.getId() == R.id.scan_card_button) {
            // The scanner starts only with camera permission. Both the first-ask and the
            // previously-denied cases request permission, and onRequestPermissionsResult then
            // starts the scan.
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
                    // When permission cannot be requested any more, only a message is shown and no
                    // scan starts.
                    Toast.makeText(EditCard.this,
                            "You need to allow Camera permission."
                                    + "\nIf you disable this permission, You will not able to scan."
                                    , Toast.LENGTH_LONG).show();

                }
                @Override
                public void onPermissionGranted() {
                    // Permission is already granted here, so the scanner opens directly.
                    Intent scanIntent = Utils.GetCardIOIntent(EditCard.this);
                    EditCard.this.startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a scan result carrying the scanner's result extra is used; cancelled or unrelated
        // results are ignored.
        if (requestCode == MY_SCAN_REQUEST_CODE && intent != null && intent.hasExtra("io.card.payment.scanResult")) {
            CreditCard resultCard = (CreditCard) intent.getParcelableExtra("io.card.payment.scanResult");
            // Only fields the scan actually produced are overwritten; the expiry is never filled
            // from the scan.
            if(!TextUtils.isEmpty(resultCard.cardNumber)) {
                numberEdit.setText(resultCard.cardNumber);
            }

            if(!TextUtils.isEmpty(resultCard.cardholderName)) {
                cardholderEdit.setText(resultCard.cardholderName);
            }

            if(resultCard.cvv != null) {
                cvvEdit.setText(resultCard.cvv);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Formatting applies only to the focused field, so programmatic setText on an unfocused
        // field passes through unchanged.
        if (numberEdit.hasFocus()) {

            String toAppend = "";
            // Insertion case: the digits are regrouped into blocks of four. Typing a fifth digit
            // into "1234" gives s "12345" with start 4. That becomes "1234 5", and the cursor goes
            // to 4+1+(6-5)=6, the end. The nested callback from setText reports a full replacement
            // starting at 0 with before equal to the old length, so it does not reformat again.
            if (s.length() > start && before == 0) {
                String valueToConvert = s.toString().replaceAll("\\s","");
                // write statement to split value into chunks
                List<String> chunks = new ArrayList();
                for (int part = 0; part < valueToConvert.length(); part += 4) {
                    chunks.add(valueToConvert.substring(part, Math.min(valueToConvert.length(), part + 4)));
                }
                // append each chunk to string
                for(String chunk: chunks){
                    toAppend += chunk + " ";
                }
                // set to textview
                numberEdit.setText(toAppend.trim());
                // move cursor to end of inserted slot
                numberEdit.setSelection(((start + 1)+((toAppend.trim().length()) - s.length())));

            }
            else if (start > before && s.length() > 0) {
                // Deletion case, entered when start is past the number of removed characters.
                // Deleting the 8 from "1234 5678" gives s "1234 567" with start 8. Regrouping
                // keeps "1234 567", and the cursor stays at 8+(8-8)=8.
                String valueToConvert = s.toString();
                // do stuff in case of deleting
                System.out.println("deleting");
                valueToConvert = valueToConvert.replaceAll("\\s","");
                // write statement to split value into chunks
                List<String> chunks = new ArrayList();
                for (int part = 0; part < valueToConvert.length(); part += 4) {
                    chunks.add(valueToConvert.substring(part, Math.min(valueToConvert.length(), part + 4)));
                }
                // append each chunk to string
                for(String chunk: chunks){
                    toAppend += chunk+" ";
                }
                numberEdit.setText(toAppend.trim());
                // The cursor moves by the change in length that regrouping caused, so it stays at
                // the edit point instead of jumping to the end.
                numberEdit.setSelection((start+((toAppend.trim().length()) - s.length() )));
            }
        } else if (expiryEdit.hasFocus()) {
            String input = s.toString();
            // After the second character of the month is typed, "/" is appended and the cursor
            // moves to the end. Deleting back to two characters leaves start at 2, which is not
            // less than the length, so the slash is not added again.
            if (s.length() > start && input.length() == 2) {
                expiryEdit.setText(input + "/");
                expiryEdit.setSelection(expiryEdit.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change in any of the four fields, so the button state always follows
        // the current input.
        checkFieldsForEmptyValues();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A number containing an asterisk is cleared when the field gains focus, so new digits are
        // never mixed with it.
        if (hasFocus && numberEdit.getText().toString().contains("*")) {
            numberEdit.setText("");
        }

    }

    private void checkFieldsForEmptyValues(){
        String nameStr = cardholderEdit.getText().toString().trim();
        String numberStr = numberEdit.getText().toString().trim();
        String expiry = expiryEdit.getText().toString();
        String cvv = cvvEdit.getText().toString();
        // Name and number only need to be non-blank. Expiry must reach five characters ("MM/YY"),
        // and the CVV must have at least three.
        if (nameStr.isEmpty() || numberStr.isEmpty() || expiry.length() < 5 || cvv.length() < 3) {
            updateButton.setEnabled(false);
        } else {
            updateButton.setEnabled(true);
        }
    }

    private void updateCardDetails() {
        setProgressVisibility(true);
        // Amounts go to the server multiplied by 100; a threshold of 5 is sent as 500.
        means.setMinBalance(means.getMinBalance() * 100);
        means.setTopUp(means.getTopUp() * 100);
        SharedPreferences sp = getSharedPreferences(
                "userDetails", Context.MODE_PRIVATE);
        // Card requests use the "userSessionToken" key. userID falls back to -1 when it is absent.
        String userSessionToken = sp.getString("userSessionToken",
                "");
        int userId = sp.getInt("userID", -1);
        System.out.println(userId);
        DalroBexApi dalroBexApi = new DalroBexApi(userSessionToken);

        // isCreateMode selects the request: updatePaymentMeans for an existing card,
        // addPaymentMeans for a new one. Both share the same success and error handling.
        if (!isCreateMode) {
            JsonObjectRequest request = dalroBexApi.updatePaymentMeans(means, userId,
                    updateCardDetailsSuccessListener(), errorListener());

            request.setTag(this.getClass().getName());
            this.sendRequest(request, updateCardDetailsSuccessListener(), updateCardDetailsErrorListener(), USER_SESSION);
        } else {
            // Adding a card also sends a PTCard built from means, with the cardholder name set.
            PTCard card = new PTCard(means.getCardNumber(), Integer.valueOf(means.getMonth()),
                    Integer.valueOf(means.getYear()), means.getCardCVV());
            card.setName(means.getCardHolderName());
            JsonObjectRequest request = dalroBexApi.addPaymentMeans(means, userId, card,
                    updateCardDetailsSuccessListener(), errorListener());

            request.setTag(this.getClass().getName());
            this.sendRequest(request, updateCardDetailsSuccessListener(), updateCardDetailsErrorListener(), USER_SESSION);
        }
    }

    /**
     * On a failed save the button is re-enabled and the error goes to handleError, with any
     * ignorable codes passed on. No codes are passed in this file's calls.
     */
    public Response.ErrorListener updateCardDetailsErrorListener(final int ...ignorableErrorCode) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateButton.setEnabled(true);
                handleError(ignorableErrorCode, error);
                // After a submit the fields are locked, so this branch reopens the form. It keeps
                // the entered values, unlike the first button press, so the user can correct them
                // and submit again.
                if (!cvvEdit.isEnabled()) {
                    findViewById(R.id.edit_display).setVisibility(View.VISIBLE);
                    updateButton.setText(getString(R.string.edit_cart_update_button));

                    cvvEdit.setEnabled(true);
                    cardholderEdit.setEnabled(true);
                    expiryEdit.setEnabled(true);
                    numberEdit.setEnabled(true);

                    topUpSpinner.setEnabled(true);
                    thresholdSpinner.setEnabled(true);

                    scanButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.edit_card_button).setEnabled(true);

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(5);
                    expiryEdit.setFilters(FilterArray);
                }
            }
        };
    }

    /**
     * A successful add or update leaves the screen through cardUpdateSuccess.
     */
    private Response.Listener<JSONObject> updateCardDetailsSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cardUpdateSuccess();
            }
        };
    }

    /**
     * Response handler that, like the success listener, ends in cardUpdateSuccess.
     */
    private Response.Listener<JSONObject> updateHistoryListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cardUpdateSuccess();
            }
        };
    }

    /**
     * Even an error response is handled as a success here, because it also ends in
     * cardUpdateSuccess.
     */
    public Response.ErrorListener updateCardHistoryErrorListener(final int...ignorableErrorCode) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cardUpdateSuccess();
            }
        };
    }

    /**
     * Closes this screen, opens ProfileMenu with any ticketDetails bundle passed on, and shows the
     * success notice.
     */
    public void cardUpdateSuccess() {
        setProgressVisibility(false);
        finish();
        Intent intent = new Intent(EditCard.this, ProfileMenu.class);
        if (this.getIntent().hasCategory("ticketDetails")) {
            intent.putExtra("ticketDetails", this.getIntent().getBundleExtra("ticketDetails"));
        }
        startActivity(intent);
        // The notice uses the application context because this activity has already been finished.
        NotificationHelper.showNotification(
                this.getApplicationContext(),
                getString(R.string.alert_generic_success_title),
                getString(R.string.alert_card_details_updated),
                NotificationFragment.TYPE_SUCCESS
        );
    }

    /**
     * Fills the text fields with a loading placeholder, then requests the stored card as a
     * PaymentMeans object.
     */
    private void retrieveUserCardDetails() {
        setProgressVisibility(true);
        cardholderEdit.setText(getText(R.string.loading_progress_text));
        numberEdit.setText(getText(R.string.loading_progress_text));
        expiryEdit.setText(getText(R.string.loading_progress_text));
        SharedPreferences sp = getSharedPreferences(
                "userDetails", Context.MODE_PRIVATE);
        String userSessionToken = sp.getString("userSessionToken",
                "");
        int userId = sp.getInt("userID", -1);
        System.out.println(userId);
        // The request carries this class name as its tag, like the other requests on this screen.
        GsonRequest request = new DalroBexApi(userSessionToken).getPaymentMeans(userId,
                retrieveUserCardDetailsSuccessListener(), retrieveUserCardDetailsErrorListener());

        request.setTag(this.getClass().getName());
        this.sendRequest(request, retrieveUserCardDetailsSuccessListener()
                , retrieveUserCardDetailsErrorListener(), PaymentMeans.class, USER_SESSION);
    }

    private Response.Listener<PaymentMeans> retrieveUserCardDetailsSuccessListener() {
        return new Response.Listener<PaymentMeans>() {
            @Override
            public void onResponse(PaymentMeans response) {
                // The server's object becomes means, so a later submit edits and sends this same
                // instance.
                means = response;
                cardholderEdit.setText(means.getCardHolderName());
                numberEdit.setText(means.getCardNumber());
                // The stored expiry is split after its first two characters; a stored value such
                // as 0527 is shown as 05/27.
                expiryEdit.setText(means.getCardExpiry().substring(0, 2) + "/" + means.getCardExpiry().substring(2));
                topUpAmountRetrieve = means.getTopUp();
                minBalanceRetrieve = means.getMinBalance();

                // If a list arrived before the card, it is re-matched here against the stored
                // values; with no match the earlier index remains.
                if (topUpAmounts != null) {
                    int i = 0;
                    for (TopUpAmount amount : topUpAmounts) {
                        if (amount.getAmount() == topUpAmountRetrieve) {
                            topupAmountSelected = i;
                            break;
                        }
                        i++;
                    }
                    topUpSpinner.setSelection(topupAmountSelected);
                }

                if (thresholdAmounts != null) {
                    int i = 0;
                    for (TopUpThreshold amount : thresholdAmounts) {
                        if (amount.getAmount() == minBalanceRetrieve) {
                            thresholdAmountSelected = i;
                            break;
                        }
                        i++;
                    }
                    thresholdSpinner.setSelection(thresholdAmountSelected);
                }
                ((Button) findViewById(R.id.edit_card_button)).setEnabled(true);
                setProgressVisibility(false);
            }
        };
    }

    /**
     * A load failure clears every field, then reads the server's JSON error body to decide between
     * create mode and showing the error.
     */
    public Response.ErrorListener retrieveUserCardDetailsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    cvvEdit.setText("");
                    cardholderEdit.setText("");
                    expiryEdit.setText("");
                    numberEdit.setText("");

                    // The body is decoded as UTF-8 JSON. A missing network response or a body that
                    // is not JSON ends in the catch below, which shows a generic error.
                    String errorBody =  new String(error.networkResponse.data,"utf-8");
                    JSONObject response = new JSONObject(errorBody);
                    // Only this exact combination switches to create mode: service code 40000 with
                    // a screen message containing "Could not Get Payment Means".
                    int serviceCode = response.getInt("ServiceCode");
                    // No card stored yet: switch to create mode
                    if (!TextUtils.isEmpty(response.getString("ScreenMessage"))
                            && response.getString("ScreenMessage")
                                .contains("Could not Get Payment Means") && serviceCode == 40000) {
                        // A fresh PaymentMeans replaces the null means, so submit has an object to
                        // fill and addPaymentMeans is used.
                        isCreateMode = true;
                        means = new PaymentMeans();
                        findViewById(R.id.edit_display).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.edit_card_button)).setText(getString(R.string.edit_cart_update_button));
                        // Create mode goes back to the default amounts, 5 and 10, for matching and
                        // as fallbacks.
                        minBalanceRetrieve = 5;
                        topUpAmountRetrieve = 10;

                        // Uses the same no-card rule as the list handlers: the first entry that is
                        // 0 or equals the default wins.
                        if (topUpAmounts != null) {
                            int i = 0;
                            for (TopUpAmount amount : topUpAmounts) {
                                if (amount.getAmount() == 0) {
                                    topupAmountSelected = i;
                                    break;
                                } else if (amount.getAmount() == topUpAmountRetrieve) {
                                    topupAmountSelected = i;
                                    break;
                                }
                                i++;
                            }
                            topUpSpinner.setSelection(topupAmountSelected);
                        }

                        if (thresholdAmounts != null) {
                            int i = 0;
                            for (TopUpThreshold amount : thresholdAmounts) {
                                if (amount.getAmount() == 0) {
                                    thresholdAmountSelected = i;
                                    break;
                                } else if (amount.getAmount() == minBalanceRetrieve) {
                                    thresholdAmountSelected = i;
                                    break;
                                }
                                i++;
                            }
                            thresholdSpinner.setSelection(thresholdAmountSelected);
                        }

                        cvvEdit.setEnabled(true);
                        cardholderEdit.setEnabled(true);
                        expiryEdit.setEnabled(true);
                        numberEdit.setEnabled(true);
                        scanButton.setVisibility(View.VISIBLE);

                        topUpSpinner.setEnabled(true);
                        thresholdSpinner.setEnabled(true);

                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(5);
                        expiryEdit.setFilters(FilterArray);

                        findViewById(R.id.edit_card_button).setEnabled(true);

                        setProgressVisibility(false);
                        return;
                    }
                    // Any other failure shows the server's own screen message and leaves the form
                    // locked.
                    NotificationHelper.showNotification(
                            EditCard.this,
                            getString(R.string.alert_generic_title),
                            response.getString("ScreenMessage"),
                            NotificationFragment.TYPE_FAIL
                    );
                    setProgressVisibility(false);

                } catch (Exception e) {
                    // Parse and network failures end here with a generic error, and progress is
                    // hidden.
                    NotificationHelper.showNotification(
                            EditCard.this,
                            getString(R.string.alert_generic_error_title),
                            getString(R.string.alert_generic_error_body),
                            NotificationFragment.TYPE_FAIL
                    );
                    setProgressVisibility(false);
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for the camera request starts the scanner; a denial or an empty result does
        // nothing.
        if (requestCode == CAMERA_ACCESS_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent scanIntent = Utils.GetCardIOIntent(this);
                startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions are stored only for the two known spinners; other sources are ignored.
        if (parent == null) {
            return;
        }
        // The position saved here is what submit uses to pick the amount out of the matching list.
        switch (parent.getId()) {
            case R.id.edit_card_top_up_amount:
                topupAmountSelected = position;
                break;
            case R.id.edit_card_balance_threshold:
                thresholdAmountSelected = position;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
