/*
 * Fills each calendar cell with a single themed TextView for the day of month, which it adds to
 * the cell and registers with it.
 */
package au.com.dalrobex.calendar;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import au.com.dalrobex.R;

/**
 * The default {@link DayViewAdapter}.
 */
public class DefaultDayViewAdapter implements DayViewAdapter {

  @Override public void makeCellView(CalendarCellView parent) {
    TextView dayOfMonthTextView = new TextView(
        new ContextThemeWrapper(parent.getContext(), R.style.CalendarCell_CalendarDate));
    // Makes the text view take its drawable state, such as pressed or selected, from the cell.
    dayOfMonthTextView.setDuplicateParentStateEnabled(true);
    parent.addView(dayOfMonthTextView);
    parent.setDayOfMonthTextView(dayOfMonthTextView);
  }
}
