/*
 * Shows the SMS parking reminder options for the motorist whose phone number matches the stored
 * one, and saves the option the user ticks. onCreate calls getMotorist, whose success handler
 * finds the motorist and only then calls getSmsReminders, because building the rows reads that
 * motorist's saved option. The rows are inflated into parking_reminders_root with dividers between
 * them. Each row's TextView id is set to its option id, and prevTextView tracks the ticked row.
 * editMotorist sends that id, and on success the id is stored under the smsReminder preference
 * before the activity finishes.
 */
package au.com.dalrobex.profileSubMenus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.ProfileMenu;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Motorist;
import au.com.dalrobex.models.SmsReminderOption;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingTagReminders extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the phoneNumber preference, and null when that key is absent. It is the key used
     * to choose the motorist from the server list.
     */
    private String myPhoneNumber;
    private Motorist motorist;
    private List<SmsReminderOption> smsOptions;
    /**
     * The TextView of the row that is currently ticked; its id is the option id. It stays null
     * until a row is ticked, either on load from the saved option or by a tap.
     */
    private TextView prevTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_tag_reminders);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Button signupButton = (Button) findViewById(R.id.parking_reminders_button);
        signupButton.setOnClickListener(this);

        TextView signUpSMSReminderCharge = (TextView) findViewById(R.id.signup_sms_reminder_charge);
        if (isAucklandVersion()) {
            signUpSMSReminderCharge.setVisibility(View.GONE);
        } else {
            String ssfMessage = getString(R.string.signup_sms_reminder_charge);
            // 9 is the length of "Fee Guide". Example: for "See the Fee Guide" the index is 8, so
            // the span 8 to 17 covers exactly that phrase. If the phrase is absent, nothing is
            // underlined, but the whole line is still clickable.
            int startIndex = ssfMessage.indexOf("Fee Guide");
            SpannableStringBuilder str = new SpannableStringBuilder(ssfMessage);
            if (startIndex > -1) {
                str.setSpan(new UnderlineSpan(), startIndex, startIndex + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            signUpSMSReminderCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getApplicationContext()
                            .getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                    // The FeeGuideURL preference falls back to the FeeGuideURLDefault resource.
                    String url = prefs.getString("FeeGuideURL",
                            getResources().getString(R.string.FeeGuideURLDefault));
                    startActivity(Utils.HandleURL(url, getApplicationContext(), "Fee Guide"));
                }
            });
            signUpSMSReminderCharge.setText(str);
        }

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        myPhoneNumber = prefs.getString("phoneNumber", null);

        getMotorist();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent profile = new Intent(this, ProfileMenu.class);
                // The ticketDetails bundle is forwarded only when the launching intent carries a
                // category named "ticketDetails".
                if (this.getIntent().hasCategory("ticketDetails")) {
                    profile.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
                }

                profile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(profile);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.parking_reminders_button) {
            editMotorist();
        }
    }

    public void smsOptionSelected(View view) {
        // The view passed in must be a LinearLayout whose first child is the row's TextView, as in
        // template_sms_reminder. Tapping the row that is already ticked keeps its tick, because
        // the old tick is cleared only for a different row.
        TextView selectedReminder = (TextView) ((LinearLayout) view).getChildAt(0);
        selectedReminder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
        if (prevTextView != null && !prevTextView.equals(selectedReminder)) {
            prevTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        prevTextView = selectedReminder;
    }

    /**
     * Get Parking Reminders options
     */
    private void getSmsReminders() {
        setProgressVisibility(true);
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Reads the sessionToken preference, empty if missing, and sends the request with
        // DEVICE_SESSION.
        String sessionToken = prefs.getString("sessionToken", "");

        JsonObjectRequest req = new DalroBexApi(sessionToken).getSmsReminderOptions(
                getSmsRemindersSuccessListener(), errorListener());
        req.setTag(this.getClass().getName());
        sendRequest(req, getSmsRemindersSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getSmsRemindersSuccessListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The list is rebuilt on every response. Each array element is turned back into a
                // string and parsed into a SmsReminderOption. On a JSONException, the options
                // parsed before the failure are still shown.
                smsOptions = new ArrayList<SmsReminderOption>();
                GsonBuilder builder = new GsonBuilder().serializeNulls().setPrettyPrinting();
                Gson g = builder.create();
                try {
                    JSONArray options = response.getJSONArray("SmsReminderOptionList");
                    for (int i = 0; i < options.length(); i++) {
                        SmsReminderOption option = g.fromJson(options.getJSONObject(i).toString(),
                                SmsReminderOption.class);
                        smsOptions.add(option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LinearLayout root = (LinearLayout) findViewById(R.id.parking_reminders_root);
                root.setVisibility(View.VISIBLE);

                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Rows and dividers are inserted from index 0. Example with 3 options: the limit
                // is 3*2-1 = 5, which gives row, divider, row, divider, row; after the third row
                // the index is 5, so no divider is added. A single option gets no divider at all.
                int insertionIndex = 0;
                for (SmsReminderOption option : smsOptions) {
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.template_sms_reminder,
                            root, false);
                    View dividerLayout = inflater.inflate(R.layout.template_divider, root, false);
                    TextView display = (TextView) layout.getChildAt(0);
                    // Setting the view id to the option id lets the ticked TextView carry the
                    // value that editMotorist sends and that is later stored.
                    display.setId(option.getSmsReminderOptionId());
                    display.setText(option.getDescription());

                    // The motorist's stored option is the option id that was saved, so the row
                    // with that id is ticked.
                    if (option.getSmsReminderOptionId() == motorist.getSmsReminderOption()) {
                        display.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                        prevTextView = display;
                    }

                    root.addView(layout, insertionIndex++);
                    if (insertionIndex < smsOptions.size() * 2 - 1) {
                        root.addView(dividerLayout, insertionIndex++);
                    }
                }

                setProgressVisibility(false);
                // The save button is enabled only once the rows exist, so a tap can't arrive
                // before any option can be ticked.
                findViewById(R.id.parking_reminders_button).setEnabled(true);
            }
        });
    }

    /**
     * Get Motorist
     */
    private void getMotorist() {
        setProgressVisibility(true);
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // A missing sessionToken is passed as null here, while getSmsReminders passes an empty
        // string.
        String sessionToken = prefs.getString("sessionToken", null);

        sendRequest(new DalroBexApi(sessionToken).getAllMotorists(getMotoristSuccessListener(),
                errorListener()), getMotoristSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getMotoristSuccessListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                GsonBuilder builder = new GsonBuilder().serializeNulls().setPrettyPrinting();
                Gson g = builder.create();
                try {
                    JSONArray motoristList = response.getJSONArray("MotoristList");

                    for (int i = 0; i < motoristList.length(); i++) {
                        System.out.println(motoristList.length());
                        System.out.println(motoristList.getJSONObject(i).toString());
                        // The first entry whose PhoneNumber equals the stored number wins. A
                        // missing PhoneNumber key throws JSONException, and that path finishes the
                        // activity, the same as when no motorist matches.
                        if (motoristList.getJSONObject(i).get("PhoneNumber").equals(myPhoneNumber)) {
                            motorist = g.fromJson(motoristList.getJSONObject(i).toString(),
                                    Motorist.class);
                            break;
                        }
                    }
                    if (motorist == null) {
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    finish();
                    return;
                }

                // The options are fetched only after a motorist has been found, because building
                // the rows compares each option id with motorist.getSmsReminderOption().
                getSmsReminders();
            }
        });
    }

    /**
     * Updates the motorist's selected SMS reminder option
     */
    private void editMotorist() {
        if (prevTextView == null) {
            return;
        }
        setProgressVisibility(true);
        View signUpButton = findViewById(R.id.parking_reminders_button);
        // The button stays disabled while the update is in flight and is enabled again by the
        // success handler.
        signUpButton.setEnabled(false);

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", null);

        // The ticked row's id is sent as the reminder option. Nothing is sent until a row is
        // ticked.
        JsonObjectRequest req = new DalroBexApi(sessionToken).updateMotorist(motorist.getName(),
                motorist.getPhoneNumber(), 0, prevTextView.getId(), 0,
                motorist.getMotoristId(), editMotoristSuccessListener(), errorListener());
        // The class name is used as the Volley tag, the key that cancelAll(tag) matches.
        req.setTag(this.getClass().getName());
        sendRequest(req, editMotoristSuccessListener(), errorListener(), DEVICE_SESSION);

        System.out.println(prevTextView.getId());
    }

    private Response.Listener<JSONObject> editMotoristSuccessListener() {
        return (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                setProgressVisibility(false);
                findViewById(R.id.parking_reminders_button).setEnabled(true);
                String message = getString(R.string.alert_successfully_updated_parking_reminder);
                NotificationHelper.showNotification(getApplicationContext(),
                        getString(R.string.alert_parking_reminder_updated), message, NotificationFragment.TYPE_SUCCESS);

                SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stores the ticked option id locally under smsReminder after the server accepts
                // it, then closes the screen.
                editor.putInt("smsReminder", prevTextView.getId());
                editor.apply();
                finish();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "Parking Tag Reminders View";
    }
}
