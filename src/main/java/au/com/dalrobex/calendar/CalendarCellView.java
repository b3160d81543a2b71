package au.com.dalrobex.calendar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.dalrobex.R;

/**
 * One day of a {@link CalendarPickerView} month grid. A {@link DayViewAdapter} fills it with its
 * child views; the cell paints its background from its state.
 */
public class CalendarCellView extends FrameLayout {

  private boolean isSelectable;
  private boolean isCurrentMonth;
  private boolean isToday;
  private TextView dayOfMonthTextView;

  public CalendarCellView(Context context) {
    super(context);
  }

  public void setSelectable(boolean isSelectable) {
    this.isSelectable = isSelectable;
    updateLook();
  }

  public boolean isSelectable() {
    return isSelectable;
  }

  /**
   * False for the leading and trailing days of neighbouring months, which stay blank.
   */
  public void setCurrentMonth(boolean isCurrentMonth) {
    this.isCurrentMonth = isCurrentMonth;
    updateLook();
  }

  public void setToday(boolean isToday) {
    this.isToday = isToday;
    updateLook();
  }

  @Override public void setSelected(boolean selected) {
    super.setSelected(selected);
    updateLook();
  }

  public void setDayOfMonthTextView(TextView textView) {
    dayOfMonthTextView = textView;
    updateLook();
  }

  public TextView getDayOfMonthTextView() {
    return dayOfMonthTextView;
  }

  /**
   * Selected days are filled with the primary colour, today is tinted, days that can be picked
   * are plain and the rest are greyed. Days of other months show nothing.
   */
  private void updateLook() {
    int background;
    int text;
    if (!isCurrentMonth) {
      background = android.R.color.transparent;
      text = android.R.color.transparent;
    } else if (isSelected()) {
      background = R.color.button_primary_background;
      text = R.color.label_inverse;
    } else if (!isSelectable) {
      background = R.color.background_secondary_base;
      text = R.color.label_tertiary;
    } else if (isToday) {
      background = R.color.button_secondary_background;
      text = R.color.button_secondary_foreground;
    } else {
      background = R.color.background_primary_base;
      text = R.color.label_primary;
    }
    setBackgroundColor(ContextCompat.getColor(getContext(), background));
    if (dayOfMonthTextView != null) {
      dayOfMonthTextView.setTextColor(ContextCompat.getColor(getContext(), text));
    }
  }
}
