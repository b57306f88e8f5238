/*
 * Shows sign-on/off divisions in a filterable list, one division name per row, using the boat row
 * layout. Like the boat list, it keeps the full list in FilterList and shows the static
 * division_item_array, which a filter pass replaces with its result before redrawing. An empty or
 * null query restores the full list. Because the shown list is static, it is shared by every
 * instance.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.SignOnOffDivision;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

public class DivisionAdapter extends BaseAdapter implements Filterable {
    FragmentActivity activity;
    /**
     * Static list currently shown. Until a filter runs, it is the same object as FilterList.
     */
    public static ArrayList<SignOnOffDivision> division_item_array;
    Preferences pre;
    ValueFilter valueFilter;
    /**
     * Full list searched by every filter pass.
     */
    ArrayList<SignOnOffDivision> FilterList;

    /**
     * Both fields point at the caller's list; nothing is copied.
     */
    public DivisionAdapter(FragmentActivity activity, ArrayList<SignOnOffDivision> divisionListFragmentArrayList) {
        this.activity = activity;
        FilterList = divisionListFragmentArrayList;
        division_item_array = divisionListFragmentArrayList;
    }

    @Override
    public int getCount() {
        return division_item_array.size();
    }

    @Override
    public Object getItem(int position) {
        return division_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For repeated divisions indexOf gives the first match's index, not this position.
        return division_item_array.indexOf(getItem(position));
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.rowboat, parent, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        SignOnOffDivision signOnOffDivision = division_item_array.get(position);


        // An empty division name leaves the text view as it was.
        if (!signOnOffDivision.getDivisionName().isEmpty()) {
            viewHolder.tvDividionAdapterName.setText(signOnOffDivision.getDivisionName());
        }

        pre = new Preferences(activity);

        // Return the completed view to render on screen
        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvDividionAdapterName;


        private ViewHolder(View rootView, TextView tvDividionAdapterName) {
            this.rootView = rootView;
            this.tvDividionAdapterName = tvDividionAdapterName;


        }

        public static ViewHolder create(View rootView) {
            TextView tvDividionAdapterName = rootView.findViewById(R.id.text_view_row_boat_name);

            return new ViewHolder(rootView, tvDividionAdapterName);
        }
    }


    /**
     * Builds the filter on the first call and returns the same one after that.
     */
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {

                ArrayList<SignOnOffDivision> filterList = new ArrayList<>();

                for (int i = 0; i < FilterList.size(); i++) {

                    // Case-insensitive substring match on the division name: "sen" keeps
                    // "Seniors", because "SENIORS" contains "SEN".
                    if (FilterList.get(i).getDivisionName().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        SignOnOffDivision signOnOffDivision = FilterList.get(i);
                        filterList.add(signOnOffDivision);

                    }
                }
                results.count = filterList.size();

                results.values = filterList;

            } else {

                // With no query the result is the full list object itself, so publishing it shows
                // every division again.
                results.count = FilterList.size();

                results.values = FilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Only the shown list changes; FilterList keeps every division for the next query.
            division_item_array = (ArrayList<SignOnOffDivision>) results.values;
            notifyDataSetChanged();
        }
    }
}
