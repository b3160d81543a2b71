/*
 * Lets the user pick an hour and minute in a TimePicker dialog and stores the result as epoch
 * milliseconds with persistLong. A Calendar holds the working value: onSetInitialValue loads it,
 * onBindDialogView copies it into the picker, and a positive close copies the picker back into it.
 * The summary shows "Now" until a long has been persisted, and the formatted time after that.
 */
package au.com.dalrobex;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {


		private TimePicker picker=null;
		private Calendar calendar;

		public TimePreference(Context ctxt) {
			this(ctxt, null);
		}

		public TimePreference(Context ctxt, AttributeSet attrs) {
			this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
		}

		/**
		 * Both shorter constructors end here, using the standard dialog preference style when none
		 * is given.
		 */
		public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
			super(ctxt, attrs, defStyle);
			setPositiveButtonText("Ok");
			setNegativeButtonText("Cancel");

			calendar=new GregorianCalendar();
		}

		@Override
		protected View onCreateDialogView() {
			// A new picker is made for each dialog and kept in the field for binding and closing.
			picker=new TimePicker(getContext());

			return(picker);
		}

		@Override
		protected void onBindDialogView(View v) {
			super.onBindDialogView(v);

			picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}

		@Override
		protected void onDialogClosed(boolean positiveResult) {
			super.onDialogClosed(positiveResult);

			if (positiveResult) {
				// Only the hour and minute change. The date, seconds and milliseconds keep the
				// calendar's earlier value, and the stored milliseconds include them.
				calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
				calendar.set(Calendar.MINUTE, picker.getCurrentMinute());

				setLayoutResource(R.layout.pref_item_layout_selected);

				setSummary(getSummary());
				// If the change listener refuses the value, the calendar and layout have already
				// changed but nothing is persisted.
				if (callChangeListener(calendar.getTimeInMillis())) {
					persistLong(calendar.getTimeInMillis());
					notifyChanged();
				}
			}
		}

		@Override
		protected Object onGetDefaultValue(TypedArray a, int index) {
			// The XML default is read as a string and later parsed as a long of milliseconds.
			return(a.getString(index));
		}

		@Override
		protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

			if (restoreValue) {
				if (defaultValue==null) {
					setLayoutResource(R.layout.pref_item_layout);
					calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
				}
				else {
					setLayoutResource(R.layout.pref_item_layout_selected);
					calendar.setTimeInMillis(Long.parseLong(getPersistedString((String)defaultValue)));
				}
			}
			else {
				if (defaultValue == null) {
					setLayoutResource(R.layout.pref_item_layout);
					calendar.setTimeInMillis(System.currentTimeMillis());
				}
				else {
					setLayoutResource(R.layout.pref_item_layout_selected);
					calendar.setTimeInMillis(Long.parseLong((String)defaultValue));
				}
			}
			setSummary(getSummary());
		}

		@Override
		public CharSequence getSummary() {

			// -1 acts as the "nothing persisted" marker, so a stored time of exactly -1 would also
			// read as "Now".
			if (calendar == null || -1 == getPersistedLong(-1))
				return "Now";

			return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
		}
}
