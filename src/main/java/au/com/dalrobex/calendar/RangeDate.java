package au.com.dalrobex.calendar;

import java.util.Date;

/**
 * A stretch of days that can be selected in {@link CalendarPickerView}. Both ends are inclusive:
 * the start counts from the beginning of its day and the end up to its own time.
 */
public class RangeDate {

  private final Date startDate;
  private final Date endDate;

  public RangeDate(Date startDate, Date endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }
}
