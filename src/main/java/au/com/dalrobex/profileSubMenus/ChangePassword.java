/*
 * Changes the signed-in user's password. A tap on the change button reads and checks the fields,
 * then updatePassword sends an update request with the session token and user id stored in the
 * "userDetails" preferences. When that request succeeds, a second request records an account
 * history entry. Its success and error listeners both end in passwordUpdateSuccess, which clears
 * the stored "password" preference, restores the button and progress state, shows a success notice
 * and closes the screen. When isAucklandVersion() is true, the old-password field is hidden and an
 * empty old password is sent.
 */
package au.com.dalrobex.profileSubMenus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.helper.Validation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements View.OnClickListener{

    /**
     * Trimmed new password from the most recent valid-looking click; it is also passed to
     * updatePassword as an argument.
     */
    String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        findViewById(R.id.change_password_button).setOnClickListener(this);

        // onClick tests the same condition to skip reading and checking this hidden field, so
        // oldPass stays "" in that mode.
        if (isAucklandVersion()) {
            findViewById(R.id.change_password_original).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = new Intent(this, Account.class);
                // CLEAR_TOP brings an existing Account screen forward and removes the screens
                // above it, rather than stacking a second copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_button:
                String oldPass = "";
                if (!isAucklandVersion()) {
                    oldPass = ((EditText) findViewById(R.id.change_password_original)).getText().toString().trim();
                }
                newPassword = ((EditText)findViewById(R.id.change_password_new)).getText().toString().trim();
                String newRetypedPassword = ((EditText)findViewById(R.id.change_password_retyped)).getText().toString().trim();

                // The checks run in order and only the first failure is shown: missing old
                // password, then a new password rejected by Validation.validatePassword, then a
                // retype mismatch. For example, a too-weak new password with a different retype
                // reports only the weak password. The request is sent only when all three pass.
                if(!isAucklandVersion() && TextUtils.isEmpty(oldPass)) {
                    NotificationHelper.showNotification(ChangePassword.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_signup_old_password_incorrect), NotificationFragment.TYPE_FAIL);
                } else if( !Validation.validatePassword(newPassword) ){
                    NotificationHelper.showNotification(ChangePassword.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_signup_password_incorrect), NotificationFragment.TYPE_FAIL);
                } else if(!newRetypedPassword.equals(newPassword)){
                    NotificationHelper.showNotification(ChangePassword.this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_signup_passwords_dont_match), NotificationFragment.TYPE_FAIL);
                } else{
                    updatePassword(oldPass, newPassword);
                }
                break;
            default:
                break;
        }
    }

    private void updatePassword(String oldPassword, String newPassword) {
        setProgressVisibility(true);
        // Disabling the button keeps repeated taps from sending more update requests while one is
        // in flight; passwordUpdateSuccess enables it again.
        findViewById(R.id.change_password_button).setEnabled(false);
        SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Missing preferences give a null token and a user id of -1, which are passed on
        // unchanged.
        String currentToken = sharedPrefs.getString("userSessionToken", null);
        int userId = sharedPrefs.getInt("userID", -1);
        System.out.println(userId);
        DalroBexApi dalroBexApi = new DalroBexApi(currentToken);
        JsonObjectRequest updatePasswordRequesst = dalroBexApi.updateUserPassword(oldPassword, newPassword, userId,
                updatePasswordSuccessListener(), errorListener(R.id.change_password_button));
        updatePasswordRequesst.setTag(this.getClass().getName());
        sendRequest(updatePasswordRequesst, updatePasswordSuccessListener(), errorListener(R.id.change_password_button), USER_SESSION);
    }

    /**
     * Called once the password change history has been recorded.
     */
    private Response.Listener<JSONObject> passwordHistoryListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                passwordUpdateSuccess();
            }
        };
    }

    /**
     * If the password history could not be updated, continue anyway
     */
    public Response.ErrorListener passwordHistoryErrorListener(final int... viewId) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                passwordUpdateSuccess();
            }
        };
    }

    /**
     * This is the shared end of both history outcomes. It clears "password" from the preferences
     * and uses the application context for the notice, because finish() closes this activity right
     * after.
     */
    public void passwordUpdateSuccess() {
        SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("password");
        editor.apply();

        findViewById(R.id.change_password_button).setEnabled(true);
        setProgressVisibility(false);
        NotificationHelper.showNotification(getApplicationContext(), this.getString(R.string.alert_generic_success_title), this.getString(R.string.alert_details_updated), NotificationFragment.TYPE_SUCCESS);
        // User's details has been updated. Launch previous screen
        finish();
    }

    private Response.Listener<JSONObject> updatePasswordSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The history entry is labelled with the change_password string. Its result only
                // decides when passwordUpdateSuccess runs, not whether it runs.
                JsonObjectRequest addPasswordHistoryRequest = Utils.AddAccountHistory(ChangePassword.this, R.string.change_password);;
                addPasswordHistoryRequest.setTag(this.getClass().getName());
                sendRequest(addPasswordHistoryRequest, passwordHistoryListener(), passwordHistoryErrorListener(), USER_SESSION);
            }
        };
    }

    @Override
    protected String getScreenName() {
        return "Change Password View";
    }
}
