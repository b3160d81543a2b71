/*
 * Lets the user choose which SMS driving reminder option applies to their motorist record.
 * onCreate starts a chain: getMotorist loads all motorists and keeps the one whose phone number
 * matches the stored one. getSmsReminders then loads the options and inflates one row per option,
 * ticking the motorist's current choice. prevTextView holds the ticked label, and its view id is
 * the option id, which editMotorist sends in the update. On success the choice is saved to
 * preferences and the screen closes. If no motorist matches, the screen finishes before any
 * options are shown.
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

public class DrivingTagReminders extends BaseActivity implements View.OnClickListener {

    /**
     * The ticked option's label. Its id was set to the option id, so this one field carries both
     * the tick and the selection that editMotorist submits.
     */
    private TextView prevTextView;
    private String myPhoneNumber;
    /**
     * Filled fresh on each option response, in server order.
     */
    private List<SmsReminderOption> drivingOptions;
    /**
     * Null until getMotoristSuccessListener finds a match; the option rows are built only after it
     * is set.
     */
    private Motorist motorist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_tag_reminders);

        //set up nav bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Button editButton = (Button) findViewById(R.id.driving_reminders_button);
        editButton.setOnClickListener(this);

        TextView feeGuide = findViewById(R.id.signup_driving_reminder_charge);
        // The Auckland build hides the fee guide line altogether, so the link is neither styled
        // nor clickable there.
        if(isAucklandVersion()){
            feeGuide.setVisibility(View.GONE);
        }else{
            String text = getString(R.string.signup_driving_reminder_charge);
            int feeGuideIndex = text.indexOf("Fee Guide");
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            if(feeGuideIndex > -1){
                UnderlineSpan ul = new UnderlineSpan();
                // Nine is the length of "Fee Guide". For text "See our Fee Guide", the index is 8
                // and the underline covers characters 8 to 17.
                sb.setSpan(ul, feeGuideIndex, feeGuideIndex + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            feeGuide.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Uses the stored fee guide address when present, falling back to the string
                    // resource default.
                    String feeGuideURL = getApplicationContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("FeeGuideURL",getResources().getString(R.string.FeeGuideURLDefault));
                    startActivity(Utils.HandleURL(feeGuideURL,getApplicationContext(),"Fee Guide"));
                }
            });
            feeGuide.setText(sb);
        }



        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // May be null; then no motorist matches and the activity finishes.
        myPhoneNumber = prefs.getString("phoneNumber", null);

        getMotorist();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent goBack = new Intent(this, ProfileMenu.class);
                if (getIntent().hasCategory("ticketDetails")) {
                    goBack.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
                }
                goBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goBack);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.driving_reminders_button) {
            editMotorist();
        }
    }

    /**
     * Expects a LinearLayout whose first child is the label TextView, as in the inflated option
     * rows. The tapped label gets the tick and the previously ticked one is cleared, so at most
     * one row shows a tick.
     */
    public void smsOptionSelected(View view) {
        LinearLayout layout = (LinearLayout) view;
        TextView label = (TextView) layout.getChildAt(0);

        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

        // Tapping the already ticked row leaves its tick in place instead of clearing it.
        if (prevTextView != null && !prevTextView.equals(label)) {
            prevTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        prevTextView = label;
    }

    private void getSmsReminders() {
        setProgressVisibility(true);

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The SMS reminder calls use the device "sessionToken" and DEVICE_SESSION, unlike the
        // user-token calls on the vehicle screen.
        String token = prefs.getString("sessionToken", "");

        DalroBexApi api = new DalroBexApi(token);
        JsonObjectRequest myRequest = api.getSmsReminderOptions(
                getSmsRemindersSuccessListener(),
                errorListener());

        myRequest.setTag(this.getClass().getName());
        sendRequest(myRequest, getSmsRemindersSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getSmsRemindersSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                drivingOptions = new ArrayList<>();
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

                try {
                    // A missing or malformed list stops parsing; the options read so far are still
                    // drawn.
                    JSONArray options = response.getJSONArray("SmsReminderOptionList");
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject option = options.getJSONObject(i);
                        drivingOptions.add(gson.fromJson(option.toString(), SmsReminderOption.class));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.driving_reminders_root);
                mainLayout.setVisibility(View.VISIBLE);

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Holds the next insertion index, so rows and dividers go in order ahead of any
                // children the layout already has. With 3 options: option at 0, divider at 1,
                // option at 2, divider at 3, option at 4, and no divider at 5, because 5 is not
                // below 3 * 2 - 1.
                int divider = 0;
                for (SmsReminderOption option : drivingOptions) {
                    LinearLayout reminderOption = (LinearLayout) vi.inflate(R.layout.template_sms_reminder, mainLayout, false);
                    View sub = vi.inflate(R.layout.template_divider, mainLayout, false);

                    TextView textView = (TextView) reminderOption.getChildAt(0);

                    // The option id becomes the view id, which is how editMotorist later recovers
                    // the chosen option from prevTextView.
                    textView.setId(option.getSmsReminderOptionId());
                    textView.setText(option.getDescription());

                    // The motorist's stored option is the option id that was saved, so the row
                    // with that id is ticked.
                    if (option.getSmsReminderOptionId() == motorist.getDrivingReminderOption()) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                        prevTextView = textView;
                    }

                    mainLayout.addView(reminderOption, divider++);

                    // dividers go only between options, not after the last one
                    if (divider < (drivingOptions.size() * 2) - 1) {
                        mainLayout.addView(sub, divider++);
                    }
                }

                setProgressVisibility(false);
                // The save button is enabled only once the options are drawn.
                findViewById(R.id.driving_reminders_button).setEnabled(true);
            }
        };
    }

    private void getMotorist() {
        setProgressVisibility(true);

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", null);

        DalroBexApi api = new DalroBexApi(sessionToken);
        JsonObjectRequest myRequest = api.getAllMotorists(
                getMotoristSuccessListener(),
                errorListener());

        // Unlike the other requests, this one is sent without a tag.
        sendRequest(myRequest, getMotoristSuccessListener(), errorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> getMotoristSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    JSONArray motorists = response.getJSONArray("MotoristList");
                    for (int i = 0; i < motorists.length(); i++) {
                        System.out.println(motorists.length());
                        System.out.println(motorists.getJSONObject(i).toString());
                        // The first motorist whose PhoneNumber equals the stored number is kept. A
                        // record without PhoneNumber throws JSONException and ends the activity.
                        if (motorists.getJSONObject(i).get("PhoneNumber").equals(myPhoneNumber)) {
                            motorist = gson.fromJson(motorists.getJSONObject(i).toString(), Motorist.class);
                            break;
                        }
                    }
                    // No matching motorist means there is nothing to edit, so the screen closes
                    // without loading options.
                    if (motorist == null) {
                        finish();
                        return;
                    }
                } catch (JSONException ignored) {
                    finish();
                    return;
                }
                // Options are fetched only after the motorist is known, because building the rows
                // reads motorist.getDrivingReminderOption().
                getSmsReminders();
            }
        };
    }

    private void editMotorist() {
        // Nothing is sent until some option is ticked, either from the stored choice or by a tap.
        if (prevTextView == null) {
            return;
        }
        setProgressVisibility(true);
        // Disabling the button stops repeat submissions while the update is in flight; the success
        // listener enables it again.
        findViewById(R.id.driving_reminders_button).setEnabled(false);

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", null);

        DalroBexApi api = new DalroBexApi(sessionToken);
        // Name, phone number and motorist id are resent from the loaded record, and the selected
        // option id is taken from the ticked label.
        JsonObjectRequest myRequest = api.updateMotorist(
                motorist.getName(),
                motorist.getPhoneNumber(),
                0,
                0,
                prevTextView.getId(),
                motorist.getMotoristId(),
                editMotoristSuccessListener(),
                errorListener());

        myRequest.setTag(this.getClass().getName());
        sendRequest(myRequest, editMotoristSuccessListener(), errorListener(), DEVICE_SESSION);
        System.out.println(prevTextView.getId());
    }

    private Response.Listener<JSONObject> editMotoristSuccessListener() {
        return (Response.Listener<JSONObject>) response -> {
            setProgressVisibility(false);
            findViewById(R.id.driving_reminders_button).setEnabled(true);
            NotificationHelper.showNotification(getApplicationContext(), getString(R.string.alert_driving_reminder_updated), getString(R.string.alert_successfully_updated_driving_reminder), NotificationFragment.TYPE_SUCCESS);

            SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The choice is saved locally under "drivingReminder" before the screen closes, so
            // other screens can read it without another request.
            editor.putInt("drivingReminder", prevTextView.getId());

            editor.apply();

            finish();
        };
    }

    @Override
    protected String getScreenName() {
        return "Driving Tag Reminders View";
    }
}
