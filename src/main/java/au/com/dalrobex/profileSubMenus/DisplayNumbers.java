/*
 * Lists the motorist phone numbers on the account and lets the user add or delete them. onCreate
 * attaches an empty MotoristsAdapter and calls getAssociatedPhoneNumbers, whose success listener
 * parses "MotoristList" into Motorist objects with Gson and passes them to setData. The delete
 * button on each row has this activity as its click listener and carries the displayed number and
 * the motorist id as view tags. onClick blocks a deletion when tickets are active, when only one
 * number is listed, or when the number matches the stored account number. Otherwise it asks for
 * confirmation and calls deleteNumber, whose success reloads the list. The add button opens
 * AddNumber.
 */
package au.com.dalrobex.profileSubMenus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.IErrorHandler;
import au.com.dalrobex.PTApplication;
import au.com.dalrobex.ProfileMenu;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.Motorist;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayNumbers extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private Map<String, Motorist> associatedPhoneNumberMap;

    MotoristsAdapter mAdapter;
    /**
     * Caches a row's subviews and is stored as the row's tag, so a recycled row skips
     * findViewById. divider stays null in the isAucklandVersion() layout.
     */
    static class ViewHolder {
        TextView motoristLabel;
        TextView motorist;
        Button deleteBtn;
        View divider;
    }

    public class MotoristsAdapter extends BaseAdapter {

        private Context mContext;
        private List<Motorist> mList;

        /**
         * The list may be null, as it is when onCreate builds the adapter. In that case getCount
         * returns 0 and getItem returns null, so no rows are drawn until setData supplies data.
         */
        public MotoristsAdapter(Context context, List<Motorist> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            if(mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if(mList != null) {
                return mList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; motorist ids travel on the delete button tag
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView here is used for recycling existing views
            ViewHolder viewHolder;
            // check if the view already exists
            // if so, no need to inflate and findViewById again!

            if (convertView == null) {
                // Inflate the custom row layout from your XML.
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_list_row, parent, false);

                // create a new "Holder" with subviews
                viewHolder = new ViewHolder();
                viewHolder.motoristLabel = (TextView) convertView.findViewById(R.id.motorist_label);
                viewHolder.motorist = (TextView) convertView.findViewById(R.id.motorist_name);
                viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.delete_motorist);
                // The delete button's id is not account_add_number_button, so each delete tap
                // reaches the default branch of DisplayNumbers.onClick.
                viewHolder.deleteBtn.setOnClickListener(DisplayNumbers.this);

                if (isAucklandVersion()) {
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                } else {
                    viewHolder.divider = convertView.findViewById(R.id.divider);
                }
                // hang onto this holder for future recyclage
                convertView.setTag(viewHolder);
            } else {
                // skip all the expensive inflation/findViewById
                // and just get the holder you already made
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, because a recycled row may still show another
            // motorist's data. Setting the button enabled again undoes the setEnabled(false) from
            // an earlier confirmed delete once the list is redrawn.
            viewHolder.motoristLabel.setText(DisplayNumbers.this.getString(R.string.edit_motorist_number));
            // The prefix-stripped form is both shown and tagged; onClick compares it with the
            // account number stripped the same way.
            String phoneNumber = Validation.removePrefixFromMobileNumber(mList.get(position).getPhoneNumber());
            viewHolder.motorist.setText(phoneNumber);
            viewHolder.deleteBtn.setEnabled(true);
            // Both tags use string resource ids as keys, so onClick can read back the number and
            // the Integer motorist id.
            viewHolder.deleteBtn.setTag(R.string.key_motorist_number, phoneNumber);
            viewHolder.deleteBtn.setTag(R.string.key_motorist_id, mList.get(position).getMotoristId());

            return convertView;
        }

        public void setData(List<Motorist> data) {
            // Swaps in the new list reference and redraws all rows; the old list is not merged.
            this.mList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_numbers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        findViewById(R.id.account_add_number_button).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.motorist_list);
        listView.setOnItemClickListener(this);
        mAdapter = new MotoristsAdapter(this, null);
        listView.setAdapter(mAdapter);

        associatedPhoneNumberMap = new HashMap<String, Motorist>();

        getAssociatedPhoneNumbers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = new Intent(this, ProfileMenu.class);
                // The "ticketDetails" bundle is passed on to ProfileMenu only when this screen's
                // intent carries that category.
                if(this.getIntent().hasCategory("ticketDetails")){
                    upIntent.putExtra("ticketDetails", this.getIntent().getBundleExtra("ticketDetails"));
                }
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
            case R.id.account_add_number_button:
                Intent intent = new Intent(this, AddNumber.class);
                startActivity(intent);
                break;
            default:
                // Guards run in order: active tickets, then a single remaining number, then the
                // account-number check. Each failed guard shows a notice and stops.
                if(((PTApplication) this.getApplication()).hasActiveTickets()){
                    NotificationHelper.showNotification(DisplayNumbers.this, this.getString(R.string.alert_generic_title), "Motorists cannot be modified when there are active tickets!", NotificationFragment.TYPE_FAIL);
                    return;
                }
                // if there's only one number, give alert saying that there must be at least one number associated with account
                if(mAdapter != null && mAdapter.getCount() == 1) {
                    NotificationHelper.showNotification(DisplayNumbers.this, getString(R.string.alert_generic_title), getString(R.string.alert_last_number_on_account), NotificationFragment.TYPE_FAIL);
                    return;
                }

                if (v instanceof Button) {
                    final String userPhoneNumber = v.getTag(R.string.key_motorist_number).toString();
                    final int motoristId = (Integer) v.getTag(R.string.key_motorist_id);
                    SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                    String phoneNumber = sharedPrefs.getString("phoneNumber", null);
                    // check if phone number to be deleted is same as phone number on account
                    if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(userPhoneNumber) && !Validation.removePrefixFromMobileNumber(phoneNumber).equalsIgnoreCase(userPhoneNumber)) {
                        // show confirmation dialog
                        showConfirmationDialog(v, userPhoneNumber, motoristId);
                    } else {
                        NotificationHelper.showNotification(DisplayNumbers.this, getString(R.string.alert_unable_title), getString(R.string.alert_current_number_on_account_delete), NotificationFragment.TYPE_FAIL);
                    }
                }
                break;
        }

    }

    private void showConfirmationDialog(final View thisButton, final String userPhoneNumber, final int motoristId) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.title_confirm_delete_dialog);
        // The message is a format string, and the row's displayed number is inserted into it.
        builder.setMessage(String.format(this.getString(R.string.content_confirm_delete_motorist_dialog), userPhoneNumber));

        builder.setPositiveButton(R.string.confirm_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes clicked
                thisButton.setEnabled(false);
                deleteNumber(motoristId);
            }
        });

        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void getAssociatedPhoneNumbers() {
        setProgressVisibility(true);

        SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String currentToken = sharedPrefs.getString("userSessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(currentToken);
        JsonObjectRequest request = dalroBexApi.getAllMotorists(getAssociatedPhoneNumbersSuccessListener(), errorListener());
        request.setTag(this.getClass().getName());
        sendRequest(request, getAssociatedPhoneNumbersSuccessListener(), errorListener(), USER_SESSION);
    }

    private Response.Listener<JSONObject> getAssociatedPhoneNumbersSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The main layout is shown only after a response arrives, so the screen stays
                // hidden while the first load runs.
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                List<Motorist>  motorists = new ArrayList<Motorist>();
                // serializeNulls and pretty printing only affect output; the fromJson calls below
                // are not changed by them.
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    // A missing "MotoristList" key or a non-object element throws JSONException.
                    // The handler then hides progress, shows a generic error and leaves the
                    // adapter's current data in place.
                    JSONArray motoristJsonArray = result.getJSONArray("MotoristList");
                    for (int i = 0; i < motoristJsonArray.length(); i++) {
                        motorists.add(gson.fromJson(motoristJsonArray.getJSONObject(i).toString(), Motorist.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setProgressVisibility(false);
                    NotificationHelper.showNotification(DisplayNumbers.this, getString(R.string.alert_generic_error_title), getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
                    return;
                }
                mAdapter.setData(motorists);
                setProgressVisibility(false);
            }
        };
    }

    private void deleteNumber(int motoristId) {
        setProgressVisibility(true);

        SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String currentToken = sharedPrefs.getString("userSessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(currentToken);
        JsonObjectRequest deleteMotorist = dalroBexApi.deleteMotorist(motoristId , deleteNumberSuccessListener(), errorListener(new IErrorHandler() {

            @Override
            public void onError(VolleyError error) {
                findViewById(R.id.vehicle_button).setEnabled(true);
                setProgressVisibility(false);
                getAssociatedPhoneNumbers();
            }
        }));
        deleteMotorist.setTag(this.getClass().getName());
        sendRequest(deleteMotorist, deleteNumberSuccessListener(), errorListener(), USER_SESSION);
    }

    private Response.Listener<JSONObject> deleteNumberSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // show number deleted notification
                NotificationHelper.showNotification(getApplicationContext(), DisplayNumbers.this.getString(R.string.alert_number_deleted), DisplayNumbers.this.getString(R.string.alert_successfully_deleted_number), NotificationFragment.TYPE_SUCCESS);
                setProgressVisibility(false);
                // update display
                getAssociatedPhoneNumbers();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected String getScreenName() {
        // Screen name returned to BaseActivity through its getScreenName hook.
        return "Motorists View";
    }
}
