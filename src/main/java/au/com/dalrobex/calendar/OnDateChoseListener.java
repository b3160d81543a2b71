package au.com.dalrobex.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives the dates confirmed in the calendar dialog, grouped by the permit ID each date is
 * charged to.
 */
public interface OnDateChoseListener {

  void onDateChosen(HashMap<Integer, ArrayList<Date>> dates);
}
