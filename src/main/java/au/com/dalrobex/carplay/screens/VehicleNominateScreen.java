/*
 * Lets the driver choose a primary vehicle on the car screen and saves that choice to the server.
 * The constructor moves the current primary vehicle to the top of the shared list and keeps it as
 * selectedVehicle. onGetTemplate shows that row disabled with an icon and makes every other row
 * tappable. A tap opens a confirmation alert, and only a confirming result sends the update
 * request while a loading screen covers the list. The response updates the session's primary
 * vehicle, sends a refresh broadcast and rebuilds this screen so the icon moves to the new
 * primary.
 */
package au.com.dalrobex.carplay.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.versioning.CarAppApiLevels;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.carplay.CarAutoSession;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Vehicle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleNominateScreen extends BaseScreen implements DefaultLifecycleObserver {
    private Vehicle selectedVehicle;
    public List<Vehicle> vehicles;
    /**
     * -1 means no primary vehicle. The value is compared with == against each vehicle's id.
     */
    private int primaryVehicleId;
    private int selectedVehicleIndex = -1;
    private static final int MAX_LIST_ITEMS = 100;
    private SharedPreferences prefs;
    private LoadingScreen loadingScreen;
    private CarAutoSession mCarSession;

    protected VehicleNominateScreen(@NonNull CarContext context, CarAutoSession carSession, int nominatedVehicleId, List<Vehicle> vehicles) {
        super(context);
        this.vehicles  = vehicles;
        this.primaryVehicleId = nominatedVehicleId;
        this.mCarSession = carSession;
        getLifecycle().addObserver(this);
        // These preferences supply the session token that makeVehiclePrimary needs before it can
        // send anything.
        prefs = getCarContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        appendPrimaryVehicleFirst();
    }

    private void appendPrimaryVehicleFirst() {
        // If the id is not in the list, selectedVehicle stays null. For ids [5, 7, 9] with primary
        // 9, the list becomes [9, 5, 7].
        if(this.primaryVehicleId != -1) {
            if (vehicles != null && vehicles.size() > 0) {
                for (int i = 0; i < vehicles.size(); i++) {
                    if (this.primaryVehicleId == vehicles.get(i).getVehicleId()) {
                        this.selectedVehicleIndex = i;
                        break;
                    }
                }
                if(this.selectedVehicleIndex != -1) {
                    selectedVehicle = this.vehicles.remove(this.selectedVehicleIndex);
                    this.vehicles.add(0,selectedVehicle);
                }
            }
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        getLifecycle().removeObserver(this);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        ItemList.Builder builder = new ItemList.Builder();
        // Hosts below API level 2 have no ConstraintManager, so fall back to 12 rows.
        int contentLimit = 12;
        if (getCarContext().getCarAppApiLevel() > CarAppApiLevels.LEVEL_1) {
            ConstraintManager constraintManager =
                    getCarContext().getCarService(ConstraintManager.class);

            contentLimit = constraintManager.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);

            contentLimit = Math.min(contentLimit, 24);

            contentLimit = Math.min(MAX_LIST_ITEMS, contentLimit);
        }

        ListTemplate.Builder listBuilder =
                new ListTemplate.Builder()
                        .setTitle(getCarContext().getString(R.string.vehicle_primary_title))
                        .setHeaderAction(Action.BACK);

        // The list must not be null here, because its size is read directly.
        int numItems = Math.min(contentLimit,vehicles.size());

        for (int i = 0; i < numItems; i++) {
            Row.Builder rowBuilder = new Row.Builder();
            String numberPlate = vehicles.get(i).getNumberPlate();
            if(Utils.isDalroBexVersion()) {
                String state = vehicles.get(i).getStateOfRegistration();
                if(state != null && !state.isEmpty()) {
                    numberPlate += " / " + state;
                }
            }
            rowBuilder.setTitle(numberPlate);
            // With no selected vehicle, every row is plain: no icon and no click listener, so
            // nothing can be changed from this screen.
            if(selectedVehicle != null) {
                if(Objects.equals(selectedVehicle.getVehicleId(), vehicles.get(i).getVehicleId())) {
                    rowBuilder.setImage(
                            new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_vehicle)).build(),
                            Row.IMAGE_TYPE_ICON)
                            .setEnabled(false);
                } else {
                    // Only rows other than the current primary can be tapped. A tap starts the
                    // confirmation flow and does not change anything yet.
                    rowBuilder.setBrowsable(true);
                    int finalIndex = i;
                    rowBuilder.setOnClickListener(
                            () -> {
                                markVehiclePrimary(vehicles.get(finalIndex));
                            });
                }
            }

            // The Done action only closes the screen. Because the strip is set inside the loop, an
            // empty list shows no Done action.
            Action action =
                    new Action.Builder()
                            .setTitle("Done")
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            })
                            .build();

            listBuilder.setActionStrip(new ActionStrip.Builder().addAction(action).build());



            builder.addItem(rowBuilder.build());
        }

        return listBuilder.setSingleList(builder.build()).build();
    }

    private void markVehiclePrimary(Vehicle vehicle) {
        // Tapping the vehicle that is already primary does nothing, so no alert is shown and no
        // request is sent.
        if(selectedVehicle != null && !Objects.equals(selectedVehicle.getVehicleId(), vehicle.getVehicleId())) {
            CarPlayAlertScreen carPlayAlertScreen = new CarPlayAlertScreen(
                    getCarContext(),
                    getCarContext().getString(R.string.vehicle_primary_title),
                    getCarContext().getString(R.string.vehicle_primary_confirm_change, vehicle.getNumberPlate()),
                    getCarContext().getString(R.string.confirm_button_text),
                    "Cancel"
            );

            OnScreenResultListener resultListener = new OnScreenResultListener() {
                @Override
                public void onScreenResult(@Nullable Object o) {
                    // The alert screen's result is cast to an Integer. Only the value 1 starts the
                    // update, and any other value leaves things unchanged.
                    int result = (Integer) o;
                    if (result == 1) {
                        makeVehiclePrimary(vehicle.getVehicleId());
                    }
                }
            };
            // The listener runs after the alert screen finishes, and at that point this screen is
            // the top screen again.
            getScreenManager().pushForResult(carPlayAlertScreen, resultListener);
        }
    }

    /**
     * Avoids stacking a second loading screen. The instance is reused until it has been closed
     * (a closed screen cannot be pushed again), so the message takes effect when it is built.
     */
    private void updateLoadingScreen(boolean loader, String message) {
        if (loader) {
            // This check stops a second loading screen from being stacked when the loader is
            // already on top.
            if (getScreenManager().getTop() instanceof LoadingScreen) return;
            if (loadingScreen == null || loadingScreen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                loadingScreen = new LoadingScreen(getCarContext(), message);
            }
            getScreenManager().push(loadingScreen);
        } else {
            // The loader is finished only if a LoadingScreen is on top, so hiding it when nothing
            // is showing does nothing.
            if (getScreenManager().getTop() instanceof LoadingScreen) {
                loadingScreen.finish();
            }
        }
    }

    private void makeVehiclePrimary(int vehicleId) {
        String sessionToken = prefs.getString("sessionToken", null);
        // A null or empty token makes this return without doing anything: no loader appears and no
        // request is made.
        if (sessionToken != null && sessionToken.compareTo("") != 0) {
            updateLoadingScreen(true, "Please wait...");
            DalroBexApi apiServices = new DalroBexApi(sessionToken);
            // The request carries the chosen vehicle id and the motorist id from the car session.
            // The remaining arguments are null or 0.
            JsonObjectRequest objectRequest = apiServices.updateMotorist(null, null, vehicleId, 0, 0, this.mCarSession.motoristId, getMotoristSuccessListener(), getErrorListener());
            // Tagging the request with the class name lets Volley find it by tag, for example to
            // cancel it.
            objectRequest.setTag(this.getClass().getName());
            sendRequest(objectRequest, getMotoristSuccessListener(), getErrorListener(), DEVICE_SESSION);
        }
    }

    private Response.Listener<JSONObject> getMotoristSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updateLoadingScreen(false,"");
                try {
                    // If the "PrimaryVehicleId" key is missing, the catch below runs. In that case
                    // the session, the broadcast and the redraw are all skipped, but the loader
                    // has already been hidden.
                    mCarSession.primaryVehicleId = response.getInt("PrimaryVehicleId");
                    // The list is not reordered here, so the new primary stays where it is in the
                    // list and only its icon moves.
                    for (int i = 0; i<vehicles.size(); i++) {
                        if(vehicles.get(i).getVehicleId() == mCarSession.primaryVehicleId) {
                            mCarSession.selectedVehicle = vehicles.get(i);
                            selectedVehicle = vehicles.get(i);
                            break;
                        }
                    }

                    // Other parts of the app can listen for this action string to reload their own
                    // vehicle data.
                    getCarContext().sendBroadcast(new Intent("au.com.dalrobex.AUTO_REFRESH_CAR_APP"));
                    // invalidate makes the host call onGetTemplate again, so the rows are rebuilt
                    // with the new selectedVehicle.
                    invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateLoadingScreen(false, "");
                // The loader is hidden first, and then the error is handed to the shared handling
                // inherited from BaseScreen.
                handleError(null, error, null);
            }
        };
    }
}
