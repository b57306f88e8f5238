/*
 * Shows a list of title and badge-count pairs using the rowmembership layout. Each pair is given
 * as a string map with the keys "txt" and "badgeCount". The count is parsed from text and hidden
 * when it is zero, so only non-zero badges appear.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;

import java.util.HashMap;
import java.util.List;

public class MyDutyRosterAdapter extends BaseAdapter {
    Activity activity;

    /**
     * Each map must carry "badgeCount" as a decimal integer string, since getView parses it on
     * every bind.
     */
    List<HashMap<String, String>> list;

    public MyDutyRosterAdapter(FragmentActivity activity, List<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.indexOf(getItem(position));
    }

    @SuppressLint({"InflateParams, ViewHolder, SetTextI18n", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String,String> obj = list.get(position);
        String title = obj.get("txt");
        // Integer.valueOf throws NumberFormatException when the key is missing or not numeric; for
        // example, "3" gives 3, but "three" fails before any view is touched.
        Integer badgeCount = Integer.valueOf(obj.get("badgeCount"));

        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null){
            convertView = inflater.inflate(R.layout.rowmembership, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvMyDutyRosterAdapterTitle.setText(""+title);
        // The count text is written even when it is zero; visibility alone decides whether it
        // shows.
        viewHolder.tvMyDutyRosterAdapterBadgeCount.setText(Integer.toString(badgeCount));
        // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether or
        // not a count shows. Both branches are needed because recycled rows keep their old
        // visibility.
        if(badgeCount==0)
        {
            viewHolder.tvMyDutyRosterAdapterBadgeCount.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.tvMyDutyRosterAdapterBadgeCount.setVisibility(View.VISIBLE);
        }

        return viewHolder.rootView;
    }

    /**
     * Caches the title and badge views looked up from rowmembership.
     */
    private static class ViewHolder{

        public final View rootView;
        public final TextView tvMyDutyRosterAdapterTitle;
        public final TextView tvMyDutyRosterAdapterBadgeCount;

        private ViewHolder(View rootView, TextView tvMyDutyRosterAdapterTitle, TextView tvMyDutyRosterAdapterBadgeCount) {
            this.rootView = rootView;
            this.tvMyDutyRosterAdapterTitle = tvMyDutyRosterAdapterTitle;
            this.tvMyDutyRosterAdapterBadgeCount = tvMyDutyRosterAdapterBadgeCount;
        }

        public static ViewHolder create(@NonNull View rootView) {
            TextView tvMyDutyRosterAdapterTitle = rootView.findViewById(R.id.text_view_row_membership_title_record);
            TextView tvMyDutyRosterAdapterBadgeCount = rootView.findViewById(R.id.text_view_row_membership_badge_count);
            return new ViewHolder(rootView, tvMyDutyRosterAdapterTitle, tvMyDutyRosterAdapterBadgeCount);
        }
    }



}
