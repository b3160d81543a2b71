/*
 * Holds one child row's data for ExpandListAdapter: a display name, a tag string, a ticked flag,
 * minimum and maximum stay values, and an all-day parking flag. The ticked flag has two setters,
 * setTicked and setIsTicked, and both write the same field. toString returns the name, which is
 * null until setName is called, so any view that shows items through toString displays the name.
 */
package au.com.dalrobex.models;

/**
 * Child item for an expandable list
 */
public class ExpandListChild {
    private String Name;
    private String Tag;
    private boolean isTicked;
    private int minStay;
    private int maxStay;
    private boolean allDayParking;

    public boolean isAllDayParking() {
        return allDayParking;
    }

    public void setAllDayParking(boolean allDayParking) {
        this.allDayParking = allDayParking;
    }

    public void setTicked(boolean ticked) {
        isTicked = ticked;
    }
    public String toString() {
        return Name;
    }

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }

    public String getTag() {
        return Tag;
    }
    public void setTag(String tag) {
        Tag = tag;
    }

    public boolean getIsTicked() {
        return isTicked;
    }

    public void setIsTicked(boolean isTicked) {
        this.isTicked = isTicked;
    }


    public int getMinStay() {
        return minStay;
    }

    public void setMinStay(int minStay) {
        this.minStay = minStay;
    }

    public int getMaxStay() {
        return maxStay;
    }

    public void setMaxStay(int maxStay) {
        this.maxStay = maxStay;
    }
}
