/*
 * Callback that lets callers adjust a calendar cell's view for its date.
 */
package au.com.dalrobex.calendar;

import java.util.Date;

public interface CalendarCellDecorator {

  void decorate(CalendarCellView cellView, Date date);
}
