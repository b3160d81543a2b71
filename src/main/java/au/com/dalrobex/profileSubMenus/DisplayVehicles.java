/*
 * Shows the signed-in user's vehicles in a list and lets them add, edit or delete one. Each time
 * the screen resumes, getVehicleList fetches the vehicles with the stored user session token. Its
 * success listener hands them to VehiclesAdapter, which builds one row per vehicle with edit and
 * delete buttons. Before acting, both buttons check the locally stored valid tickets through
 * getHasActiveTicket and refuse a vehicle that still has an unexpired ticket. A confirmed delete
 * sends a request whose success and error listeners both call getVehicleList, so the list is
 * reloaded whether or not the delete went through.
 */
package au.com.dalrobex.profileSubMenus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.ParkingFragment;
import au.com.dalrobex.ProfileMenu;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PreferencesUtil;
import au.com.dalrobex.models.Vehicle;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayVehicles extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created once in onCreate with no data and refilled through setData each time a vehicle list
     * arrives.
     */
    VehiclesAdapter mAdapter;
    /**
     * Read by getHasActiveTicket for the stored "ValidTickets" JSON.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        //set up nav bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Button myButton = (Button) findViewById(R.id.vehicle_button);
        myButton.setOnClickListener(this);

        pref = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        ListView listView = (ListView) findViewById(R.id.vehicle_list);
        listView.setOnItemClickListener(this);
        // Starting with a null list makes getCount return 0, so the list is empty until the first
        // fetch completes.
        mAdapter = new VehiclesAdapter(this, null);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than only in onCreate reloads the list whenever the user comes back
        // from AddVehicle or EditVehicle.
        getVehicleList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent goBack = new Intent(this, ProfileMenu.class);
                // The ticketDetails bundle is forwarded to ProfileMenu only when this activity's
                // intent carries the "ticketDetails" category.
                if (getIntent().hasCategory("ticketDetails")) {
                    goBack.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
                }
                // CLEAR_TOP brings back an existing ProfileMenu instead of stacking a new one, and
                // finish then removes this screen.
                goBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goBack);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vehicle_button) {
            Intent intent = new Intent(this, AddVehicle.class);
            intent.putExtra("destroySelf", true);
            startActivity(intent);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row is rebound without
     * repeating findViewById.
     */
    static class ViewHolder {
        TextView vehicleNumber;
        TextView vehicleState;
        LinearLayout stateRegistrationComp;
        Button deleteBtn;
        Button editBtn;
    }

    private void startEdit(Vehicle vehicle) {
        // A vehicle with an unexpired ticket in the stored list cannot be edited; the user gets a
        // failure notification instead.
        if (getHasActiveTicket(vehicle.getVehicleId())) {
            NotificationHelper.showNotification(this, getString(R.string.alert_generic_title), "Vehicle details cannot be changed while the vehicle is being used for a parking session!", NotificationFragment.TYPE_FAIL);
        } else {
            Intent intent = new Intent(this, EditVehicle.class);
            intent.putExtra("vehicleId", vehicle.getVehicleId());
            intent.putExtra("vehicleReg", vehicle.getNumberPlate());
            intent.putExtra("vehicleState", vehicle.getStateOfRegistration());
            intent.putExtra("nominatedForAutoPayment", vehicle.getNominatedForAutoPayment());
            intent.putExtra("destroySelf", true);
            startActivity(intent);
        }
    }

    /**
     * Shows the progress indicator, which the success listener hides once the list has been
     * parsed.
     */
    private void getVehicleList() {
        setProgressVisibility(true);
        System.out.println("In the vehicle list call");

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String userSessionToken = prefs.getString("userSessionToken", "");

        DalroBexApi api = new DalroBexApi(userSessionToken);
        JsonObjectRequest myRequest = api.getVehicles(
                getVehicleListSuccessListener(),
                errorListener());

        myRequest.setTag(this.getClass().getName());
        // The request is tagged with the class name and sent through the inherited sendRequest
        // with the same listeners and the USER_SESSION kind.
        sendRequest(myRequest, getVehicleListSuccessListener(), errorListener(), USER_SESSION);
    }

    private void deleteVehicle(final Vehicle vehicle) {
        if (getHasActiveTicket(vehicle.getVehicleId())) {
            NotificationHelper.showNotification(this, getString(R.string.alert_generic_title), "Vehicle details cannot be changed while the vehicle is being used for a parking session!", NotificationFragment.TYPE_FAIL);
        } else {
            // The dialog is built on a themed wrapper so it picks up AlertDialogStyle.
            final ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setTitle("Confirmation");
            builder.setMessage("Please confirm you wish to delete vehicle: " + vehicle.getNumberPlate());

            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setProgressVisibility(true);
                    System.out.println("In the vehicle deletion call");

                    SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                    String userSessionToken = prefs.getString("userSessionToken", "");

                    DalroBexApi api = new DalroBexApi(userSessionToken);
                    // The server identifies the vehicle by its id as a string; the number plate is
                    // used only in the confirmation text.
                    JsonObjectRequest myRequest = api.deleteVehicle(String.valueOf(vehicle.getVehicleId()),
                            deleteVehicleSuccessListener(),
                            deleteVehicleErrorListener(R.id.vehicle_button));

                    myRequest.setTag(this.getClass().getName());
                    sendRequest(myRequest, deleteVehicleSuccessListener(), deleteVehicleErrorListener(R.id.vehicle_button), USER_SESSION);
                    // This runs right after the request is sent, before any response; the rows are
                    // actually replaced later, when a listener calls getVehicleList.
                    mAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }
            );
            builder.show();
        }
    }

    /**
     * Returns true when any stored ticket has this vehicle id and an end time later than now. When
     * nothing is stored, the default "0" is not a JSON array, so the constructor throws, the
     * exception is swallowed and the result is false. An empty string skips parsing entirely.
     */
    private boolean getHasActiveTicket(int vehicleId) {
        String validTicketsJSON = pref.getString("ValidTickets", "0");

        if (validTicketsJSON.length() > 0) {
            try {
                // Ticket end times are expected as local date and time without a zone, e.g.
                // "yyyy-MM-ddTHH:mm:ss"; anything else fails to parse.
                DateFormat dateFormatWithSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
                JSONArray result = new JSONArray(validTicketsJSON);
                for (int i = 0; i < result.length(); i++) {
                    JSONObject ticket = result.getJSONObject(i);
                    Date now = new Date();
                    Date ticketEndTime;

                    try {
                        ticketEndTime = dateFormatWithSeconds.parse(ticket.getString("TicketEndTime"));
                    } catch (ParseException parseException) {
                        // An end time that cannot be parsed becomes now, and now.before(now) is
                        // false, so that ticket never counts as active.
                        ticketEndTime = now;
                    }

                    // The loop stops at the first matching unexpired ticket; tickets for other
                    // vehicles or already ended are skipped.
                    if ((ticket.getInt("VehicleId") == vehicleId) &&
                            (now.before(ticketEndTime))) {
                        return true;
                    }
                }
            } catch (JSONException jsonException) {
                //NoOp
            }
        }

        return false;
    }

    private Response.Listener<JSONObject> deleteVehicleSuccessListener() {
        return response -> {
            // If the SHOW_PRIMARY_VEHICLE_FIRST_TIME flag is set it is cleared, so it is false
            // after any successful delete.
            boolean showDialog = PreferencesUtil.getPrefsValueFromKey(getApplicationContext(),ParkingFragment.SHOW_PRIMARY_VEHICLE_FIRST_TIME,false);
            if(showDialog){
                PreferencesUtil.setPrefsValueForKey(getApplicationContext(),ParkingFragment.SHOW_PRIMARY_VEHICLE_FIRST_TIME,false);
            }
            NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_vehicle_deleted), getString(R.string.alert_successfully_deleted_vehicle), NotificationFragment.TYPE_SUCCESS);
            // Re-enables the add button before the list is refetched.
            findViewById(R.id.vehicle_button).setEnabled(true);
            setProgressVisibility(false);
            getVehicleList();
        };
    }

    /**
     * Any missing response, non-JSON body or absent "ScreenMessage" lands in the catch, which
     * shows the generic error instead of the server message.
     */
    public Response.ErrorListener deleteVehicleErrorListener(final int... resources) {
        return error -> {
            findViewById(R.id.vehicle_button).setEnabled(true);

            try {
                // When there is no network response (for example a timeout), this dereference
                // throws and the generic message is shown.
                System.out.println(error.networkResponse.toString());
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                NotificationHelper.showNotification(this, getString(R.string.alert_generic_title), jsonObject.getString("ScreenMessage"), NotificationFragment.TYPE_FAIL);
            } catch (Exception e) {
                NotificationHelper.showNotification(this, getString(R.string.alert_generic_error_title), getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
                e.printStackTrace();
            }
            setProgressVisibility(false);
            // The list is reloaded after a failed delete too, so the rows reflect whatever the
            // server holds.
            getVehicleList();
        };
    }

    private Response.Listener<JSONObject> getVehicleListSuccessListener() {
        return response -> {
            // The main layout is made visible on the first successful load.
            findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            List<Vehicle> vehicleList = new ArrayList<>();
            // Each vehicle object is turned back into a string and mapped onto Vehicle by Gson
            // field names.
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
            try {
                JSONArray vehicles = response.getJSONArray("VehicleList");
                for (int i = 0; i < vehicles.length(); i++) {
                    JSONObject vehicle = vehicles.getJSONObject(i);
                    vehicleList.add(gson.fromJson(vehicle.toString(), Vehicle.class));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // setData replaces the adapter's list and notifies the ListView, which redraws all
            // rows.
            mAdapter.setData(vehicleList);
            setProgressVisibility(false);
        };
    }

    @Override
    protected String getScreenName() {
        return "Vehicles View";
    }

    /**
     * An inner, non-static class, so rows can call the activity's deleteVehicle, startEdit and
     * isDalroBexVersion.
     */
    public class VehiclesAdapter extends BaseAdapter {
        private final Context mContext;
        private List<Vehicle> mList;

        public VehiclesAdapter(Context context, List<Vehicle> vehicleList) {
            mContext = context;
            mList = vehicleList;
        }

        @Override
        public int getCount() {
            if (mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mList != null) {
                return mList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder vholder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_vehicles, parent, false);
                vholder = new ViewHolder();
                vholder.vehicleNumber = (TextView) v.findViewById(R.id.vehicle_registration);
                vholder.vehicleState = (TextView) v.findViewById(R.id.vehicle_state);
                vholder.stateRegistrationComp = (LinearLayout) v.findViewById(R.id.state_of_registration_comp);
                // The state of registration row is shown only in the DalroBex build.
                vholder.stateRegistrationComp.setVisibility(isDalroBexVersion() ? View.VISIBLE : View.GONE);
                vholder.deleteBtn = (Button) v.findViewById(R.id.delete_vehicle);
                vholder.editBtn = (Button) v.findViewById(R.id.edit_vehicle);
                // The delete and edit listeners are attached only when a row is first inflated.
                // They read the vehicle from the button's tag, so one listener serves whichever
                // vehicle the recycled row shows.
                setHolderButtons(vholder);

                vholder.deleteBtn.setOnClickListener(v2 -> {
                    if (v2.getTag() != null && v2.getTag() instanceof Vehicle) {
                        Vehicle selectedVehicle = (Vehicle) v2.getTag();
                        deleteVehicle(selectedVehicle);
                    }
                });

                vholder.editBtn.setOnClickListener(v2 -> {
                    if (v2.getTag() != null && v2.getTag() instanceof Vehicle) {
                        Vehicle selectedVehicle = (Vehicle) v2.getTag();
                        startEdit(selectedVehicle);
                    }
                });

                v.setTag(vholder);
            } else {
                v = convertView;
                vholder = (ViewHolder) v.getTag();
                // Recycled rows re-run setHolderButtons, because the vehicle count may have
                // changed since the row was first inflated.
                setHolderButtons(vholder);
            }

            Vehicle vehicle = mList.get(position);
            // Both buttons are re-tagged on every bind, so clicks act on the vehicle now shown at
            // this position and not on the one the row held before.
            vholder.deleteBtn.setTag(vehicle);
            vholder.editBtn.setTag(vehicle);

            vholder.vehicleNumber.setText(vehicle.getNumberPlate());

            //map vehicle reg state correctly based on index value
            final String[] vehicleStateOfRegList = DisplayVehicles.this.getResources().getStringArray(R.array.vehicle_state);
            final String[] vehicleStateOfRegValueList = DisplayVehicles.this.getResources().getStringArray(R.array.vehicle_state_values);
            List<String> vehicleStateOfRegValues = Arrays.asList(vehicleStateOfRegValueList);
            // vehicle_state and vehicle_state_values are parallel arrays. The stored value at
            // index 2 of the values array shows the label at index 2. A vehicle whose state is
            // not in the values array shows an empty state.
            int stateIndex = vehicleStateOfRegValues.indexOf(vehicle.getStateOfRegistration());
            String registrationState = stateIndex >= 0 ? vehicleStateOfRegList[stateIndex] : "";
            vholder.vehicleState.setText(registrationState);
            vholder.vehicleState.setVisibility(isDalroBexVersion() ? View.VISIBLE : View.GONE);
            return v;
        }

        /**
         * With two or more vehicles, edit and delete share the row at weight 1 each. With one
         * vehicle (or none), delete is hidden and edit takes weight 2, so the last vehicle cannot
         * be deleted here.
         */
        private void setHolderButtons(ViewHolder holder) {
            if (this.getCount() > 1) {
                ((LinearLayout.LayoutParams) holder.editBtn.getLayoutParams()).weight = 1;
                holder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout.LayoutParams) holder.editBtn.getLayoutParams()).weight = 2;
                holder.deleteBtn.setVisibility(View.GONE);
            }
        }

        /**
         * Accepts null; getCount then reports 0.
         */
        public void setData(List<Vehicle> vehicleList) {
            mList = vehicleList;
            notifyDataSetChanged();
        }
    }
}
