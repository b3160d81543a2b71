/*
 * Activity that shows a notification's title and body as a non-cancelable dialog with clickable
 * links, then closes itself. It reads both from the launch intent and finishes at once, with no
 * dialog, when either is missing or empty.
 */
package au.com.dalrobex.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import au.com.dalrobex.LauncherActivity;
import au.com.dalrobex.R;

public class RemoteNotificationDialog  extends AppCompatActivity {

    private String title;
    private String body;
    /**
     * Stays false on the plain-extras path, so there the Open button always appears.
     */
    private  boolean isAppInForeground = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_notification);
        if(getIntent() != null) {
            // The nested bundle takes priority, and only this path sets the foreground flag.
            Bundle bundle = getIntent().getBundleExtra("notificationDetails");
            if(bundle != null) {
                title = bundle.getString("title");
                body = bundle.getString("body");
                isAppInForeground = bundle.getBoolean("isAppInForeground");
            } else if(getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                body = getIntent().getExtras().getString("body");
            }
        }
        if(title != null && !title.isEmpty() && body != null && !body.isEmpty()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            SpannableString spannableString = new SpannableString(body);
            // Turns URLs, email addresses, phone numbers and other recognised patterns in the body
            // into link spans.
            Linkify.addLinks(spannableString, Linkify.ALL);
            alertDialog.setTitle(title);
            // Back presses and outside taps cannot dismiss the dialog, so it ends only through one
            // of the buttons.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(spannableString);
            if (!isAppInForeground) {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Open "+Utils.getProductName()+" App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                        // Starts the launcher in a fresh task and clears any task already holding
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // When the app was not in the foreground, the whole task is also removed from
                    // recents; otherwise finish returns to the screen underneath.
                    if (isAppInForeground == false)
                        finishAndRemoveTask();
                    else finish();
                }
            });

            // The message view exists only after show, and without LinkMovementMethod the link
            // spans would not respond to taps.
            alertDialog.show();
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } else
            finish();
    }
}
