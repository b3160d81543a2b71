/*
 * Shows an app-update dialog. The Intent stored under TARGET in the launching intent is handed to
 * VersionUpdateInfoFragment together with the title and message strings.
 */
package au.com.dalrobex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class VersionUpdateInfoActivity extends AppCompatActivity {

    public static final String TARGET = "target";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent targetIntent = getIntent();
        // After recreation savedInstanceState is non-null, so a fresh launch is the only time a
        // new dialog is created.
        if (savedInstanceState == null) {
            showAppVersionUpdateDialog((Intent)targetIntent.getParcelableExtra(TARGET));
        }
    }

    private void showAppVersionUpdateDialog(Intent target) {
        VersionUpdateInfoFragment dialog = VersionUpdateInfoFragment.newInstance(
                getString(R.string.version_update_dialog_title),
                getString(R.string.version_update_dialog_message),
                target);
        // Shown through the support fragment manager under a fixed tag.
        dialog.show(getSupportFragmentManager(), "fragment_app_version_update");
    }
}
