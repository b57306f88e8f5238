/*
 * Shows race entries in a RecyclerView grouped by division. A row shows its division header only
 * when its division differs from the row above, and shows the initial of the skipper's last name
 * only when that letter differs from the row above. Both tests compare with the previous element,
 * so the list must be sorted by sortAlphaAscending before it is shown. That sort orders by
 * division, then last name, then first name. divCount supplies the entry count printed in each
 * header.
 */
package com.zalmenix.Sailor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.Entries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class EntriesAdapter extends RecyclerView.Adapter<EntriesAdapter.ViewHolder> {

    ArrayList<Entries> entries_item_array;
    FragmentActivity activity;
    /**
     * Maps each division name to its number of entries. Every division in the list needs a key,
     * because a missing one unboxes null into an int and throws.
     */
    Map<String, Integer> divCount;
    int scroll = 0;

    public EntriesAdapter(FragmentActivity activity, ArrayList<Entries> entries_item_array, Map<String, Integer> divCount) {
        this.entries_item_array = entries_item_array;
        this.activity = activity;
        this.divCount = divCount;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowentries, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Entries entries = entries_item_array.get(position);
        scroll = position;
        holder.tvEntriesSkipperName.setText(entries.getSkipperFirstName() + " " + entries.getSkipperLastName());
        holder.tvEntriesClass.setText(entries.getClassName());
        holder.tvEntriesSail.setText(entries.getSailNo());
        holder.tvEntriesDivision.setText(entries.getHomeClubName());
        String clubName = entries.getHomeClubName();
        // A home club name that is empty or the text "null" hides that line.
        if (clubName.isEmpty() || clubName.equals("null")) {
            holder.tvEntriesDivision.setVisibility(View.GONE);
        } else {
            holder.tvEntriesDivision.setVisibility(View.VISIBLE);
        }

        // The skipper's last name must be non-empty, or charAt(0) throws.
        char firstChar = entries.getSkipperLastName().charAt(0);
        holder.tvEntriesLogo.setText(String.valueOf(firstChar));

        int boatCount = divCount.get(entries.getDivisionName());
        // The header reads the division name, a spaced dash, the entries string and the count;
        // with a count of 12 it ends in ": 12".
        holder.tvEntriesTitle.setText(entries.getDivisionName() + "   -   " + activity.getString(R.string.entries) + ":  " + Integer.toString(boatCount));

        // Every branch sets visibility, so a recycled holder never keeps the header state of its
        // earlier entry.
        if (position == 0) {
            holder.llEntriesTitle.setVisibility(View.VISIBLE);
        } else if (entries_item_array.get(position).getDivisionName()
                .equals(entries_item_array.get(position - 1).getDivisionName())) {
            holder.llEntriesTitle.setVisibility(View.GONE);
        } else {
            holder.llEntriesTitle.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            holder.tvEntriesLogo.setVisibility(View.VISIBLE);
        } else if (entries_item_array.get(position).getSkipperLastName().charAt(0) == entries_item_array.get(position - 1).getSkipperLastName().charAt(0)) {
            // INVISIBLE, unlike GONE, keeps the letter's space in the layout.
            holder.tvEntriesLogo.setVisibility(View.INVISIBLE);
        } else {
            holder.tvEntriesLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return entries_item_array.size();
    }

    @Override
    public int getItemViewType(int position) {
        return scroll;
    }

    /**
     * Looks up every view of the row once. The header views sit inside each row, which is how a
     * group header appears above the first entry of its division.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvEntriesLogo, tvEntriesSkipperName, tvEntriesDivision, tvEntriesClass, tvEntriesSail, tvEntriesActionbarTitle, tvEntriesTitle;
        LinearLayout llEntriesTitle;

        ViewHolder(View view) {
            super(view);

            tvEntriesLogo = view.findViewById(R.id.text_view_row_entries_logo);
            tvEntriesSail = view.findViewById(R.id.text_view_row_entries_sail);
            tvEntriesClass = view.findViewById(R.id.text_view_row_entries_class);
            tvEntriesTitle = view.findViewById(R.id.text_view_entries_title);
            tvEntriesDivision = view.findViewById(R.id.text_view_row_entries_division);
            llEntriesTitle = view.findViewById(R.id.linear_layout_entries_title);
            tvEntriesSkipperName = view.findViewById(R.id.text_view_row_entries_skipper_name);
            tvEntriesActionbarTitle = view.findViewById(R.id.text_view_entries_actionbar_title);
        }
    }

    ///////////////////////////Sorting A-Z/////////////////////
    public void sortAlphaAscending() {
        // Compares division names first, then last names, then first names, using case-sensitive
        // String.compareTo. For example, within one division "Adams" precedes "Baker", equal last
        // names fall back to first names, and "Zed" precedes "abe".
        Collections.sort(entries_item_array, new Comparator<Entries>() {
            public int compare(Entries o1, Entries o2) {
                if ((o1.getDivisionName()).compareTo(o2.getDivisionName()) == 0
                        && o1.getSkipperLastName().compareTo(o2.getSkipperLastName()) == 0) {
                    return o1.getSkipperFirstName().compareTo(o2.getSkipperFirstName());
                } else if ((o1.getDivisionName()).compareTo(o2.getDivisionName()) == 0) {
                    return o1.getSkipperLastName().compareTo(o2.getSkipperLastName());
                }
                return o1.getDivisionName().compareTo(o2.getDivisionName());
            }
        });
    }

}
