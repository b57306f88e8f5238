/*
 * Shows clubs, or events that share the ClubDetail model, with a long name and a subtitle line,
 * and filters the rows by a case-insensitive substring of the long name. request_code picks the
 * subtitle: 1 and 2 show only the location, any other code shows dates and location, and 3 also
 * colours the row by whether it spans today, ended before it, or starts after it. mainarray is
 * what the list shows and sorts, and FilterList holds the unfiltered items. Both start as the same
 * list, and each filter result replaces mainarray with either a new list or FilterList again.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so every instance uses the context handed to whichever SearchAdapter was constructed
     * last.
     */
    static Context context;
    /**
     * Fixed per adapter, so every row of one adapter takes the same branch in getView. Visibility
     * changes made in only one branch therefore never leak into rows of the other.
     */
    private final int request_code;

    /**
     * The list that is shown. Before any filter it is the caller's list; after filtering, sorting
     * reorders only the current match list.
     */
    public ArrayList<ClubDetail> mainarray;
    ValueFilter valueFilter;
    /**
     * Filtering always starts from this full list, so typing a new constraint is not limited to
     * the previous matches.
     */
    ArrayList<ClubDetail> FilterList;

    public SearchAdapter(Context context, ArrayList<ClubDetail> latestarray, int request_code) {
        super();

        this.context = context;
        this.FilterList = latestarray;
        this.mainarray = latestarray;
        this.request_code = request_code;
    }

    @Override
    public int getCount() {
        return mainarray.size();
    }

    @Override
    public Object getItem(int position) {
        return mainarray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mainarray.indexOf(getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // Every row has the same layout, so one view type lets the list reuse rows, also for an
        // empty list.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void sortAlphaAscending() {
        Collections.sort(mainarray, new Comparator<ClubDetail>() {
            @Override
            public int compare(ClubDetail o1, ClubDetail o2) {
                // A case-sensitive comparison, so names starting with uppercase letters come
                // before lowercase ones.
                return o1.getLongName().toString().compareTo(o2.getLongName().toString());
            }
        });
    }

    public void sortByDateAscending() {
        Collections.sort(mainarray, new Comparator<ClubDetail>() {
            @Override
            public int compare(ClubDetail o1, ClubDetail o2) {
                try {
                    // The 12-hour pattern needs the AM/PM marker. Each call builds new formatters
                    // because SimpleDateFormat is not shareable across parses.
                    Date o1Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").parse(o1.getLastUpdateTime().toString());
                    Date o2Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").parse(o2.getLastUpdateTime().toString());
                    return o1Date.compareTo(o2Date);
                } catch (ParseException e) {
                    // If either time fails to parse, the pair compares as equal, and the stable
                    // sort leaves those two in their current order.
                    return 0;
                }
            }
        });
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchAdapter.ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.rowsearch, parent, false);

            holder = ViewHolder.create(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClubDetail clubDetail = mainarray.get(position);
        holder.tvSearchAdapterLongname.setText("" + clubDetail.getLongName());
        // A recycled row may have hidden the address row for its last club.
        holder.llSearchAdapterAddress.setVisibility(View.VISIBLE);

        // Codes 1 and 2 show only the location; the location icon keeps its layout default here.
        if (request_code == 1 || request_code == 2) {

            // With no city, state or country there is nothing for the subtitle, so the whole
            // address row is hidden.
            if (clubDetail.getState().isEmpty() && clubDetail.getCountry().isEmpty() && clubDetail.getSearchCity().isEmpty()) {
                holder.llSearchAdapterAddress.setVisibility(View.GONE);
            } else {
                List<String> location = new ArrayList<String>();

                if (!clubDetail.getSearchCity().isEmpty()) {
                    location.add(clubDetail.getSearchCity());
                }
                if (!clubDetail.getState().isEmpty()) {
                    location.add(clubDetail.getState());
                }
                if (!clubDetail.getCountry().isEmpty()) {
                    location.add(clubDetail.getCountry());
                }

                // List.toString gives "[X, Y]" and the substring removes the brackets. A city "X",
                // an empty state and a country "Y" therefore show as "X, Y", with empty parts
                // skipped.
                holder.tvSearchAdapterShortname.setText(location.toString().substring(1, location.toString().length() - 1));
            }
        } else {

            // Other codes show dates in the subtitle instead of the location icon.
            holder.ivSearchLocation.setVisibility(View.GONE);

            // All five fields empty leaves nothing to show, so the address row is hidden.
            if (clubDetail.getState().isEmpty() && clubDetail.getCountry().isEmpty() && clubDetail.getSearchCity().isEmpty() && clubDetail.getStartDate().isEmpty() && clubDetail.getFinishDate().isEmpty()) {
                holder.llSearchAdapterAddress.setVisibility(View.GONE);
            } else if (clubDetail.getStartDate().isEmpty() && clubDetail.getFinishDate().isEmpty()) {
                if (clubDetail.getState().isEmpty() && clubDetail.getCountry().isEmpty() && clubDetail.getSearchCity().isEmpty()) {
                    holder.llSearchAdapterAddress.setVisibility(View.GONE);
                } else {

                    List<String> location = new ArrayList<String>();

                    if (!clubDetail.getSearchCity().isEmpty()) {
                        location.add(clubDetail.getSearchCity());
                    }
                    if (!clubDetail.getState().isEmpty()) {
                        location.add(clubDetail.getState());
                    }
                    if (!clubDetail.getCountry().isEmpty()) {
                        location.add(clubDetail.getCountry());
                    }

                    holder.tvSearchAdapterShortname.setText(location.toString().substring(1, location.toString().length() - 1));
                }

            } else if (!clubDetail.getStartDate().isEmpty() || !clubDetail.getState().isEmpty() || !clubDetail.getCountry().isEmpty() || !clubDetail.getSearchCity().isEmpty()) {

                // Both dates go through DateUtils.onlyDate; a null start result hides the address
                // row below.
                String startdateonly = DateUtils.onlyDate(clubDetail.getStartDate());
                String finishdateonly = DateUtils.onlyDate(clubDetail.getFinishDate());

                if (startdateonly != null) {

                    List<String> location = new ArrayList<String>();

                    if (!clubDetail.getSearchCity().isEmpty()) {
                        location.add(clubDetail.getSearchCity());
                    }
                    if (!clubDetail.getState().isEmpty()) {
                        location.add(clubDetail.getState());
                    }
                    if (!clubDetail.getCountry().isEmpty()) {
                        location.add(clubDetail.getCountry());
                    }

                    // Both dates give "start > finish location". A start with no finish gives
                    // "start location".
                    if (!startdateonly.isEmpty() && !finishdateonly.isEmpty()) {
                        holder.tvSearchAdapterShortname.setText(startdateonly + " > " + finishdateonly + " " + location.toString().substring(1, location.toString().length() - 1));
                    } else if (!startdateonly.isEmpty() && finishdateonly.isEmpty()) {
                        holder.tvSearchAdapterShortname.setText(startdateonly + " " + location.toString().substring(1, location.toString().length() - 1));
                    }
                } else {
                    holder.llSearchAdapterAddress.setVisibility(View.GONE);
                }
            }
        }

        if (request_code == 3) {


            // Today is formatted with its time, but the date-only parse below reads only the
            // leading "dd/MM/yyyy" and ignores the rest. convertedTodaysDate is therefore midnight
            // of today, and it compares with start and finish, which also hold no time.
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a");
            Date dateobj1 = Calendar.getInstance().getTime();
            String todaysDate = formatter1.format(dateobj1);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date convertedStartDate = null, convertedFinishDate = null ,convertedTodaysDate = null;
            try {
                // Parsed in order, so a failed start leaves all three null, and a failed finish
                // leaves finish and today null. Either case reaches the white background below.
                convertedStartDate = dateFormat.parse(clubDetail.getStartDate());
                convertedFinishDate = dateFormat.parse(clubDetail.getFinishDate());
                convertedTodaysDate = dateFormat.parse(todaysDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (convertedStartDate != null && convertedFinishDate != null) {

                // Present means starting today, or starting before today and finishing after it. A
                // finish equal to today fails after(), so an event that started earlier and
                // finishes today falls through to the past colour.
                if (convertedStartDate.equals(convertedTodaysDate) || (convertedStartDate.before(convertedTodaysDate) && convertedFinishDate.after(convertedTodaysDate))) {
                    holder.llSearchBackground.setBackgroundColor(context.getResources().getColor(R.color.blue_present));
                } else if (convertedStartDate.before(convertedTodaysDate)) {
                    // Started before today and not still running, so it is past.
                    holder.llSearchBackground.setBackgroundColor(context.getResources().getColor(R.color.blue_past));

                } else if (convertedStartDate.after(convertedTodaysDate)) {
                    holder.llSearchBackground.setBackgroundColor(context.getResources().getColor(R.color.blue_future));

                }

            } else {
                // A start or finish that did not parse gets a plain white background.
                holder.llSearchBackground.setBackgroundColor(context.getResources().getColor(R.color.white));

            }
        }

        return convertView;
    }


    @Override
    public Filter getFilter() {
        // Created once on first request and reused for every later constraint.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvSearchAdapterLongname;
        public final TextView tvSearchAdapterShortname;
        public final LinearLayout llSearchAdapterAddress;
        public final LinearLayout llSearchBackground;

        public final ImageView ivSearchLocation;

        private ViewHolder(View rootView, TextView tvSearchAdapterLongname, TextView tvSearchAdapterShortname, LinearLayout llSearchAdapterAddress, LinearLayout llSearchBackground, ImageView ivSearchLocation) {
            this.rootView = rootView;
            this.tvSearchAdapterLongname = tvSearchAdapterLongname;
            this.tvSearchAdapterShortname = tvSearchAdapterShortname;
            this.llSearchAdapterAddress = llSearchAdapterAddress;
            this.llSearchBackground = llSearchBackground;
            this.ivSearchLocation = ivSearchLocation;
        }

        public static SearchAdapter.ViewHolder create(View rootView) {
            TextView tvSearchAdapterLongname = rootView.findViewById(R.id.txt_long);
            TextView tvSearchAdapterShortname = rootView.findViewById(R.id.txt_sort);
            LinearLayout llSearchAdapterAddress = rootView.findViewById(R.id.ll_search_row_address);
            LinearLayout llSearchAdapterLayoutBackground = rootView.findViewById(R.id.linear_layout_search_background);
            ImageView ivAdapterLocationImage = rootView.findViewById(R.id.image_view_search_location);

            return new SearchAdapter.ViewHolder(rootView, tvSearchAdapterLongname, tvSearchAdapterShortname, llSearchAdapterAddress, llSearchAdapterLayoutBackground, ivAdapterLocationImage);
        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * mainarray only changes on the main thread.
     */
    private class ValueFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint restores the full list; any other constraint builds a new
            // list of matches.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ClubDetail> matchingClubs = new ArrayList<>();
                for (int i = 0; i < FilterList.size(); i++) {

                    // Both sides are uppercased with the default locale, so "bay" matches a long
                    // name containing "Bay".
                    boolean filter = FilterList.get(i).getLongName().toUpperCase().contains(constraint.toString().toUpperCase());

                    if (filter) {
                        matchingClubs.add(FilterList.get(i));
                    }
                }
                results.count = matchingClubs.size();
                results.values = matchingClubs;
            } else {
                results.count = FilterList.size();
                results.values = FilterList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Points the shown list at the result, either the new match list or FilterList itself,
            // then redraws.
            mainarray = (ArrayList<ClubDetail>) results.values;
            notifyDataSetChanged();
        }
    }

}
