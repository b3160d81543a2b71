package au.com.dalrobex.helper.datetimepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Picks a date and a time in one row of wheels: the day, the hour, the minute and, in 12-hour
 * mode, AM/PM. Built from NumberPickers in a horizontal LinearLayout, with no layout resource.
 * <p>
 * The days offered run from the earliest allowed date (minDate, or now when the date must be in
 * the future) to maxDate, or 30 days on when there is no maxDate. A combination outside the
 * allowed range is reported to the OnOutOfRangeDateSelectedListener and the wheels move back to
 * the nearest allowed time. Seconds are always 0.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /** Days offered when no maximum date is set. */
    private static final int DEFAULT_DAYS_SHOWN = 30;

    /**
     * Told which date the user turned the wheels to when it was outside the allowed range, before
     * the wheels move back into it.
     */
    public interface OnOutOfRangeDateSelectedListener {
        void onOutOfRangeDateSelected(Date outOfRangeDate);
    }

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker amPmPicker;

    private final List<Calendar> days = new ArrayList<>();

    private Date minDate;
    private Date maxDate;
    private boolean mustBeOnFuture;
    private boolean displayAmPm;
    private int stepMinutes = 1;
    private OnOutOfRangeDateSelectedListener outOfRangeListener;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        dayPicker = addPicker(2f);
        hourPicker = addPicker(1f);
        minutePicker = addPicker(1f);
        amPmPicker = addPicker(1f);

        dayPicker.setWrapSelectorWheel(false);
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> onWheelsChanged();
        dayPicker.setOnValueChangedListener(onChange);
        hourPicker.setOnValueChangedListener(onChange);
        minutePicker.setOnValueChangedListener(onChange);
        amPmPicker.setOnValueChangedListener(onChange);

        displayAmPm = !DateFormat.is24HourFormat(context);
        rebuild(new Date());
    }

    private NumberPicker addPicker(float weight) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(picker, params);
        return picker;
    }

    // ------------------------------------------------------------------ settings

    /** 12-hour wheels with AM/PM (true) or a 0-23 hour wheel (false). */
    public void setDisplayAmPm(boolean displayAmPm) {
        Date current = getDate();
        this.displayAmPm = displayAmPm;
        rebuild(current);
    }

    /** The minute wheel goes up in steps of this many minutes (1 to 30). */
    public void setStepMinutes(int stepMinutes) {
        Date current = getDate();
        this.stepMinutes = Math.max(1, Math.min(30, stepMinutes));
        rebuild(current);
    }

    /** Times before now are out of range. */
    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        Date current = getDate();
        this.mustBeOnFuture = mustBeOnFuture;
        rebuild(current);
    }

    /** The earliest date allowed, or null for none. */
    public void setMinDate(Date minDate) {
        Date current = getDate();
        this.minDate = minDate;
        rebuild(current);
    }

    /** The latest date allowed, or null for none. */
    public void setMaxDate(Date maxDate) {
        Date current = getDate();
        this.maxDate = maxDate;
        rebuild(current);
    }

    /** Turns the wheels to this date (moved into the allowed range, without telling the listener). */
    public void setDefaultDate(Date date) {
        rebuild(clamp(date == null ? new Date() : date));
    }

    public void setOutOfRangeListener(OnOutOfRangeDateSelectedListener listener) {
        this.outOfRangeListener = listener;
    }

    /** The date and time on the wheels, seconds 0. */
    public Date getDate() {
        if (days.isEmpty()) {
            return new Date();
        }
        Calendar calendar = (Calendar) days.get(dayPicker.getValue()).clone();
        int hour;
        if (displayAmPm) {
            // Index 0 is 12, then 1 to 11.
            hour = hourPicker.getValue() + (amPmPicker.getValue() == 1 ? 12 : 0);
        } else {
            hour = hourPicker.getValue();
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // ------------------------------------------------------------------ wheels

    private void onWheelsChanged() {
        Date selected = getDate();
        Date clamped = clamp(selected);
        if (!clamped.equals(selected)) {
            if (outOfRangeListener != null) {
                outOfRangeListener.onOutOfRangeDateSelected(selected);
            }
            showDate(clamped);
        }
    }

    /** Refills the wheels for the current settings and shows the given date (clamped). */
    private void rebuild(Date dateToShow) {
        Date lower = lowerBound();
        Calendar first = startOfDay(lower != null ? lower : dateToShow);
        Calendar last;
        if (maxDate != null) {
            last = startOfDay(maxDate);
        } else {
            last = (Calendar) first.clone();
            last.add(Calendar.DAY_OF_YEAR, DEFAULT_DAYS_SHOWN);
        }
        if (last.before(first)) {
            last = (Calendar) first.clone();
        }

        days.clear();
        Calendar day = (Calendar) first.clone();
        while (!day.after(last)) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEdMMM");
        SimpleDateFormat dayFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String[] dayLabels = new String[days.size()];
        for (int i = 0; i < days.size(); i++) {
            dayLabels[i] = dayFormat.format(days.get(i).getTime());
        }
        setValues(dayPicker, dayLabels);

        String[] hourLabels;
        if (displayAmPm) {
            hourLabels = new String[12];
            for (int i = 0; i < 12; i++) {
                hourLabels[i] = String.valueOf(i == 0 ? 12 : i);
            }
        } else {
            hourLabels = new String[24];
            for (int i = 0; i < 24; i++) {
                hourLabels[i] = String.format(Locale.getDefault(), "%02d", i);
            }
        }
        setValues(hourPicker, hourLabels);
        hourPicker.setWrapSelectorWheel(true);

        String[] minuteLabels = new String[60 / stepMinutes + (60 % stepMinutes == 0 ? 0 : 1)];
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = String.format(Locale.getDefault(), "%02d", i * stepMinutes);
        }
        setValues(minutePicker, minuteLabels);
        minutePicker.setWrapSelectorWheel(true);

        String[] amPm = DateFormatSymbols.getInstance(Locale.getDefault()).getAmPmStrings();
        setValues(amPmPicker, new String[]{amPm[0], amPm[1]});
        amPmPicker.setVisibility(displayAmPm ? VISIBLE : GONE);

        showDate(clamp(dateToShow));
    }

    private static void setValues(NumberPicker picker, String[] labels) {
        // Cleared first: NumberPicker checks the labels against the current range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
    }

    /** Turns the wheels to the date, without range checks. */
    private void showDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar day = startOfDay(date);
        int dayIndex = 0;
        for (int i = 0; i < days.size(); i++) {
            long dayStart = days.get(i).getTimeInMillis();
            if (dayStart == day.getTimeInMillis()) {
                dayIndex = i;
                break;
            }
            if (dayStart < day.getTimeInMillis()) {
                dayIndex = i;
            }
        }
        dayPicker.setValue(dayIndex);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (displayAmPm) {
            hourPicker.setValue(hour % 12);
            amPmPicker.setValue(hour >= 12 ? 1 : 0);
        } else {
            hourPicker.setValue(hour);
        }
        minutePicker.setValue(Math.min(minutePicker.getMaxValue(), calendar.get(Calendar.MINUTE) / stepMinutes));
    }

    // ------------------------------------------------------------------ range

    /** The later of minDate and (when the date must be in the future) now, to the minute. */
    private Date lowerBound() {
        Date lower = minDate;
        if (mustBeOnFuture) {
            Date now = new Date();
            if (lower == null || now.after(lower)) {
                lower = now;
            }
        }
        if (lower == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lower);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The date moved into the allowed range, on the minute step. */
    private Date clamp(Date date) {
        Date lower = lowerBound();
        if (lower != null && date.before(lower)) {
            return roundUpToStep(lower);
        }
        if (maxDate != null && date.after(maxDate)) {
            return roundDownToStep(maxDate);
        }
        return date;
    }

    private Date roundUpToStep(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int remainder = calendar.get(Calendar.MINUTE) % stepMinutes;
        if (remainder != 0) {
            calendar.add(Calendar.MINUTE, stepMinutes - remainder);
        }
        return calendar.getTime();
    }

    private Date roundDownToStep(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, -(calendar.get(Calendar.MINUTE) % stepMinutes));
        return calendar.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
