/*
 * Shows the help screen. onCreate sets this activity as the click listener for each listed button,
 * hides buttons according to isAucklandVersion, fills in the version label and queues a settings
 * request built from the stored session. onClick then maps each button id to an action. Most
 * actions open a URL read from the "userDetails" preferences through Utils.HandleURL, falling back
 * to a string resource; the others dial, email or show a dialog. The prefs field is set in
 * onCreate and read by onClick, so clicks depend on onCreate having run first.
 */
package au.com.dalrobex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.Utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handle to the "userDetails" preferences, assigned in onCreate; every URL, phone and email
     * lookup in onClick reads through it.
     */
    private SharedPreferences prefs;
    /**
     * Holds the most recent licences dialog shown by displayLicensesAlertDialog.
     */
    AlertDialog mAlertDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ActionBar ab = getSupportActionBar();
        // Up navigation is handled in onOptionsItemSelected, which finishes this activity.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        findViewById(R.id.change_endpoint).setOnClickListener(this);

        // The feedback button is hidden under isAucklandVersion, and the permit button below is
        // hidden in the opposite case, so exactly one of the two is visible.
        if (isAucklandVersion()) {
            findViewById(R.id.feedback_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.feedback_button).setOnClickListener(this);
        }
        findViewById(R.id.call_button).setOnClickListener(this);
        findViewById(R.id.help_faq_button).setOnClickListener(this);
        findViewById(R.id.help_tc_button).setOnClickListener(this);
        findViewById(R.id.help_location_search_btn).setOnClickListener(this);
        findViewById(R.id.help_about_button).setOnClickListener(this);
        findViewById(R.id.license_btn).setOnClickListener(this);
        findViewById(R.id.help_privacy_btn).setOnClickListener(this);
        findViewById(R.id.help_permit).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        if (!au.com.dalrobex.helper.Utils.isAucklandVersion()) {
            ((TextView) findViewById(R.id.help_permit)).setVisibility(View.GONE);
        }

        final TextView tvApplicationVersion = findViewById(R.id.tvApplicationVersion);
        // The label shows the fixed version text, with a dot and a suffix appended only outside
        // production builds.
        tvApplicationVersion.setText(getString(
                R.string.app_version_label,
                "5.2.2" + (Utils.isProduction() || TextUtils.isEmpty("14e5a3cd") ? "" : "."
                        + "14e5a3cd")
        ));

        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        String sessionToken = prefs.getString("sessionToken", null);
        // The settings request is built from the collected session settings and a possibly null
        // session token, then added to the inherited request queue; this class does not read the
        // response.
        JsonObjectRequest jsonRequest = new DalroBexApi(sessionToken).getSettings(Utils.collectSessionSettings(prefs), errorListener());
        getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.change_endpoint:
                break;
            case R.id.help_faq_button:
                // Each URL action reads a key from prefs, falls back to a string resource when the
                // key is absent, and lets Utils.HandleURL build the intent with the given screen
                // title.
                intent = Utils.HandleURL(prefs.getString("FAQURL", getResources().getString(R.string.FAQURLDefault)),
                        this, "FAQ");
                startActivity(intent);
                break;
            case R.id.help_about_button:
                intent = Utils.HandleURL(prefs.getString("AboutURL", getResources().getString(R.string.AboutURLDefault)),
                        this, "About");
                startActivity(intent);
                break;
            case R.id.help_permit:
                startActivity(Utils.HandleURL(prefs.getString("PermitHelpURL", getResources().getString(R.string.AboutURLDefault)),
                        this, "Permits"));
                break;
            case R.id.help_tc_button:
                intent = Utils.HandleURL(prefs.getString("TermsAndConditionsURL",
                        getResources().getString(R.string.TermsAndConditionsURLDefault)), this, "Terms & Conditions");
                startActivity(intent);
                break;
            case R.id.call_button:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + prefs.getString(
                        "SupportPhone", getResources().getString(R.string.SupportPhoneDefault))));
                startActivity(callIntent);
                break;
            case R.id.feedback_button:
                // The one support address is used both in the mailto data and in EXTRA_EMAIL, and
                // the chooser lets the user pick a mail app.
                String[] recipients = new String[]{
                        prefs.getString(
                                "SupportEmail",
                                getResources().getString(R.string.SupportEmailDefault)
                        )
                };
                Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + recipients[0]));
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Parking Feedback");
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                break;
            case R.id.help_location_search_btn:
                LocationSearchHelpFragment fragment = new LocationSearchHelpFragment();
                // Opened from help, the dialog hides its Don't show button, so this path never
                // writes the location_help_displayed flag.
                fragment.hideDontShow(true);
                fragment.show(getSupportFragmentManager(), "location_search_help_fragment");
                break;
            case R.id.license_btn:
                displayLicensesAlertDialog();
                break;
            case R.id.help_privacy_btn:
                startActivity(Utils.HandleURL(prefs.getString("PrivacyPolicyURL", getResources().getString(R.string.PrivacyURL)),
                        this, "Privacy Policy"));
                break;
            case R.id.delete_btn:
                openDeleteWebView();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "Help View";
    }

    private void displayLicensesAlertDialog() {
        // The WebView is inflated from a layout so it can be set as the dialog's custom view; it
        // loads licence text bundled in the app assets.
        WebView licensesWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.layout_licences, null);
        licensesWebView.loadUrl("file:///android_asset/open_source_licences.html");

        // A null OK listener still dismisses the dialog when tapped.
        mAlertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.licenses_dialog_title))
                .setView(licensesWebView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public Response.ErrorListener errorListener() {
        return error -> {
        };
    }

    private void openDeleteWebView() {
        // Both the delete link and the return URL are the same base plus a string resource; the
        // return URL goes to HandleURL together with the exact-match extra set below.
        Uri deepLink = Uri.parse("https://app.example/" + getResources().getString(R.string.delete_account_endpoint))
                .buildUpon()
                .build();
        String deepLinkUrl = "https://app.example/" + getResources().getString(R.string.delete_account_return_url);
        SharedPreferences userDetails = getSharedPreferences("userDetails", MODE_PRIVATE);
        String awvp = userDetails.getString("phoneNumber", null);
        // The stored phone number is appended as the awvp query parameter only when it is
        // non-empty; otherwise the link carries no query.
        if (!TextUtils.isEmpty(awvp)) {
            deepLink = deepLink.buildUpon().appendQueryParameter("awvp", awvp).build();
        }
        // The application context is passed here, while the other HandleURL calls pass the
        // activity.
        Intent intent = au.com.dalrobex.helper.Utils.HandleURL(
                deepLink.toString(), getApplicationContext(), "Delete Account", deepLinkUrl);
        intent.putExtra("return_url_exact_match", true);
        startActivity(intent);
    }
}
