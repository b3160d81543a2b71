/*
 * Adapts a list of ExpandListGroup objects, each holding ExpandListChild items, to an
 * ExpandableListView, and makes the list act as an accordion where expanding a group collapses the
 * group expanded before it. Group and child row views are inflated once and then reused. Expanded
 * group rows get a highlight background, and ticked children show a tick drawable. The list view
 * is captured from the parent of the first group row drawn, so onGroupExpanded and
 * closeLostOpenedGroup need getGroupView to have run first. The adapter also serves as the group
 * click listener and toggles expansion itself.
 */
package au.com.dalrobex.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.dalrobex.R;
import au.com.dalrobex.models.ExpandListChild;
import au.com.dalrobex.models.ExpandListGroup;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter  implements
        ExpandableListView.OnGroupClickListener {
    /**
     * Position of the group last expanded through onGroupExpanded. The value -1 means none yet, so
     * the first expansion collapses nothing.
     */
    private int prevExpandedGroup = -1;
    private Context context;
    private ArrayList<ExpandListGroup> groups;
    /**
     * The list view this adapter feeds, taken from the parent of the first group row drawn. It
     * stays null until then.
     */
    private ExpandableListView accordion;


    public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Appends item to the group's children, first appending the group if the list does not contain
     * it. ExpandListGroup does not override equals, so contains matches the same object only. The
     * group's items list must be non-null, because add is called on it directly.
     */
    public void addItem(ExpandListChild item, ExpandListGroup group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
        int index = groups.indexOf(group);
        ArrayList<ExpandListChild> ch = groups.get(index).getItems();
        ch.add(item);
        groups.get(index).setItems(ch);
    }

    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ExpandListChild> chList = groups.get(groupPosition)
                .getItems();
        return chList.get(childPosition);
    }

    /**
     * Ids are positions, so a child id is unique only within its group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ExpandListChild child = (ExpandListChild) getChild(groupPosition, childPosition);

        // A view is inflated only when no recycled view is passed in. Otherwise the given view is
        // reused, and its text, tag and drawable are overwritten below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandlist_child_item,
                    null);
        }

        TextView childTextView = (TextView) convertView.findViewById(R.id.tvChild);
        childTextView.setText(child.getName().toString());
        childTextView.setTag(child.getTag());

        // Both branches set the drawable, because a recycled row may still show the tick of the
        // child it displayed before.
        if (child.getIsTicked()) {
            childTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
        } else
        {
            childTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        ArrayList<ExpandListChild> chList = groups.get(groupPosition)
                .getItems();
        // A group whose items list is still null counts as having no children.
        return (chList != null ? chList.size() : 0);
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expandlist_group_item, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        tv.setText(group.getName());

        // Both states set a background for the same reuse reason as the child tick.
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.listHighlight);
        } else {
            convertView.setBackgroundResource(R.color.background);
        }

        if (accordion == null) {
            accordion = (ExpandableListView) parent;
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Example: with group 2 expanded, expanding group 5 calls collapseGroup(2) and then stores 5.
     * Expanding the stored group again collapses nothing.
     */
    public void onGroupExpanded(int groupPosition) {
        int curExpandedGroup = groupPosition;

        if(curExpandedGroup != prevExpandedGroup && prevExpandedGroup >= 0)
            accordion.collapseGroup(prevExpandedGroup);

        super.onGroupExpanded(groupPosition);

        prevExpandedGroup = groupPosition;
    }

    /**
     * Collapses the group recorded by the last expansion, if there is one. prevExpandedGroup is
     * not reset afterwards.
     */
    public void closeLostOpenedGroup()
    {
        if(prevExpandedGroup >= 0)
            accordion.collapseGroup(prevExpandedGroup);
    }

    /**
     * The clicked group is scrolled toward first, and then toggled here. Returning true marks the
     * click as handled, so the list view does not toggle the group a second time.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        parent.smoothScrollToPosition(groupPosition);

        if( parent.isGroupExpanded(groupPosition))
            parent.collapseGroup(groupPosition);
        else
            parent.expandGroup(groupPosition);
        return true;
    }

}
