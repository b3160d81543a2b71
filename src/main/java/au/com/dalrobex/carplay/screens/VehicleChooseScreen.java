/*
 * Shows the user's vehicles as rows in a car-screen list and returns the tapped vehicle to the
 * screen that pushed this one. The constructor reorders the vehicle list so the preselected
 * vehicle comes first. onGetTemplate then builds rows from that list, up to the host's list limit,
 * and marks the preselected vehicle with an icon. A tap sets the screen result and finishes, so
 * the caller gets the chosen Vehicle through its result listener.
 */
package au.com.dalrobex.carplay.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.versioning.CarAppApiLevels;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Vehicle;

import java.util.List;
import java.util.Objects;

public class VehicleChooseScreen extends Screen  implements DefaultLifecycleObserver {

    private Vehicle selectedVehicle;
    public List<Vehicle> vehicles;
    private int selectedVehicleIndex = -1;
    private static final int MAX_LIST_ITEMS = 100;

    protected VehicleChooseScreen(@NonNull CarContext context, Vehicle vehicle, List<Vehicle> vehicles) {
        super(context);
        // The list is kept by reference, so the reordering below changes the caller's list as
        // well.
        this.vehicles  = vehicles;
        this.selectedVehicle = vehicle;
        getLifecycle().addObserver(this);

        if(this.selectedVehicle != null) {
            // Nothing is reordered for a null or empty list. For ids [5, 7, 9] with selected id 7,
            // index 1 is found and removed, and the selected vehicle is put back at the front,
            // giving [7, 5, 9].
            if (vehicles != null && vehicles.size() > 0) {
                for (int i = 0; i < vehicles.size(); i++) {
                    if (Objects.equals(this.selectedVehicle.getVehicleId(), vehicles.get(i).getVehicleId())) {
                        this.selectedVehicleIndex = i;
                        break;
                    }
                }

                if(this.selectedVehicleIndex != -1) {
                    this.vehicles.remove(this.selectedVehicleIndex);
                }

                // This insert happens even when no matching id was found, so the list then grows
                // by one. The inserted object is the constructor argument, not the element that
                // was removed.
                this.vehicles.add(0,vehicle);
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

            // The host's limit is capped at 24 rows, so a host that reports 50 gives 24 and one
            // that reports 6 gives 6.
            contentLimit = Math.min(contentLimit, 24);

            contentLimit = Math.min(MAX_LIST_ITEMS, contentLimit);
        }

        ListTemplate.Builder listBuilder =
                new ListTemplate.Builder()
                        .setTitle(getCarContext().getString(R.string.create_ticket_vehicle_title))
                        .setHeaderAction(Action.BACK);
        // A null list gives zero rows and an empty list.
        int numItems = vehicles == null ? 0 : Math.min(contentLimit,vehicles.size());

        for (int i = 0; i < numItems; i++) {
            Row.Builder rowBuilder = new Row.Builder();
            String numberPlate = vehicles.get(i).getNumberPlate();
            // When the build check passes and a state is present, the title becomes the plate plus
            // the state, such as "ABC123 / NSW".
            if(Utils.isDalroBexVersion()) {
                String state = vehicles.get(i).getStateOfRegistration();
                if(state != null && !state.isEmpty()) {
                    numberPlate += " / " + state;
                }
            }
            rowBuilder.setTitle(numberPlate);
            // Without a preselected vehicle, no action strip is set.
            if(selectedVehicle != null && Objects.equals(selectedVehicle.getVehicleId(), vehicles.get(i).getVehicleId())) {
                rowBuilder.setImage(
                        new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_action_vehicle)).build(),
                        Row.IMAGE_TYPE_ICON);
            }
            int finalIndex = i;
            rowBuilder.setOnClickListener(
                    () -> {
                        // The vehicle is read from the list when the row is tapped, not when the
                        // row is built.
                        setResult(vehicles.get(finalIndex));
                        finish();
                    });
            // The strip is rebuilt and replaced on every pass through the loop, and the last one
            // is kept. With no rows, no strip is set at all.
            if(selectedVehicle != null) {
                Action action =
                        new Action.Builder()
                                .setTitle(selectedVehicle.getNumberPlate())
                                .setEnabled(false)
                                .build();
                listBuilder.setActionStrip(new ActionStrip.Builder().addAction(action).build());
            }

            builder.addItem(rowBuilder.build());
        }

        return listBuilder.setSingleList(builder.build()).build();
    }
}
