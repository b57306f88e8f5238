/*
 * Shows one row per session, setting each row's text to the session name. The adapter keeps the
 * caller's list by reference, so changes to that list show after the caller notifies the adapter.
 * Rows reuse recycled views through a holder stored in the view's tag, so the name view is found
 * only once per inflated row.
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
import com.zalmenix.Sailor.model.GetSession;

import java.util.ArrayList;

public class SessionAdapter extends BaseAdapter {

    /**
     * The sessions this adapter shows, one row each.
     */
    public ArrayList<GetSession> sessionList ;
    FragmentActivity activity;

    public SessionAdapter(FragmentActivity activity, ArrayList<GetSession> sessionList) {
        super();

        this.activity = activity;
        this.sessionList = sessionList;


    }

    @Override
    public int getCount() {
        return sessionList.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Index of the first session equal to this one, so equal sessions share an id.
        return sessionList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            // Inflated only when the list has no recycled row to hand back.
            convertView = mInflater.inflate(R.layout.rowsession, parent, false);

            holder = ViewHolder.create(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GetSession session  = sessionList.get(position) ;

        // Set on every bind so a recycled row shows the name for its new position.
        holder.tvSessionName.setText(session.getSessionName());

        return convertView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvSessionName;

        private ViewHolder(View rootView, TextView tvSessionName) {
            this.rootView = rootView;
            this.tvSessionName = tvSessionName;
        }

        public static ViewHolder create(View rootView) {


            TextView tvSessionName = rootView.findViewById(R.id.text_view_row_session_name);

            return new ViewHolder(rootView, tvSessionName);
        }
    }

}
