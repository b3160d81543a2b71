/*
 * Adds a motorist by mobile number, with an SMS reminder option and a driving reminder option
 * picked from a list loaded from the server when the screen opens. A tap on the add button
 * validates and formats the typed number, then asks the server whether a motorist with that number
 * exists. A successful lookup is reported as a duplicate, while an error response starts the add
 * request. Both reminder lists are parsed from the same server array and share index positions.
 * Both dialogs and the final request read options through the stored smsSelected and
 * drivingSelected indices, so the lists must be loaded before any of them runs.
 */
package au.com.dalrobex.profileSubMenus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.SmsReminderOption;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNumber extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the formatted number after a valid add tap; checkNumberErrorListener reads this field
     * when the lookup response arrives, not the text field.
     */
    private String number;
    /**
     * Null until getSmsRemindersSuccessListener runs, then replaced with a fresh list on each
     * load.
     */
    private List<SmsReminderOption> smsOptions;
    /**
     * Indices into smsOptions and drivingOptions, used when the motorist is added. Both are moved
     * to the entry containing "Ask" when options load, and to the chosen entry when a dialog is
     * confirmed.
     */
    private int smsSelected = 0;
    /**
     * Parsed from the same server entries as smsOptions, so the two lists have equal length and
     * matching order.
     */
    private List<SmsReminderOption> drivingOptions;
    private int drivingSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_number);
        findViewById(R.id.add_motorist_button).setOnClickListener(this);
        findViewById(R.id.add_motorist_sms_reminder).setOnClickListener(this);
        findViewById(R.id.add_motorist_driving_reminder).setOnClickListener(this);
        ((Button)findViewById(R.id.add_motorist_sms_reminder)).setText(R.string.add_motorist_sms_reminder);
        ((Button)findViewById(R.id.add_motorist_driving_reminder)).setText(R.string.add_motorist_driving_reminder);
        // Starts the option load; both lists and the selection indices are set only when its
        // response arrives.
        getSmsReminders();
    }

    @Override
    protected String getScreenName() {
        return "Add Motorist View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent goBack = new Intent(AddNumber.this,DisplayNumbers.class);
                // With CLEAR_TOP, an existing DisplayNumbers in the task is brought forward and
                // the activities above it are closed, instead of stacking a new copy.
                goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goBack);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_motorist_button:
                number = ((EditText)findViewById(R.id.add_motorist_number)).getText().toString();
                // A failed check shows a format alert and sends nothing. A valid number is
                // replaced by its formatted form first, so the lookup and the later add both use
                // that form.
                if(Validation.validateMobileNumber(this, number)){
                    number = Validation.formatMobileNumber(number);
                    checkNumberInSystem(number);
                } else {
                    NotificationHelper.showNotification(this, getString(R.string.alert_generic_validation_fail_title), getString(R.string.alert_phone_number_format_fail), NotificationFragment.TYPE_FAIL);
                }
                break;
            case R.id.add_motorist_sms_reminder:
                showSmsDialog();
                break;
            case R.id.add_motorist_driving_reminder:
                showDrivingDialog();
                break;
        }
    }

    /**
     * Requires smsOptions to be loaded. The dialog opens on the first entry whose description
     * contains "Ask" (case-sensitive), not on the last confirmed choice; only when no entry
     * contains it does it open on smsSelected. For descriptions ["Off", "Ask me", "On"] it opens
     * on index 1 every time.
     */
    public void showSmsDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogStyle );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.parking_reminder_chooser_dialog_title);
        String []stringSms = new String[smsOptions.size()];
        // A one-element array lets the listener callbacks below change the selection, since
        // anonymous classes can only read effectively final locals.
        final int[] checked = {smsSelected};
        boolean askFound = false;
        for(int i = 0; i < stringSms.length; i++){
            stringSms[i] = smsOptions.get(i).getDescription();
            if(!askFound && stringSms[i].contains("Ask")) {
                checked[0] = i;
                askFound = true;
            }
        }

        // The index is stored on every tap. Only Confirm applies the choice and writes it into the button label.
        builder.setSingleChoiceItems(stringSms, checked[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // user checked an item
                checked[0] = which;
                System.out.println(which);
            }
        });
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked OK
                smsSelected = checked[0];
                ((Button)findViewById(R.id.add_motorist_sms_reminder)).setText(smsOptions.get(smsSelected).getDescription());
            }
        });
        // Cancel leaves smsSelected and the button label as they were.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Works like showSmsDialog but on drivingOptions and drivingSelected, with the same preference
     * for the first "Ask" entry when opening.
     */
    public void showDrivingDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogStyle );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.driving_reminder_chooser_dialog_title);
        String []stringSms = new String[drivingOptions.size()];
        final int[] checked = {drivingSelected};
        boolean askFound = false;
        for(int i = 0; i < stringSms.length; i++){
            stringSms[i] = drivingOptions.get(i).getDescription();
            if(!askFound && stringSms[i].contains("Ask")) {
                checked[0] = i;
                askFound = true;
            }
        }

        builder.setSingleChoiceItems(stringSms, checked[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // user checked an item
                checked[0] = which;
                System.out.println(which);
            }
        });
        // After loading, Confirm is the only place drivingSelected changes; taps in the list only
        // update checked[0].
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked OK
                drivingSelected = checked[0];
                ((Button)findViewById(R.id.add_motorist_driving_reminder)).setText(drivingOptions.get(drivingSelected).getDescription());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Called from checkNumberErrorListener with the same formatted number as both name and number.
     * The add button stays disabled until a response arrives; the success listener re-enables it.
     */
    private void addMotorist(String name, String number){
        setProgressVisibility(true);
        findViewById(R.id.add_motorist_button).setEnabled(false);
        SharedPreferences preferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The add uses the token stored under "userSessionToken" with USER_SESSION, while the
        // option load and number lookup use "sessionToken" with DEVICE_SESSION.
        String sessionToken = preferences.getString("userSessionToken", null);
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest addMotorist = api.addMotorist(name,
                number,
                smsOptions.get(smsSelected).getSmsReminderOptionId(),
                drivingOptions.get(drivingSelected).getSmsReminderOptionId(),
                addMotoristSuccessListener(),
                errorListener(new int[]{R.id.add_motorist_button}));
        addMotorist.setTag(this.getClass().getName());
        sendRequest(addMotorist, addMotoristSuccessListener(), errorListener(new int[]{R.id.add_motorist_button}), USER_SESSION);
    }

    private Response.Listener<JSONObject> addMotoristSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The application context is used because this activity finishes right after
                // showing the notification.
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_generic_success_title), getString(R.string.alert_successfully_added_number), NotificationFragment.TYPE_SUCCESS);
                setProgressVisibility(false);
                findViewById(R.id.add_motorist_button).setEnabled(true);
                // Opens the numbers list and closes this screen, so back does not return to the
                // filled form.
                Intent numbers = new Intent(AddNumber.this, DisplayNumbers.class);
                startActivity(numbers);
                finish();
            }
        };
    }

    private void getSmsReminders(){
        // Progress is hidden by the success listener once the options arrive.
        setProgressVisibility(true);
        SharedPreferences pref = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = pref.getString("sessionToken", "");
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest request = api.getSmsReminderOptions(getSmsRemindersSuccessListener(), errorListener());
        request.setTag(this.getClass().getName());
        sendRequest(request, getSmsRemindersSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getSmsRemindersSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Fresh lists on each response, so a repeated load does not append duplicates.
                smsOptions = new ArrayList<>();
                drivingOptions = new ArrayList<>();
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    JSONArray list = response.getJSONArray("SmsReminderOptionList");
                    boolean askFound = false;
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jobj = list.getJSONObject(i);
                        // Each entry is deserialized twice, so the two lists hold separate objects
                        // with the same content.
                        smsOptions.add(gson.fromJson(jobj.toString(), SmsReminderOption.class));
                        drivingOptions.add(gson.fromJson(jobj.toString(), SmsReminderOption.class));
                        // Both indices move to the first entry containing "Ask". With no such
                        // entry they keep their previous values, 0 on first load. For example,
                        // descriptions ["Never", "Ask me", "Always"] set both to 1.
                        if(!askFound && smsOptions.get(i).getDescription().contains("Ask")) {
                            smsSelected = i;
                            drivingSelected = i;
                            askFound = true;
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The controls below are enabled only when options were read.
                    e.printStackTrace();
                }
                setProgressVisibility(false);
                // An empty or unparsable response leaves the reminder buttons with their prompt
                // labels.
                if (!smsOptions.isEmpty()) {
                    findViewById(R.id.add_motorist_button).setEnabled(true);
                    findViewById(R.id.add_motorist_sms_reminder).setEnabled(true);
                    findViewById(R.id.add_motorist_driving_reminder).setEnabled(true);
                    ((Button)findViewById(R.id.add_motorist_sms_reminder)).setText(smsOptions.get(smsSelected).getDescription());
                    ((Button)findViewById(R.id.add_motorist_driving_reminder)).setText(drivingOptions.get(drivingSelected).getDescription());
                }
            }
        };
    }

    /**
     * The parameter has the same value as the number field. The button is disabled here and
     * re-enabled when the lookup reports a duplicate or the add succeeds.
     */
    private void checkNumberInSystem(String number){
        setProgressVisibility(true);
        findViewById(R.id.add_motorist_button).setEnabled(false);
        SharedPreferences pref = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = pref.getString("sessionToken", "");
        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest request = api.getMotoristByPhone(number,
                checkNumberSuccessListener(),
                checkNumberErrorListener());
        request.setTag(this.getClass().getName());
        sendRequest(request, checkNumberSuccessListener(), checkNumberErrorListener(), DEVICE_SESSION);
    }

    /**
     * A successful lookup means a motorist with this number already exists, so nothing is added.
     */
    private Response.Listener<JSONObject> checkNumberSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress indicator is hidden and the button is re-enabled.
                setProgressVisibility(false);
                NotificationHelper.showNotification(AddNumber.this, getString(R.string.alert_generic_title), getString(R.string.alert_phone_number_exists), NotificationFragment.TYPE_FAIL);
                findViewById(R.id.add_motorist_button).setEnabled(true);
            }
        };
    }

    /**
     * Every error from the lookup, whatever its cause, leads to the add request, using the
     * formatted number held in the field.
     */
    public Response.ErrorListener checkNumberErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the number is not yet registered, so add it
                addMotorist(number, number);
            }
        };
    }
}
