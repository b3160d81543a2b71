/*
 * Shows one chosen zone as a single pane with two actions: navigate to it, or go on to start
 * parking. The zone logo is taken from the session's bitmap cache, keyed by logo URL, or loaded on
 * a background thread and then added to that cache. Once a logo is available, invalidate is posted
 * to the UI executor so onGetTemplate runs again and draws it in place of the app icon. Choosing
 * parking ends the screen with result 1, which ParkListScreen reads in its pushForResult listener.
 * Navigating launches a navigation intent and leaves this screen on the stack.
 */
package au.com.dalrobex.carplay.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.carplay.Executors;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.RecentZone;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This is final screen shown to the user after an item(zone)
 * has been clicked on ParkListScreen to allow the user to choose
 * either to navigate to the zone or open the start
 * parking screen.
 */
public class NearbySelectionScreen extends BaseScreen implements DefaultLifecycleObserver {
    /**
     * Zone picked on the list screen; it supplies every value drawn here, and its Distance is
     * rewritten by onGetTemplate.
     */
    private final RecentZone zone;
    /**
     * Logo shown in the first row; stays null until a cached or loaded bitmap is set, and null
     * makes the row fall back to the app icon.
     */
    private Bitmap clientBitMap;
    /**
     * Session that owns the clientBitMap cache shared with ParkListScreen, so a logo loaded on
     * either screen is reused by the other.
     */
    private CarAutoSession mCarSession;

    protected NearbySelectionScreen(@NonNull CarContext carContext, RecentZone data, CarAutoSession carSession) {
        super(carContext);

        zone = data;
        mCarSession = carSession;

        // Registers the screen as its own lifecycle observer so onCreate below runs when the
        // screen is created.
        getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);

        // Logo handling only runs when a URL is present; otherwise the app icon is always used.
        if (zone.ClientLogoURL != null && zone.ClientLogoURL != "") {
            // A cache hit needs no loading, but invalidate is still posted because the template
            // may already have been built with the app icon.
            if (mCarSession.clientBitMap != null && mCarSession.clientBitMap.get(zone.ClientLogoURL) != null) {
                clientBitMap = mCarSession.clientBitMap.get(zone.ClientLogoURL);
                Executors.UI_EXECUTOR.execute(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }));
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A sample size of 1 tells BitmapFactory not to downsample, so the logo is decoded
                // at full resolution.
                bmOptions.inSampleSize = 1;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // LoadImage runs off the UI thread; clientBitMap is written here and
                            // read in onGetTemplate after the posted invalidate.
                            clientBitMap = LoadImage(zone.ClientLogoURL, bmOptions);
                            // Caching under the same URL key lets later screens, including the
                            // list rows, take the hit path instead of loading again.
                            mCarSession.clientBitMap.put(zone.ClientLogoURL, clientBitMap);
                            Executors.UI_EXECUTOR.execute(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            }));
                        } catch (Exception e) {
                            // Failures are only printed; if the posted invalidate is never
                            // reached, the screen keeps whatever it last drew.
                            e.printStackTrace();
                        }

                    }
                });
                thread.start();
            }
        }

    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        String zoneName = zone.ZoneName;

        // First row carries the zone name, logo or app icon, description and tariff duration, in
        // that order.
        Row.Builder rowZoneList = new Row.Builder()
                .setTitle(zoneName);

        Pane.Builder paneActions = new Pane.Builder()
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.nearby_select_navigate_to))
                        .setBackgroundColor(CarColor.YELLOW)
                        .setIcon(new CarIcon.Builder(
                                IconCompat.createWithResource(getCarContext(),
                                        R.drawable.ic_baseline_directions_24))
                                .build())
                        .setOnClickListener(this::onClickNavigate)
                        .build())
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.nearby_select_select_parking))
                        .setBackgroundColor(Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE)
                        .setOnClickListener(this::onClickParking)
                        .build()
                );

        // Both branches use IMAGE_TYPE_LARGE, so the row layout does not change when the logo
        // arrives.
        if (clientBitMap != null)
            rowZoneList.setImage(new CarIcon.Builder(IconCompat.createWithBitmap(clientBitMap)).build(), Row.IMAGE_TYPE_LARGE);
        else
            rowZoneList.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.mipmap.app_icon)).build(), Row.IMAGE_TYPE_LARGE);

         Row.Builder rowZoneDistance= new Row.Builder();

        if (!TextUtils.isEmpty(zone.ZoneDescription)) {

            String Description = zone.ZoneDescription;

            SpannableString sstext = new SpannableString(Description);
            // The span covers the whole description, from index 0 to its length, so all of it is
            // yellow.
            sstext.setSpan(ForegroundCarColorSpan.create(CarColor.YELLOW), 0, Description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowZoneList.addText(sstext);
        }

        if (zone.TariffDurationDisplay != null && zone.TariffDurationDisplay != "") {
            rowZoneList.addText(zone.TariffDurationDisplay);
        }
        paneActions.addRow(rowZoneList.build());

        // Second row is always added, with a yellow-tinted directions icon; its distance text
        // appears only when Distance is non-empty.
        rowZoneDistance.setTitle("Distance");
        rowZoneDistance.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_directions_24)).setTint(CarColor.YELLOW).build(), Row.IMAGE_TYPE_LARGE);
        if (!TextUtils.isEmpty(zone.Distance))
        {
        Float currentDistance = Float.parseFloat(zone.Distance);
            // US symbols fix the decimal separator to a dot on any device locale, and the "0.00"
            // pattern forces two decimals: "123.456" becomes "123.46", and "5" becomes "5.00".
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            df.setMaximumFractionDigits(2);
            // The formatted string is written back into the zone object, which is also the object
            // ParkListScreen later passes on to start parking.
            zone.Distance = df.format(currentDistance);
            // The unit suffix gives text such as "123.46m"; the green or blue span from the Utils
            // version check then covers all of it.
            String distanceText = zone.Distance + "m";
            SpannableString sstext = new SpannableString(distanceText);
            sstext.setSpan(ForegroundCarColorSpan.create(Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE), 0, distanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowZoneDistance.addText(sstext);
        }

        paneActions.addRow(rowZoneDistance.build());

        return new PaneTemplate.Builder(paneActions.build())
                .setTitle("Choose Action")
                .setHeaderAction(Action.BACK)
                .build();
    }

    public void onClickNavigate() {
        // PinCoordinates index 0 goes in as latitude and index 1 as longitude; for example,
        // [-33.86, 151.2] gives "geo:0,0?q=-33.86,151.2". Double.toString keeps a dot separator
        // even though String.format uses the default locale.
        final Uri locationUri = Uri.parse(String.format("geo:0,0?q=%s,%s",
                Double.toString(zone.PinCoordinates.get(0).doubleValue()),
                Double.toString(zone.PinCoordinates.get(1).doubleValue())));

        final Intent navigateIntent = new Intent(CarContext.ACTION_NAVIGATE, locationUri);
        // Pins the intent to the package named in the literal instead of letting the host choose a
        // handler.
        navigateIntent.setPackage("com.google.android.apps.maps");
        // startCarApp hands the intent to the car host, which starts the navigation app on the car
        // screen.
        getCarContext().startCarApp(navigateIntent);
    }

    public void onClickParking() {
        // The result must be set before finish so the listener registered by pushForResult
        // receives 1, which is the value that triggers the start-parking screen.
        setResult(1);
        finish();
    }
}
