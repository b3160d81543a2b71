/*
 * Shows the profile settings menu, picking a full user layout or a device-only layout by whether
 * "userID" is stored in the "userDetails" preferences. optionsButtons maps a tapped view's id to a
 * profile screen, forwarding any ticketDetails bundle, or starts logout. Logout asks for
 * confirmation, then removes the user entries, queues a session-delete request and restarts this
 * menu. The Up action returns to a caller-supplied redirect intent or to MainActivity.
 */
package au.com.dalrobex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import au.com.dalrobex.api.NetworkResponseRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.profileSubMenus.Account;
import au.com.dalrobex.profileSubMenus.DisplayNumbers;
import au.com.dalrobex.profileSubMenus.DisplayVehicles;
import au.com.dalrobex.profileSubMenus.DrivingTagReminders;
import au.com.dalrobex.profileSubMenus.EditCard;
import au.com.dalrobex.profileSubMenus.ParkingTagReminders;

public class ProfileMenu extends BaseActivity {
    /**
     * Read from the "redirect_intent" extra; when it is null, Up goes to MainActivity.
     */
    private Intent redirectIntent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().hasExtra("redirect_intent")) {
            redirectIntent = getIntent().getParcelableExtra("redirect_intent");
        }

        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        if (prefs.contains("userID")) {
            setContentView(R.layout.activity_profile_menu);
        } else {
            setContentView(R.layout.activity_device_profile_menu);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        setProgressVisibility(false);
    }

    /**
     * The layout is chosen again on each resume because the stored login can change while this
     * screen is hidden, for example after logout restarts it; the toolbar lookup below needs a
     * layout holding R.id.toolbar with a titleImage child.
     */
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        if (!prefs.contains("userID")) {
            setContentView(R.layout.activity_device_profile_menu);
        } else {
            setContentView(R.layout.activity_profile_menu);
        }
        super.onResume();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.titleImage).setVisibility(View.GONE);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // NEW_TASK with CLEAR_TOP clears any activities above the target if it is already in the
        // task.
        Intent intent = redirectIntent == null ? new Intent(this, MainActivity.class) : redirectIntent;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        return true;
    }

    /**
     * The confirmation dialog is not blocking, so nothing changes until the confirm button is
     * pressed.
     */
    private void removeUserCredentials(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.account_logout_title).setMessage(R.string.account_logout_text)
                .setPositiveButton(R.string.confirm_button_text, (dialog, which) -> {
                    SharedPreferences sharedPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.remove("userID");
                    editor.remove("balance");
                    // The extra product logout runs only when isAucklandVersion reports true.
                    if (isAucklandVersion()) {
                        Product.logoutUser(getApplicationContext());
                    }
                    // The token is read before its removal below; an absent token falls back to an
                    // empty string.
                    String sessionToken = sharedPrefs.getString("userSessionToken", "");
                    NetworkResponseRequest request = new DalroBexApi(sessionToken).deleteUserSession(sessionToken);
                    getRequestQueue().add(request);
                    editor.remove("userSessionToken");
                    // All three removals are applied together here, after the delete request has
                    // been queued.
                    editor.apply();
                    // The restarted menu sees no "userID" and so shows the device-only layout.
                    startActivity(new Intent(context, ProfileMenu.class));
                })
                .setNegativeButton(R.string.cancel_button_text, null).show();
    }

    public void optionsButtons(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.account_logout_button:
                // Showing the dialog returns at once, so the button is re-enabled right after the
                // dialog appears.
                v.setEnabled(false);
                removeUserCredentials(v.getContext());
                v.setEnabled(true);
                return;
            case R.id.profile_account_button:
                intent = new Intent(this, Account.class);
                break;
            case R.id.profile_vehicle_button:
                intent = new Intent(this, DisplayVehicles.class);
                break;
            case R.id.profile_edit_numbers_button:
                intent = new Intent(this, DisplayNumbers.class);
                break;
            case R.id.profile_edit_card_button:
                intent = new Intent(this, EditCard.class);
                break;
            case R.id.profile_parking_reminders_button:
                intent = new Intent(this, ParkingTagReminders.class);
                break;
            case R.id.profile_parking_driving_reminders_button:
                intent = new Intent(this, DrivingTagReminders.class);
                break;
            case R.id.profile_maintenance_login:
                intent = new Intent(this, LoginActivity.class);
                break;
            default:
                intent = null;
                break;
        }

        // A ticketDetails bundle is forwarded only when this menu was started with the
        // "ticketDetails" category and a target screen was chosen.
        if (getIntent().hasCategory("ticketDetails") && intent != null) {
            intent.putExtra("ticketDetails", getIntent().getBundleExtra("ticketDetails"));
        }

        startActivity(intent);
    }

    /**
     * Screen name supplied to the base activity.
     */
    @Override
    protected String getScreenName() {
        return "User Setting View";
    }
}
