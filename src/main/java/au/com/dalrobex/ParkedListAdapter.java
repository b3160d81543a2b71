/*
 * Binds each parked-vehicle ticket to a list row and handles three row actions: stopping a parking
 * session, opening map directions and applying a promotion by scanning a QR code. getView picks
 * one of two row layouts by whether the ticket shows a barcode, caches QR bitmaps by barcode text,
 * and fills in either start and end times or a ticket status. The promo flow spans several calls:
 * a tap stores the tapped vehicle and checks camera permission, then onRequestPermissionsResult or
 * onActivityResult pick it up and send the scanned promotion id with the stored session token.
 * Stopping asks for confirmation, writes the vehicle to the fragment's toStop field and sends the
 * request through the hosting activity; success notifies, broadcasts a refresh and schedules a
 * rating dialog.
 */
package au.com.dalrobex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.google.review.GoogleReviewHelper;
import au.com.dalrobex.helper.FileLoggingUtils;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionHandle;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ParkedVehicle;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkedListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_NORMAL_TICKET = 0;
    private static final int VIEW_TYPE_TICKET_WITH_BARCODE = 1;
    /**
     * Two entries, so getViewTypeCount reports two recyclable layouts, matching the two values
     * getItemViewType can return.
     */
    private static final Integer[] viewTypes = new Integer[]{
            VIEW_TYPE_NORMAL_TICKET, VIEW_TYPE_TICKET_WITH_BARCODE
    };

    /**
     * Request code given to the scanner; onActivityResult only acts on results carrying this code.
     */
    public static int BARCODE_SCAN = 980;
    private static final int PROMO_TEXT_MIN_SCREEN_WIDTH_PX = 380;
    /**
     * Used both when asking for the camera permission and when matching the answer in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_ACCESS_PERMISSION_REQUEST_CODE = 33;
    /**
     * Taken from the fragment at construction; stopParking and the success listener cast it to
     * BaseActivity and Activity, so it must be the hosting activity.
     */
    private final Context mContext;
    private List<ParkedVehicle> mList;
    private final ParkingFragment mParkingFragment;
    /**
     * Set when a promo button is tapped and read later by promoApi once the scan returns, tying
     * the scanned code to that row's ticket.
     */
    private ParkedVehicle vehicleTappedPromo;
    /**
     * Created in showAlertAndSendPromoRequest; both promo listeners dismiss it, so they rely on it
     * existing by the time a response arrives.
     */
    private AlertDialog progressDialog;
    /**
     * Keyed by barcode text, so tickets with the same barcode share one bitmap.
     */
    private final HashMap<String, Bitmap> mQRCodeCache;

    public static class ViewHolder {
        TextView vehicleView;
        TextView startsView;
        TextView expireView;
        TextView zoneView;
        ImageButton locationButton;
        Button stopBtn;

        RelativeLayout promoView;
        LinearLayout ticketView;
        LinearLayout promoBtn;
        TextView promoDynamicText;
        ImageView barCode;
        /**
         * Bottom padding read from the freshly inflated layout, kept so a recycled row can get it
         * back after the fixed padding was applied.
         */
        int ticketPaddingBottom;
    }

    ParkedListAdapter(ParkingFragment fragment, List<ParkedVehicle> vehicles) {
        mParkingFragment = fragment;
        mContext = fragment.getContext();
        mList = vehicles;
        mQRCodeCache = new HashMap<>(2);
    }

    @Override
    public int getCount() {
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mList != null)
            return mList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    /**
     * Must agree with the layout choice in getView so a recycled convertView always has the views
     * of the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).isShowBarcode()) {
            return VIEW_TYPE_TICKET_WITH_BARCODE;
        } else {
            return VIEW_TYPE_NORMAL_TICKET;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ParkedVehicle vehicle = mList.get(position);
        final View rowView;
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout follows the same test as getItemViewType; views a layout lacks come back
            // null, which is why later steps check stopBtn, locationButton and barCode for null.
            rowView = inflater.inflate(
                    mList.get(position).isShowBarcode() ? R.layout.list_parked_item_2 : R.layout.list_parked_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.vehicleView = (TextView) rowView.findViewById(R.id.vehTextView);
            viewHolder.startsView = (TextView) rowView.findViewById(R.id.startsTextView);
            viewHolder.expireView = (TextView) rowView.findViewById(R.id.expireTextView);
            viewHolder.zoneView = (TextView) rowView.findViewById(R.id.zoneTextView);
            viewHolder.barCode = (ImageView) rowView.findViewById(R.id.ticket_barcode);
            viewHolder.locationButton = (ImageButton) rowView.findViewById(R.id.locationButton);
            viewHolder.stopBtn = rowView.findViewById(R.id.stopBtn);
            viewHolder.promoDynamicText = rowView.findViewById(R.id.promo_dynamic_text);
            viewHolder.promoBtn = rowView.findViewById(R.id.promoBtnLayout);
            viewHolder.promoView = rowView.findViewById(R.id.promoView);
            viewHolder.ticketView = rowView.findViewById(R.id.ticketView);
            viewHolder.ticketPaddingBottom = viewHolder.ticketView.getPaddingBottom();

            if (viewHolder.stopBtn != null) {
                // Set once per inflated row, so it looks the position up from the clicked view
                // instead of capturing one; the bounds check drops clicks on a row no longer
                // backed by the list.
                viewHolder.stopBtn.setOnClickListener(view -> {
                    int pos = ((ListView) parent).getPositionForView(view);

                    if (mList != null && -1 != pos && pos < (mList.size()))
                        stopParking(mList.get(pos));
                });
            }

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (viewHolder.locationButton != null) {
            // Reassigned on every bind because it captures this row's vehicle; it opens a maps
            // directions link from latitude and longitude, and any failure to start it is
            // swallowed.
            viewHolder.locationButton.setOnClickListener(view -> {
                try {
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + vehicle.latitude + "," + vehicle.longitude));
                    mParkingFragment.requireActivity().startActivity(intent);
                } catch (Exception e) {
                }
            });
        }

        if (viewHolder.locationButton != null) {
            // The button only shows when both coordinates are non-empty strings.
            if ((!TextUtils.isEmpty(vehicle.latitude) && !TextUtils.isEmpty(vehicle.longitude))) {
                viewHolder.locationButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.locationButton.setVisibility(View.GONE);
            }
        }

        // The promo area needs both promotion eligibility and a stoppable ticket; without it the
        // ticket gets a fixed bottom padding of 28 pixels in place of the saved one.
        if (vehicle.promotionsEligible() && vehicle.isAllowStopParking) {
            viewHolder.promoView.setVisibility(View.VISIBLE);
            viewHolder.ticketView.setPadding(viewHolder.ticketView.getPaddingLeft(), viewHolder.ticketView.getPaddingTop(), viewHolder.ticketView.getPaddingRight(), viewHolder.ticketPaddingBottom);
        } else {
            viewHolder.promoView.setVisibility(View.GONE);
            viewHolder.ticketView.setPadding(viewHolder.ticketView.getPaddingLeft(), viewHolder.ticketView.getPaddingTop(), viewHolder.ticketView.getPaddingRight(), 28);
        }

        if (vehicle.hasPromotions) {
            viewHolder.promoDynamicText.setText(R.string.promo_has_promotions);
            viewHolder.promoDynamicText.setVisibility(View.VISIBLE);
            viewHolder.promoDynamicText.setTextColor(mParkingFragment.getResources().getColor(R.color.greenbutton));
        } else {
            viewHolder.promoDynamicText.setText(R.string.promo_dynamic_text_on_active_ticket);
            viewHolder.promoDynamicText.setTextColor(mParkingFragment.getResources().getColor(R.color.secondaryColor));
            // The hint is hidden when the configured screen width in dp is below 380; the text for
            // tickets that already have promotions always shows.
            if (mContext.getResources().getConfiguration().screenWidthDp < PROMO_TEXT_MIN_SCREEN_WIDTH_PX) {
                viewHolder.promoDynamicText.setVisibility(View.GONE);
            } else {
                viewHolder.promoDynamicText.setVisibility(View.VISIBLE);
            }

        }

        // Reassigned on every bind; the position lookup ties the tap to the row's current vehicle,
        // which is stored before the permission check since the scan result comes back later.
        viewHolder.promoBtn.setOnClickListener(view -> {

            int pos = ((ListView) parent).getPositionForView(view);
            if (mList != null && -1 != pos && pos < (mList.size())) {
                vehicleTappedPromo = mList.get(pos);
                // Both the first ask and a previous denial request the permission from the
                // fragment, so the answer goes through onRequestPermissionsResult; a disabled
                // permission only shows a toast, and a granted one starts the scan at once.
                PermissionHandle.checkPermission(mContext, Manifest.permission.CAMERA, new PermissionHandle.PermissionAskListener() {
                    @Override
                    public void onPermissionAsk() {
                        mParkingFragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        mParkingFragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                CAMERA_ACCESS_PERMISSION_REQUEST_CODE);
                    }

                    @Override
                    public void onPermissionDisabled() {
                        Toast.makeText(mParkingFragment.getActivity(), "You need to allow Camera permission.\nIf you disable this permission, You will not able to scan.", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onPermissionGranted() {
                        startBarcodeScanning();
                    }
                });

            }
        });

        if (viewHolder.barCode != null) {
            // Only ticket layouts with a barcode view reach here; a failed generation isn't
            // cached, so it is tried again on the next bind.
            Bitmap bitmap = mQRCodeCache.get(vehicle.barcode);
            if (bitmap == null) {
                // Square bitmap sized by the view's minimum width.
                bitmap = Utils.generateBarCode(vehicle.barcode, BarcodeFormat.QR_CODE, viewHolder.barCode.getMinimumWidth(), viewHolder.barCode.getMinimumWidth());
                if (bitmap != null) {
                    mQRCodeCache.put(vehicle.barcode, bitmap);
                }
            }

            if (bitmap == null) {
                viewHolder.barCode.setImageBitmap(null);
                viewHolder.barCode.setOnClickListener(null);
            } else {
                viewHolder.barCode.setImageBitmap(bitmap);
                // Opens the full-size barcode screen for this ticket; the guard checks the
                // captured position against the current list size.
                viewHolder.barCode.setOnClickListener(view -> {
                    if (mList != null && -1 != position && position < (mList.size())) {
                        launchBarcodeScreen(vehicle.barcode, vehicle.zone, vehicle.zoneDes, vehicle.ticketStatus);
                    }
                });
            }

            // In the barcode layout the expiry title is relabelled and the expiry text holds a
            // status instead of a time.
            TextView ticketStatusTitleView = (TextView) rowView.findViewById(R.id.expireTitle);
            ticketStatusTitleView.setText(mContext.getString(R.string.ticket_status_title));


            if (vehicle.ticketStatus != null) {
                // Case-insensitive: "Pending" maps to awaiting activation, "Valid" to active, any
                // other value to unknown.
                if (vehicle.ticketStatus.equalsIgnoreCase("Pending")) {
                    viewHolder.expireView.setText(mContext.getString(R.string.ticket_status_awaiting_activation));
                } else if (vehicle.ticketStatus.equalsIgnoreCase("Valid")) {
                    viewHolder.expireView.setText(mContext.getString(R.string.ticket_status_active));
                } else {
                    viewHolder.expireView.setText(mContext.getString(R.string.ticket_status_unknown));
                }
            } else {
                // Looks up the same expireTextView id that expireView holds, so the null status
                // also ends up as unknown.
                TextView ticketStatusView = (TextView) rowView.findViewById(R.id.expireTextView);
                ticketStatusView.setText(mContext.getString(R.string.ticket_status_unknown));
            }

        } else {

            // Both times must be in the form parsed by getCalendar, or parsing throws.
            Calendar startTime = getCalendar(vehicle.startTime);
            Calendar endTime = getCalendar(vehicle.endTime);

            // The year is shown only when start and end fall in different years.
            if (startTime.get(Calendar.YEAR) != endTime.get(Calendar.YEAR)) {
                viewHolder.startsView.setText(getDisplayTimeYearly(startTime));
                viewHolder.expireView.setText(getDisplayTimeYearly(endTime));
            } else {
                viewHolder.startsView.setText(getDisplayTime(startTime));
                viewHolder.expireView.setText(getDisplayTime(endTime));
            }

            if (viewHolder.stopBtn != null) {
                viewHolder.stopBtn.setVisibility(vehicle.isAllowStopParking ? View.VISIBLE : View.GONE);
                // With the stop button hidden the location button is centred vertically; when
                // shown, a rule value of 0 removes the centring a recycled row may still carry.
                // Both branches assume the location button exists and sits in a RelativeLayout.
                if (viewHolder.stopBtn.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.locationButton.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    viewHolder.locationButton.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.locationButton.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    viewHolder.locationButton.setLayoutParams(layoutParams);
                }
            }
        }

        viewHolder.vehicleView.setText(vehicle.numPlate);
        viewHolder.zoneView.setText(vehicle.zone);

        return rowView;
    }

    /**
     * Handles the scanner result for BARCODE_SCAN; a cancelled or empty scan gives null contents
     * and only asks the user to scan again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == BARCODE_SCAN) {

            IntentResult barCodeResult = IntentIntegrator.parseActivityResult(resultCode, intent);

            String scanText = barCodeResult.getContents();

            if (scanText == null) {
                Toast.makeText(mParkingFragment.getActivity(), "Please scan again", Toast.LENGTH_LONG).show();
            } else {
                showAlertAndSendPromoRequest(barCodeResult.getContents());
            }
        }
    }

    /**
     * Builds the loading dialog first, since promoApi shows it; if the fragment has no activity
     * nothing is sent.
     */
    private void showAlertAndSendPromoRequest(String scanText) {

        AlertDialog.Builder alertDialogBuilder = getDialogProgressBar();
        if (alertDialogBuilder != null) {
            progressDialog = alertDialogBuilder.create();
            promoApi(scanText);
        }
    }

    /**
     * Returns without sending when the activity is gone or finishing, no row was tapped, or the
     * stored session token is missing or empty.
     */
    private void promoApi(String scanText) {

        if (mParkingFragment.getActivity() == null || mParkingFragment.getActivity().isFinishing())
            return;

        if (vehicleTappedPromo == null) {
            return;
        }

        String sessionToken = mParkingFragment.prefs.getString("sessionToken", null);
        if (sessionToken == null || sessionToken.compareTo("") == 0) {
            return;
        }
        progressDialog.dismiss();
        progressDialog.show();

        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

        // The scanned code may be a link carrying the promotion id in its "id" parameter
        Uri uri = Uri.parse(scanText);
        // A link with an id parameter, such as one ending in ?id=77, sends "77"; text with no such
        // parameter, such as "ABC", is sent as scanned. A non-hierarchical URI skips the lookup.
        String idParam = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        String promoId = idParam != null ? idParam : scanText;
        // The same success and error listeners go both to the request and to sendRequest.
        JsonObjectRequest request = dalroBexApi.addPromotion(vehicleTappedPromo.ticketId, promoId, promoSuccessListener(), promoErrorListener());
        request.setTag(getClass().getName());
        ((BaseActivity) mParkingFragment.getActivity()).sendRequest(request, promoSuccessListener(), promoErrorListener(), BaseActivity.DEVICE_SESSION);

    }

    /**
     * Returns null when the fragment is detached; the dialog can't be cancelled by the user and
     * shows the loading layout.
     */
    private AlertDialog.Builder getDialogProgressBar() {
        FragmentActivity activity = mParkingFragment.getActivity();
        if (activity == null) return null;
        AlertDialog.Builder dialoagBuilder = new AlertDialog.Builder(activity);
        dialoagBuilder.setCancelable(false);
        dialoagBuilder.setView(R.layout.layout_loading_dialog);
        return dialoagBuilder;
    }

    /**
     * The first dismissal comes before parsing so the spinner closes on any outcome. If the
     * response body is missing or has no ScreenMessage, the exception falls through to the generic
     * error notification.
     */
    private Response.ErrorListener promoErrorListener() {
        return error -> {

            progressDialog.dismiss();
            try {
                System.out.println(error.networkResponse.toString());
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                NotificationHelper.showNotification(mParkingFragment.getActivity(), mParkingFragment.getString(R.string.alert_generic_title), jsonObject.getString("ScreenMessage"), NotificationFragment.TYPE_FAIL);

            } catch (Exception e) {

                NotificationHelper.showNotification(mParkingFragment.getActivity(), mParkingFragment.getString(R.string.alert_generic_error_title), mParkingFragment.getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL);
                e.printStackTrace();
            }
        };
    }

    /**
     * Shows a fixed success message; the response body is not read.
     */
    private Response.Listener<JSONObject> promoSuccessListener() {
        return jsonObject -> {

            progressDialog.dismiss();
            String message = mParkingFragment.getString(R.string.alert_promo_scan_success);

            NotificationHelper.showNotification(mParkingFragment.getContext(), mParkingFragment.getString(R.string.alert_promo_scan_title), message, NotificationFragment.TYPE_SUCCESS);

            FileLoggingUtils.INSTANCE.writeDebugLog(mParkingFragment.getActivity(), "Getting Valid tickets - Post Adding promotion.");
        };
    }

    private void startBarcodeScanning() {
        // Built for the fragment so the scan result returns with request code BARCODE_SCAN; only
        // QR codes are accepted, using camera 0, a portrait capture screen, no beep and no saved
        // image.
        IntentIntegrator barCodeScan = IntentIntegrator.forSupportFragment(mParkingFragment);
        barCodeScan.setDesiredBarcodeFormats("QR_CODE");
        barCodeScan.setPrompt(mContext.getString(R.string.prompt_barcode_scan_title));
        barCodeScan.setCameraId(0);
        barCodeScan.setBeepEnabled(false);
        barCodeScan.setRequestCode(BARCODE_SCAN);
        barCodeScan.setCaptureActivity(CaptureActivityPortrait.class);
        barCodeScan.setBarcodeImageEnabled(false);
        barCodeScan.initiateScan();
    }

    /**
     * Only the first grant result is checked; an empty array, as on a cancelled request, starts
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_ACCESS_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBarcodeScanning();
                }
            }
        }
    }

    /**
     * Expects date and time joined by T, as year-month-day and hour:minute:second with each field
     * a plain integer; month 03 becomes Calendar index 2 since Calendar months start at zero. The
     * device's default time zone applies, and the milliseconds keep the current time's value.
     */
    public static Calendar getCalendar(String dateTime) {
        String[] dateTimeSplit = dateTime.split("T");
        String[] dateSplit = dateTimeSplit[0].split("-");
        String[] timeSplit = dateTimeSplit[1].split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dateSplit[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dateSplit[1])-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateSplit[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(timeSplit[2]));

        return calendar;
    }

    /**
     * 24-hour time, short month name, two-digit day and four-digit year, with English month names
     * from the UK locale.
     */
    public static String getDisplayTimeYearly(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm, MMM dd, yyyy", Locale.UK);
        return format.format(calendar.getTime());
    }

    /**
     * Same as getDisplayTimeYearly without the year, used when start and end share a year.
     */
    public static String getDisplayTime(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm, MMM dd", Locale.UK);
        return format.format(calendar.getTime());
    }

    /**
     * Passes barcode, zone name, zone description and status as extras and starts the screen from
     * the activity with request code 929.
     */
    private void launchBarcodeScreen(String barcode, String zoneName, String zoneDescription, String ticketStatus) {
        Intent barcodeScreenIntent = new Intent(mParkingFragment.getActivity(), BarCodeActivity.class);
        barcodeScreenIntent.putExtra("barcode", barcode);
        barcodeScreenIntent.putExtra("zoneName", zoneName);
        barcodeScreenIntent.putExtra("zoneDescription", zoneDescription);
        barcodeScreenIntent.putExtra("status", ticketStatus);

        mParkingFragment.requireActivity().startActivityForResult(barcodeScreenIntent, 929);
    }

    /**
     * Swaps in a new list and redraws; the QR cache is kept across updates.
     */
    public void setData(List<ParkedVehicle> vehicles) {
        mList = vehicles;
        notifyDataSetChanged();
    }

    /**
     * Recycles each cached bitmap to free its pixel memory; meant for when the list is no longer
     * shown.
     */
    public void cleanup() {
        if (mQRCodeCache.size() > 0) {
            for (Map.Entry<String, Bitmap> entry : mQRCodeCache.entrySet()) {
                entry.getValue().recycle();
            }
        }
    }

    private void stopParking(final ParkedVehicle vehicle) {
        Context context = new ContextThemeWrapper(mParkingFragment.getActivity(), R.style.AlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Confirm");
        // The plate goes in upper case into the message when present and non-empty; otherwise a
        // generic message is used.
        if (vehicle.numPlate != null && vehicle.numPlate.compareTo("") != 0)
            builder.setMessage("Please confirm you wish to stop parking for vehicle: " + vehicle.numPlate.toUpperCase());
        else
            builder.setMessage("Please confirm you to stop parking for this vehicle:");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Read before sending so the stop request can say whether a driving reminder was
                // already shown for this ticket.
                boolean notified = checkIfDrivingReminderNotified(vehicle.ticketId, mParkingFragment.prefs);

                // Stored on the fragment so the success listener can read the plate once the
                // response arrives.
                mParkingFragment.toStop = vehicle;

                String sessionToken = mParkingFragment.prefs.getString("sessionToken", null);
                DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

                JsonRequest request = dalroBexApi.stopParkingTicket(vehicle.vehicleId, vehicle.ticketId, notified, stopParkingSuccessListener(), stopParkingErrorListener());
                request.setTag(getClass().getName());
                ((BaseActivity) mContext).sendRequest(request, stopParkingSuccessListener(), stopParkingErrorListener(), BaseActivity.DEVICE_SESSION);

            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The stored value is compared with the ticket id followed by the digits 153, so ticket 42
     * matches only "42153". A missing preference defaults to an empty string, which never matches.
     */
    public static boolean checkIfDrivingReminderNotified(long ticketId, SharedPreferences prefs) {

        String ticket4DailyNotifyCheck = ticketId + Integer.toString(153);
        String currentNotifiedTicketId2 = prefs.getString("firebaseTicketId", "");

        return currentNotifiedTicketId2.equals(ticket4DailyNotifyCheck);
    }

    private Response.Listener<JSONObject> stopParkingSuccessListener() {
        return response -> {
            // The notification and rating prompt only run while the fragment is attached; the
            // refresh broadcast and log entry below run either way.
            if (mParkingFragment.isAdded()) {
                String successMessage = mContext.getString(R.string.for_vehicle_rego, mParkingFragment.toStop.numPlate != null ? mParkingFragment.toStop.numPlate.toUpperCase() : "");

                try {
                    // ParkingCost is shown with two decimals, so 3.5 gives "Fee $3.50"; a non-zero
                    // DiscountInCents of 250 adds "Discount $-2.50". A JSON error just keeps
                    // whatever message was built so far.
                    if (response.has("ParkingCost")) {

                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setMaximumFractionDigits(2);

                        successMessage += " - Fee $" + df.format(response.getDouble("ParkingCost"));

                        if (response.has("DiscountInCents")) {
                            double discount = response.getDouble("DiscountInCents");
                            if (discount != 0)
                                successMessage += " Discount $" + "-" + df.format(discount / 100);
                        }
                    }
                } catch (JSONException ignored) {

                }

                NotificationHelper.showNotification(mContext, mContext.getString(R.string.parking_stopped_notification_title), successMessage, NotificationFragment.TYPE_WARNING);

                // The rating dialog is posted to the main thread 1.5 seconds later.
                new Handler(mContext.getMainLooper()).postDelayed(() -> {
                    GoogleReviewHelper.showRatingDialog((Activity) mContext);
                }, 1500);
            }

            // Sent after every successful stop so listeners can reload the ticket list.
            mContext.sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"));
            FileLoggingUtils.INSTANCE.writeDebugLog(mContext, "Getting Valid tickets - Stopped ticket Successfully");
        };
    }

    /**
     * A server ScreenMessage is shown when the body parses and has one; otherwise no notification
     * appears, and parsing errors are ignored.
     */
    private Response.ErrorListener stopParkingErrorListener() {
        return error -> {

            try {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));

                    if (jsonObject.has("ScreenMessage")) {
                        String screenMsg = jsonObject.getString("ScreenMessage");
                        NotificationHelper.showNotification(mContext, mContext.getString(R.string.alert_generic_title), screenMsg, NotificationFragment.TYPE_FAIL);

                    }
                }
                FileLoggingUtils.INSTANCE.writeDebugLog(mContext, "Getting Valid tickets - Stopped ticket Failed");
            } catch (Exception ignored) {

            }
        };
    }
}
