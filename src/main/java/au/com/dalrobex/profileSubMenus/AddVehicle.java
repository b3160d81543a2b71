/*
 * Adds a vehicle by number plate, with a state of registration in the DalroBex version and an
 * optional auto-payment nomination. The add button first sends a registration validity check. A
 * response marked standard, or any error from the check, goes straight to addVehicle, while a
 * non-standard response asks the user to confirm first. Confirmation sets
 * vehicleValidityAlertShown, which the add request carries. The plate field is filtered as the
 * user types so that only letters and digits remain, and plate, state and nomination are re-read
 * from the views and field when each response arrives.
 */
package au.com.dalrobex.profileSubMenus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicle extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	/**
	 * Sent with the add request. It is changed only by onCongestionToggleClicked, which also
	 * mirrors it to the switch.
	 */
	private boolean nominateForCongestion = false;
	private Button addButton;
	private EditText numberPlate;
	private Spinner state;
	private SwitchCompat congestionToggleView;
	/**
	 * False until the user confirms the non-standard registration dialog. The only assignment sets
	 * it true, and addVehicle passes it to the API.
	 */
	private boolean vehicleValidityAlertShown;

	@Override
	protected String getScreenName() {
		return "Add Vehicle View";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_vehicle);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}

		addButton = findViewById(R.id.create_vehicle_button);
		addButton.setOnClickListener(this);

		numberPlate = findViewById(R.id.create_vehicle_plate);
		numberPlate.addTextChangedListener(this);

		state = findViewById(R.id.create_state_of_registration);
		// The state picker appears only in the DalroBex version. Otherwise the code "O" is sent
		// everywhere a state is needed.
		findViewById(R.id.state_of_registration_comp).setVisibility(
				isDalroBexVersion() ? View.VISIBLE : View.GONE);

		SharedPreferences loginDetails = getSharedPreferences("userDetails",
				Context.MODE_PRIVATE);

		displayNominateForAutoPaymentOptionUI(loginDetails);

		congestionToggleView = findViewById(R.id.congestion_toggle);

		// The switch starts unchecked because the field starts false.
		congestionToggleView.setChecked(nominateForCongestion);

		String[] stateLongValues = getResources().getStringArray(
				R.array.vehicle_state);
		String[] stateValues = getResources().getStringArray(
				R.array.vehicle_state_values);

		// first entry is the prompt, followed by the states
		State[] spinnerValues = new State[stateValues.length + 1];
		// The prompt carries an empty code, and onClick rejects that empty code with the state
		// alert if the prompt is still selected.
		spinnerValues[0] = new State(getResources().getString(
				R.string.create_state_of_registration), "");
		// Display names and codes are paired by index, so both arrays must list the states in the
		// same order.
		if (stateLongValues.length == stateValues.length) {
			for (int i = 0; i < stateLongValues.length; i++) {
				spinnerValues[i + 1] = new State(stateLongValues[i],
						stateValues[i]);
			}
		}

		ArrayAdapter<State> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, spinnerValues);
		state.setAdapter(adapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The add button is enabled only while the trimmed plate is non-empty; a field holding
		// only "  " disables it.
		addButton.setEnabled(!numberPlate.getText().toString().trim().equals(""));
		// strip a newly typed character that is not a letter or digit
		if (!s.toString()
				.matches("[a-zA-Z0-9]+")) {
			// setText below fires this watcher again. After every character that is not a letter or
			// digit is removed, the text is re-checked, so "AB-1" becomes "AB1" and then matches. An empty field also fails the
			// pattern, but with length 0 it takes the else branch and nothing is cut.
			if(s.length() > start) {
				String plate = numberPlate.getText().toString();
				plate = plate.replaceAll("[^a-zA-Z0-9]", "");
				numberPlate.setText(plate);
				numberPlate.setSelection(numberPlate.getText().toString().length());
			} else {
				System.out.println(s.length());
				System.out.println(start);
				System.out.println(before);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Flips the field rather than reading the switch, so the field remains the value sent in the
	 * request.
	 */
	public void onCongestionToggleClicked(View view) {
		nominateForCongestion = !nominateForCongestion;
		congestionToggleView.setChecked(nominateForCongestion);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// With destroySelf set, the screen just finishes and returns to whatever started it.
			// Otherwise DisplayVehicles is brought forward and the activities above it are
			// cleared.
			if (!getIntent().getBooleanExtra("destroySelf", false)) {
				Intent goBack = new Intent(AddVehicle.this,
						DisplayVehicles.class);
				goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goBack);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_vehicle_button:
			String plate = numberPlate.getText().toString().trim();
			// Outside the DalroBex version the picker is hidden and "O" is used, so the
			// empty-state alert can only appear in the DalroBex version.
			String stateCode = isDalroBexVersion() ? ((State) state
					.getSelectedItem()).code : "O";

			// The state check comes before the plate check, so with both missing only the state
			// alert shows.
			if (stateCode.isEmpty()) {
				NotificationHelper.showNotification(
						this,
						getString(R.string.alert_generic_validation_fail_title),
						getString(R.string.alert_vehicle_state_fail),
						NotificationFragment.TYPE_FAIL);
			} else if (!plate.isEmpty()) {
				SharedPreferences loginDetails = getSharedPreferences(
						"userDetails", Context.MODE_PRIVATE);
				// The validity check reads the user session token but is sent with DEVICE_SESSION.
				String sessionToken = loginDetails.getString(
						"userSessionToken", "");
				DalroBexApi api = new DalroBexApi(sessionToken);
				JsonObjectRequest request = api
						.checkIfVehicleRegistrationIsValid(plate, stateCode,
								vehicleValidityCheckSuccessListener(),
								vehicleValidityErrorListener());
				request.setTag(this.getClass().getName());
				sendRequest(request, vehicleValidityCheckSuccessListener(),
						vehicleValidityErrorListener(),
						DEVICE_SESSION);
			} else {
				NotificationHelper
						.showNotification(
								this,
								getString(R.string.alert_generic_validation_fail_title),
								getString(R.string.alert_vehiclereg_incorrect),
								1);
			}
			break;
		case R.id.create_vehicle_plate:
			findViewById(R.id.create_vehicle_button).setEnabled(true);
			break;
		}

	}

	/**
	 * Plate, state and nomination are read again here when the response arrives, not taken from
	 * the moment of the click.
	 */
	private Response.Listener<JSONObject> vehicleValidityCheckSuccessListener() {
		return response -> {
			try {
				// Skips the response if the screen is already closing, so no dialog or add request
				// starts.
				if (isFinishing()) {
					return;
				}

				// A missing isStandard key counts as non-standard and leads to the confirmation
				// dialog.
				boolean isStandard = response.has("isStandard")
						&& response.getBoolean("isStandard");

				if (isStandard) {
					addVehicle(
							numberPlate.getText().toString().trim(),
							isDalroBexVersion() ? ((State) state
									.getSelectedItem()).code : "O",
							nominateForCongestion);
				} else {
					String screenMessage = getString(R.string.vehicle_registration_vailidity_check_failed_alert_message);
					// A non-empty ScreenMessage from the server replaces the default alert text.
					if (response.has("ScreenMessage")
							&& !TextUtils.isEmpty(response
									.getString("ScreenMessage"))) {
						screenMessage = response.getString("ScreenMessage");
					}

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							AddVehicle.this);
					alertDialogBuilder
							.setTitle(getString(R.string.confirm_button_text));
					// Not cancelable, so the dialog closes only through Confirm or Cancel, and
					// Cancel adds nothing.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(
							R.string.confirm_button_text,
							(dialog, which) -> {
								// Set before addVehicle so that the request carries the user's
								// acceptance of the warning.
								vehicleValidityAlertShown = true;
								addVehicle(
										numberPlate.getText().toString().trim(),
										isDalroBexVersion() ? ((State) state
												.getSelectedItem()).code
												: "O", nominateForCongestion);
							});
					alertDialogBuilder.setNegativeButton(
							android.R.string.cancel, (dialog, which) -> {

							});
					alertDialogBuilder.setMessage(screenMessage);
					alertDialogBuilder.show();
				}
			} catch (JSONException exception) {
				// TODO - Vehicle validity check can't be conducted now due to
				// some exception.
			}
		};
	}

	/**
	 * Any error from the validity check still adds the vehicle, with vehicleValidityAlertShown as
	 * it currently stands.
	 */
	private Response.ErrorListener vehicleValidityErrorListener() {
		return error -> addVehicle(numberPlate.getText().toString().trim(),
				isDalroBexVersion() ? ((State) state.getSelectedItem())
						.code : "O", nominateForCongestion);
	}

	private void addVehicle(String plate, String state,
			boolean nominateForCongestion) {
		// Progress is hidden again by the success listener, but only in the branch that does not
		// finish the activity.
		setProgressVisibility(true);
		SharedPreferences loginDetails = getSharedPreferences("userDetails",
				Context.MODE_PRIVATE);
		String token = loginDetails.getString("userSessionToken", "");
		DalroBexApi api = new DalroBexApi(token);
		JsonObjectRequest request = api.addVehicle(plate, state,
				nominateForCongestion, vehicleValidityAlertShown,
				addVehicleSuccessListener(), errorListener());
		request.setTag(this.getClass().getName());
		sendRequest(request, addVehicleSuccessListener(), errorListener(),
				USER_SESSION);
	}

	private Response.Listener<JSONObject> addVehicleSuccessListener() {
		return jsonObject -> {
			boolean destroySelf = getIntent().getBooleanExtra("destroySelf",
					false);
			NotificationHelper.showNotification(getApplicationContext(),
					getString(R.string.alert_vehicle_added),
					getString(R.string.alert_successfully_added_vehicle),
					NotificationFragment.TYPE_SUCCESS);
			SharedPreferences loginDetails = getSharedPreferences(
					"userDetails", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = loginDetails.edit();
			try {
				// The new id is stored under "vehicleAdded". If VehicleId is missing, the
				// exception is only logged and nothing is stored.
				editor.putInt("vehicleAdded",
						jsonObject.getInt("VehicleId")).apply();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With destroySelf set, control returns to the caller. Otherwise DisplayVehicles is
			// opened and, since finish is not called, this activity stays in the back stack.
			if (destroySelf) {
				finish();
			} else {
				Intent vehicles = new Intent(AddVehicle.this,
						DisplayVehicles.class);
				startActivity(vehicles);
				setProgressVisibility(false);
			}
		};
	}

	/**
	 * Every event is still passed to the superclass, so the touch reaches its target after the
	 * keyboard is hidden.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// hide the keyboard when touching outside the focused text field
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

	private void displayNominateForAutoPaymentOptionUI(
			SharedPreferences loginDetails) {
		// The flag is stored as a string. "true" in any case shows the section, and a missing
		// value reads as "false" and hides it.
		String nominateForAutoPayment = loginDetails.getString(
				"AllowNominationOfAutoPaymentForVehicles", "false");
		boolean isVisible = nominateForAutoPayment.equalsIgnoreCase("true");

		findViewById(R.id.nominate_for_congestion_layout).setVisibility(
				isVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.nominate_for_congestion_layout).setVisibility(
				isVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.auto_payment_heading).setVisibility(
				isVisible ? View.VISIBLE : View.GONE);

		findViewById(R.id.auto_payment_line).setVisibility(
				isVisible ? View.VISIBLE : View.GONE);
	}
}
