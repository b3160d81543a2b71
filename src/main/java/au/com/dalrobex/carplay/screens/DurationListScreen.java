/*
 * Lets the driver choose a parking duration for a zone on a car screen and returns the chosen
 * value to the screen that pushed this one. When the lifecycle creates the screen, onCreate fills
 * listItems from the zone's allowed durations or by counting from its minimum to its maximum stay.
 * onGetTemplate then thins that list to what the head unit can show, keeps its first and last
 * values, and marks the earlier choice. A tap hands the tapped value back through setResult and
 * closes the screen.
 */
package au.com.dalrobex.carplay.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.dalrobex.R;
import au.com.dalrobex.helper.TicketDisplayUtils;
import au.com.dalrobex.models.ConciseZone;

import java.util.ArrayList;

public class DurationListScreen extends Screen implements DefaultLifecycleObserver {

    private ConciseZone selectedAuthZone;

    /**
     * True only when both the minimum and maximum stays are whole days and the minimum is at least
     * one day; it switches both the counting step and the display format to days.
     */
    private boolean isMultipleDayParking;

    private static final int MAX_LIST_ITEMS = 100;

    private ArrayList<Integer> listItems = new ArrayList<>();

    /**
     * The values actually shown as rows; onSelected indexes into it, so it must match the rows
     * last built.
     */
    private ArrayList<Integer> displaylistItems = new ArrayList<>();

    private int durationSelected;

    /**
     * The duration is -1 when nothing is chosen yet; it is unboxed from an Integer, so a null
     * argument throws NullPointerException.
     */
    DurationListScreen(ConciseZone selectedAuthZone, Integer duration, CarContext carContext) {
        super(carContext);
        this.selectedAuthZone = selectedAuthZone;
        this.durationSelected = duration;
        // Without this registration onCreate and onDestroy would never run and the list would stay
        // empty.
        getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        if (selectedAuthZone != null) {
            int minStay = selectedAuthZone.getMinStay();
            int maxStay = selectedAuthZone.getMaxStay();
            isMultipleDayParking = (minStay >= TicketDisplayUtils.MINUTES_IN_DAY && (minStay == TicketDisplayUtils.MINUTES_IN_DAY || minStay % TicketDisplayUtils.MINUTES_IN_DAY == 0) && maxStay % TicketDisplayUtils.MINUTES_IN_DAY == 0);
            int loopStart = 0;
            int loopEnd = 0;
            // With an explicit list, the loop walks its indexes and copies each value unchanged.
            if (selectedAuthZone.getAllowedDurations() != null && (selectedAuthZone.getAllowedDurations().length > 0)) {
                loopStart = 0;
                loopEnd = selectedAuthZone.getAllowedDurations().length - 1;
            } else if (selectedAuthZone.getAllowedDurations() == null || selectedAuthZone.getAllowedDurations().length == 0) {
                // for multi-day parking the loop counts in days, otherwise in minutes
                int refNumber = 0;
                if (minStay == 0) {
                    refNumber = 1;
                } else {
                    refNumber = isMultipleDayParking ? (minStay / TicketDisplayUtils.MINUTES_IN_DAY) : minStay;
                }
                loopStart = refNumber;
                loopEnd = (isMultipleDayParking ? (selectedAuthZone.getMaxStay() / TicketDisplayUtils.MINUTES_IN_DAY) : selectedAuthZone.getMaxStay());
            }

            Integer[] willDisplayItems = selectedAuthZone.getAllowedDurations();

            int index = 0;
            for (int i = loopStart; i <= loopEnd; i++) {
                if (willDisplayItems != null && willDisplayItems.length > 0) {
                    listItems.add(willDisplayItems[i]);
                } else {
                    // Generated values stay in minutes. A 5 to 8 minute zone loops 5..8 and adds
                    // 5, 6, 7, 8. A zero minimum with a maximum of 3 starts at 1 and adds 1, 2, 3.
                    // A two-to-four-day zone loops 2..4 and adds the minimum plus zero, one and
                    // two days of minutes.
                    if (index != 0) {
                        minStay += isMultipleDayParking ? TicketDisplayUtils.MINUTES_IN_DAY : 1;
                    } else if (minStay == 0)
                        minStay = 1;
                    listItems.add(minStay);
                }
                index++;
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

        int displayItems = 12;

        if (getCarContext().getCarAppApiLevel() > 1) {
            // Caps the list at 12 rows, or fewer if the host's list limit is lower; the level
            // check keeps level 1 hosts on the fixed 12.
            displayItems = Math.min(Math.min(MAX_LIST_ITEMS, getCarContext().getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST)), 12);
        }

        displaylistItems = pick(displayItems, listItems);
        // always show the first and last duration
        if (!listItems.isEmpty()) {
            // pick can stop short of the end (20 items and 12 slots end at index 17), so the last
            // slot is overwritten with the final duration.
            displaylistItems.set(0, listItems.get(0));
            displaylistItems.set(displaylistItems.size() - 1, listItems.get(listItems.size() - 1));
        }

        for (int i = 0; i < displaylistItems.size(); i++) {
            String listTitleDisplay = TicketDisplayUtils.getDurationDisplayString(displaylistItems.get(i), isMultipleDayParking, true);
            builder.addItem(new Row.Builder().setTitle(listTitleDisplay).build());
        }

        int selectIndex = -1;
        if (durationSelected != -1) {
            // Only an exact match among the shown values is highlighted; a choice that was thinned
            // out leaves nothing selected.
            selectIndex = displaylistItems.indexOf(durationSelected);
        }
        String durationSelectedString = TicketDisplayUtils.getDurationDisplayString(durationSelected, isMultipleDayParking, true);

        // Disabled, so it only labels the current choice in the strip.
        Action action = new Action.Builder().setTitle(durationSelectedString).setEnabled(false).build();
        ListTemplate.Builder listBuilder =
                new ListTemplate.Builder()
                        .setTitle(getCarContext().getString(R.string.create_ticket_duration_title))
                        .setHeaderAction(Action.BACK)
                        .setActionStrip(new ActionStrip.Builder()
                                .addAction(action).build());

        if (selectIndex != -1) {
            builder.setSelectedIndex(selectIndex);
        }

        // The library rejects a selectable list with no rows, which is what a null zone produces.
        if (!displaylistItems.isEmpty()) {
            builder.setOnSelectedListener(this::onSelected);
        }
        listBuilder.setSingleList(builder.build());

        return listBuilder.build();
    }

    private void onSelected(int index) {
        setResult(displaylistItems.get(index));
        finish();
    }

    // picks evenly spaced items from the source, starting with the first one
    private ArrayList<Integer> pick(int targetPickNumber,
                                    ArrayList<Integer> source) {
        if (targetPickNumber >= source.size()) {
            return new ArrayList<>(source);
        }
        // Offsets are i*size/target - 1: size 20 and target 12 give 0 (already added, skipped), 2,
        // 4, 5, 7, ... 17. Repeated values are dropped, so the result can be shorter than
        // targetPickNumber.
        int step = source.size();

        ArrayList<Integer> tempList = new ArrayList<>();
        tempList.add(source.get(0));
        for (int i = 1; i < targetPickNumber; i++) {
            int offset = (i * step / targetPickNumber) - 1;

            if (!tempList.contains(source.get(offset))) {
                tempList.add(source.get(offset));
            }
        }
        return tempList;
    }
}
