/*
 * Shows a pursuit race start list in which each row is a string map read through the keys
 * "BoatName", "StartTime" and "Entered". A row shows the boat name and the text DateUtils.onlyTime
 * returns for the start time. Its background is blue when "Entered" is exactly "true" and white
 * otherwise.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

public class CountDownAdapter extends BaseAdapter {
    FragmentActivity activity;
    /**
     * Every map must hold an "Entered" value; without one, the equals call in getView throws.
     */
    ArrayList<HashMap<String, String>> pursuitBoatArray;
    Preferences pref;

    public CountDownAdapter(FragmentActivity activity, ArrayList<HashMap<String, String>> pursuitBoats) {
        this.activity = activity;
        pursuitBoatArray = pursuitBoats;
    }

    @Override
    public int getCount() {
        return pursuitBoatArray.size();
    }

    @Override
    public Object getItem(int position) {
        return pursuitBoatArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // HashMap equality compares contents, so two maps with the same entries both get the index
        // of the first one.
        return pursuitBoatArray.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new Preferences object is built on each bind.
        pref = new Preferences(activity);
        ViewHolder viewHolder;
        // Inflates only when there is no recycled row; otherwise the holder stored in the tag is
        // reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.rowstarttime, parent, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.tvStartTimeBoatName.setText(pursuitBoatArray.get(position).get("BoatName"));
        viewHolder.tvStartTimeStartTime.setText(DateUtils.onlyTime(pursuitBoatArray.get(position).get("StartTime")));

        // Only the exact string "true" counts; "True" or "1" gives white. Both branches set a
        // colour, so a recycled row never keeps the previous one.
        if (pursuitBoatArray.get(position).get("Entered").equals("true")) {
            viewHolder.llStartTimeBackground.setBackgroundColor(activity.getResources().getColor(R.color.blue_present));
        } else {
            viewHolder.llStartTimeBackground.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

        return viewHolder.rootView;
    }

    /**
     * Holds the row's two text views and background layout so they are looked up once per inflated
     * row.
     */
    private static class ViewHolder {
        public final View rootView;
        public final TextView tvStartTimeBoatName;
        public final TextView tvStartTimeStartTime;
        public final LinearLayout llStartTimeBackground;


        private ViewHolder(View rootView, TextView tvStartTimeBoatName, TextView tvStartTimeStartTime, LinearLayout llStartTimeBackground) {
            this.rootView = rootView;
            this.tvStartTimeBoatName = tvStartTimeBoatName;
            this.tvStartTimeStartTime = tvStartTimeStartTime;
            this.llStartTimeBackground = llStartTimeBackground;

        }

        public static ViewHolder create(View rootView) {
            TextView tvStartTimeBoatName = rootView.findViewById(R.id.text_view_start_time_boat_name);
            TextView tvStartTimeStartTime = rootView.findViewById(R.id.text_view_start_time_start_time);
            LinearLayout llStartTimeBackground = rootView.findViewById(R.id.linear_layout_start_time_background);


            return new ViewHolder(rootView, tvStartTimeBoatName, tvStartTimeStartTime, llStartTimeBackground);
        }
    }

}
