/*
 * Lets the user edit a saved vehicle's number plate, state of registration and auto-payment
 * nomination, then saves the changes through two server calls. onCreate fills the form from the
 * intent extras vehicleReg, vehicleState and nominatedForAutoPayment, and builds the state spinner
 * from two parallel string arrays. Pressing update disables the button and first asks the server
 * whether the registration is valid. A standard result, or any error, goes straight to the update;
 * a non-standard result shows a dialog whose confirm sends the update with isConfirmed true. On
 * success the destroySelf extra decides between finishing and opening DisplayVehicles.
 */
package au.com.dalrobex.profileSubMenus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.models.State;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EditVehicle extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener {
    private SwitchCompat congestionToggleView;
    private EditText numberPlate;
    private Spinner state;
    /**
     * The nomination sent with the update. It is seeded from the nominatedForAutoPayment extra and
     * flipped by onCongestionToggleClicked, and it is never read back from the switch.
     */
    private boolean nominatedVehicle = false;
    private Button updateButton;

    @Override
    protected String getScreenName() {
        return "Edit Vehicle View";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vehicle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        updateButton = (Button) findViewById(R.id.edit_vehicle_button);
        updateButton.setOnClickListener(this);

        numberPlate = (EditText) findViewById(R.id.edit_vehicle_plate);

        // The text is set before the watcher is attached, so this first fill triggers neither the
        // character filter nor the button rule.
        String vehicleReg = getIntent().getStringExtra("vehicleReg");
        numberPlate.setText(vehicleReg);

        numberPlate.addTextChangedListener(this);

        state = (Spinner) findViewById(R.id.edit_state_of_registration);

        final boolean isDalroBexVersion = isDalroBexVersion();

        View stateOfRegistrationLabel = findViewById(R.id.state_of_registration_comp);
        stateOfRegistrationLabel.setVisibility(isDalroBexVersion ? View.VISIBLE : View.GONE);
        // The nomination rows are shown only when the AllowNominationOfAutoPaymentForVehicles
        // preference equals "true" in any letter case. A missing key reads as "false" and hides
        // them.
        boolean displayNominateOptionForAutoPayment = displayNominateForAutoPaymentOption(getSharedPreferences("userDetails", Context.MODE_PRIVATE));
        findViewById(R.id.nominated_for_congestion_comp).setVisibility(displayNominateOptionForAutoPayment ? View.VISIBLE : View.GONE);
        findViewById(R.id.auto_payment_label).setVisibility(displayNominateOptionForAutoPayment ? View.VISIBLE : View.GONE);
        findViewById(R.id.auto_payment_view).setVisibility(displayNominateOptionForAutoPayment ? View.VISIBLE : View.GONE);

        nominatedVehicle = getIntent().getBooleanExtra("nominatedForAutoPayment", false);
        congestionToggleView = (SwitchCompat)findViewById(R.id.congestion_toggle);
        congestionToggleView.setChecked(nominatedVehicle);

        // Names and codes pair by index, so entry i of vehicle_state labels code i of
        // vehicle_state_values. The array is sized by the codes and is filled only when both
        // arrays have the same length.
        String[] stateNamesArray = getResources().getStringArray(R.array.vehicle_state);
        String[] stateCodesArray = getResources().getStringArray(R.array.vehicle_state_values);
        State[] states = new State[stateCodesArray.length];
        if (stateNamesArray.length == stateCodesArray.length) {
            for (int i = 0; i < stateNamesArray.length; i++) {
                states[i] = new State(stateNamesArray[i], stateCodesArray[i]);
            }
        }

        // ArrayAdapter renders each State in the list by its toString().
        ArrayAdapter<State> adapter = new ArrayAdapter<State>(this,
                android.R.layout.simple_list_item_1, states);
        state.setAdapter(adapter);
        String vehicleState = getIntent().getStringExtra("vehicleState");

        // Selects the entry whose code equals the vehicleState extra. If nothing matches, for
        // example because the extra is null, the spinner keeps its first item.
        for (State st : states) {
            if (st.code.equals(vehicleState)) {
                int spinnerPosition = ((ArrayAdapter<State>) state.getAdapter()).getPosition(st);
                state.setSelection(spinnerPosition);
                break;
            }
        }
        state.setOnItemSelectedListener(this);
    }

    /**
     * Enables the update button when a number plate is entered and drops
     * the typed characters that are not alphanumeric
     */
    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        updateButton.setEnabled(!numberPlate.getText().toString().trim().equals(""));

        // Example: typing "-" after "AB1" gives "AB1-" with start 3. The length 4 is greater than
        // 3, so the text becomes "AB1" and the cursor moves to the end. An empty plate also fails
        // the pattern, but its length 0 is not greater than start, so it is left alone.
        if (!s.toString().matches("[a-zA-Z0-9]+")) {
            // Acts only when text grew. Every non-alphanumeric character is dropped, as AddVehicle
            // does; setText re-enters this method, which then finds the text matching.
            if (s.length() > start) {
                String old = numberPlate.getText().toString();
                String newString = old.replaceAll("[^a-zA-Z0-9]", "");
                numberPlate.setText(newString);
                numberPlate.setSelection(numberPlate.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called when the action bar item is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Up navigation returns to DisplayVehicles with CLEAR_TOP and SINGLE_TOP. An existing
            // instance below this one is reused instead of a new one being stacked, and then this
            // screen finishes.
            case android.R.id.home:
                Intent intent = new Intent(this, DisplayVehicles.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The click listener for all the clickable views in the activity
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.edit_vehicle_button) {
            // The button stays disabled during the check. The dialog's cancel button, a text edit
            // or a spinner selection turns it back on.
            updateButton.setEnabled(false);
            updateVehicleIfValid();
        }
    }

    /**
     * Sends the plate as typed, untrimmed, together with the selected state's code to the validity
     * check. The token comes from the userSessionToken preference and is empty when missing. Fresh
     * listener instances go both to the request builder and to sendRequest.
     */
    public void updateVehicleIfValid() {
        setProgressVisibility(true);
        String regNo = numberPlate.getText().toString();
        State selectedState = (State)state.getSelectedItem();

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String token = prefs.getString("userSessionToken", "");

        JsonObjectRequest req = new DalroBexApi(token).checkIfVehicleRegistrationIsValid(regNo,
                selectedState.code, vehicleValidityCheckSuccessListener(),
                vehicleValidityErrorListener());

        // The class name is used as the Volley tag, which is the key that a cancelAll(tag) call
        // matches.
        req.setTag(this.getClass().getName());
        sendRequest(req, vehicleValidityCheckSuccessListener(), vehicleValidityErrorListener(), USER_SESSION);
    }

    private Response.Listener<JSONObject> vehicleValidityCheckSuccessListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // Only an isStandard value of true skips confirmation; a missing or false
                    // value shows the dialog. The dialog uses the server's ScreenMessage when it
                    // is non-empty and the default string otherwise.
                    if (response.has("isStandard") && response.getBoolean("isStandard")) {
                        updateVehicle(false);
                    } else {
                        String alertMessage = getString(R.string.vehicle_registration_vailidity_check_failed_alert_message);
                        if (response.has("ScreenMessage") && !TextUtils.isEmpty(response.getString("ScreenMessage"))) {
                            alertMessage = response.getString("ScreenMessage");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditVehicle.this);
                        builder.setTitle(getString(R.string.confirm_button_text));
                        // Because the dialog can't be cancelled, the user must pick one of its
                        // buttons. Confirm sends the update and leaves the progress showing;
                        // cancel hides the progress and reapplies the non-blank plate rule.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.confirm_button_text, (dialog, which) -> updateVehicle(true));
                        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            setProgressVisibility(false);
                            updateButton.setEnabled(!numberPlate.getText().toString().trim().equals(""));
                        });
                        builder.setMessage(alertMessage);
                        builder.show();
                    }
                } catch (final JSONException e) { }
            }
        });
    }

    /**
     * Flips the field and then pushes it to the switch, so the field, not the switch, holds the
     * value sent.
     */
    public void onCongestionToggleClicked(final View view) {
        this.nominatedVehicle = !this.nominatedVehicle;
        congestionToggleView.setChecked(this.nominatedVehicle);
    }

    private Response.ErrorListener vehicleValidityErrorListener() {
        // Any failure of the validity check falls through to an unconfirmed update, so an error
        // does not block saving.
        return e -> updateVehicle(false);
    }

    private void updateVehicle(boolean isConfirmed) {
        // The vehicle id defaults to 0 when the extra is absent and is sent as a string. The state
        // code is used only in the DalroBex version; otherwise "O" is sent.
        int id = getIntent().getIntExtra("vehicleId", 0);
        updateVehicle(id + "", numberPlate.getText().toString().trim(),
                isDalroBexVersion() ? ((State) state.getSelectedItem()).code : "O", isConfirmed);
    }

    private void updateVehicle(final String id, final String regNumber, final String regState,
            boolean isConfirmed) {
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String token = prefs.getString("userSessionToken", "");

        // regNumber fills two argument positions of the API call. The nominatedVehicle field
        // supplies the nomination, and failures go to the inherited errorListener().
        JsonObjectRequest req = new DalroBexApi(token).updateVehicle(id, regNumber, regNumber, regState,
                nominatedVehicle, isConfirmed, updateVehicleSuccessListener(), errorListener());
        req.setTag(this.getClass().getName());
        sendRequest(req, updateVehicleSuccessListener(), errorListener(), USER_SESSION);
    }

    private Response.Listener<JSONObject> updateVehicleSuccessListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // With destroySelf true the activity finishes and the user returns to the caller.
                // Otherwise a new DisplayVehicles is started without flags, and this activity
                // stays below it with its progress hidden.
                boolean destroySelf = getIntent().getBooleanExtra("destroySelf", false);
                String message = getString(R.string.alert_successfully_updated_vehicle);
                NotificationHelper.showNotification(getApplicationContext(),
                        getString(R.string.alert_vehicle_updated), message, NotificationFragment.TYPE_SUCCESS);
                if(destroySelf){
                    finish();
                }else {
                    Intent dispVehicles = new Intent(EditVehicle.this, DisplayVehicles.class);
                    startActivity(dispVehicles);
                    setProgressVisibility(false);
                }
            }
        });
    }

    /**
     * Check if Spinner item is selected
     **/
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Every spinner selection reapplies the rule that the button is enabled only for a
        // non-blank plate.
        updateButton.setEnabled(!numberPlate.getText().toString().trim().equals(""));
    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0) {
        updateButton.setEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused EditText, focus is cleared and the keyboard is
        // hidden. The raw coordinates and the global visible rectangle are both in screen space.
        // The event is still passed to super, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean displayNominateForAutoPaymentOption(SharedPreferences prefs) {
        return prefs.getString("AllowNominationOfAutoPaymentForVehicles", "false").equalsIgnoreCase("true");
    }
}
