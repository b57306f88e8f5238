/*
 * Lists plain strings, one per row, showing each in the description text view of the duty task row
 * layout. Rows are recycled through a ViewHolder kept in the row tag, as in the other adapters
 * here.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenix.Sailor.R;

import java.util.ArrayList;

public class KeelBoatAuthorisedAdapter extends BaseAdapter {

    Context context;
    /**
     * Static, so every instance shares one list and each new adapter replaces the list the others
     * read.
     */
    public static ArrayList<String> authorised;

    public KeelBoatAuthorisedAdapter(Context context_, final ArrayList<String> authorised_) {
        context = context_;
        authorised = authorised_;
    }

    @Override
    public int getCount() {
        return authorised.size();
    }

    @Override
    public Object getItem(int i) {
        return authorised.get(i);
    }

    @Override
    public long getItemId(int i) {
        // For a repeated string, indexOf gives the first match, so both rows share that id.
        return authorised.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The inflater comes from the constructor's context, so that context must be able to
        // supply the layout inflater service.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if (view == null) {
            View rowView = layoutInflater.inflate(R.layout.rowdutytask, viewGroup, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Sets the text on every call, so a recycled row never keeps the previous string.
        viewHolder.tvAuthorisedPersonn.setText(authorised.get(position));

        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvAuthorisedPersonn;

        private ViewHolder(View rootView, TextView tvAuthorisedPersonn) {
            this.rootView = rootView;
            this.tvAuthorisedPersonn = tvAuthorisedPersonn;
        }

        public static ViewHolder create(View rootView) {
            TextView tvAuthorisedPersonn = rootView.findViewById(R.id.text_view_duty_task_description);
            return new ViewHolder(rootView, tvAuthorisedPersonn);
        }
    }
}
