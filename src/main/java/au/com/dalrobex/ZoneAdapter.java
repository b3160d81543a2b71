/*
 * Lists recent zones, each with a name, an optional description and an optional subtitle built
 * from distance and tariff duration, and filters them by name prefix. The array passed in is kept
 * as the full source. The filter computes a matching subset and publishes it into the array that
 * getCount, getItem and getView read. Until a filter publishes results, both fields point at the
 * same array.
 */
package au.com.dalrobex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import au.com.dalrobex.models.RecentZone;

import java.util.ArrayList;

public class ZoneAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private RecentZone[] mRecentZones;
    private RecentZone[] mFilteredRecentZones;

    public ZoneAdapter(Context context, RecentZone[] recentZones) {
        mContext = context;
        mRecentZones = recentZones;
        mFilteredRecentZones = recentZones;
    }

    @Override
    public int getCount() {
        return mFilteredRecentZones.length;
    }

    @Override
    public String getItem(int i) {
        // Returns the zone name at position i of the filtered array, not the zone object.
        return mFilteredRecentZones[i].ZoneName;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (convertView == null) {
            // Inflated with no parent, and the context must be an Activity for this cast to
            // succeed.
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.zone_adapter_item, null);
        }

        RecentZone zone = mFilteredRecentZones[position];

        String zoneName = zone.ZoneName;

        TextView titleTextView = (TextView) view.findViewById(R.id.text1);
        titleTextView.setText(zoneName);

        TextView descriptionTv = (TextView) view.findViewById(R.id.text2);
        if (!TextUtils.isEmpty(zone.ZoneDescription)) {

            descriptionTv.setVisibility(TextView.VISIBLE);
            descriptionTv.setText(zone.ZoneDescription);

        } else {

            descriptionTv.setVisibility(TextView.GONE);

        }

        TextView subTitle = (TextView) view.findViewById(R.id.subTitleText);

        // The subtitle is hidden only when both the distance and the tariff text are empty.
        if (TextUtils.isEmpty(zone.Distance) && TextUtils.isEmpty(zone.TariffDurationDisplay)) {

            subTitle.setVisibility(TextView.GONE);

        } else {

            subTitle.setVisibility(TextView.VISIBLE);

            String subTitleValue = "";


            // Distance gets an 'm' suffix, and the bullet separator is added only when tariff text
            // follows. Distance 120 with tariff '2 hrs' gives '120m • 2 hrs'; tariff alone gives
            // just '2 hrs'.
            if (!TextUtils.isEmpty(zone.Distance)) {

                subTitleValue += zone.Distance + "m";

                if (!TextUtils.isEmpty(zone.TariffDurationDisplay)) {

                    subTitleValue += " \u2022 ";

                }
            }


            if (!TextUtils.isEmpty(zone.TariffDurationDisplay)) {

                subTitleValue += zone.TariffDurationDisplay;
            }


            subTitle.setText(subTitleValue);
        }

        return view;

    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(final CharSequence constraint, FilterResults results) {

                // Results are applied only when values is an ArrayList, which is what
                // performFiltering produces.
                if (results != null && results.values != null && results.values instanceof ArrayList) {
                    final ArrayList<RecentZone> filteredZones = (ArrayList) results.values;
                    // With zero matches, the previous filtered array stays in place and the view
                    // is told its data is invalid, rather than being shown an empty list.
                    if (results.count > 0) {

                        mFilteredRecentZones = filteredZones.toArray(new RecentZone[filteredZones.size()]);

                        notifyDataSetChanged();
                    } else {

                        notifyDataSetInvalidated();
                    }
                }

            }

            /**
             * Keeps the recent zones whose name starts with the constraint.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is case-sensitive and always runs against the full source array, so a
                // shorter constraint widens the results again. An empty constraint matches every
                // zone.
                ArrayList<RecentZone> filteredZones = new ArrayList<>();

                for (RecentZone zone : mRecentZones) {
                    if (zone.ZoneName.startsWith(constraint.toString())) {
                        filteredZones.add(zone);
                    }
                }

                FilterResults fr = new FilterResults();
                fr.values = filteredZones;
                fr.count = filteredZones.size();
                return fr;
            }
        };

    }
}
