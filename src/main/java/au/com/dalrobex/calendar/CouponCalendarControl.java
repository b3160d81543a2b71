/*
 * Shows a multi-select calendar dialog for choosing the days on which coupons are spent from a set
 * of coupon books, and keeps the chosen dates in lists keyed by permit ID. The constructor totals
 * the remaining coupons and copies the caller's chosen dates into a working map.
 * showCalendarInDialog must run before any selection can happen, because it creates the picker
 * view and wires the listeners. A click interceptor enforces the overall limit and the per-book
 * limits, the selection listeners add or remove each date under the book picked by
 * computeCouponBookOnChosenDates, and the subtitle is recomputed after every change. Only the Done
 * button copies the working map back into the original map and hands it to the listener.
 */
package au.com.dalrobex.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import au.com.dalrobex.R;
import au.com.dalrobex.helper.CouponDateUtils;
import au.com.dalrobex.models.CouponBook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CouponCalendarControl {

    /**
     * Cast from the constructor's Context, so the context passed in must be an Activity; it
     * inflates the layout, builds the dialog and supplies strings and toasts.
     */
    Activity parent;
    /**
     * Null until showCalendarInDialog inflates the layout; the listeners read the current
     * selection through this field.
     */
    public CalendarPickerView mDateDialogView;
    private ArrayList<CouponBook> mCouponBooks;
    /**
     * Integer.MAX_VALUE marks unlimited: if any book reports it, summing stops and this value is
     * kept, which also switches the subtitle to its unlimited text.
     */
    private int mRemainingCount; // this is the total remaining count on all cards
    /**
     * The caller's map, keyed by permit ID; it is left untouched until Done, which clears it and
     * refills it from the working copy.
     */
    private HashMap<Integer, ArrayList<Date>> mChosenDatesOriginal;
    /**
     * Working copy, keyed by permit ID, that the selection listeners edit; it is null when the
     * caller passed no dates and nothing has been selected yet.
     */
    private HashMap<Integer, ArrayList<Date>> mChosenDatesIntermittent;
    private AlertDialog mDateDialog;
    /**
     * Running count of selected dates across all permits, raised and lowered by the selection
     * listeners and checked against mRemainingCount by the click interceptor.
     */
    private int totalSelectedDates = 0;
    private TextView mCalendarRemainingCountTV;


    public CouponCalendarControl(Context context,
                                 ArrayList<CouponBook> couponBooks,
                                 HashMap<Integer, ArrayList<Date>> chosenDates) {

        this.parent = (Activity) context;
        this.mCouponBooks = couponBooks;
        for (CouponBook couponBook: couponBooks) {
            // Example: books with 3 and 5 remaining give 8, while any book reporting
            // Integer.MAX_VALUE ends the loop with the total set to that value.
            if (couponBook.getRemainingCoupons() == Integer.MAX_VALUE) {
                mRemainingCount = Integer.MAX_VALUE;
                break;
            }
            mRemainingCount += couponBook.getRemainingCoupons();
        }

        // Seeds the running count from the dates already chosen, so the limit checks include them.
        if (chosenDates != null) {
            for (Map.Entry<Integer, ArrayList<Date>> entry : chosenDates.entrySet()) {
                totalSelectedDates += entry.getValue().size();
            }
        }

        this.mChosenDatesOriginal = chosenDates;

        // Create a copy of chosen dates which will be used as an intermediate list.
        // once confirmed we will just update the list mChosenDatesOriginal with the values in
        // intermittent list
        if (chosenDates != null) {
            mChosenDatesIntermittent = new HashMap<>();
            for (Map.Entry<Integer, ArrayList<Date>> entry : chosenDates.entrySet()) {
                // Each permit gets a new list, so edits made in the dialog leave the caller's
                // lists unchanged until Done; the Date objects themselves are shared.
                ArrayList<Date> dates = new ArrayList<>();
                dates.addAll(entry.getValue());
                mChosenDatesIntermittent.put(entry.getKey(),dates);
            }
        }
    }

    public void showCalendarInDialog(String title, int layoutResId,
                                     final OnDateChoseListener listener,
                                     Integer backgroundDrawableResId) {
        // The inflated root is final so the selection listeners can refresh its subtitle.
        final ViewGroup v = (ViewGroup) parent.getLayoutInflater().inflate(layoutResId, null, false);
        mDateDialogView = (CalendarPickerView) v.findViewById(R.id.calendar_view);
        setRemainingCountSubtitle(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.new_alertDialog);
        builder.setTitle(title);
        builder.setView(v);
        builder.setPositiveButton(R.string.done,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                        // A null original map, which comes from a constructor given no dates, is
                        // created here so the listener always receives a map.
                        if (null == mChosenDatesOriginal) {
                            mChosenDatesOriginal = new HashMap<>();
                        }

                        // Clearing first drops permits whose dates were all unselected; after
                        // putAll the original map holds the same list objects as the working copy.
                        mChosenDatesOriginal.clear();


                        // If the user hasn't selected any dates, mChosenDatesIntermittent would
                        // have never been initialised. Check for nullity
                        if (mChosenDatesIntermittent != null) {
                            mChosenDatesOriginal.putAll(mChosenDatesIntermittent);
                        }

                        listener.onDateChosen(mChosenDatesOriginal);
                    }
                });
        // Cancel only dismisses the dialog: the working copy and totalSelectedDates keep any
        // changes made while it was open.
        builder.setNeutralButton(R.string.cancel_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDateDialog = builder.create();
        mDateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDateDialogView.fixDialogDimens();
            }
        });

        if (backgroundDrawableResId != null) {
            mDateDialog.getWindow().setBackgroundDrawableResource(backgroundDrawableResId);
        }

        mDateDialog.show();

        // Minimum date will be either ((todays date) or (Earliest available card's start date))
        Calendar calendar = Calendar.getInstance();
        // Sorting a copy leaves mCouponBooks in its own order; get(0) below needs at least one
        // coupon book, or it throws.
        ArrayList<CouponBook> couponBooksTemp = new ArrayList<>(mCouponBooks);
        Collections.sort(couponBooksTemp, new Comparator<CouponBook>() {
            @Override
            public int compare(CouponBook o1, CouponBook o2) {
                return o1.getParsedStartDate().compareTo(o2.getParsedStartDate());
            }
        });
        Date minDate = couponBooksTemp.get(0).getParsedStartDate();
        // A start date in the past is raised to the current time, so earlier days can't be picked.
        if (minDate.compareTo(calendar.getTime()) < 0) {
            minDate = calendar.getTime();
        }

        // Maximum Date will be the end date of the card which expires the latest
        Collections.sort(couponBooksTemp, new Comparator<CouponBook>() {
            @Override
            public int compare(CouponBook o1, CouponBook o2) {
                // The reversed operands sort by end date descending, so index 0 holds the latest
                // end.
                return o2.getParsedEndDate().compareTo(o1.getParsedEndDate());
            }
        });
        Date maxDate = couponBooksTemp.get(0).getParsedEndDate();

        List<RangeDate> rangeDates = new ArrayList<>(mCouponBooks.size());
        for (CouponBook couponBook : mCouponBooks) {
            // Each book's range starts no earlier than the current time and runs to that book's
            // own end date.
            Date date = couponBook.getParsedStartDate().before(calendar.getTime())
                ? calendar.getTime()
                : couponBook.getParsedStartDate();
            RangeDate rangeDate = new RangeDate(date, couponBook.getParsedEndDate());
            rangeDates.add(rangeDate);
        }

        CalendarPickerView.FluentInitializer initializer
                = mDateDialogView.init(minDate, maxDate, rangeDates);


        initializer.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
        // The picker's own cap is the combined remaining count, the same figure the interceptor
        // below checks.
        initializer.WithMaxDates(mRemainingCount);
        mDateDialogView.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {
            @Override
            public boolean onCellClicked(Date date) {
                // Allow unselection
                if (mDateDialogView.getSelectedDates().contains(date)) {
                    // Returning false lets the click through; this check comes first so a selected
                    // date can still be cleared when a limit has been reached.
                    return false;
                }

                // Global limit: with 8 coupons in total and 8 dates selected, any new date is
                // refused.
                if (totalSelectedDates >= mRemainingCount) {
                    Toast.makeText(
                            parent,
                            parent.getString(R.string.max_dates_selected_error_sec),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The date is charged to the book chosen by the selection rule; the count below is
                // how many dates that book's permit already holds in the working copy.
                CouponBook couponBook = computeCouponBookOnChosenDates(date);

                int selectedDatesForThisPermitID = couponBook != null && mChosenDatesIntermittent != null
                        && mChosenDatesIntermittent.get(couponBook.getPermitID()) != null
                        ? mChosenDatesIntermittent.get(couponBook.getPermitID()).size()
                        : 0;
                // Block the click if this permit has no coupons left. Allow it otherwise
                if (couponBook == null || couponBook.getRemainingCoupons() - selectedDatesForThisPermitID <= 0) {
                    // Example: a book with 2 remaining and 2 dates already under its permit gives
                    // 0 and is refused. A null book arises when several books cover the date and
                    // none has coupons left.
                    Toast.makeText(
                            parent,
                            parent.getString(R.string.max_dates_per_coupon_book_selected_error),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }

                return false;
            }
        });

        mDateDialogView.setOnMaxDatesSelectedListener(new CalendarPickerView.OnMaxDatesSelectedListener() {
            @Override
            public String onMaxDateaSelectedErrorText(int maxDates) {
                // The picker supplies the cap, which fills the string's placeholder as text.
                return String.format(parent.getString(R.string.max_dates_selected_error), String.valueOf(maxDates));
            }
        });

        mDateDialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The book is used without a null check; the interceptor refuses clicks whose book
                // is null.
                CouponBook couponBook = computeCouponBookOnChosenDates(date);
                // Created here when the caller passed no dates.
                if (mChosenDatesIntermittent == null) {
                    mChosenDatesIntermittent = new HashMap<>();
                }
                if(mChosenDatesIntermittent.get(couponBook.getPermitID()) == null) {
                    ArrayList<Date> tempDates = new ArrayList<>();
                    tempDates.add(date);
                    mChosenDatesIntermittent.put(couponBook.getPermitID(), tempDates);
                } else {
                    mChosenDatesIntermittent.get(couponBook.getPermitID()).add(date);
                }
                // The count and the subtitle are updated together after each change.
                totalSelectedDates++;
                setRemainingCountSubtitle(v);
            }

            @Override
            public void onDateUnselected(Date date) {
                // The book is recomputed rather than stored, so the selection rule must give the
                // same permit for this date as when it was selected, or the date is searched for
                // in another permit's list.
                CouponBook couponBook = computeCouponBookOnChosenDates(date);
                ArrayList<Date> tempDates = mChosenDatesIntermittent.get(couponBook.getPermitID());
                for (Iterator<Date> iterator = tempDates.iterator(); iterator.hasNext();) {
                    Date tempDate = iterator.next();
                    // Dates are matched by calendar day rather than by exact instant, and only the
                    // first match is removed.
                    if (CouponDateUtils.isSameDay(date, tempDate)) {
                        iterator.remove();
                        break;
                    }
                }
                totalSelectedDates--;
                setRemainingCountSubtitle(v);
            }
        });

        // Add already selected dates to the calendar
        ArrayList<Date> totalSelectedDatesList = new ArrayList<>();
        // Previously confirmed dates from every permit become the picker's initial selection;
        // working-copy edits that were not confirmed with Done are not included.
        if (mChosenDatesOriginal != null) {
            for (List<Date> entry : mChosenDatesOriginal.values()) {
                totalSelectedDatesList.addAll(entry);
            }
        }
        initializer.withSelectedDates(totalSelectedDatesList);
    }

    /**
     * Rewrites the remaining-count subtitle inside the given dialog root, recomputing the count
     * from the working copy on each call rather than from totalSelectedDates.
     */
    private void setRemainingCountSubtitle(View v) {
        mCalendarRemainingCountTV = (TextView) v.findViewById(R.id.title_remaining_count);
        // The unlimited case shows fixed text and skips all counting.
        if (Integer.MAX_VALUE == mRemainingCount) {
            String subtitleText
                    = String.format(
                    parent.getString(R.string.add_permit_remaining_count_label_on_calendar),
                    parent.getString(R.string.permit_unlimited_count_display_text));
            mCalendarRemainingCountTV.setText(subtitleText);
            return;
        }
        int selectedDatesCount = 0;
        if (mChosenDatesIntermittent != null) {
            for (Map.Entry<Integer, ArrayList<Date>> entry : mChosenDatesIntermittent.entrySet()) {
                selectedDatesCount += entry.getValue().size();
            }
        }
        // Example: 8 remaining with 2 selected fills the label with 6.
        String subtitle = String.format(
                parent.getString(R.string.add_permit_remaining_count_label_on_calendar),
                (mRemainingCount - selectedDatesCount) + "");
        // With several books, the per-book remainders follow in start-date order; for example,
        // books with 5 and 3 remaining and 2 dates on the first give (3 + 3).
        if (mCouponBooks.size() > 1) {
            StringBuilder stringBuilder = new StringBuilder(subtitle);
            stringBuilder.append(" (");
            ArrayList<CouponBook> couponBooks = new ArrayList<>(mCouponBooks);
            Collections.sort(couponBooks, new Comparator<CouponBook>() {
                @Override
                public int compare(CouponBook o1, CouponBook o2) {
                    return o1.getParsedStartDate().compareTo(o2.getParsedStartDate());
                }
            });
            for (CouponBook couponBook : couponBooks) {
                int selectedDatesForThisBook = 0;
                if (mChosenDatesIntermittent != null && mChosenDatesIntermittent.get(couponBook.getPermitID()) != null) {
                    selectedDatesForThisBook = mChosenDatesIntermittent.get(couponBook.getPermitID()).size();
                }
                stringBuilder.append(couponBook.getRemainingCoupons() - selectedDatesForThisBook)
                        .append(" + ");
            }
            // Removes the trailing three-character plus separator before the closing parenthesis.
            stringBuilder.setLength(stringBuilder.length() - 3);
            stringBuilder.append(")");
            mCalendarRemainingCountTV.setText(stringBuilder.toString());
        } else {
            mCalendarRemainingCountTV.setText(subtitle);
        }
    }

    /**
     * Single-date wrapper around the list version.
     */
    private CouponBook computeCouponBookOnChosenDates(Date chosenDate) {
        List<Date> chosenDates = new ArrayList<>();
        chosenDates.add(chosenDate);
        return computeCouponBookOnChosenDates(chosenDates);
    }


    /**
     *
     * @param chosenDates   The dates which has been selected on the calendar. If this list contains
     *                      more than one element, it just takes the first element
     * @return The coupon book that needs to be charged for this date
     */
    private CouponBook computeCouponBookOnChosenDates(List<Date> chosenDates) {

        // Null or empty input returns null; otherwise only the first date is examined, because
        // both branches below return.
        if (null == chosenDates || chosenDates.size() <= 0) {
            return null;
        }

        for (Date date : chosenDates) {
            // Multiple coupons can have their coverage valid for the same date.
            // So we are gathering all of them here.
            ArrayList<CouponBook> eligibleCouponBooks = new ArrayList<>();
            for (CouponBook couponBook : mCouponBooks) {
                // Coverage is inclusive at both ends and compares exact instants, while the
                // tie-breaks below compare calendar days.
                if (!date.before(couponBook.getParsedStartDate())
                        && !date.after(couponBook.getParsedEndDate())) {
                    eligibleCouponBooks.add(couponBook);
                }
            }

            if (eligibleCouponBooks.size() > 1) {
                // Selection rule. Compare on cost, then end date, then start date
                // finally on permit ID

                CouponBook eligibleCouponBook = null;

                // Example: A costs 10 with 0 left, B costs 12 with 2 left, and C costs 12 with 1
                // left and an earlier end; A is skipped, B is taken, then C replaces B on its
                // earlier end.
                for (CouponBook couponBook : eligibleCouponBooks) {
                    // The first candidate is taken only if it has coupons left. A later one with
                    // coupons left replaces it when cheaper. On equal price, an earlier end wins, then, for the
                    // same end day, an earlier start, then, for the same start day, a lower permit
                    // ID. If no eligible book has coupons left, the result is null.
                    boolean replace = (null == eligibleCouponBook)
                            ? couponBook.getRemainingCoupons() > 0
                            : couponBook.getPrice() < eligibleCouponBook.getPrice()
                                || (
                                    couponBook.getPrice() == eligibleCouponBook.getPrice()
                                            && (
                                            couponBook.getParsedEndDate().before(eligibleCouponBook.getParsedEndDate())
                                                    || (
                                                        CouponDateUtils.isSameDay(couponBook.getParsedEndDate(), eligibleCouponBook.getParsedEndDate())
                                                            && (
                                                            couponBook.getParsedStartDate().before(eligibleCouponBook.getParsedStartDate())
                                                                    || (
                                                                            CouponDateUtils.isSameDay(couponBook.getParsedStartDate(), eligibleCouponBook.getParsedStartDate())
                                                                                && couponBook.getPermitID() < eligibleCouponBook.getPermitID()
                                                                    )
                                                    )
                                            )
                                    )
                            );

                    // This extra check also rejects a cheaper or earlier-ending book once its
                    // coupons are used up.
                    if (replace && couponBook.getRemainingCoupons() > 0) {
                        eligibleCouponBook = couponBook;
                    }
                }

                return eligibleCouponBook;
            } else {
                // A single covering book is returned even when it has no coupons left; the click
                // interceptor then refuses it through its remaining-count check.
                return eligibleCouponBooks.get(0);
            }
        }

        return null;
    }
}
