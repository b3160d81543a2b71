/*
 * Shows the signed-in user's first name, surname and email, and lets the user edit the names and
 * save them through two server calls in a row. onCreate disables save and starts
 * retrieveUserDetails, which reads the session token and user id from the userDetails preferences
 * and loads the user. Its success listener fills the fields, keeps the user name in
 * newUserDetails[0] and only then enables save. Saving validates the fields, puts the names in
 * newUserDetails[1] and [2] and calls updateUserDetails. The listener given to sendRequest there
 * sends updateParkingTagAccount, whose success shows a notification and finishes the activity;
 * failures go through updateAccountErrorListener.
 */
package au.com.dalrobex.profileSubMenus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.ProfileMenu;
import au.com.dalrobex.R;
import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class Account extends BaseActivity implements View.OnClickListener {

    private Button saveButton;
    /**
     * Slots are user name, first name and surname, matching the argument order of updateUser and
     * updateParkingTagAccount; slot 0 comes only from the loaded user.
     */
    private String[] newUserDetails = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        saveButton = (Button) findViewById(R.id.account_save_button);
        // Save stays off until the user has loaded, so a save can never run with newUserDetails[0]
        // unset.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        View resetPasswordButton = findViewById(R.id.account_change_password);
        resetPasswordButton.setOnClickListener(this);

        retrieveUserDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back to the profile menu
                Intent appIntent = new Intent(this, ProfileMenu.class);
                // The ticketDetails bundle is forwarded only when this activity was started with
                // an intent carrying that category.
                if(getIntent().hasCategory("ticketDetails")){
                    appIntent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
                }
                // CLEAR_TOP closes the activities above an existing ProfileMenu instead of
                // stacking a new copy on top of them.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(appIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_change_password:
                Intent passwordReset = new Intent(this, ChangePassword.class);
                startActivity(passwordReset);
                break;
            case R.id.account_save_button:
                EditText firstNameET = (EditText) findViewById(R.id.account_firstname);
                String firstNameString = firstNameET.getText().toString().trim();

                EditText surnameET = (EditText) findViewById(R.id.account_surname);
                String surnameString = surnameET.getText().toString().trim();

                // Email is read only for validation: it is not stored in newUserDetails, and the
                // loaded email field is never re-enabled, so it cannot be edited here.
                TextView emailTV = (TextView) findViewById(R.id.account_email);
                String emailString = emailTV.getText().toString().trim();

                // When validation fails nothing is disabled or sent, so the user can correct the
                // fields and press save again.
                if (Validation.validateAccountDetails(emailString, firstNameString, surnameString, this)) {
                    firstNameET.setEnabled(false);
                    surnameET.setEnabled(false);
                    emailTV.setEnabled(false);

                    newUserDetails[1] = firstNameString;
                    newUserDetails[2] = surnameString;

                    // Disabling save before sending keeps a second tap from starting another
                    // update.
                    saveButton.setEnabled(false);
                    updateUserDetails();
                }
                break;
        }
    }

    private void retrieveUserDetails() {
        setProgressVisibility(true);

        EditText firstNameET = (EditText) findViewById(R.id.account_firstname);
        firstNameET.setText(getText(R.string.loading_progress_text));
        firstNameET.setEnabled(false);

        EditText lastNameET = (EditText) findViewById(R.id.account_surname);
        lastNameET.setText(getText(R.string.loading_progress_text));
        lastNameET.setEnabled(false);

        EditText emailET = (EditText) findViewById(R.id.account_email);
        emailET.setText(getText(R.string.loading_progress_text));
        emailET.setEnabled(false);

        // A missing token reads as an empty string and a missing id as -1; both are sent as they
        // are, with no check here.
        SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = userDetails.getString("userSessionToken", "");
        int userID = userDetails.getInt("userID", -1);

        System.out.println(userID);


        GsonRequest request = new DalroBexApi(sessionToken).getUser(
                userID,
                retrieveUserDetailsSuccessListener(),
                errorListener());
        // Using the class name as the Volley tag lets this screen's requests be cancelled
        // together.
        request.setTag(getClass().getName());
        // sendRequest is given the same listeners and User.class, so the reply is read as a User;
        // USER_SESSION is passed through to it.
        sendRequest(request,retrieveUserDetailsSuccessListener(), errorListener(),User.class, USER_SESSION);
    }

    private Response.Listener<User> retrieveUserDetailsSuccessListener() {
        return new Response.Listener<User>() {
            @Override
            public void onResponse(User userDetails) {
                System.out.println(userDetails.getEMails().toString());

                EditText firstNameET = (EditText) findViewById(R.id.account_firstname);
                EditText lastNameET = (EditText) findViewById(R.id.account_surname);
                EditText emailET = (EditText) findViewById(R.id.account_email);

                firstNameET.setText(userDetails.getFirstName());
                firstNameET.setEnabled(true);

                lastNameET.setText(userDetails.getLastName());
                lastNameET.setEnabled(true);

                // Only the first address is shown, and an empty list leaves the field blank;
                // getEMails never returns null, so these calls cannot fail on a missing list.
                if (!userDetails.getEMails().isEmpty()) {
                    emailET.setText(userDetails.getEMails().get(0));
                } else {
                    emailET.setText("");
                }

                // Kept for both update calls, which send the user name first; nothing on screen
                // edits it.
                newUserDetails[0] = userDetails.getUserName();

                saveButton.setEnabled(true);
                setProgressVisibility(false);
            }
        };
    }

    private void updateUserDetails() {
        setProgressVisibility(true);

        SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = userDetails.getString("userSessionToken", "");
        int userID = userDetails.getInt("userID", -1);

        System.out.println(userID);

        JsonObjectRequest request = new DalroBexApi(sessionToken).updateUser(
                newUserDetails[0],
                newUserDetails[1],
                newUserDetails[2],
                userID,
                updateUserDetailsSuccessListener(),
                updateAccountErrorListener());

        request.setTag(getClass().getName());
        // sendRequest receives updateUserDetailsTempSuccessListener, the listener that chains the
        // second update, together with the shared error listener.
        sendRequest(request,updateUserDetailsTempSuccessListener(), updateAccountErrorListener(),USER_SESSION);
    }


    /**
     * The ids are passed on to errorListener, whose listener enables those views again and shows
     * the error. The save button is turned off first.
     */
    public Response.ErrorListener updateAccountErrorListener(final int... errorCodeRetrycount) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                saveButton.setEnabled(false);
                errorListener(errorCodeRetrycount).onErrorResponse(errorResponse);
            }
        };

    }
    /**
     * Runs after the first update succeeds and sends the same three values and user id to
     * updateParkingTagAccount, reading the token and id from preferences again.
     */
    private Response.Listener<JSONObject> updateUserDetailsTempSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
                String sessionToken = userDetails.getString("userSessionToken", "");
                int userID = userDetails.getInt("userID", -1);

                System.out.println(userID);

                JsonObjectRequest request = new DalroBexApi(sessionToken).updateParkingTagAccount(
                        newUserDetails[0],
                        newUserDetails[1],
                        newUserDetails[2],
                        userID,
                        updateUserDetailsSuccessListener(),
                        updateAccountErrorListener());
                request.setTag(getClass().getName());
                sendRequest(request,updateUserDetailsSuccessListener(), updateAccountErrorListener(),USER_SESSION);

            }
        };
    }
    /**
     * Final step: re-enables the name fields, hides progress, shows a success notification through
     * the application context and closes the screen.
     */
    private Response.Listener<JSONObject> updateUserDetailsSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                EditText firstNameET = (EditText) findViewById(R.id.account_firstname);
                EditText lastNameET = (EditText) findViewById(R.id.account_surname);

                firstNameET.setEnabled(true);
                lastNameET.setEnabled(true);

                setProgressVisibility(false);
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_generic_success_title), getString(R.string.alert_details_updated), NotificationFragment.TYPE_SUCCESS);
                finish();
            }
        };
    }

    /**
     * Label this screen hands to BaseActivity.
     */
    @Override
    protected String getScreenName() {
        return "Account Details View";
    }
}
