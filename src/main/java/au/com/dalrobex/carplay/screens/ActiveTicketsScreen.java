/*
 * Car app list screen that shows the session's active parking tickets in a stoppable section and
 * an other section, and lets the driver stop a stoppable ticket. Tapping a stoppable row pushes a
 * confirm alert, and a result of 1 calls stopParkingTicket. That method shows a loading screen and
 * sends the stop request through the API. On success the screen logs analytics, posts a fee
 * notification, broadcasts a refresh, runs the callback and closes itself. On error it hides the
 * loader and hands the error to handleError. The prefs field is set in onCreate and must be set
 * before any stop is sent.
 */
package au.com.dalrobex.carplay.screens;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.ParkedListAdapter;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.ParkedVehicle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveTicketsScreen extends BaseScreen implements DefaultLifecycleObserver {
    /**
     * Holds the same list object as the session, so a rebuilt template shows whatever that list
     * holds at the time.
     */
    private ArrayList<ParkedVehicle> activeTickets;
    private final Runnable stopParkingCallback;
    private SharedPreferences prefs;
    private CarAutoSession mCarSession;
    /**
     * Set while a stop request is in flight so the success listener can name the plate; both
     * listeners clear it.
     */
    private ParkedVehicle ticketToStop;
    /**
     * Kept so the same LoadingScreen can be reused while it is alive, and finished again when
     * hiding.
     */
    private LoadingScreen loadingScreen;

    private ActiveTicketsScreen(CarAutoSession carSession, CarContext carContext,
                                ArrayList<ParkedVehicle> activeTickets,
                                Runnable stopParkingCallback) {
        super(carContext);
        // Registering as an observer makes the lifecycle call onCreate below, which loads prefs.
        getLifecycle().addObserver(this);
        mCarSession = carSession;
        this.activeTickets = mCarSession.activeTickets;
        this.stopParkingCallback = stopParkingCallback;
    }

    static ActiveTicketsScreen create(
            CarAutoSession carSession, CarContext carContext,
            ArrayList<ParkedVehicle> activeTickets,
            Runnable stopParkingCallback) {
        return new ActiveTicketsScreen(carSession, carContext, activeTickets, stopParkingCallback);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // stopParkingTicket reads the session token and the reminder flag from these preferences,
        // so the field stays null until this runs.
        prefs = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        ItemList.Builder listBuilder = new ItemList.Builder();
        ListTemplate.Builder builder = new ListTemplate.Builder()
                .setTitle(getCarContext().getString(R.string.active_tickets_title))
                .setHeaderAction(Action.BACK);

        ItemList.Builder stoppableItems = new ItemList.Builder();
        ItemList.Builder unstoppableItems = new ItemList.Builder();
        for (int i = 0; i < activeTickets.size(); i++) {
            ParkedVehicle vehicle = activeTickets.get(i);
            Row.Builder rowBuilder = new Row.Builder()
                    .setTitle(vehicle.zone);
            // numPlate must be non-null because its length sets the colour span. The span is green
            // or blue depending on Utils.isDalroBexVersion().
            String vehicleName = vehicle.numPlate;
            SpannableString vehicleNameStr = new SpannableString(vehicleName);
            vehicleNameStr.setSpan(
                    ForegroundCarColorSpan.create(
                            Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE),
                    0, vehicleName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowBuilder.addText(vehicleNameStr);

            String timeText;
            // Offline-zone tickets show a status word instead of a time range. The status is
            // compared in lower case, so "PENDING" gives "Awaiting Entry" and "Valid" gives
            // "Active". A null or empty status gives "Unkown", and any other value gives an empty
            // line.
            if (vehicle.isOfflineZone) {
                String status = vehicle.ticketStatus;
                if (status != null) {
                    status = status.toLowerCase();
                }
                if (status == null || status.isEmpty()) {
                    timeText = "Unkown";
                } else if (status.equals("pending")) {
                    timeText = "Awaiting Entry";
                } else if (status.equals("valid")) {
                    timeText = "Active";
                } else {
                    timeText = "";
                }
            } else {
                Calendar startTime = ParkedListAdapter.getCalendar(vehicle.startTime);
                Calendar endTime = ParkedListAdapter.getCalendar(vehicle.endTime);

                // When start and end fall in different calendar years, such as a ticket running
                // across New Year, both ends use the yearly format so the year change is visible.
                // Otherwise both use the shorter format.
                if (startTime.get(Calendar.YEAR) != endTime.get(Calendar.YEAR)) {
                    timeText = ParkedListAdapter.getDisplayTimeYearly(startTime) + " - " +
                            ParkedListAdapter.getDisplayTimeYearly(endTime);
                } else {
                    timeText = ParkedListAdapter.getDisplayTime(startTime) + " - " +
                            ParkedListAdapter.getDisplayTime(endTime);
                }
            }
            SpannableString timeTextStr = new SpannableString(timeText);
            // Colours the whole time line red. An empty timeText gets a zero-length span from 0 to
            // 0.
            timeTextStr.setSpan(
                    ForegroundCarColorSpan.create(CarColor.RED),
                    0, timeText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowBuilder.addText(timeTextStr);

            // Only tickets flagged isAllowStopParking get the red stop icon and a click handler,
            // and only they are placed in the stoppable section.
            if (vehicle.isAllowStopParking) {
                rowBuilder.setBrowsable(true);
                rowBuilder.setImage(new CarIcon.Builder(
                        IconCompat.createWithResource(getCarContext(),
                                R.drawable.ic_baseline_stop_circle_24))
                        .setTint(CarColor.RED).build(), Row.IMAGE_TYPE_ICON);
                rowBuilder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // The alert screen returns 1 when the user confirms
                        OnScreenResultListener yesNoResultListener = choice -> {
                            // Popping the alert without a value does nothing, and any value other
                            // than 1 counts as cancel. The cast assumes the alert reports an
                            // Integer.
                            if (choice == null) return;
                            if ((Integer) choice == 1) {
                                stopParkingTicket(vehicle);
                            }
                        };
                        CarPlayAlertScreen alertScreen = new CarPlayAlertScreen(
                                getCarContext(),
                                getCarContext().getString(
                                        R.string.android_auto_confirm_stop_parking,
                                        vehicle.numPlate.toUpperCase()),
                                "",
                                getCarContext().getString(R.string.confirm_button_text),
                                "Cancel");
                        // pushForResult hands the alert's result to the listener once the alert is
                        // popped.
                        getScreenManager().pushForResult(alertScreen, yesNoResultListener);
                    }
                });
                stoppableItems.addItem(rowBuilder.build());
            } else {
                // Tickets that cannot be stopped get no icon or click handler and go to the second
                // section.
                unstoppableItems.addItem(rowBuilder.build());
                rowBuilder.setEnabled(false);
            }
        }
        stoppableItems.build();
        // Each section is added only when it has at least one row. With no tickets at all the
        // template has a title and back action but no sections.
        if (stoppableItems.build().getItems().size() > 0) {
            builder.addSectionedList(SectionedItemList.create(stoppableItems.build(), "Stoppable Tickets"));
        }
        unstoppableItems.build();
        if (unstoppableItems.build().getItems().size() > 0) {
            builder.addSectionedList(SectionedItemList.create(unstoppableItems.build(), "Other Tickets"));
        }

        return builder.build();
    }

    private void stopParkingTicket(ParkedVehicle ticketToStop) {
        // A missing token is passed to the API as null.
        String accessToken = prefs.getString("sessionToken", null);
        DalroBexApi api = new DalroBexApi(accessToken);
        // Tells the API whether a driving reminder was already shown for this ticket.
        boolean notificationSent = ParkedListAdapter.checkIfDrivingReminderNotified(
                ticketToStop.ticketId,
                prefs);
        this.ticketToStop = ticketToStop;
        // The loader is shown before the request goes out so the driver sees progress. If a
        // LoadingScreen is already on top, this call does nothing.
        updateLoadingScreen(true, "Stopping ticket for " + this.ticketToStop.numPlate);
        JsonRequest jsonRequest = api.stopParkingTicket(
                ticketToStop.vehicleId,
                ticketToStop.ticketId,
                notificationSent,
                stopParkingSuccessListener(),
                stopParkingErrorListener());
        // Tags the request with the class name so the Volley queue can pick it out by tag, as
        // cancelAll does.
        jsonRequest.setTag(ActiveTicketsScreen.class.getName());
        sendRequest(jsonRequest,
                stopParkingSuccessListener(),
                stopParkingErrorListener(), DEVICE_SESSION);
    }

    private Response.Listener<JSONObject> stopParkingSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                Bundle params = new Bundle();
                params.putString("value", "android");
                if (mCarSession != null) {
                    // Logs the stop event with value "android" only when a session is attached.
                    mCarSession.getFirebaseAnalytics().logEvent("android_auto_stop_ticket", params);
                }
                // Closes the loader first so that the later finish() pops this screen, not the
                // loader.
                updateLoadingScreen(false, "");
                String notificationText = "";
                try {
                    // The plate is read here before ticketToStop is cleared on the next line;
                    // swapping the two lines would throw a NullPointerException.
                    notificationText = getCarContext().getString(
                            R.string.for_vehicle_rego,
                            ticketToStop.numPlate);
                    ticketToStop = null;
                    // The fee always shows two decimals, so a ParkingCost of 3.5 appends " - Fee
                    // $3.50". A discount is given in cents: DiscountInCents 150 becomes 1.50 and
                    // appends " Discount $-1.50". A zero discount is left out.
                    if (result.has("ParkingCost")) {
                        DecimalFormat format = new DecimalFormat("0.00");
                        format.setMaximumFractionDigits(2);
                        notificationText += " - Fee $" +
                                format.format(result.getDouble("ParkingCost"));
                        if (result.has("DiscountInCents")) {
                            double discountInCentsFigure = result.getDouble("DiscountInCents");
                            if (discountInCentsFigure != 0) {
                                notificationText += " Discount $-" +
                                        format.format(discountInCentsFigure / 100);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Do nothing
                }

                // The text already holds the plate line before any JSON is read, so a cost field
                // that fails to parse still sends a notification without the fee.
                if (!Objects.equals(notificationText, "")) {
                    sendNotification(
                            getCarContext().getString(R.string.parking_stopped_notification_title),
                            notificationText,
                            "channel_00",
                            "High Channel",
                            100001,
                            NotificationManager.IMPORTANCE_HIGH);
                }

                // Broadcasts the refresh action so components registered for it can reload.
                getCarContext().sendBroadcast(
                        new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_APP"));
                // The callback runs before finish() removes this screen from the stack.
                stopParkingCallback.run();
                finish();
            }
        };
    }

    /**
     * Showing does nothing when a LoadingScreen is already on top; the screen object is reused
     * until it has been closed (a closed screen cannot be pushed again), keeping its first message.
     */
    private void updateLoadingScreen(boolean show, String message) {
        if (show) {
            if (getScreenManager().getTop() instanceof LoadingScreen)
                return;
            if (loadingScreen == null || loadingScreen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                loadingScreen = new LoadingScreen(getCarContext(), message);
            }
            getScreenManager().push(loadingScreen);
        } else {
            // Hiding acts only when some LoadingScreen is on top, and finishes the instance this
            // screen holds.
            if (getScreenManager().getTop() instanceof LoadingScreen) {
                loadingScreen.finish();
            }
        }
    }

    /**
     * Unlike success, an error leaves this screen open with its rows unchanged. handleError gets a
     * listener that ignores its result, so nothing follows once the error screen is done.
     */
    private Response.ErrorListener stopParkingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateLoadingScreen(false, "");
                ticketToStop = null;
                handleError(null, error, new OnScreenResultListener() {
                    @Override
                    public void onScreenResult(@Nullable Object o) {
                    }
                });
            }
        };
    }
}
