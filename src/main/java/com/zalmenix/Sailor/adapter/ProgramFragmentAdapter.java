/*
 * Binds a list of Program records to rows that show the title, the formatted start and a category
 * icon. The adapter keeps a reference to the caller's list rather than a copy, so sortByStart
 * reorders that same list. sortByStart does not call notifyDataSetChanged, so the caller refreshes
 * the list after sorting. Tapping a row opens an EventFragment for that program on the back stack
 * of the tab saved under "selected_tab".
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.EventFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.Program;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ProgramFragmentAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so sorting here or editing it outside changes what the
     * rows show.
     */
    public ArrayList<Program> program_item_array;

    AppCompatActivity activity;
    Context context;

    Preferences pref;

    /**
     * Instance fields, but reset to empty on every getView, so no value carries over from one row
     * to the next.
     */
    String startDateTimeString ;
    String finishDateTimeString ;


    public ProgramFragmentAdapter(Context context , ArrayList<Program> program_item_array, AppCompatActivity activity) {
        super();

        this.context = context;
        this.program_item_array = program_item_array;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return program_item_array.size();
    }

    @Override
    public Object getItem(int position) {
        return program_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf matches by equals, so when two items are equal both rows get the index of the
        // first one.
        return program_item_array.indexOf(getItem(position));
    }

    /**
     * Sorts the backing list in place by start time, earliest first. A start that does not match
     * the pattern counts as the earliest, as ProgramFragment's focus scan takes it, so every pair
     * compares the same way.
     */
    public void sortByStart() {

        Collections.sort(program_item_array, new Comparator<Program>() {
            @Override
            public int compare(Program o1, Program o2) {
                return parse(o1).compareTo(parse(o2));
            }

            Date parse(Program program) {
                try {
                    // A 12-hour pattern with an AM/PM marker, so a start without the marker or
                    // with a 24-hour hour fails to parse. A new formatter is built on each call
                    // because SimpleDateFormat keeps internal state while parsing.
                    return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").parse(program.getStart().toString());
                } catch (ParseException e) {
                    return new Date(0);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgramFragmentAdapter.ViewHolder holder = null;

        // The inflater is looked up on every call, but it is only used when there is no recycled
        // view to reuse.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating and looking up the views only when no recycled row is given keeps scrolling
        // cheap. The holder is stored in the row's tag so a recycled row can skip findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.rowprogram, parent, false);

            holder = ViewHolder.create(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ProgramFragmentAdapter.ViewHolder) convertView.getTag();
        }

        // Rebuilt on each bind; the click listener below reads the saved tab from it when the row
        // is tapped.
        pref = new Preferences(context);

        final Program program = program_item_array.get(position);

        holder.tvProgramFragmentAdapterTitle.setText(program.getTitle());

        startDateTimeString = "";
        finishDateTimeString = "";

        // A null or empty start leaves the date text blank instead of passing it to DateUtils.
        if (program.getStart() != null && !program.getStart().equals("")) {
            // When the start time is flagged as ignored, only the date part is shown.
            if (program.getIgnorestarttime()) {
                startDateTimeString = DateUtils.formatDate(program.getStart());
            } else {
                startDateTimeString = DateUtils.formatDateAndTime(program.getStart());
            }
        }
        if (program.getFinish() != null && !program.getFinish().equals("")) {
            if (program.getIgnorefinishtime()) {
                finishDateTimeString = DateUtils.formatDate(program.getFinish());
            } else {
                finishDateTimeString = DateUtils.formatDateAndTime(program.getFinish());
            }
        }
        holder.tvProgramFragmentAdapterDate.setText("" + startDateTimeString);

        // The icon is chosen from the program's category on each bind, so a recycled row never
        // keeps the previous row's icon.
        holder.ivProgramFragmentAdapter.setImageResource(Common.getImageBasedOnEventCategory(context,program.getCategory()));
        

        // The listener is replaced on each bind and captures this position's program, so a
        // recycled row opens the program it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Fragment myFragment = new EventFragment();

                Bundle bundle = new Bundle();
                // The target fragment reads the program back as a Serializable under the key
                // "program".
                bundle.putSerializable("program", program);
                myFragment.setArguments(bundle);

                // Falls back to tab 0 when no tab has been saved. The fragment is pushed onto that
                // tab's stack under the tag "Fragment_event".
                int selectedTab = pref.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack(activity, selectedTab, myFragment, "Fragment_event", true);

            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused for every later
     * bind.
     */
    private static class ViewHolder {
        public final View rootView;
        public final TextView tvProgramFragmentAdapterTitle;
        public final TextView tvProgramFragmentAdapterDate;
        public final ImageView ivProgramFragmentAdapter;

        private ViewHolder(View rootView, TextView tvProgramFragmentAdapterTitle, TextView tvProgramFragmentAdapterDate, ImageView ivProgramFragmentAdapter) {
            this.rootView = rootView;
            this.tvProgramFragmentAdapterTitle = tvProgramFragmentAdapterTitle;
            this.tvProgramFragmentAdapterDate = tvProgramFragmentAdapterDate;
            this.ivProgramFragmentAdapter = ivProgramFragmentAdapter;
        }

        public static ProgramFragmentAdapter.ViewHolder create(View rootView) {
            TextView tvProgramFragmentAdapterTitle = rootView.findViewById(R.id.text_view_row_program_title_record);
            TextView tvProgramFragmentAdapterDate = rootView.findViewById(R.id.text_view_row_program_date_record);
            ImageView iVProgramFragmentAdapter = rootView.findViewById(R.id.image_view_row_program_logo);
            return new ProgramFragmentAdapter.ViewHolder(rootView, tvProgramFragmentAdapterTitle, tvProgramFragmentAdapterDate, iVProgramFragmentAdapter);
        }
    }

}
