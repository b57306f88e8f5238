/*
 * Shows duty roster entries as rows with a title and a date. Tapping a row pushes a
 * RosterTaskDetailFragment for that roster onto the current tab's back stack through
 * BackStackManager. The roster list is held in a static field, so every instance shares the list
 * last passed to a constructor, and sortByDateTime reorders that shared list in place. The club
 * detail given at construction and the tapped roster both travel to the detail fragment in its
 * argument bundle, and the tab comes from the "selected_tab" preference.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.RosterTaskDetailFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.DutyRoster;
import com.zalmenix.Sailor.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyDutyFragmentAdapter extends BaseAdapter {

    /**
     * Static, so it outlives any single adapter and is replaced whenever a new adapter is built;
     * every instance reads and sorts the same list.
     */
    public static ArrayList<DutyRoster> dutyRosters_item_array;

    AppCompatActivity activity;
    String dateTimeString;
    Context context;
    ClubDetail clubDetail;
    Preferences pref;

    public MyDutyFragmentAdapter(Context context, ArrayList<DutyRoster> dutyRosters_item_array,
                                 AppCompatActivity appCompatActivity, ClubDetail clubDetail) {
        this.context = context;
        this.activity=appCompatActivity;
        this.clubDetail = clubDetail;
        MyDutyFragmentAdapter.dutyRosters_item_array = dutyRosters_item_array;
    }

    @Override
    public int getCount() {
        return dutyRosters_item_array.size();
    }

    @Override
    public Object getItem(int position) {

        return dutyRosters_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {

        return dutyRosters_item_array.indexOf(getItem(position));
    }


    /**
     * Reorders the shared list in place, ordering by day first and then by time within a day.
     */
    public void sortByDateTime() {
        Collections.sort(dutyRosters_item_array, new Comparator<DutyRoster>() {


            @Override
            public int compare(DutyRoster o1, DutyRoster o2) {

                // DateFormat.parse(String) stops once the pattern is matched, so the trailing time
                // in each value is ignored here and only the day takes part in this first
                // comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

               // Comparing the dd/MM/yyyy part first.

                try {
                    int dayComparison = (sdf.parse(o1.getDateWithTimeType()).compareTo(sdf.parse(o2.getDateWithTimeType())));

                    // Same day: order by time
                    if (dayComparison == 0) {
                        // Within one day, the numeric getTime values decide the order, smaller
                        // first.
                        return Long.compare(o1.getTime(), o2.getTime());
                    }
                    // Rosters on different days are compared again, this time with the full date
                    // and 12-hour time.
                    SimpleDateFormat sdf1=new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                    return sdf1.parse(o1.getDateWithTimeType()).compareTo(sdf1.parse(o2.getDateWithTimeType()));


                } catch (ParseException e) {
                    // A value that cannot be parsed makes the pair count as equal rather than
                    // failing the sort.
                    return 0;
                }


            }


        });

    }



    @SuppressLint("InflateParams, ViewHolder, SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DutyRoster dutyRoster;
        final ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdutyrosterlist, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on each bind and read by the click listener when the row is tapped.
        pref = new Preferences(context);

        // Assigns the row's roster and tests it in one step; a missing name or the literal text
        // "null" gives a blank title.
        if ((dutyRoster = dutyRosters_item_array.get(position)).getLongName() != null &&
                !dutyRoster.getLongName().equals("null")) {
            viewHolder.tvMyDutyFragmentAdapterTitle.setText(dutyRoster.getLongName());
        } else {
            viewHolder.tvMyDutyFragmentAdapterTitle.setText("");
        }
        // The field is shared by every row; resetting it keeps a roster without a date from
        // showing the previous roster's date.
        dateTimeString = "";
        if (dutyRoster.getFormattedDateTimeStr() != null &&
                !dutyRoster.getFormattedDateTimeStr().equals("")) {
            dateTimeString = dutyRoster.getFormattedDateTimeStr();


        }


        viewHolder.tvMyDutyFragmentAdapterDate.setText(""+dateTimeString);

        // The listener captures this row's roster, and rebinding a recycled row replaces the
        // listener, so a tap always opens the roster the row currently shows.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentRosterTaskDetailFragment = new RosterTaskDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                bundle.putSerializable("duty_roster", dutyRoster);
                fragmentRosterTaskDetailFragment.setArguments(bundle);
                // The fragment goes onto the stack of the tab stored under "selected_tab", or tab
                // 0 when none is stored, and it is tagged "Fragment_Roster_Detail".
                int current = pref.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack(activity,current, fragmentRosterTaskDetailFragment,
                        "Fragment_Roster_Detail", true);
            }
        });

        return viewHolder.rootView;

    }
    /**
     * Caches the title and date views so a recycled row skips the lookups.
     */
    private static class ViewHolder{
        public final View rootView;
        public final TextView tvMyDutyFragmentAdapterTitle, tvMyDutyFragmentAdapterDate;


        private ViewHolder(View rootView, TextView tvMyDutyFragmentAdapterTitle, TextView tvMyDutyFragmentAdapterDate) {
            this.rootView = rootView;
            this.tvMyDutyFragmentAdapterTitle = tvMyDutyFragmentAdapterTitle;
            this.tvMyDutyFragmentAdapterDate = tvMyDutyFragmentAdapterDate;

        }
        /**
         * Expects a view inflated from rowdutyrosterlist, whose ids it looks up.
         */
        public static ViewHolder create(@NonNull View rootView) {

            TextView tvMyDutyFragmentAdapterTitle = rootView.findViewById(R.id.text_view_row_duty_roster_list_title_record);
            TextView tvMyDutyFragmentAdapterDate = rootView.findViewById(R.id.text_view_row_duty_roster_list_date_record);
            return new ViewHolder(rootView, tvMyDutyFragmentAdapterTitle, tvMyDutyFragmentAdapterDate);
        }
    }
}
