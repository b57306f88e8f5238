/*
 * Backs a menu list in which some entries can be hidden without removing them from the data. Each
 * entry is a map whose "txt", "image" and "badgeCount" values fill a row's name, icon and badge.
 * Hidden list indexes are collected in hiddenPositions; getCount subtracts them, and getItem and
 * getView both map a visible position to a list index by stepping past each hidden index in
 * ascending order.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainScreenAdapter extends BaseAdapter {

    Activity activity;
    List<HashMap<String, String>> listItems;
    /**
     * Holds indexes into listItems, not visible positions; getCount subtracts one for each entry
     * held.
     */
    ArrayList<Integer> hiddenPositions = new ArrayList<>();

    public MainScreenAdapter(FragmentActivity main_activity, List<HashMap<String, String>> listData) {
        this.activity = main_activity;
        this.listItems = listData;
    }


    /**
     * Takes an index into the full list, not a position among the visible rows.
     */
    public void updateHiddenPositions(Integer hide_pos) {
        hiddenPositions.add(hide_pos);
    }

    /**
     * Returns the live list, so changes made through it also change the count and the position
     * mapping.
     */
    public ArrayList<Integer> getHiddenPositions() {
        return hiddenPositions;
    }

    @Override
    public int getCount() {
        return listItems.size() - hiddenPositions.size();
    }

    @Override
    public long getItemId(int i) {
        // Maps back from the visible position to the row's index in the full list, so an entry's
        // id stays the same as entries before it are hidden.
        return listItems.indexOf(getItem(i));
    }

    @Override
    public Object getItem(int i) {
        // Skips hidden positions as getView does, so the item is the entry the row shows.
        Collections.sort(hiddenPositions);
        for (Integer hide_pos : hiddenPositions) {
            if (hide_pos <= i) {
                i++;
            }
        }
        return listItems.get(i);
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        int pos = position;

        // Skip over hidden entries to map the visible position to the list index
        Collections.sort(hiddenPositions);
        for (Integer hide_pos : hiddenPositions) {
            if (hide_pos <= pos) {
                pos++;
            }
        }

        HashMap<String, String> itemData = listItems.get(pos);
        String menu_name = itemData.get("txt");
        // Both values are parsed from strings, so a missing or non-numeric value makes the row
        // fail to build.
        Integer menu_image = new Integer(itemData.get("image"));
        Integer menu_badge_count = new Integer(itemData.get("badgeCount"));

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if (view == null) {
            View rowView = layoutInflater.inflate(R.layout.rowmainrowmenuitem, viewGroup, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvMainScreenAdapterMenuItemName.setText("" + menu_name);
        viewHolder.ivMainScreenAdapterMenuItemImage.setImageResource(menu_image);
        viewHolder.tvMainScreenAdapterMenuItemBadgeCount.setText(Integer.toString(menu_badge_count));
        // INVISIBLE rather than GONE keeps the badge's space, so a zero badge leaves the row's
        // layout unchanged.
        if (menu_badge_count == 0) {
            viewHolder.tvMainScreenAdapterMenuItemBadgeCount.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvMainScreenAdapterMenuItemBadgeCount.setVisibility(View.VISIBLE);
        }
        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvMainScreenAdapterMenuItemName;
        public final ImageView ivMainScreenAdapterMenuItemImage;
        public final TextView tvMainScreenAdapterMenuItemBadgeCount;

        private ViewHolder(View rootView, TextView tvMainScreenAdapterMenuItemName, ImageView ivMainScreenAdapterMenuItemImage, TextView tvMainScreenAdapterMenuItemBadgeCount) {
            this.rootView = rootView;
            this.tvMainScreenAdapterMenuItemName = tvMainScreenAdapterMenuItemName;
            this.ivMainScreenAdapterMenuItemImage = ivMainScreenAdapterMenuItemImage;
            this.tvMainScreenAdapterMenuItemBadgeCount = tvMainScreenAdapterMenuItemBadgeCount;
        }

        public static ViewHolder create(View rootView) {
            TextView tvMainScreenAdapterMenuItemName = rootView.findViewById(R.id.text_view_main_row_menu_item_name);
            ImageView ivMainScreenAdapterMenuItemImage = rootView.findViewById(R.id.image_view_main_row_menu_item_image);
            TextView tvMainScreenAdapterMenuItemBadgeCount = rootView.findViewById(R.id.text_view_main_row_menu_item_badge_count);
            return new ViewHolder(rootView, tvMainScreenAdapterMenuItemName, ivMainScreenAdapterMenuItemImage, tvMainScreenAdapterMenuItemBadgeCount);
        }
    }
}
