package au.com.dalrobex.helper.datetimepicker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import au.com.dalrobex.helper.datetimepicker.SingleDateAndTimePicker;

/**
 * A dialog around a SingleDateAndTimePicker, set up through its Builder: a title, the picker, and
 * OK / Cancel. OK hands the picked date to the Listener; Cancel closes without a call.
 */
public class SingleDateAndTimePickerDialog {

    /** Gets the picked date when OK is tapped. */
    public interface Listener {
        void onDateSelected(Date date);
    }

    /** Gets the picker once the dialog is on screen. */
    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    private final Builder builder;
    private AlertDialog dialog;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void show() {
        Context context = builder.context;
        final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
        if (builder.displayAmPm != null) {
            picker.setDisplayAmPm(builder.displayAmPm);
        }
        picker.setStepMinutes(builder.minutesStep);
        picker.setMustBeOnFuture(builder.mustBeOnFuture);
        picker.setMinDate(builder.minDate);
        picker.setMaxDate(builder.maxDate);
        picker.setDefaultDate(builder.defaultDate);
        picker.setOutOfRangeListener(builder.outOfRangeListener);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        picker.setPadding(padding, padding, padding, 0);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onDateSelected(picker.getDate());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (builder.title != null) {
            dialogBuilder.setTitle(builder.title);
        }
        dialog = dialogBuilder.create();
        if (builder.mainColor != null) {
            dialog.setOnShowListener(d -> {
                Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (ok != null) ok.setTextColor(builder.mainColor);
                if (cancel != null) cancel.setTextColor(builder.mainColor);
            });
        }
        dialog.show();

        if (builder.displayListener != null) {
            builder.displayListener.onDisplayed(picker);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Boolean displayAmPm;
        private Date defaultDate;
        private int minutesStep = 1;
        private boolean mustBeOnFuture;
        private Date minDate;
        private Date maxDate;
        private Integer mainColor;
        private DisplayListener displayListener;
        private SingleDateAndTimePicker.OnOutOfRangeDateSelectedListener outOfRangeListener;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** 12-hour wheels with AM/PM; by default the device's 12/24-hour setting decides. */
        public Builder displayAmPm(boolean displayAmPm) {
            this.displayAmPm = displayAmPm;
            return this;
        }

        /** The date shown first (now when not set). */
        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        /**
         * Asks for curved wheels. The platform's NumberPicker wheels are flat, so this changes
         * nothing.
         */
        public Builder curved() {
            return this;
        }

        /** Times before now are out of range. */
        public Builder mustBeOnFuture() {
            this.mustBeOnFuture = true;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /** The colour of the OK and Cancel buttons. */
        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder dateOutOfRangeListener(SingleDateAndTimePicker.OnOutOfRangeDateSelectedListener listener) {
            this.outOfRangeListener = listener;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public void display() {
            new SingleDateAndTimePickerDialog(this).show();
        }
    }
}
