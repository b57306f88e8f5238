/*
 * Lists duty tasks by their descriptions, one text view per row, and reuses rows through a
 * ViewHolder kept in each row's tag. sortByTaskOrder reorders the given list in place by task
 * order, and the rows show that order once the adapter is notified.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.DutyRoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DutyTaskFragmentAdapter extends BaseAdapter {
    Context context;
    /**
     * Assigned in the constructor but static, so it holds the list of the most recently built
     * adapter and every instance of this class shares it.
     */
    public static ArrayList<DutyRoster.DutyTask> dutyTasks_item_array;

    public DutyTaskFragmentAdapter(Context context, ArrayList<DutyRoster.DutyTask> dutyTasks_item_array) {
        this.context = context;
        this.dutyTasks_item_array = dutyTasks_item_array;
    }

    @Override
    public int getCount() {
        return dutyTasks_item_array.size();
    }

    @Override
    public Object getItem(int position) {
        return dutyTasks_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to this task, which matches position
        // unless an earlier element is equal to it.
        return dutyTasks_item_array.indexOf(getItem(position));
    }

    //sort by Order
    public void sortByTaskOrder() {
        // Sorts in ascending order, comparing task orders as Integer values, so order 2 comes
        // before 10. Collections.sort is stable, so tasks with equal order keep their earlier
        // relative order.
        Collections.sort(dutyTasks_item_array, new Comparator<DutyRoster.DutyTask>() {
            public int compare(final DutyRoster.DutyTask object1, final DutyRoster.DutyTask object2) {
                Integer task1 = new Integer(object1.getTaskOrder());
                Integer task2 = new Integer(object2.getTaskOrder());
                return task1.compareTo(task2);
            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // A row is inflated only when none can be recycled, and a recycled row brings its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdutytask, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DutyRoster.DutyTask choice = dutyTasks_item_array.get(position);

        viewHolder.tvDutyTaskFragmentDescription.setText(choice.getTaskDescription());
        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvDutyTaskFragmentDescription;

        private ViewHolder(View rootView, TextView tvDutyTaskFragmentDescription) {
            this.rootView = rootView;
            this.tvDutyTaskFragmentDescription = tvDutyTaskFragmentDescription;
        }

        public static DutyTaskFragmentAdapter.ViewHolder create(View rootView) {
            TextView tvDutyTaskFragmentDescription = rootView.findViewById(R.id.text_view_duty_task_description);
            return new DutyTaskFragmentAdapter.ViewHolder(rootView, tvDutyTaskFragmentDescription);
        }
    }
}
