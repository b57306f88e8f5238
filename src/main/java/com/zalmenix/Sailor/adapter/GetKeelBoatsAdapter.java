/*
 * Lists keel boats, one row each with name, design and sail number, and reuses rows through a
 * ViewHolder kept in each row's tag. The adapter reads from the list it was given and never
 * changes it.
 */
package com.zalmenix.Sailor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.GetKeelBoats;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

public class GetKeelBoatsAdapter extends BaseAdapter {
    /**
     * Assigned in the constructor but static, so it holds the list of the most recently built
     * adapter and every instance shares it.
     */
    public static ArrayList<GetKeelBoats> getKeelBoatsArray;
    Preferences pre;
    FragmentActivity activity;


    public GetKeelBoatsAdapter(FragmentActivity activity, ArrayList<GetKeelBoats> getKeelBoatsArray) {
        this.activity = activity;
        this.getKeelBoatsArray = getKeelBoatsArray;
    }

    @Override
    public int getCount() {
        return getKeelBoatsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return getKeelBoatsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to this boat, which matches position
        // unless an earlier element is equal to it.
        return getKeelBoatsArray.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // LAYOUT_INFLATER_SERVICE is the static Context constant, reached here through the
        // activity instance.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // A row is inflated only when none can be recycled, and a recycled row brings its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowkeelboat, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GetKeelBoats choice = getKeelBoatsArray.get(position);

        // Each field is written when non-empty and cleared when empty, and its getter must not
        // return null.
        if (!choice.getKeelBoatName().isEmpty()) {
            viewHolder.tvBoatName.setText(choice.getKeelBoatName());
        } else {
            viewHolder.tvBoatName.setText("");
        }

        if (!choice.getDesign().isEmpty()) {
            // The design goes into the view looked up as the boat number.
            viewHolder.tvBoatNum.setText(choice.getDesign());
        } else {
            viewHolder.tvBoatNum.setText("");
        }

        if (!choice.getSailNo().isEmpty()) {
            // The sail number goes into the view looked up as the registration id.
            viewHolder.tvBoatRegId.setText(choice.getSailNo());
        } else {
            viewHolder.tvBoatRegId.setText("");
        }

        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvBoatName;
        public final TextView tvBoatNum;
        public final TextView tvBoatRegId;

        private ViewHolder(View rootView, TextView tvBoatName, TextView tvBoatNum, TextView tvBoatRegId) {
            this.rootView = rootView;
            this.tvBoatName = tvBoatName;
            this.tvBoatNum = tvBoatNum;
            this.tvBoatRegId = tvBoatRegId;

        }

        /**
         * Finds the three text views once for each inflated row, so rebinding never searches the
         * view tree again.
         */
        public static GetKeelBoatsAdapter.ViewHolder create(View rootView) {
            TextView tvBoatName = rootView.findViewById(R.id.text_view_row_keel_boat_name);
            TextView tvBoatNum = rootView.findViewById(R.id.text_view_row_keel_boat_number);
            TextView tvBoatRegId = rootView.findViewById(R.id.text_view_row_keel_boat_registrationid);
            return new GetKeelBoatsAdapter.ViewHolder(rootView, tvBoatName, tvBoatNum, tvBoatRegId);
        }
    }
}
