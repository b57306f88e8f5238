/*
 * Shows boats in a filterable list, with each row's one text field holding the class name, the
 * sail number or the skipper's name, chosen by a mode number fixed at construction. The adapter
 * keeps two lists: FilterList, the full list the constructor received, and the static
 * boatArrayList, which getCount, getItem and getView read. A filter pass builds a new list from
 * FilterList, and publishResults swaps it into boatArrayList and redraws, so the full list is kept
 * and an empty query brings it back. Because boatArrayList is static, the latest constructor call
 * or published result sets it for every instance.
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
import com.zalmenix.Sailor.model.Boat;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BoatAdapter extends BaseAdapter implements Filterable {
    FragmentActivity activity;
    /**
     * The list currently shown. It starts as the same object as FilterList, so sorting before any
     * filter reorders both.
     */
    public static ArrayList<Boat> boatArrayList;
    Preferences pre;
    /**
     * Display mode: 1 shows the class name, 2 the sail number, 3 the skipper's first and last
     * name. It also picks the field the filter searches.
     */
    int listVal;
    /**
     * Created on the first getFilter call and reused after that.
     */
    ValueFilter valueFilter;
    /**
     * Full list that every filter pass searches, whatever is currently shown.
     */
    ArrayList<Boat> FilterList;

    /**
     * Both lists point at the caller's object; no copy is made.
     */
    public BoatAdapter(FragmentActivity activity, ArrayList<Boat> boatListFragmentArrayList, int listValue) {
        this.activity = activity;
        FilterList = boatListFragmentArrayList;
        boatArrayList = boatListFragmentArrayList;
        listVal = listValue;
    }

    @Override
    public int getCount() {
        return boatArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return boatArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to this one, so for repeated boats the id can be
        // lower than the position.
        return boatArrayList.indexOf(getItem(position));
    }

    /**
     * Sorts the shown list in place with case-sensitive String.compareTo, so "Finn", "laser",
     * "Laser" becomes "Finn", "Laser", "laser". It does not call notifyDataSetChanged, so the
     * caller must redraw.
     */
    public void sortAlphaAscending() {
        Collections.sort(boatArrayList, new Comparator<Boat>() {
            @Override
            public int compare(Boat boat1, Boat boat2) {
                return boat1.getClassName().compareTo(boat2.getClassName());

            }
        });
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        pre = new Preferences(activity);
        ViewHolder viewHolder;
        // Inflates only when there is no recycled row; a recycled row brings its holder back
        // through the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.rowboat, parent, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        Boat boat = boatArrayList.get(position);


        // In every mode the text is set only when the boat's class name is non-empty, whichever
        // field the mode shows.
        if (listVal == 1 && !boat.getClassName().isEmpty()) {
            viewHolder.tvBoatAdapterName.setText(boat.getClassName());
        }
        if (listVal == 2 && !boat.getClassName().isEmpty()) {
            viewHolder.tvBoatAdapterName.setText(boat.getSailNo());
        }
        if (listVal == 3 && !boat.getClassName().isEmpty()) {
            viewHolder.tvBoatAdapterName.setText(boat.getSkipperFirstName() + " " + boat.getSkipperLastName());
        }
        return viewHolder.rootView;
    }

    /**
     * Caches the row's text view so findViewById runs once per inflated row, not once per bind.
     */
    private static class ViewHolder {
        public final View rootView;
        public final TextView tvBoatAdapterName;

        private ViewHolder(View rootView, TextView tvBoatAdapterName) {
            this.rootView = rootView;
            this.tvBoatAdapterName = tvBoatAdapterName;
        }

        public static ViewHolder create(View rootView) {
            TextView tvBoatAdapterName = rootView.findViewById(R.id.text_view_row_boat_name);

            return new ViewHolder(rootView, tvBoatAdapterName);
        }
    }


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

            // A null or empty query returns the full list object itself, not a copy.
            if (constraint != null && constraint.length() > 0) {

                ArrayList<Boat> filterList = new ArrayList<>();

                for (int i = 0; i < FilterList.size(); i++) {

                    // Mode 1 searches the class name and mode 2 the sail number. The modes exclude
                    // each other, so each boat is added at most once.
                    if ((listVal == 1) && FilterList.get(i).getClassName().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        Boat boat = FilterList.get(i);
                        filterList.add(boat);

                    }

                    if ((listVal == 2) && FilterList.get(i).getSailNo().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        Boat boat = FilterList.get(i);
                        filterList.add(boat);

                    }

                }
                results.count = filterList.size();

                results.values = filterList;

            } else {

                results.count = FilterList.size();

                results.values = FilterList;

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Only the shown list is replaced, so the next query still searches every boat in
            // FilterList.
            boatArrayList = (ArrayList<Boat>) results.values;

            notifyDataSetChanged();

        }
    }


}
