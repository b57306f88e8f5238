/*
 * Shows field rows built from maps that hold "DisplayName" and "UserEntry" keys. A row whose map
 * has no "UserEntry" value gets an empty layout and is left unfilled. Any other row shows the
 * display name followed by a colon, with the user's entry beside it. getItemViewType and getView
 * both test the same null check, so a recycled row is always the layout its new position needs.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;

import java.util.HashMap;
import java.util.List;

public class SignOnOffControllerAdapter extends BaseAdapter {


    /**
     * Declared as Activity, though the constructor only accepts a FragmentActivity.
     */
    Activity activity;
    List<HashMap<String, String>> listItems;


    public SignOnOffControllerAdapter(FragmentActivity activity, List<HashMap<String, String>> listItems) {
        super();

        this.activity = activity;
        this.listItems = listItems;


    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The row's data is read before inflating because the layout choice depends on whether
        // UserEntry is present.
        HashMap<String, String> nonSailingField = listItems.get(position);

        String DisplayName = nonSailingField.get("DisplayName");
        String UserEntry = nonSailingField.get("UserEntry");

        if (convertView == null) {

            // A missing "UserEntry" key and a key mapped to null both select the empty layout.
            if (UserEntry == null) {
                convertView = mInflater.inflate(R.layout.rowempty, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.rowsignonoffcontroller, parent, false);
            }

            // For the empty layout the holder is still built, but its text views are never
            // written, because filling below is guarded by the same null check.
            holder = ViewHolder.create(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (UserEntry != null) {
            // A display name "Crew" is shown as "Crew:", with the entry in the second text view.
            holder.tvNonSailingFieldName.setText(DisplayName + ":");
            holder.tvNonSailingUserValue.setText(UserEntry);
        }
        return convertView;
    }

    /**
     * Rows without a UserEntry have the empty layout, so a row view is recycled only for a row of
     * its own layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the empty layout and type 0 the filled one. It must use the same null test as
        // getView, or a recycled view of the wrong layout would be handed back.
        return listItems.get(position).get("UserEntry") == null ? 1 : 0;
    }


    private static class ViewHolder {
        public final View rootView;
        public final TextView tvNonSailingFieldName;
        public final TextView tvNonSailingUserValue;

        private ViewHolder(View rootView, TextView tvNonSailingFieldName, TextView tvNonSailingUserValue) {
            this.rootView = rootView;
            this.tvNonSailingFieldName = tvNonSailingFieldName;
            this.tvNonSailingUserValue = tvNonSailingUserValue;
        }

        /**
         * Looks up both text views once per inflated row so later binds can skip findViewById.
         */
        public static SignOnOffControllerAdapter.ViewHolder create(View rootView) {

            TextView tvNonSailingFieldName = rootView.findViewById(R.id.text_view_row_sign_on_off_controller_name);
            TextView tvNonSailingUserValue = rootView.findViewById(R.id.text_view_row_sign_on_off_controller_value);
            return new SignOnOffControllerAdapter.ViewHolder(rootView, tvNonSailingFieldName, tvNonSailingUserValue);
        }
    }
}
