package au.com.dalrobex.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import au.com.dalrobex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Scrollable list of month grids for picking days. {@link #init} sets the months shown, from the
 * minimum date's month to the maximum date's month, and the days that can be picked; the returned
 * {@link FluentInitializer} sets the selection mode, the limit and the dates already selected.
 * All dates handed out are at the start of their day.
 */
public class CalendarPickerView extends ListView {

  private static final String TAG = "CalendarPickerView";
  private static final int DAYS_PER_WEEK = 7;
  private static final int MAX_WEEKS = 6;

  public enum SelectionMode {
    /** One date at a time; picking another replaces it. */
    SINGLE,
    /** Any number of dates, up to the limit set with {@link FluentInitializer#WithMaxDates}. */
    MULTIPLE
  }

  private final MonthAdapter adapter = new MonthAdapter();
  private final List<Calendar> months = new ArrayList<>();
  private final TreeSet<Date> selectedDates = new TreeSet<>();
  private final DayViewAdapter dayViewAdapter = new DefaultDayViewAdapter();
  private final Date today = startOfDay(new Date());
  private Date minDate;
  private Date maxDate;
  private List<RangeDate> rangeDates;
  private SelectionMode selectionMode = SelectionMode.SINGLE;
  private int maxDates = Integer.MAX_VALUE;
  private OnDateSelectedListener dateListener;
  private OnMaxDatesSelectedListener maxDatesListener;
  private CellClickInterceptor cellClickInterceptor;

  public CalendarPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDivider(null);
    setDividerHeight(0);
    setCacheColorHint(0);
    // Whole months are not picked, their day cells are, so a month shows no highlight.
    setSelector(android.R.color.transparent);
    setAdapter(adapter);
  }

  /**
   * Shows the months from minDate's to maxDate's. A day can be picked when it lies between the two
   * dates and inside one of rangeDates (or when rangeDates is null or empty). Clears the selection.
   */
  public FluentInitializer init(Date minDate, Date maxDate, List<RangeDate> rangeDates) {
    if (minDate == null || maxDate == null) {
      throw new IllegalArgumentException("minDate and maxDate must be non-null");
    }
    Logr.d(TAG, "init: min %s, max %s", minDate, maxDate);
    this.minDate = startOfDay(minDate);
    this.maxDate = maxDate;
    this.rangeDates = rangeDates;
    selectionMode = SelectionMode.SINGLE;
    maxDates = Integer.MAX_VALUE;
    selectedDates.clear();

    months.clear();
    Calendar month = Calendar.getInstance();
    month.setTime(this.minDate);
    month.set(Calendar.DAY_OF_MONTH, 1);
    Calendar lastMonth = Calendar.getInstance();
    lastMonth.setTime(startOfDay(maxDate));
    lastMonth.set(Calendar.DAY_OF_MONTH, 1);
    // At least the first month is shown, even when maxDate comes before minDate.
    do {
      months.add((Calendar) month.clone());
      month.add(Calendar.MONTH, 1);
    } while (!month.after(lastMonth));
    adapter.notifyDataSetChanged();
    return new FluentInitializer();
  }

  public class FluentInitializer {

    /**
     * Sets how days are picked. Clears the selection.
     */
    public FluentInitializer inMode(SelectionMode mode) {
      selectionMode = mode;
      selectedDates.clear();
      adapter.notifyDataSetChanged();
      return this;
    }

    /**
     * The most dates that {@link SelectionMode#MULTIPLE} lets be selected at once.
     */
    public FluentInitializer WithMaxDates(int maxDates) {
      CalendarPickerView.this.maxDates = maxDates;
      return this;
    }

    /**
     * Marks the dates as selected without calling the {@link OnDateSelectedListener}. In
     * {@link SelectionMode#SINGLE} only the last date is kept.
     */
    public FluentInitializer withSelectedDates(Collection<Date> dates) {
      if (dates != null) {
        for (Date date : dates) {
          if (selectionMode == SelectionMode.SINGLE) {
            selectedDates.clear();
          }
          selectedDates.add(startOfDay(date));
        }
      }
      adapter.notifyDataSetChanged();
      scrollToSelectedDates();
      return this;
    }
  }

  public void setOnDateSelectedListener(OnDateSelectedListener listener) {
    dateListener = listener;
  }

  public void setOnMaxDatesSelectedListener(OnMaxDatesSelectedListener listener) {
    maxDatesListener = listener;
  }

  public void setCellClickInterceptor(CellClickInterceptor interceptor) {
    cellClickInterceptor = interceptor;
  }

  /**
   * The selected dates, earliest first, each at the start of its day.
   */
  public List<Date> getSelectedDates() {
    return new ArrayList<>(selectedDates);
  }

  /**
   * Keeps the size the view has once its dialog is showing, so the dialog does not change size as
   * months scroll by, then brings the first selected date (or today) into view.
   */
  public void fixDialogDimens() {
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params != null && getMeasuredHeight() > 0) {
      params.height = getMeasuredHeight();
      params.width = getMeasuredWidth();
      setLayoutParams(params);
    }
    post(new Runnable() {
      @Override public void run() {
        scrollToSelectedDates();
      }
    });
  }

  private void scrollToSelectedDates() {
    Date target = selectedDates.isEmpty() ? today : selectedDates.first();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(target);
    for (int i = 0; i < months.size(); i++) {
      Calendar month = months.get(i);
      if (month.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
          && month.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
        setSelection(i);
        return;
      }
    }
  }

  private boolean isSelectable(Date day) {
    if (minDate == null || day.before(minDate) || day.after(maxDate)) {
      return false;
    }
    if (rangeDates == null || rangeDates.isEmpty()) {
      return true;
    }
    for (RangeDate rangeDate : rangeDates) {
      if (!day.before(startOfDay(rangeDate.getStartDate()))
          && !day.after(rangeDate.getEndDate())) {
        return true;
      }
    }
    return false;
  }

  private void onCellClicked(CalendarCellView cell) {
    Date date = (Date) cell.getTag();
    Logr.d(TAG, "cell clicked: %s", date);
    if (date == null || !cell.isSelectable()) {
      return;
    }
    if (cellClickInterceptor != null && cellClickInterceptor.onCellClicked(date)) {
      return;
    }
    if (selectedDates.contains(date)) {
      if (selectionMode == SelectionMode.MULTIPLE) {
        selectedDates.remove(date);
        if (dateListener != null) {
          dateListener.onDateUnselected(date);
        }
      }
    } else if (selectionMode == SelectionMode.SINGLE) {
      List<Date> oldDates = getSelectedDates();
      selectedDates.clear();
      selectedDates.add(date);
      if (dateListener != null) {
        for (Date oldDate : oldDates) {
          dateListener.onDateUnselected(oldDate);
        }
        dateListener.onDateSelected(date);
      }
    } else if (selectedDates.size() >= maxDates) {
      String text = maxDatesListener != null
          ? maxDatesListener.onMaxDateaSelectedErrorText(maxDates)
          : null;
      if (text != null) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
      }
      return;
    } else {
      selectedDates.add(date);
      if (dateListener != null) {
        dateListener.onDateSelected(date);
      }
    }
    adapter.notifyDataSetChanged();
  }

  private static Date startOfDay(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  private int dp(int value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
        getResources().getDisplayMetrics());
  }

  private class MonthAdapter extends BaseAdapter {

    @Override public int getCount() {
      return months.size();
    }

    @Override public Object getItem(int position) {
      return months.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      MonthView monthView = convertView instanceof MonthView
          ? (MonthView) convertView
          : new MonthView(parent.getContext());
      monthView.bind(months.get(position));
      return monthView;
    }
  }

  /**
   * A month title, a row of weekday names and six rows of seven day cells. Rows the month does
   * not reach are hidden.
   */
  private class MonthView extends LinearLayout {

    private final TextView title;
    private final LinearLayout[] weeks = new LinearLayout[MAX_WEEKS];
    private final CalendarCellView[][] cells = new CalendarCellView[MAX_WEEKS][DAYS_PER_WEEK];
    private final SimpleDateFormat titleFormat =
        new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    MonthView(Context context) {
      super(context);
      setOrientation(VERTICAL);
      setPadding(0, 0, 0, dp(12));

      title = new TextView(context);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      title.setTypeface(Typeface.DEFAULT_BOLD);
      title.setTextColor(ContextCompat.getColor(context, R.color.label_primary));
      title.setGravity(Gravity.CENTER);
      title.setPadding(0, dp(12), 0, dp(8));
      addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      // Weekday names in the locale's order, starting at its first day of the week.
      LinearLayout header = new LinearLayout(context);
      SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
      Calendar weekday = Calendar.getInstance();
      weekday.set(Calendar.DAY_OF_WEEK, weekday.getFirstDayOfWeek());
      for (int i = 0; i < DAYS_PER_WEEK; i++) {
        TextView name = new TextView(context);
        name.setText(weekdayFormat.format(weekday.getTime()));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(ContextCompat.getColor(context, R.color.label_secondary));
        name.setGravity(Gravity.CENTER);
        header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        weekday.add(Calendar.DAY_OF_MONTH, 1);
      }
      header.setPadding(0, 0, 0, dp(4));
      addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      OnClickListener clickListener = new OnClickListener() {
        @Override public void onClick(View v) {
          onCellClicked((CalendarCellView) v);
        }
      };
      for (int w = 0; w < MAX_WEEKS; w++) {
        LinearLayout week = new LinearLayout(context);
        for (int d = 0; d < DAYS_PER_WEEK; d++) {
          CalendarCellView cell = new CalendarCellView(context);
          dayViewAdapter.makeCellView(cell);
          cell.setOnClickListener(clickListener);
          LayoutParams params = new LayoutParams(0, dp(40), 1f);
          params.setMargins(dp(1), dp(1), dp(1), dp(1));
          week.addView(cell, params);
          cells[w][d] = cell;
        }
        weeks[w] = week;
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      }
    }

    void bind(Calendar month) {
      title.setText(titleFormat.format(month.getTime()));
      int monthIndex = month.get(Calendar.MONTH);
      // Start the grid on the first day of the week on or before the 1st.
      Calendar day = (Calendar) month.clone();
      int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_PER_WEEK)
          % DAYS_PER_WEEK;
      day.add(Calendar.DAY_OF_MONTH, -offset);
      for (int w = 0; w < MAX_WEEKS; w++) {
        // A row is shown only if it holds a day of this month.
        Calendar weekEnd = (Calendar) day.clone();
        weekEnd.add(Calendar.DAY_OF_MONTH, DAYS_PER_WEEK - 1);
        boolean rowInMonth = day.get(Calendar.MONTH) == monthIndex
            || weekEnd.get(Calendar.MONTH) == monthIndex;
        weeks[w].setVisibility(rowInMonth ? VISIBLE : GONE);
        for (int d = 0; d < DAYS_PER_WEEK; d++) {
          Date date = startOfDay(day.getTime());
          boolean currentMonth = day.get(Calendar.MONTH) == monthIndex;
          CalendarCellView cell = cells[w][d];
          cell.setTag(currentMonth ? date : null);
          cell.setCurrentMonth(currentMonth);
          cell.setSelectable(currentMonth && isSelectable(date));
          cell.setToday(date.equals(today));
          cell.setSelected(currentMonth && selectedDates.contains(date));
          cell.setClickable(currentMonth);
          TextView dayText = cell.getDayOfMonthTextView();
          if (dayText != null) {
            dayText.setText(currentMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
          }
          day.add(Calendar.DAY_OF_MONTH, 1);
        }
      }
    }
  }

  public interface OnDateSelectedListener {

    void onDateSelected(Date date);

    void onDateUnselected(Date date);
  }

  public interface OnMaxDatesSelectedListener {

    /**
     * The text shown when another date is picked with maxDates already selected.
     */
    String onMaxDateaSelectedErrorText(int maxDates);
  }

  public interface CellClickInterceptor {

    /**
     * Called before a selectable day is selected or unselected. Returning true swallows the click.
     */
    boolean onCellClicked(Date date);
  }
}
