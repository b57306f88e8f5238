/*
 * Feeds a list view with one row per race, filling each row's two text views from a GetRaces
 * item's series name and race name. getView reuses a recycled row when the list passes one in,
 * finding its text views through the ViewHolder stored in the row's tag, and inflates a new row
 * only when none is given. The adapter reads the list it was given directly, so the list and the
 * row positions must stay in step.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.GetRaces;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

/**
 * Adapter showing each race's series name and race name.
 */
public class GetRaceAdapter extends BaseAdapter {

    Preferences pre;
    FragmentActivity context;
    public ArrayList<GetRaces> keelBoatRaceArray;


    /**
     * Keeps the caller's list rather than a copy, so later changes to that list are what getCount
     * and getView see.
     */
    public GetRaceAdapter(FragmentActivity context_, final ArrayList<GetRaces> keelBoatRaces) {
        context = context_;
        keelBoatRaceArray = keelBoatRaces;
    }

    @Override
    public int getCount() {
        return keelBoatRaceArray.size();
    }

    @Override
    public Object getItem(int i) {
        return keelBoatRaceArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element, so two equal races both get the lower index as
        // their id.
        return keelBoatRaceArray.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        // Inflating with attachToRoot false leaves attaching the row to the list; the holder kept
        // in the tag saves repeated findViewById calls when the row is recycled.
        if (view == null) {
            View rowView = layoutInflater.inflate(R.layout.rowrace, viewGroup, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final GetRaces races = keelBoatRaceArray.get(position);

        // An empty name clears the text, so a reused row shows nothing of the race it held.
        if (!races.getSeriesName().isEmpty()) {
            viewHolder.tvSeriesName.setText(races.getSeriesName());
        } else {
            viewHolder.tvSeriesName.setText("");
        }
        if (!races.getRaceName().isEmpty()) {
            viewHolder.tvRaceName.setText(races.getRaceName());
        } else {
            viewHolder.tvRaceName.setText("");
        }

        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvSeriesName;
        public final TextView tvRaceName;

        private ViewHolder(View rootView, TextView tvSeriesName, TextView tvRaceName) {
            this.rootView = rootView;
            this.tvSeriesName = tvSeriesName;
            this.tvRaceName = tvRaceName;
        }

        public static ViewHolder create(View rootView) {
            TextView tvSeriesName = rootView.findViewById(R.id.text_view_row_race_series_name);
            TextView tvRaceName = rootView.findViewById(R.id.text_view_row_race_race_name);
            return new ViewHolder(rootView, tvSeriesName, tvRaceName);
        }
    }
}
