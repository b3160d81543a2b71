/*
 * Builds the content views of a given calendar cell, as DefaultDayViewAdapter does.
 */
package au.com.dalrobex.calendar;

public interface DayViewAdapter {

  void makeCellView(CalendarCellView parent);
}
