/*
 * Shows one row per non-sailing session, holding the value the user entered for it. The value is
 * read from the first map in the session's field entries under the "UserEntry" key. A session
 * without field entries shows an empty row.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.NonSailingSession;

import java.util.ArrayList;
import java.util.HashMap;

public class NonSailingSessionDetailGetAdapter extends BaseAdapter {

    /**
     * The entries this adapter shows, one row each.
     */
    public ArrayList<NonSailingSession> nonSailingSessionDetailedList;
    FragmentActivity activity;

    public NonSailingSessionDetailGetAdapter(FragmentActivity activity, ArrayList<NonSailingSession> nonSailingSessionDetailedList) {
        this.activity = activity;
        this.nonSailingSessionDetailedList = nonSailingSessionDetailedList;
    }

    @Override
    public int getCount() {
        return nonSailingSessionDetailedList.size();
    }

    @Override
    public Object getItem(int position) {
        return nonSailingSessionDetailedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return nonSailingSessionDetailedList.indexOf(getItem(position));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater=(LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){
            convertView=inflater.inflate(R.layout.rownonsailingsessionget,parent,false);
            viewHolder = ViewHolder.create(convertView);
        convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NonSailingSession nssession = nonSailingSessionDetailedList.get(position);
        ArrayList<HashMap<String, String>> fieldEntries = nssession.getSessionFieldEntries();
        // A null entry list gives a blank row; a non-null list must hold at least one map, because
        // index 0 is read without a size check.
        if (fieldEntries != null) {
            HashMap<String, String> sessionFieldEntries = fieldEntries.get(0);
            // Only the first map is used; any further entries in the list are not shown.
            String userEntryV = sessionFieldEntries.get("UserEntry");
            // Text is set in both branches, so a recycled row never keeps the previous session's
            // text.
            viewHolder.tvRowNonSailingSessionNameGet.setText(userEntryV);
        } else {
            viewHolder.tvRowNonSailingSessionNameGet.setText("");
        }
        return viewHolder.rootview;



    }
    /**
     * Holds the single text view from rownonsailingsessionget so rebinding skips the lookup.
     */
    public static class ViewHolder{

        public final View rootview;
        public final TextView tvRowNonSailingSessionNameGet;


        private ViewHolder(View rootview, TextView tvRowNonSailingSessionNameGet) {
            this.rootview = rootview;
            this.tvRowNonSailingSessionNameGet = tvRowNonSailingSessionNameGet;
        }

        /**
         * Expects a view inflated from rownonsailingsessionget, whose text view id it looks up.
         */
        public static ViewHolder create(@NonNull View rootview) {
            TextView tvRowNonSailingSessionNameGet = rootview.findViewById(R.id.text_view_row_non_sailing_session_name_get);
            return new ViewHolder(rootview, tvRowNonSailingSessionNameGet);
        }
    }
}
