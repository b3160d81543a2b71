/*
 * Backs a list of suburbs with a prefix filter. The adapter displays mFilteredSuburbs, while the
 * filter always scans the full mSuburbs array given at construction and swaps in the matches.
 * getCount, getItem and getView all index into the filtered array, so they reflect the latest
 * filter that found matches.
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

import au.com.dalrobex.models.Suburb;

import java.util.ArrayList;

public class LocationsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private Suburb[] mSuburbs;
    /**
     * Starts as the same array as mSuburbs and is replaced only when a filter returns at least one
     * match.
     */
    private Suburb[] mFilteredSuburbs;

    public LocationsAdapter(Context context, Suburb[] suburbs) {
        mContext = context;
        mSuburbs = suburbs;
        mFilteredSuburbs = mSuburbs;
    }

    @Override
    public int getCount() {
        return mFilteredSuburbs.length;
    }

    @Override
    public String getItem(int position) {
        // Returns the suburb name, not the Suburb object.
        return mFilteredSuburbs[position].Name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as given and a new one is inflated only when none is passed in;
        // the context must be an Activity for this cast.
        if (view == null)
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.zone_adapter_item, null);

        Suburb suburb = mFilteredSuburbs[position];

        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(suburb.Name);

        if (!TextUtils.isEmpty(suburb.ClientName)) {
            textView = (TextView) view.findViewById(R.id.text2);
            textView.setVisibility(View.VISIBLE);
            // A distance of 0 shows only the client name; otherwise the distance is truncated to
            // whole metres, so client Foo at 120.7 shows Foo / 120 m.
            textView.setText(suburb.Distance == 0 ? suburb.ClientName : (TextUtils.isEmpty(suburb.ClientName) ? "" : suburb.ClientName + " / ") + (int) suburb.Distance + " m");
        } else {
            view.findViewById(R.id.text2).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null && results.values instanceof ArrayList) {
                    ArrayList<Suburb> list = (ArrayList<Suburb>) results.values;
                    // With no matches, the previous filtered array is kept and the list is only
                    // marked invalid.
                    if (results.count > 0) {
                        mFilteredSuburbs = list.toArray(new Suburb[list.size()]);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Suburb> results = new ArrayList<>();

                // TODO: this may be too slow as it depends on all data inside suburbs array
                for (Suburb suburb : mSuburbs) {
                    // Matching is a case-sensitive prefix test, so Rich matches Richmond but not
                    // richmond, and an empty constraint matches every suburb. The constraint must
                    // be non-null because toString is called on it.
                    if (suburb.Name.startsWith(constraint.toString())) {
                        results.add(suburb);
                    }
                }

                FilterResults res = new FilterResults();
                res.values = results;
                res.count = results.size();

                return res;
            }
        };
    }
}
