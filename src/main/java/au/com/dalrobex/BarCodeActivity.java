/*
 * Displays a ticket's QR code with its zone name, description and a status prompt, all read from
 * the launching intent's extras. onCreate fills the text views and calls showBarcode, which sizes
 * a square code from the screen width and closes the screen if generation fails. The bitmap is
 * kept in a field so that onDestroy can detach and recycle it. The screen also finishes itself
 * when the user leaves it.
 */
package au.com.dalrobex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.dalrobex.helper.Utils;

import com.google.zxing.BarcodeFormat;

public class BarCodeActivity extends BaseActivity  {

    private ImageView barCodeImageView;
    /**
     * Holds the generated code image. It is null before showBarcode runs or when generation
     * failed.
     */
    private Bitmap barCodeBitmap;

    @Override protected String getScreenName() {
        return "BarCodeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bar_code);

        // enable back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        barCodeImageView = findViewById(R.id.ticket_barcode);

        TextView ticketZoneText = findViewById(R.id.zone_name);
        TextView ticketZoneDescText = findViewById(R.id.zone_description);
        TextView ticketStatusText = findViewById(R.id.status);

        // get the ticket details from the intent
        String barcode = getIntent().getStringExtra("barcode");
        String zoneName = getIntent().getStringExtra("zoneName");
        String zoneDescription = getIntent().getStringExtra("zoneDescription");
        String status = getIntent().getStringExtra("status");

        // Only "Pending" and "Valid" produce a prompt; any other or missing status leaves the
        // status text empty.
        String statusText = null;
        if(status!=null) {
            if (status.equals("Pending"))
                statusText =  getString(R.string.scan_to_start_prompt);
            else if (status.equals("Valid"))
                statusText = getString(R.string.scan_to_stop_prompt);
        }

        ticketZoneText.setText(zoneName);
        ticketZoneDescText.setText(zoneDescription);
        ticketStatusText.setText(statusText);
        showBarcode(barcode);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Finishing when the user navigates away, for example by pressing Home, keeps the code
        // screen from staying open in the background.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the bitmap before recycling it keeps the view from drawing a recycled bitmap.
        barCodeImageView.setImageBitmap(null);

        // unbind & recycle
        if (barCodeBitmap != null) {
            barCodeBitmap.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showBarcode(String barcode) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Takes five sixths of the screen width, dividing first in integer arithmetic: a width of
        // 1080 pixels gives 180 * 5 = 900 pixels.
        int barCodeWidth = (int) (displayMetrics.widthPixels / 6) * 5;
        int barCodeHeight = barCodeWidth;

        barCodeBitmap = Utils.generateBarCode(barcode, BarcodeFormat.QR_CODE, barCodeWidth, barCodeHeight);

        // A null result ends the activity instead of showing an empty image.
        if (barCodeBitmap == null) {
            finish();
        } else {
            barCodeImageView.setImageBitmap(barCodeBitmap);
        }
    }
}
