/*
 * Shows the vehicles on one permit and lets the user add, edit and delete them through server
 * requests. onCreate reads the permit from the launching intent and builds the list adapter and
 * the add-vehicle form. onResume then asks the adapter to fetch the permit afresh. The inner
 * adapter draws each vehicle row and sends add, update and delete requests through DalroBexApi and
 * sendRequest; after each success it fetches the permit again, replaces the shared permit field
 * and rebuilds the list from the new vehicle list. toggleUIState and the progress helpers switch
 * between the list, a message view and a blocking progress state, and hide the refresh menu item
 * while work is running.
 */
package au.com.dalrobex.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.IErrorHandler;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.models.PermitVehicle;
import au.com.dalrobex.models.State;
import au.com.dalrobex.models.SubscribedCoupon;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the permit being edited. The outer fields belong to the add-vehicle form, whose
 * state list starts with a label entry; the adapter keeps its own state list without that entry.
 */
public class EditPermitDialog extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextView mEmptyView;
    private Button mPermitVehicleAddButton;
    /**
     * Cached by onPrepareOptionsMenu so updateProgress can toggle the refresh item; while it is
     * null only the flag and the progress view change.
     */
    private Menu mMenu;
    /**
     * Set from the intent in onCreate and replaced by each successful fetch; every request reads
     * its council and permit IDs, so later calls use the most recently fetched permit.
     */
    private SubscribedCoupon permit = null;
    /**
     * True while blocking progress is shown; the refresh item is hidden whenever this is set.
     */
    private boolean mProgress;
    private PermitVehicleAdapter mAdapter;

    private LinearLayout addView;
    private EditText addVehicleInput;
    ArrayAdapter<State> states;
    private LinearLayout addStateView;
    private Spinner addStateSpinner;
    String[] stateCodes ;
    String[] stateDisplays ;
    /**
     * One entry longer than stateCodes: index 0 holds the label entry with an empty code, which
     * the add button treats as no selection.
     */
    State[] stateArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_permit_dialog);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            permit = (SubscribedCoupon) getIntent().getSerializableExtra("permitDetails");

            if (permit != null) {
                // Runs before the views below are looked up, so mListView is still null and
                // toggleUIState only hides the progress state before returning early.
                toggleUIState(false, permit.getvehicleDetailsModel().size() > 0 ? false : true, getResources().getString(R.string.empty_permit_vehicle_text));
            }
        }

        // With no extras or no permit extra there is nothing to edit, so the activity closes
        // before any view is touched.
        if (permit == null) {
            finish();
            return;
        }

        mListView = findViewById(R.id.permits_vehicle_list);
        mPermitVehicleAddButton = findViewById(R.id.permit_vehicle_add_button);
        mListView.setOnItemClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.empty_vehicle_view);

        addView = findViewById(R.id.add_view);
        Button addButton = findViewById(R.id.add_vehicle);
        Button cancelButton = findViewById(R.id.cancel_vehicle);

        addStateView = findViewById(R.id.add_state_layout);
        addStateSpinner = findViewById(R.id.add_state);

        addVehicleInput = findViewById(R.id.vehicle_add_input);

        TextView heading = findViewById(R.id.heading);

        String headingText= String.format(getString(R.string.permit_vehicle_screen_header), permit.getPermitType());
        if(permit.getPermitType() != null && !permit.getPermitType().isEmpty()) {
            heading.setText(headingText);
        } else {
            heading.setVisibility(View.GONE);
        }

        // Built on the permit's own vehicle list; onResume then clears it and loads the current
        // list from the server.
        mAdapter = new PermitVehicleAdapter(this, permit.getvehicleDetailsModel());
        mListView.setAdapter(mAdapter);


       stateDisplays = getResources().getStringArray(R.array.vehicle_state);
       stateCodes = getResources().getStringArray(R.array.vehicle_state_values);
       stateArray = new State[stateCodes.length + 1];

        //inject first select vehicle state Label option at the top
        stateArray[0] = new State(getResources().getString(R.string.create_state_of_registration), "");

        // Display names and codes are paired by index only when both arrays have the same length;
        // otherwise only the label entry at index 0 is set. Example: displays {A, B} with codes
        // {a, b} give {label/empty, A/a, B/b}.
        if (stateDisplays.length == stateCodes.length) {
            for (int i = 0; i < stateDisplays.length; i++) {
                stateArray[i + 1] = new State(stateDisplays[i], stateCodes[i]);
            }
        }
        // Attached to the spinner only when the add form opens outside the Auckland build.
        states = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stateArray);

            addVehicleInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Empty text also fails the pattern, but then length 0 is not
                // greater than start 0, so a cleared field is left as it is.
                if (!s.toString().matches("[a-zA-Z0-9]+")) {
                    if (s.length() > start) {

                        // delete the characters that are not alphanumeric
                        String string = addVehicleInput.getText().toString();
                        // Drops every non-alphanumeric character, e.g. "A-B" becomes "AB". setText
                        // fires this watcher again, which then finds the text matching or empty.
                        String correctedText = string.replaceAll("[^a-zA-Z0-9]", "");
                        addVehicleInput.setText(correctedText);

                        // move the cursor to the end of the field
                        addVehicleInput.setSelection(addVehicleInput.getText().toString().length());
                    }
                }
            }
        });

        // Cancel only hides the form; the typed registration and chosen state stay until
        // resetAddVehicleView runs after a fetch or an add.
        cancelButton.setOnClickListener(view -> {
            mPermitVehicleAddButton.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        });

        addButton.setOnClickListener(view -> {


            // Stays empty when the spinner has no selected item, for example when it was never
            // given an adapter, so the vehicle is then added without a state.
            String state = "";

            if (addVehicleInput.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please fill in a valid registration to add the vehicle", Toast.LENGTH_SHORT).show();
                return;
            }

            if (addStateSpinner.getSelectedItem() != null) {
                // The label entry at index 0 has an empty code, so leaving the spinner on it
                // blocks the add.
                if (Objects.equals(((State) addStateSpinner.getSelectedItem()).code, "")) {
                    Toast.makeText(this, "Please select a valid state to add vehicle.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    state = ((State) addStateSpinner.getSelectedItem()).code;
                }
            }

            PermitVehicle vehicle = new PermitVehicle(-1, addVehicleInput.getText().toString(), state, "");
            // Calls the adapter's private addVehicle, which sends the request; on success the form
            // is reset and the list is fetched again.
            mAdapter.addVehicle(vehicle);
        });

        mPermitVehicleAddButton.setOnClickListener(view -> {
            // A null maximum counts as zero, so the form never opens for such a permit.
            int maxVehicles = 0;
            if (permit.getMaxVehicles() != null) {
                maxVehicles = permit.getMaxVehicles();
            }

            //before allowing user to edit, make sure they havent added too many vehicles
            if (permit.getvehicleDetailsModel().size() + 1 > maxVehicles) {
                String warning = String.format(getString(R.string.permit_max_vehicles_warning), maxVehicles);
                Toast.makeText(EditPermitDialog.this, warning, Toast.LENGTH_SHORT).show();
                return;
            }

            addView.setVisibility(View.VISIBLE);
            mPermitVehicleAddButton.setVisibility(View.GONE);

            // In the Auckland build the state row is hidden and the spinner is given no adapter
            // here, so the add button can send an empty state.
            if (Utils.isAucklandVersion()) {
                addStateView.setVisibility(View.GONE);
            } else {
                addStateSpinner.setAdapter(states);
            }

        });
    }

    /**
     * Tapping outside the focused text field clears its focus and hides the keyboard. Only
     * ACTION_DOWN is checked, and the event is passed on to normal dispatch in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are relative to the screen, matching the global rectangle filled
                // by getGlobalVisibleRect.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the only user action implemented in this screen is edit/update and delete of vehicles
        // therefore clicking on the main list item does nothing
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the first fetch happens here; mAdapter is null only when
        // onCreate finished early for a missing permit.
        if (mAdapter != null && permit != null) {
            mAdapter.fetchPermit();
        }
    }

    /**
     * Holds a row's views in the row's tag so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView vehicleLabel;
        Button editVehicle;
        LinearLayout editView;
        EditText vehicleInput;
        LinearLayout stateLayout;
        Spinner state;
        Button update;
        Button delete;
    }

    /**
     * Draws one row per vehicle in mList and makes all of the screen's server calls. Its methods
     * use the outer activity's fields and helpers, including permit and mAdapter, and a fetch
     * replaces mAdapter with a new instance of this class.
     */
    public class PermitVehicleAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        private List<PermitVehicle> mList;
        private final Context mContext;
        String [] stateDisplays;
        String [] stateCodes;
        /**
         * State list without the label entry, shared by every row's spinner. The edit button looks
         * up positions using entries of this same array, so the spinner adapter and this array
         * must hold the same State objects.
         */
        State [] stateArray;
        ArrayAdapter<State> states;

        PermitVehicleAdapter(Context context, List<PermitVehicle> listItems) {
            mContext = context;
            mList = listItems;
            stateDisplays = getResources().getStringArray(R.array.vehicle_state);
            stateCodes = getResources().getStringArray(R.array.vehicle_state_values);
            stateArray = new State[stateCodes.length];
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (stateDisplays.length == stateCodes.length) {
                for (int i = 0; i < stateDisplays.length; i++) {
                    stateArray[i] = new State(stateDisplays[i], stateCodes[i]);
                }
            }
            states = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stateArray);
        }

        @Override
        public int getCount() {
            // mList is null from the moment fetchPermit clears it until the response arrives, and
            // the list then counts as empty.
            if (mList != null) {
                return mList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is unset; an out-of-range position still throws, and
            // deleteVehicle relies on that.
            if (mList != null) {
                return mList.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            // Listeners are set only when a row is first inflated. A recycled row keeps them and
            // gets new tags, label and state adapter below.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_vehicle_permit, parent, false);
                holder = new ViewHolder();
                holder.vehicleLabel = (TextView) view.findViewById(R.id.vehicle_label);

                holder.editVehicle = (Button) view.findViewById(R.id.edit_vehicle);
                holder.editView = (LinearLayout) view.findViewById(R.id.edit_view);

                holder.vehicleInput = (EditText) view.findViewById(R.id.vehicle_input);
                // Limit the input of the vehicle to alphanumeric
                holder.vehicleInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same filter as the add field. On a non-empty edit every character
                        // outside A-Z, a-z and 0-9 is removed, so "AB 12" becomes "AB12", and
                        // setText fires this watcher once more with the clean text.
                        if (!s.toString().matches("[a-zA-Z0-9]+")) {
                            if (s.length() > start) {
                                // delete the characters that are not alphanumeric
                                String string = holder.vehicleInput.getText().toString();
                                String correctedText = string.replaceAll("[^a-zA-Z0-9]", "");
                                holder.vehicleInput.setText(correctedText);

                                // move the cursor to the end of the field
                                holder.vehicleInput.setSelection(holder.vehicleInput.getText().toString().length());
                            }
                        }
                    }
                });

                holder.stateLayout = (LinearLayout) view.findViewById(R.id.state_layout);
                holder.state = (Spinner) view.findViewById(R.id.state);
                holder.update = (Button) view.findViewById(R.id.update_vehicle);
                holder.delete = (Button) view.findViewById(R.id.delete_vehicle);

                holder.editVehicle.setOnClickListener(editVehicleView -> {
                    // The tag is reset at the end of every getView, so a recycled row's buttons
                    // act on the vehicle the row shows now, not the one it was inflated for.
                    PermitVehicle vehicle = (PermitVehicle) editVehicleView.getTag();
                    //find out whether we are showing the edit section or not
                    if (holder.editVehicle.getText().equals(getString(R.string.permit_edit_button))) {
                        holder.editVehicle.setText(R.string.permit_close_button);
                        holder.editView.setVisibility(View.VISIBLE);

                        if (vehicle.getRegistrationState() == null || TextUtils.isEmpty(vehicle.getRegistrationState())) {
                            holder.vehicleInput.setText(vehicle.getRegistrationNumber());
                        } else {
                            //show the state in the dropdown too
                            holder.vehicleInput.setText(vehicle.getRegistrationNumber());

                            // Finds the State whose code matches the vehicle's and selects it by
                            // its position in the spinner's adapter; a code that is not in the
                            // list leaves the selection unchanged.
                            for (State state : stateArray) {
                                if (state.code.equals(vehicle.getRegistrationState())) {
                                    // The adapter is states here, because getView sets it whenever
                                    // the vehicle has a state, and that is the only case this
                                    // branch handles.
                                    @SuppressWarnings("unchecked") int statePosition = ((ArrayAdapter<State>) holder.state.getAdapter()).getPosition(state);
                                    holder.state.setSelection(statePosition);
                                    break;
                                }
                            }
                        }

                    } else {
                        holder.editVehicle.setText(R.string.permit_edit_button);
                        holder.editView.setVisibility(View.GONE);
                    }
                });

                holder.update.setOnClickListener(updateView -> {
                    PermitVehicle vehicle = (PermitVehicle) updateView.getTag();
                    // When the vehicle has no state, getView gave the spinner a null adapter, so
                    // this is null and the update sends an empty state.
                    State currentState = (State) holder.state.getSelectedItem();

                    //current code
                    String state = "";

                    if (currentState != null) {
                        state = currentState.code;
                    }

                    if (holder.vehicleInput.getText().toString().equals("")) {
                        Toast.makeText(EditPermitDialog.this, "Please enter valid rego.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Keeps the vehicle's detail ID and status and replaces only the registration
                    // and state.
                    PermitVehicle vehicle2 = new PermitVehicle(vehicle.getPermitVehicleDetailID(), holder.vehicleInput.getText().toString(), state, vehicle.getStatus());

                    updateVehicle(vehicle2);
                });

                holder.delete.setOnClickListener(deleteView -> {
                    // indexOf returns -1 when the tagged vehicle is no longer in the current list,
                    // for example after a refetch; the lookup in deleteVehicle then throws and the
                    // click is dropped.
                    deleteVehicle(mList.indexOf((PermitVehicle) deleteView.getTag()));
                });

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PermitVehicle vehicle = mList.get(position);

            //sometimes the state label can be not assigned correctly
            //to visually reinforce, hide the state dropdown if its not been set
            //also in that case, set the adapter to null so that first object isn't selected by default!
            if (vehicle.getRegistrationState() == null || TextUtils.isEmpty(vehicle.getRegistrationState())) {
                holder.stateLayout.setVisibility(View.GONE);
                holder.state.setAdapter(null);
            } else {
                holder.stateLayout.setVisibility(View.VISIBLE);
                // Sets the adapter only when it has changed, so a spinner that is already bound
                // keeps its current selection.
                if (holder.state.getAdapter() != states) {
                    holder.state.setAdapter(states);
                }
            }

            //update the tags on these holders so when clicked, we can identify which object it represents
            holder.editVehicle.setTag(vehicle);
            holder.delete.setTag(vehicle);
            holder.update.setTag(vehicle);

            // Example: registration ABC123 with state X is shown as "ABC123 / X", and without a
            // state only ABC123 is shown.
            if (vehicle.getRegistrationState() != null && !TextUtils.isEmpty(vehicle.getRegistrationState())) {
                holder.vehicleLabel.setText(vehicle.getRegistrationNumber() + " / " + vehicle.getRegistrationState());
            } else {
                holder.vehicleLabel.setText(vehicle.getRegistrationNumber());
            }

            return view;
        }

        /**
         * Clears the list, shows the fetch text under blocking progress, then requests the permit.
         * The success listener rebuilds the adapter from the response; the error listener puts the
         * server's message in the empty view.
         */
        private void fetchPermit() {
            if (!isConnectedToNetwork()) {
                Toast.makeText(EditPermitDialog.this, getString(R.string.no_network_error_toast_message), Toast.LENGTH_SHORT).show();
                return;
            }

            //tell our list adapter to remove all data and show fetch message!
            //this will allow us to refresh if user taps on Refresh menu
            mAdapter.setData(null);
            toggleUIState(true, false, getResources().getString(R.string.fetch_permit_vehicle_text));

            SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            // The token is read again for each request, and a missing token is sent as an empty
            // string.
            String sessionToken = sharedPrefs.getString("sessionToken", "");

            DalroBexApi api = new DalroBexApi(sessionToken);
            // The same listener pair goes both into the API call and into sendRequest along with
            // DEVICE_SESSION.
            JsonObjectRequest request = api.fetchPermit(permit.getCouncilId(), permit.getPermitID(), permitsFetchSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, true)));
            // getClass() here is called on this adapter, so the tag is the adapter's class name.
            request.setTag(getClass().getName());
            sendRequest(request, permitsFetchSuccessListener(), permitVehicleErrorListener(error -> handlePermitVehicleError(error, true)), DEVICE_SESSION);
        }

        private Response.Listener<JSONObject> permitsFetchSuccessListener() {
            return result -> {
                // UPPER_CAMEL_CASE reads each Java field from a JSON key whose first letter is
                // capitalised, so a field named fooBar is read from the key FooBar.
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        .setPrettyPrinting()
                        .create();

                try {
                    JSONObject resultJSON = result.getJSONObject("ActiveCouponPermit");

                    // Replaces the activity's permit, so later add, update and delete requests use
                    // the IDs and vehicle list from this response.
                    permit = gson.fromJson(resultJSON.toString(), SubscribedCoupon.class);

                    // A new adapter is attached instead of refreshing this one; setData then
                    // notifies it, and the rows are redrawn from the new list.
                    mAdapter = new PermitVehicleAdapter(EditPermitDialog.this, permit.getvehicleDetailsModel());
                    mListView.setAdapter(mAdapter);
                    mAdapter.setData(permit.getvehicleDetailsModel());

                    //clean up the add vehicle section again
                    resetAddVehicleView();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the response lacks the ActiveCouponPermit object, and then
                    // uses the previous permit's vehicles; an empty vehicle list shows the
                    // empty-permit message.
                    toggleUIState(false, permit.getvehicleDetailsModel().size() > 0 ? false : true, getResources().getString(R.string.empty_permit_vehicle_text));
                }
            };
        }

        /**
         * Clears the add form, hides it and shows the add button again; it runs after every
         * successful fetch and after every successful add.
         */
        private void resetAddVehicleView() {
            //clean up the vehicle
            addVehicleInput.setText("");
            // Index 0 is the label entry, so the next add needs a state to be chosen again; before
            // the spinner gets an adapter it has no selection, and this step is skipped.
            if (addStateSpinner != null && addStateSpinner.getSelectedItem() != null) {
                addStateSpinner.setSelection(0);
            }

            mPermitVehicleAddButton.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        }

        /**
         * Looks up the vehicle, then asks for confirmation before the delete request is sent;
         * nothing is sent if the user cancels.
         */
        private void deleteVehicle(int position) {
            PermitVehicle vehicle;
            //get data from valid clicked position
            try {
                vehicle = (PermitVehicle) getItem(position);
            } catch (IndexOutOfBoundsException e) {
                //ignore the click if the position is outside the list
                Log.e("ERROR DELETE VEHICLE", "Invalid position. There seems to be a minor discrepancy. Avoid crashing. Silently. ignore the click");
                return;
            }

            if (!isConnectedToNetwork()) {
                Toast.makeText(EditPermitDialog.this, getString(R.string.no_network_error_toast_message), Toast.LENGTH_SHORT).show();
                return;
            }

            ContextThemeWrapper ctw = new ContextThemeWrapper(EditPermitDialog.this, R.style.AlertDialogStyle);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
            alertDialogBuilder.setTitle("Confirmation");
            alertDialogBuilder
                    .setMessage("Please confirm you wish to delete vehicle: " + vehicle.getRegistrationNumber())
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Progress stays up until the success or error listener hides it.
                            showBlockingProgress();

                            SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                            String sessionToken = sharedPrefs.getString("sessionToken", "");

                            DalroBexApi api = new DalroBexApi(sessionToken);
                            JsonObjectRequest request = api.deletePermitVehicle(permit.getCouncilId(), permit.getPermitID(), vehicle.getPermitVehicleDetailID(), permitsDeleteVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)));
                            request.setTag(getClass().getName());
                            sendRequest(request, permitsDeleteVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)), DEVICE_SESSION);
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

            alertDialogBuilder.show();
        }

        /**
         * Sends the edited vehicle; on success a notification is shown and the permit is fetched
         * again, which redraws every row.
         */
        private void updateVehicle(PermitVehicle vehicle) {
            if (!isConnectedToNetwork()) {
                Toast.makeText(EditPermitDialog.this, getString(R.string.no_network_error_toast_message), Toast.LENGTH_SHORT).show();
                return;
            }

            showBlockingProgress();

            SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String sessionToken = sharedPrefs.getString("sessionToken", "");

            DalroBexApi api = new DalroBexApi(sessionToken);
            JsonObjectRequest request = api.updatePermitVehicle(permit.getCouncilId(), permit.getPermitID(), vehicle, permitsUpdateVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)));
            request.setTag(getClass().getName());
            sendRequest(request, permitsUpdateVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)), DEVICE_SESSION);
        }

        /**
         * Follows the same steps as updateVehicle: a network check, blocking progress, then the
         * request with its own success listener and the shared error handler.
         */
        private void addVehicle(PermitVehicle vehicle) {
            if (!isConnectedToNetwork()) {
                Toast.makeText(EditPermitDialog.this, getString(R.string.no_network_error_toast_message), Toast.LENGTH_SHORT).show();
                return;
            }

            showBlockingProgress();

            SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String sessionToken = sharedPrefs.getString("sessionToken", "");

            DalroBexApi api = new DalroBexApi(sessionToken);
            JsonObjectRequest request = api.addPermitVehicle(permit.getCouncilId(), permit.getPermitID(), vehicle, permitsAddVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)));
            request.setTag(getClass().getName());
            sendRequest(request, permitsAddVehicleSuccessListener(), permitVehicleErrorListener(result -> handlePermitVehicleError(result, false)), DEVICE_SESSION);
        }

        /**
         * Always hides progress, but shows a message only when the server sent a response. A
         * failure with no response shows nothing further, and after a failed fetch the fetch text
         * stays in the empty view.
         */
        private void handlePermitVehicleError(VolleyError result, boolean sourceIsPermitFetch) {
            hideBlockingProgress();

            if (result != null && result.networkResponse != null) {
                String errorMessage = getString(R.string.permit_vehicle_error_message);

                try {
                    if (result.networkResponse.data != null) {
                        // The body is parsed as UTF-8 JSON, and a ScreenMessage field replaces the
                        // default text; a body that is not JSON keeps the default, because the
                        // finally block still shows it.
                        JSONObject json = new JSONObject(new String(result.networkResponse.data, StandardCharsets.UTF_8));

                        if (json.has("ScreenMessage")) {
                            errorMessage = json.getString("ScreenMessage");
                        }
                    }
                } catch (JSONException ex) {
                    //ignore
                } finally {
                    // Only a failed fetch replaces the list with the message; add, update and
                    // delete errors just show a toast, and the current list stays.
                    if (sourceIsPermitFetch) {
                        toggleUIState(false, true, errorMessage);
                    }

                    Toast.makeText(EditPermitDialog.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Each of the three success listeners hides progress, shows a success notification and
         * fetches again, so the list is reloaded from the server after every change.
         */
        private Response.Listener<JSONObject> permitsAddVehicleSuccessListener() {
            return result -> {
                hideBlockingProgress();
                // Only an add needs the form reset here, because the form is what produced the
                // request.
                resetAddVehicleView();

                NotificationHelper.showNotification(EditPermitDialog.this, getString(R.string.alert_vehicle_added), getString(R.string.alert_successfully_added_vehicle), NotificationFragment.TYPE_SUCCESS);

                fetchPermit();
            };
        }

        private Response.Listener<JSONObject> permitsUpdateVehicleSuccessListener() {
            return result -> {
                hideBlockingProgress();

                NotificationHelper.showNotification(EditPermitDialog.this, getString(R.string.alert_vehicle_updated), getString(R.string.alert_successfully_updated_vehicle), NotificationFragment.TYPE_SUCCESS);

                fetchPermit();
            };
        }

        private Response.Listener<JSONObject> permitsDeleteVehicleSuccessListener() {
            return result -> {
                hideBlockingProgress();

                NotificationHelper.showNotification(EditPermitDialog.this, getString(R.string.alert_vehicle_deleted), getString(R.string.alert_successfully_deleted_vehicle), NotificationFragment.TYPE_SUCCESS);

                fetchPermit();
            };
        }

        /**
         * Wraps an IErrorHandler as a Volley ErrorListener, so each call site decides whether a
         * failure counts as a fetch error.
         */
        public Response.ErrorListener permitVehicleErrorListener(IErrorHandler handler) {
            return error -> handler.onError(error);
        }

        public List<PermitVehicle> getData() {
            return mList;
        }

        /**
         * Stores the given reference without copying it; passing null makes getCount report zero
         * rows.
         */
        public void setData(List<PermitVehicle> data) {
            mList = data;

            notifyDataSetChanged();
        }
    }

    /**
     * Example: (true, false, text) shows progress and the message view with text; (false, true,
     * text) hides progress and shows text; (false, false, any) hides progress and shows the list.
     */
    private void toggleUIState(boolean showProgress, boolean showEmptyMessage, String emptyMessage)
    {
        if (showProgress)
        {
            showBlockingProgress();
        }
        else
        {
            hideBlockingProgress();
        }

        boolean showItems = !showProgress && !showEmptyMessage;

        // Before onCreate has looked up the views, only the progress state changes.
        if (mListView == null)
        {
            return;
        }

        mListView.setVisibility(showItems ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(showItems ? View.GONE : View.VISIBLE);

        if (!showItems)
        {
            mEmptyView.setText(emptyMessage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Cached here because updateProgress must reach the refresh item outside the menu
        // callbacks.
        mMenu = menu;
        MenuItem refresh = mMenu != null ? mMenu.findItem(R.id.action_refresh) : null;

        if (refresh != null)
        {
            refresh.setVisible(!mProgress);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_refresh)
        {
            // Takes the same path as onResume: the list is cleared and the permit is loaded again.
            mAdapter.fetchPermit();

            return true;
        }

        if (id == android.R.id.home)
        {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showBlockingProgress()
    {
        updateProgress(true);
    }

    /**
     * Every progress change goes through here, so the flag, the progress indicator and the refresh
     * item stay in step.
     */
    private void updateProgress(boolean progress)
    {
        mProgress = progress;

        setProgressVisibility(progress);

        MenuItem refresh = mMenu != null ? mMenu.findItem(R.id.action_refresh) : null;

        if (refresh != null)
        {
            refresh.setVisible(!mProgress);
        }
    }

    private void hideBlockingProgress()
    {
        updateProgress(false);
    }

    @Override
    protected String getScreenName()
    {
        // Overrides BaseActivity's screen name with a fixed label.
        return "Edit Vehicle";
    }
}
