/*
 * Feeds a list view with one row per vehicle followed by one trailing row for adding a vehicle, so
 * there is always one more row than there are vehicles. Vehicle rows show the plate, plus the
 * state of registration in gray when the hosting BaseActivity reports the DalroBex version. They
 * also show a default marker for the vehicle whose id matches the primary id given at
 * construction. Rows are told apart by position, and recycled views by their tag: vehicle rows
 * carry a holder tag and the add row a null tag.
 */
package au.com.dalrobex;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.dalrobex.models.Vehicle;

import java.util.List;

public class VehiclesListAdapter extends BaseAdapter {

    public final static int TYPE_VEHICLE = 0;
    public final static int TYPE_ADD_VEHICLE = 1;
    private LayoutInflater mLayoutInflater;
    private List<Vehicle> mVehicles;
    private Activity mActivityContext;

    private int primaryVehicleId;

    public VehiclesListAdapter(List<Vehicle> vehicles, Activity context, int primaryVehicleId) {
        mVehicles = vehicles;
        mActivityContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.primaryVehicleId = primaryVehicleId;
    }

    @Override
    public int getCount() {
        // The extra slot is the add-vehicle row at index size, so an empty vehicle list still
        // yields one row.
        return mVehicles.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // The index equal to the vehicle count is the add row, which is returned as its label
        // string rather than as a Vehicle.
        if (i == mVehicles.size()) {
            return mActivityContext.getString(R.string.add_vehicle_list_item_text);
        } else {
            return mVehicles.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == mVehicles.size()) {

            // A recycled view tagged with a holder is a vehicle row and cannot serve as the add
            // row, so a fresh add layout is inflated.
            if (convertView == null || convertView.getTag() != null && convertView.getTag() instanceof VehiclesHolder) {

                convertView = mLayoutInflater.inflate(R.layout.add_vehicle_list_item, parent, false);

            }

            // Clearing the tag marks this view as an add row, so the vehicle branch will not reuse
            // it.
            convertView.setTag(null);

        } else {

            // A recycled view with a null tag was an add row, so a vehicle layout is inflated in
            // its place.
            if (convertView == null || convertView.getTag() == null) {

                convertView = mLayoutInflater.inflate(R.layout.vehicle_chooser_item, parent, false);
            }

            // The holder is rebuilt on every bind, even for a reused view, and is stored as the
            // tag that marks a vehicle row.
            VehiclesHolder holder = new VehiclesHolder((TextView) convertView.findViewById(R.id.vehicle_state_item),(TextView) convertView.findViewById(R.id.vehicle_default_text));
            convertView.setTag(holder);

            //Add vehicle plate with state.
            String itemText = mVehicles.get(position).getNumberPlate() + ((((BaseActivity)mActivityContext).isDalroBexVersion())? " " + mVehicles.get(position).getStateOfRegistration() : (""));
            SpannableString string = new SpannableString(itemText);

            //Check if setVehicle id is the primary vehicle if so set the text as visible.
            if (mVehicles.get(position).getVehicleId() == primaryVehicleId) {
                holder.defaultTextView.setVisibility(View.VISIBLE);
            } else {
                holder.defaultTextView.setVisibility(TextView.GONE);
            }
            // The gray span runs from the end of the plate to the end of the text. For plate
            // ABC123 with state NSW the text is 'ABC123 NSW' and indices 6 to 10 turn gray;
            // without the state the span is empty.
            string.setSpan(new ForegroundColorSpan(Color.GRAY), mVehicles.get(position).getNumberPlate().length(), string.length(), 0);
            holder.mItemView.setText(string);

        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // Follows the same position rule as getItem: only the last position is the add row.
        return ((position == mVehicles.size())
                ? TYPE_ADD_VEHICLE : TYPE_VEHICLE);

    }


    /**
     * Caches the plate text view and the default-marker view of one vehicle row.
     */
    private static class VehiclesHolder {

        private TextView mItemView;
        private TextView defaultTextView;

        public VehiclesHolder(TextView itemView, TextView defaultTextView) {
            this.mItemView = itemView;
            this.defaultTextView = defaultTextView;
        }
    }

}
