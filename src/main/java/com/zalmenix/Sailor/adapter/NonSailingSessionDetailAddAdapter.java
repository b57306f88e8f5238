/*
 * Builds an entry form for a session: each SessionDetail becomes a row with a label and either a
 * text field or an on/off switch, chosen by its data type. What the user enters is kept in the
 * values map, keyed by row position, and getValues hands that map back for the caller to read.
 * Text rows store their current text, and switch rows store "1" or "0". Because rows are rebuilt
 * as the list scrolls, getView restores each row's stored text, and each row gets its own view
 * type so listeners bound to a position stay with that position.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.SessionDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class NonSailingSessionDetailAddAdapter extends BaseAdapter{

    /**
     * The fields this adapter shows, one row each.
     */
    public ArrayList<SessionDetail> sessionDetailList;

    FragmentActivity activity;
    /**
     * Maps each row position to its entered value. Positions never edited have no entry, except
     * switch rows, which get "1" when they are first shown.
     */
    HashMap<Integer, String> values;

    public NonSailingSessionDetailAddAdapter(FragmentActivity activity, ArrayList<SessionDetail> sessionDetailList){
        this.activity = activity;
        this.sessionDetailList = sessionDetailList;
        values = new HashMap<>();
    }

    @Override
    public int getCount() {
        return sessionDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionDetailList.get(position);
    }

    /**
     * Returns the live map rather than a copy, so the caller sees every later edit.
     */
    public HashMap<Integer, String> getValues() {
        return values;
    }

    @Override
    public long getItemId(int position) {
        return sessionDetailList.indexOf(getItem(position));
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            convertView=inflater.inflate(R.layout.rownonsailingsessionadd,parent,false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SessionDetail data = sessionDetailList.get(position);
        viewHolder.tvRowNonSailingSessionName.setText(data.getDisplayName());
        // Data type "0" is numeric and "1" is text; anything else is a yes/no switch
        if (data.getDataType().equals("0") || data.getDataType().equals("1")) {
            // Both controls live in every row; visibility picks which one applies.
            viewHolder.switchRowNonSailingSessionName.setVisibility(View.GONE);
            viewHolder.etRowNonSailingSessionName.setVisibility(View.VISIBLE);

            if (data.getDataType().equals("0"))
                viewHolder.etRowNonSailingSessionName.setHint(activity.getString(R.string.enter_numeric));
            else if (data.getDataType().equals("1"))
                viewHolder.etRowNonSailingSessionName.setHint(activity.getString(R.string.enter_text));

            // Numeric rows accept only digits through TYPE_CLASS_NUMBER, while text rows take free
            // text.
            if (data.getDataType().equals("0"))
                viewHolder.etRowNonSailingSessionName.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (data.getDataType().equals("1"))
                viewHolder.etRowNonSailingSessionName.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            viewHolder.etRowNonSailingSessionName.setVisibility(View.GONE);
            viewHolder.switchRowNonSailingSessionName.setVisibility(View.VISIBLE);
        }
        // Restores what was typed before this row was rebuilt; when nothing is stored, the field
        // keeps its current text.
        if(values.get(position)!=null) {
            viewHolder.etRowNonSailingSessionName.setText(values.get(position));
        }
        // The watcher writes each edit under this row's position. Since a position always gets its
        // own recycled view, watchers added on earlier binds of that view write under the same
        // key.
        viewHolder.etRowNonSailingSessionName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                values.put(position, s.toString());
            }
        });
        // A switch row starts on ("1"); a rebound row keeps the value already stored for it.
        if (viewHolder.switchRowNonSailingSessionName.getVisibility() == View.VISIBLE && values.get(position) == null)
            values.put(position, "1");

        // The track drawable follows the stored value: "0" picks battanround, and anything else,
        // including the default "1", picks switchtrackcolor.
        viewHolder.switchRowNonSailingSessionName.setTrackDrawable(activity.getDrawable("0".equals(values.get(position)) ? R.drawable.battanround : R.drawable.switchtrackcolor));
        // Toggling updates both the track drawable and the stored value: "1" when checked, "0"
        // when not.
        viewHolder.switchRowNonSailingSessionName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    viewHolder.switchRowNonSailingSessionName.setTrackDrawable(activity.getDrawable(R.drawable.switchtrackcolor));
                    values.put(position, "1");
                } else {
                    viewHolder.switchRowNonSailingSessionName.setTrackDrawable(activity.getDrawable(R.drawable.battanround));
                    values.put(position, "0");
                }
            }
        });
        return viewHolder.rootView;
    }

    /**
     * Caches the label, text field and switch found in rownonsailingsessionadd.
     */
    public static class ViewHolder{
        public final View rootView;
        public final TextView tvRowNonSailingSessionName;
        public final EditText etRowNonSailingSessionName;
        public final Switch switchRowNonSailingSessionName;

        private ViewHolder(View rootView, TextView tvRowNonSailingSessionName, EditText etRowNonSailingSessionName, Switch switchRowNonSailingSessionName) {
            this.rootView = rootView;
            this.tvRowNonSailingSessionName = tvRowNonSailingSessionName;
            this.etRowNonSailingSessionName = etRowNonSailingSessionName;
            this.switchRowNonSailingSessionName = switchRowNonSailingSessionName;
        }
        public static ViewHolder create(@NonNull View convertView) {
            TextView tvRowNonSailingSessionName = convertView.findViewById(R.id.text_view_row_non_sailing_session_name);
            EditText etRowNonSailingSessionName = convertView.findViewById(R.id.edit_text_row_non_sailing_session_name);
            Switch switchRowNonSailingSessionName = convertView.findViewById(R.id.switch_row_non_sailing_session_name);
            return new ViewHolder(convertView, tvRowNonSailingSessionName, etRowNonSailingSessionName, switchRowNonSailingSessionName);
        }
    }

    /**
     * Each position is its own view type, so a row view is recycled only for the same position.
     * There is one type for each row (and at least one type for an empty list).
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, sessionDetailList.size());
    }

    /**
     * Returning the position keeps every type between 0 and getCount minus 1, matching
     * getViewTypeCount; with three fields, the types are 0, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }
}
