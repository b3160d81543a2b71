/*
 * Holds one group row for ExpandListAdapter: its name, an expanded flag and its child list. Items
 * is null until setItems is called. getItems returns the stored list itself, so changes a caller
 * makes to it change the group.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;

/**
 * Group item for an expandable list
 */
public class ExpandListGroup {
    private String Name;
    private boolean isExpanded;
    private ArrayList<ExpandListChild> Items;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean getIsExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public ArrayList<ExpandListChild> getItems() {
        return Items;
    }

    public void setItems(ArrayList<ExpandListChild> chs) {
        Items = chs;
    }


}
