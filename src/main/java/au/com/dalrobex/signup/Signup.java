/*
 * Drives the sign-up screen: it collects the form, checks the username and email against the
 * server when their fields lose focus, and passes everything to CardDetails in one Bundle. A
 * success response from either availability check is treated as "already taken" and an error
 * response as "free"; the result is stored in usernameExists and userEmailExists. If either flag
 * is set when Next is pressed, gotoCardDetails runs the check again and sets a report flag, so the
 * error listener calls gotoCardDetails once the server says the name is free. In the Auckland
 * variant, with existing user details in the intent, the form is prefilled, the identity fields
 * are locked and the password is generated. Security questions are fetched on the first tap of
 * their button, then chosen in a dialog.
 */
package au.com.dalrobex.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.SecurityQuestion;
import au.com.dalrobex.models.idm.ATUser;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The newest year offered in the year picker is this many years before the current year.
     */
    private static final int MAX_YEAR_THRESHOLD = 10;
    /**
     * Appended to the existing user's CRM id to form the hidden password, so a CRM id of 123 gives
     * "123@AT".
     */
    private static final String AT_AUTO_GENERATED_PASSWORD_SUFFIX = "@AT";

    /**
     * Stays null until the first tap on the security question button; it is replaced as a whole by
     * each successful fetch.
     */
    private List<SecurityQuestion> securityQuestions;
    private Bundle userDetails;
    /**
     * Index into securityQuestions of the checked dialog item, or -1 when none is checked; -1 also
     * tells the dialog to start with nothing selected.
     */
    private int selectedSecurityQuestion = -1;
    /**
     * Written on username focus loss, by the existing-user prefill and by gotoCardDetails, so it
     * always holds the value last sent or about to be sent for checking.
     */
    private String username;
    /**
     * Set asynchronously by the availability listeners, true on a success response and false on an
     * error; while either is true, Next re-checks instead of moving on.
     */
    private boolean usernameExists = false;
    private boolean userEmailExists = false;
    /**
     * When set, the matching error listener clears it and calls gotoCardDetails again, so a "free"
     * answer continues the submission started by Next.
     */
    private boolean reportUserResult = false;
    private boolean reportEmailResult = false;
    private CheckBox userNameCheckBox = null;
    private EditText userNameEditText = null;
    private EditText emailEditText = null;
    private EditText firstNameText, lastNameText, postCodeText, passwordText, confirmPasswordText;
    /**
     * Null until a year is picked or parsed from existing details; it is passed to validation and
     * only added to the Bundle when non-null.
     */
    private Integer yearOfBirth;
    /**
     * Non-null only in the Auckland variant when the intent carried existing user details; it
     * switches the form to the reduced validation and skips the availability checks.
     */
    private ATUser mExistingATUserDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The Up arrow is shown only in the Auckland variant, matching onOptionsItemSelected,
        // which handles home only there.
        if (Utils.isAucklandVersion()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        findViewById(R.id.signup_initial_next_button).setOnClickListener(this);
        findViewById(R.id.signup_security_question).setOnClickListener(this);
        userDetails = new Bundle();

        // The prefix is stripped for display here; gotoCardDetails formats the number again before
        // storing it.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        phoneNumber = Validation.removePrefixFromMobileNumber(phoneNumber);
        ((EditText) findViewById(R.id.signup_phone_number)).setText(phoneNumber);
        ((Button) findViewById(R.id.signup_security_question)).setText("Security Question");
        userNameEditText = (EditText) findViewById(R.id.signup_username);
        userNameEditText.setOnFocusChangeListener(this);

        emailEditText = (EditText) findViewById(R.id.signup_email);
        emailEditText.setOnFocusChangeListener(this);

        userNameCheckBox = (CheckBox) findViewById(R.id.userNameCheckBox);

        firstNameText = (EditText) findViewById(R.id.signup_firstname);
        lastNameText = (EditText) findViewById(R.id.signup_surname);
        Button dobBtn = (Button) findViewById(R.id.signup_dob);
        postCodeText = (EditText) findViewById(R.id.signup_postcode);
        passwordText = (EditText) findViewById(R.id.signup_password);
        confirmPasswordText = (EditText) findViewById(R.id.signup_confirm_password);


        filterSpacesInEmail();
        // With the checkbox hidden it stays unchecked unless changed elsewhere, so the separate
        // username field is normally used.
        userNameCheckBox.setVisibility(View.GONE);
        if (isAucklandVersion()) {
            mExistingATUserDetails = (ATUser) getIntent().getParcelableExtra("existinguserdetails");
            if (mExistingATUserDetails != null) {
                // The first email on record is used as both email and username, so getEmails()
                // must hold at least one entry here.
                emailEditText.setText((CharSequence) mExistingATUserDetails.getEmails().get(0));
                username = (String) mExistingATUserDetails.getEmails().get(0);
                userNameEditText.setText((CharSequence) mExistingATUserDetails.getEmails().get(0));
                firstNameText.setText(mExistingATUserDetails.getGivenName());
                lastNameText.setText(mExistingATUserDetails.getFamilyName());
                postCodeText.setText(mExistingATUserDetails.getPostCode());

                // A non-numeric year is ignored, leaving yearOfBirth null and the button label
                // unchanged, so the user must then pick a year.
                String regYearOfBirth = mExistingATUserDetails.getYearOfBirth();
                if (regYearOfBirth != null) {
                    try {
                        yearOfBirth = Integer.valueOf(regYearOfBirth);
                        dobBtn.setText(regYearOfBirth);
                    } catch (NumberFormatException e) {
                    }
                }


                // Email and username are locked, and the password fields are filled with the
                // generated value and hidden, so the user never types a password on this path.
                emailEditText.setEnabled(false);
                userNameEditText.setEnabled(false);
                String atGenerated = mExistingATUserDetails.getCRMId() + AT_AUTO_GENERATED_PASSWORD_SUFFIX;
                passwordText.setText(atGenerated);
                confirmPasswordText.setText(atGenerated);
                passwordText.setVisibility(View.GONE);
                confirmPasswordText.setVisibility(View.GONE);

            }

        }
        getIntent().getBooleanExtra("homeAsBack", false);


    }

    /**
     * Each edit is offered to the filter; input that is exactly one space is replaced with
     * nothing, so typed spaces are dropped, while pasted text with other characters passes
     * unchanged.
     */
    public void filterSpacesInEmail() {
        emailEditText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String input = source.toString();
                return input.equalsIgnoreCase(" ") ? "" : source;
            }
        }});
    }

    /**
     * Lists years from the current year minus MAX_YEAR_THRESHOLD down to 80 years before that,
     * newest first: for current year Y that is Y-10 down to Y-90, 81 entries. Picking one stores
     * it in yearOfBirth, shows it on the clicked button and closes the dialog.
     */
    public void showYearPicker(final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Year of Birth");
        final ArrayList<Integer> years = new ArrayList<>();

        final int calculatedYear = Calendar.getInstance().get(Calendar.YEAR) - MAX_YEAR_THRESHOLD;

        for (int i = calculatedYear; i >= calculatedYear - 80; i--) {
            years.add(i);
        }
        Integer[] yearsArray = years.toArray(new Integer[years.size()]);
        // Index 0, the newest year, starts out checked, but yearOfBirth is only set when an item
        // is tapped.
        builder.setSingleChoiceItems(new ArrayAdapter<>(this,
                        android.R.layout.simple_list_item_1,
                        yearsArray), 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        yearOfBirth = years.get(item);
                        ((Button) view).setText(String.valueOf(yearOfBirth));
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Outside the Auckland variant every item returns false, so no menu item, including home,
        // is handled here.
        if (Utils.isAucklandVersion()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            return false;
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_initial_next_button:
                gotoCardDetails();

                break;

            // Questions are fetched when the list is missing or empty, so a failed or empty fetch
            // is retried on the next tap; otherwise the cached list is shown.
            case R.id.signup_security_question:
                if (securityQuestions == null || securityQuestions.isEmpty()) {
                    getSecurityQuestions();
                } else {
                    showSecurityQuestionDialog();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Checks run only when focus leaves a field, so each typed edit does not trigger a
        // request.
        if (!hasFocus) {
            String userNameOREmail = "";
            switch (view.getId()) {

                case R.id.signup_email:
                    userNameOREmail = ((EditText) view).getText().toString().trim();
                    // Existing Auckland users have locked, prefilled fields, so no availability
                    // check is sent for them.
                    if (!(isAucklandVersion() && mExistingATUserDetails != null)) {
                        checkUserEmailInSystem(userNameOREmail);
                    }
                    break;

                case R.id.signup_username:
                    username = ((EditText) view).getText().toString().trim();
                    if (!(isAucklandVersion() && mExistingATUserDetails != null)) {
                        checkUsernameInSystem(username);
                    }
                    break;

            }
        }

    }

    /**
     * Requires securityQuestions to be non-null. Tapping an item only records its index; Confirm
     * copies that description to the button, and Cancel restores the default label and clears the
     * index to -1.
     */
    public void showSecurityQuestionDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle("Choose Security Question");
        String[] options = new String[securityQuestions.size()];
        for (int i = 0; i < securityQuestions.size(); i++) {
            options[i] = securityQuestions.get(i).getDescription();
        }
        builder.setSingleChoiceItems(options, selectedSecurityQuestion,
                (dialogInterface, position) -> {
                    selectedSecurityQuestion = position;
                    System.out.println(position);
                });
        builder.setPositiveButton("Confirm", (dialog, which) -> {
            // Nothing to show when no question has been picked yet
            if (selectedSecurityQuestion >= 0) {
                ((Button) findViewById(R.id.signup_security_question))
                        .setText(securityQuestions.get(selectedSecurityQuestion).getDescription());
            }
        });
        builder.setNegativeButton("Cancel", (dialog1, which1) -> {
            ((Button) findViewById(R.id.signup_security_question)).
                    setText(getString(R.string.signup_security_question));
            selectedSecurityQuestion = -1;
            dialog1.dismiss();
        });
        builder.show();
    }

    /**
     * Reads and trims the form, validates it, and either re-runs a pending availability check or
     * builds the userDetails Bundle and starts CardDetails. Called from Next and again from the
     * availability error listeners when a report flag was set.
     */
    private void gotoCardDetails() {


        String userEmail = ((EditText) findViewById(R.id.signup_email))
                .getText().toString().trim();

        // When the checkbox is checked the email doubles as the username and the username field is
        // ignored.
        if (userNameCheckBox.isChecked()) {
            username = userEmail;
        } else {
            username = ((EditText) findViewById(R.id.signup_username))
                    .getText().toString().trim();
        }
        String firstName = firstNameText.getText().toString().trim();
        String surname = lastNameText.getText().toString().trim();
        String password = passwordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();
        String phoneNumber = ((EditText) findViewById(R.id.signup_phone_number)).getText().toString().trim();
        String securityAnswer = ((EditText) findViewById(R.id.signup_security_answer)).getText().toString().trim();

        String postCode = postCodeText.getText().toString().trim();

        boolean requiredDataAvailable;

        // Existing Auckland users are validated only on postcode and year of birth; everyone else
        // goes through the full form check.
        if ((isAucklandVersion() && mExistingATUserDetails != null)) {
            requiredDataAvailable = Validation.validateExistingATUserSignUpform(Signup.this, postCode, yearOfBirth);
        } else {
            // The first argument is true when the email serves as the username or in the Auckland
            // variant.
            requiredDataAvailable = Validation.validateUserSignUpForm(userNameCheckBox.isChecked() || isAucklandVersion(), username, userEmail,
                    firstName, surname, password, confirmPassword, phoneNumber, postCode, this, yearOfBirth);
        }
        if (requiredDataAvailable) {
            // Only one check is re-run per press: username first. If it now comes back free, its
            // error listener calls this method again, which then re-checks the email if
            // userEmailExists is still set.
            if (usernameExists || userEmailExists) {
                if (usernameExists) {
                    reportUserResult = true;
                    checkUsernameInSystem(username);
                } else if (userEmailExists) {
                    reportEmailResult = true;
                    String Email = ((EditText) findViewById(R.id.signup_email))
                            .getText().toString().trim();
                    checkUserEmailInSystem(Email);
                }
            } else {
                // The number shown without its prefix is formatted again before it goes into the
                // Bundle.
                phoneNumber = Validation.formatMobileNumber(phoneNumber);
                userDetails.putString("username", username);
                userDetails.putString("email", userEmail);
                userDetails.putString("firstname", firstName);
                userDetails.putString("lastname", surname);
                userDetails.putString("password", password);
                userDetails.putString("phoneNumber", phoneNumber);
                userDetails.putString("securityAnswer", securityAnswer);

                if (yearOfBirth != null) {
                    userDetails.putInt("yearOfBirth", yearOfBirth);
                }
                userDetails.putString("postcode", postCode);


                // The CRM id is added only for an existing Auckland user that has one, so
                // CardDetails can tell that case apart.
                if (isAucklandVersion()) {
                    if (mExistingATUserDetails != null && mExistingATUserDetails.getCRMId() !=null) {
                        userDetails.putString("crmid", mExistingATUserDetails.getCRMId());
                    }

                }
                Intent cardDetailsIntent = new Intent(Signup.this,
                        CardDetails.class);
                // Ticket details and destination from the incoming intent are passed through
                // unchanged, and homeAsBack is always true for the next screen.
                cardDetailsIntent.putExtra("ticketDetails",
                        getIntent().getBundleExtra("ticketDetails"));
                cardDetailsIntent.putExtra("userDetails", userDetails);
                cardDetailsIntent.putExtra("destination",
                        getIntent().getStringExtra("destination"));
                cardDetailsIntent.putExtra("homeAsBack",
                        true);
                startActivity(cardDetailsIntent);
            }

        }
    }

    /**
     * Shows progress, builds the request with the stored session token (empty string if none) and
     * sends it through the base class with DEVICE_SESSION. The success listener hides progress
     * again; error handling is given the question button's id.
     */
    private void getSecurityQuestions() {
        setProgressVisibility(true);
        SharedPreferences usersSharedPreference = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = (usersSharedPreference.getString("sessionToken", ""));
        DalroBexApi executor = new DalroBexApi(sessionToken);
        final JsonObjectRequest request = executor.getSecurityQuestions(getSecurityQuestionsSuccessListener(),
                errorListener(new int[]{R.id.signup_security_question}));
        request.setTag(getClass().getName());
        sendRequest(request, getSecurityQuestionsSuccessListener(), errorListener(new int[]{R.id.signup_security_question})
                , DEVICE_SESSION);
    }

    /**
     * Replaces securityQuestions with a new list and fills it by converting each entry of
     * "SecurityQuestionList" with Gson. A JSONException stops parsing and keeps the entries read
     * so far. An empty list makes the next tap fetch again.
     */
    private Response.Listener<JSONObject> getSecurityQuestionsSuccessListener() {
        return response -> {
            securityQuestions = new ArrayList<>();
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setPrettyPrinting()
                    .create();
            try {
                JSONArray securityQuestionsJSONArray = response.getJSONArray("SecurityQuestionList");
                for (int i = 0; i < securityQuestionsJSONArray.length(); i++) {
                    JSONObject jsonObject = securityQuestionsJSONArray.getJSONObject(i);
                    securityQuestions
                            .add(gson.fromJson(jsonObject.toString(), SecurityQuestion.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the button is re-enabled and the progress
            // indicator cleared.
            findViewById(R.id.signup_security_question).setEnabled(true);
            setProgressVisibility(false);
        };
    }

    /**
     * Unlike getSecurityQuestions, a missing session token is passed as null here. The request is
     * tagged with the class name, like the other requests.
     */
    private void checkUsernameInSystem(String username) {

        SharedPreferences usersSharedPreference = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = (usersSharedPreference.getString("sessionToken", null));
        DalroBexApi executor = new DalroBexApi(sessionToken);
        final JsonObjectRequest request = executor.checkUsernameExists(username,
                checkUsernameInSystemSuccessListener(), checkUsernameInSystemErrorListener());
        request.setTag(getClass().getName());
        sendRequest(request, checkUsernameInSystemSuccessListener(), checkUsernameInSystemErrorListener()
                , DEVICE_SESSION);
    }

    /**
     * A success response means the username is taken: the flag is set and the user is warned, and
     * any pending submission stays stopped.
     */
    private Response.Listener<JSONObject> checkUsernameInSystemSuccessListener() {
        return response -> {
            usernameExists = true;
            NotificationHelper.showNotification(Signup.this,
                    getString(R.string.alert_generic_title),
                    getString(R.string.alert_signup_username_exsists),
                    NotificationFragment.TYPE_FAIL);
        };
    }

    /**
     * An error response means the username is free; the flag is cleared and, if Next started this
     * check, the submission continues.
     */
    private Response.ErrorListener checkUsernameInSystemErrorListener() {
        return error -> {
            usernameExists = false;
            setProgressVisibility(false);
            if (reportUserResult) {
                reportUserResult = false;
                gotoCardDetails();
            }
        };
    }

    /**
     * The false argument is passed to the API call unchanged; the outcome arrives through the two
     * listeners below.
     */
    private void checkUserEmailInSystem(String email) {

        SharedPreferences usersSharedPreference = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = (usersSharedPreference.getString("sessionToken", null));
        DalroBexApi executor = new DalroBexApi(sessionToken);
        final JsonObjectRequest request = executor.checkUserEmailExists(email, false,
                checkUserEmailInSystemSuccessListener(), checkUserEmailInSystemErrorListener());
        request.setTag(getClass().getName());
        sendRequest(request, checkUserEmailInSystemSuccessListener(), checkUserEmailInSystemErrorListener()
                , DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> checkUserEmailInSystemSuccessListener() {
        return response -> {
            // Nothing is shown once the activity is closing or gone, since the dialog and
            // notification need a live window.
            if (isFinishing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            userEmailExists = true;
            try {
                // In the Auckland variant the user may go to login, which sets result code 12 and
                // finishes this screen, or cancel back to the email field. Elsewhere a
                // notification is shown and the email field regains focus.
                if (isAucklandVersion()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Signup.this);
                    String msg = getString(R.string.alert_signup_email_exsists);
                    alertDialog.setTitle(getString(R.string.alert_generic_title));

                    alertDialog.setMessage(msg);

                    alertDialog.setPositiveButton(R.string.at_login_button_text, (dialog, which) -> {
                        dialog.dismiss();
                        setResult(12, null);
                        finish();
                    });
                    alertDialog.setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> {
                                dialog.dismiss();
                                emailEditText.requestFocus();
                            });

                    // Showing Alert Message
                    alertDialog.show();
                    response.getInt("ServiceCode");

                } else {
                    NotificationHelper.showNotification(Signup.this,
                            getString(R.string.alert_generic_title),
                            getString(R.string.alert_signup_email_exsists),
                            NotificationFragment.TYPE_FAIL);
                    emailEditText.requestFocus();
                }

            } catch (JSONException e) { }
        };
    }

    /**
     * An error response means the email is free. When the email also serves as the username, the
     * check moves on to the username with that email, whose listeners then handle progress and
     * resuming. Otherwise progress is hidden and a pending submission resumes.
     */
    private Response.ErrorListener checkUserEmailInSystemErrorListener() {
        return error -> {
            userEmailExists = false;
            if (userNameCheckBox.isChecked()) {
                String userEmail = ((EditText) findViewById(R.id.signup_email))
                        .getText().toString().trim();
                checkUsernameInSystem(userEmail);
            } else {
                setProgressVisibility(false);
                if (reportEmailResult) {
                    reportEmailResult = false;
                    gotoCardDetails();
                }
            }
        };
    }

    /**
     * Whatever the new state, the checkbox is hidden and the username field is shown and cleared,
     * so a username must be entered separately.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        userNameCheckBox.setVisibility(View.GONE);
        userNameEditText.setVisibility(View.VISIBLE);
        userNameEditText.setText(null);
    }

    @Override
    protected String getScreenName() {
        return "Signup View";
    }
}
