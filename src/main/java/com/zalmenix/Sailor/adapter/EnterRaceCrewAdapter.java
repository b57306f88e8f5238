/*
 * Shows crew members as on/off switches for entering a race, and keeps the chosen member ids in
 * one JSONArray that getView and the switch listeners both edit. Each bind first sets the switch
 * from that array, then turns on any member listed in raceMembers, and only then attaches a
 * listener for that row's member. The array grows as rows are bound checked or switched on and
 * shrinks as rows are switched off. As a result, data() holds race members only once their rows
 * have been bound.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.GetCrews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists crew members as switches. The member ids of switched-on rows collect in selectedIds,
 * which data() returns.
 */
public class EnterRaceCrewAdapter extends BaseAdapter {
    Context context;
    /**
     * The crew listed and the race's entered members, as given to this adapter.
     */
    public ArrayList<GetCrews> crews;
    public List<HashMap<String, String>> raceMembers;
    /**
     * Filled by getView for rows bound checked and by a listener when its row is turned on. An id
     * is removed when its row is turned off.
     */
    JSONArray selectedIds = new JSONArray();

    public EnterRaceCrewAdapter(Context context, ArrayList<GetCrews> crews, List<HashMap<String, String>> raceMembers) {
        this.context = context;
        this.crews = crews;
        this.raceMembers = raceMembers;
    }

    @Override
    public int getCount() {
        return crews.size();
    }

    @Override
    public Object getItem(int position) {
        return crews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return crews.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowenterracecrew, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GetCrews crew = crews.get(position);
        viewHolder.switchEnterRaceCrew.setText(crew.getCrewFirstName() + " " + crew.getCrewLastName());
        String crew_Id = crews.get(position).getMemberId();
        // A recycled row still has the listener and state of the member it showed before. The
        // listener is dropped first, so nothing set below adds or removes that member's id, and
        // the row shows whether this member's id is already in selectedIds.
        viewHolder.switchEnterRaceCrew.setOnCheckedChangeListener(null);
        boolean selected = false;
        for (int i = 0; i < selectedIds.length(); i++) {
            if (selectedIds.optString(i).equals(crew_Id)) {
                selected = true;
            }
        }
        // The track drawable changes only together with the checked state, so a recycled row
        // already in the right state keeps its track.
        if (viewHolder.switchEnterRaceCrew.isChecked() != selected) {
            viewHolder.switchEnterRaceCrew.setChecked(selected);
            viewHolder.switchEnterRaceCrew.setTrackDrawable(context.getDrawable(selected ? R.drawable.switchtrackgreen : R.drawable.switchtrackgrey));
        }
        // Each map must hold a "MemberId" key, or equals is called on null and throws. A matching
        // member is switched on at every bind, even after the user turned it off, and the check
        // further down then appends its id again.
        if (raceMembers != null) {
            for (int i = 0; i < raceMembers.size(); i++) {
                if (raceMembers.get(i).get("MemberId").equals(crew_Id)) {
                    viewHolder.switchEnterRaceCrew.setChecked(true);
                    viewHolder.switchEnterRaceCrew.setTrackDrawable(context.getDrawable(R.drawable.switchtrackgreen));
                }

            }
        }

        // The listener uses the position captured for this bind, and each rebind replaces it, so
        // it acts on the member the row shows now.
        viewHolder.switchEnterRaceCrew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Calling setChecked with the state the switch already has changes nothing and
                // does not fire this listener again.
                if (viewHolder.switchEnterRaceCrew.isChecked()) {
                    selectedIds.put(crews.get(position).getMemberId());
                    viewHolder.switchEnterRaceCrew.setChecked(true);
                    viewHolder.switchEnterRaceCrew.setTrackDrawable(context.getDrawable(R.drawable.switchtrackgreen));
                } else {
                    // Removes every copy of the id. The i-- steps back so that the element shifted
                    // into slot i after a removal is checked too.
                    for (int i = 0; i < selectedIds.length() ; i++) {
                        try {
                            if(selectedIds.get(i).toString().equals(crews.get(position).getMemberId())){
                                selectedIds.remove(i);
                                i--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    viewHolder.switchEnterRaceCrew.setChecked(false);
                    viewHolder.switchEnterRaceCrew.setTrackDrawable(context.getDrawable(R.drawable.switchtrackgrey));
                }
            }
        });
        // A row showing checked appends its id to selectedIds, unless the id is there already.
        if (viewHolder.switchEnterRaceCrew.isChecked() && !selected) {
            selectedIds.put(crews.get(position).getMemberId());
        }
        return viewHolder.rootView;
    }

    /**
     * Returns the array itself, not a copy, so later switch changes keep altering what the caller
     * holds.
     */
    public JSONArray data(){
        return selectedIds;
    }

    private static class ViewHolder {
        public final View rootView;
        public final Switch switchEnterRaceCrew;

        private ViewHolder(View rootView, Switch switchEnterRaceCrew) {
            this.rootView = rootView;
            this.switchEnterRaceCrew = switchEnterRaceCrew;
        }

        public static EnterRaceCrewAdapter.ViewHolder create(View rootView) {
            Switch switchEnterRaceCrew = rootView.findViewById(R.id.switch_row_enter_race_crew);
            return new EnterRaceCrewAdapter.ViewHolder(rootView, switchEnterRaceCrew);
        }
    }
}
