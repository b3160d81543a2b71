/*
 * Backs a list of vehicles, showing each number plate and, unless Utils.isAucklandVersion() is
 * true, its state of registration. It keeps the full array for filtering and a displayed array
 * that starts as the recent vehicles. Filtering replaces the displayed array with those vehicles
 * from the full array whose plate starts with the typed text. With no matches, the previous array
 * stays and the view is invalidated.
 */
package au.com.dalrobex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends BaseAdapter implements Filterable {

	private Vehicle[] mVehicles;
	private Vehicle[] mFilteredRecentVehicles;
	private Context mContext;

	public VehicleAdapter(Context context, Vehicle[] vehicles, Vehicle[] recentVehicles) {
		super();
		this.mContext = context;
		this.mVehicles = vehicles;
		this.mFilteredRecentVehicles = recentVehicles;
	}

	@Override
	public int getCount() {
		// Counts, positions and items all refer to the displayed array, not the full one.
		return mFilteredRecentVehicles.length;
	}

	@Override
	public String getItem(int i) {
		return mFilteredRecentVehicles[i].getNumberPlate();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {

		if(view == null){
			// The context must be an Activity, because it is cast to one to get the inflater.
			LayoutInflater li = ((Activity)mContext).getLayoutInflater();
			view = li.inflate(R.layout.vehicle_adapter_item, null);
		}

		Vehicle currentVehicle = mFilteredRecentVehicles[i];
		((TextView)view.findViewById(R.id.text1)).setText(currentVehicle.getNumberPlate());

		if(Utils.isAucklandVersion()){
			view.findViewById(R.id.text2).setVisibility(View.GONE);
		}
		else{
			TextView t = (TextView)view.findViewById(R.id.text2);
			t.setVisibility(View.VISIBLE);
			t.setText(currentVehicle.getStateOfRegistration());
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// performFiltering always returns an ArrayList, so the checks mainly reject null
				// results.
				if(results != null && results.values != null && results.values instanceof  ArrayList) {

					List<Vehicle> filteredVehicles = (ArrayList<Vehicle>) results.values;
					// With zero matches the displayed array is not replaced, so the previous rows
					// stay in the adapter.
					if (results.count > 0) {
						mFilteredRecentVehicles = filteredVehicles.toArray(new Vehicle[filteredVehicles.size()]);
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				ArrayList<Vehicle> filteredRecentVehicles = new ArrayList<Vehicle>();

				for (Vehicle recentVehicle : mVehicles) {
					// A case-sensitive prefix match: "AB" matches "ABC123" but not "ab12" or
					// "XAB1".
					if(recentVehicle.getNumberPlate().startsWith(constraint.toString())){
						filteredRecentVehicles.add(recentVehicle);
					}
				}

				FilterResults results = new FilterResults();
				results.values = filteredRecentVehicles;
				results.count = filteredRecentVehicles.size();
				return results;
			}
		};
		return filter;
	}
}
