/*
 * Lists club duty roster entries grouped by day and duty. Each row shows the duty, the member and
 * the formatted day, and hides the date header or duty header when it repeats the row above.
 * Grouping compares each entry only with the previous one, so entries of the same day and duty
 * must already sit next to each other. SMS and call buttons appear when the entry allows showing
 * the member's phone and has a number. A call first needs the call-phone permission through
 * MarshMallowPermission.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDutyRoster;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.MarshMallowPermission;

import java.util.ArrayList;
import java.util.Collections;

public class ClubDutyRosterAdapter extends ArrayAdapter {
    /**
     * Backing list, used as given with no copy. The ArrayAdapter's own list stays empty, because
     * the super call passes no objects; getCount and getItem read this one instead.
     */
    public ArrayList<ClubDutyRoster> duty_roster;
    Context mContext;
    MarshMallowPermission marshMallowPermission;

    public ClubDutyRosterAdapter(ArrayList<ClubDutyRoster> duty_roster, Context context) {
        super(context, R.layout.rowclubdutyrosterlistfragment);
        this.duty_roster = duty_roster;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return duty_roster.size();
    }

    @Override
    public Object getItem(int position) {
        return duty_roster.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when reverseOrder reorders the list.
        return position;
    }

    /**
     * Reverses the list in place without notifying, so the caller must call notifyDataSetChanged;
     * the date and duty grouping then follows the new order.
     */
    public void reverseOrder() {
        Collections.reverse(duty_roster);
    }

    private static class ViewHolder {
        TextView tvClubDutyRosterAdapterName, tvClubDutyRosterAdapterDuty, tvClubDutyRosterAdapterDateTime;

        LinearLayout llClubDutyRosterAdapterDateLayout, llClubDutyRosterAdapterDutyLayout;
        ImageView ivClubDutyRosterAdapterSMS, ivClubDutyRosterAdapterPhoneCall;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Built again on each bind. The cast needs the adapter's context to be an Activity, or a
        // ClassCastException is thrown.
        marshMallowPermission = new MarshMallowPermission((Activity) getContext());
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.rowclubdutyrosterlistfragment, parent, false);
            viewHolder.tvClubDutyRosterAdapterDuty = convertView.findViewById(R.id.text_view_club_duty_name);
            viewHolder.tvClubDutyRosterAdapterName = convertView.findViewById(R.id.text_view_club_duty_participant_name);
            viewHolder.tvClubDutyRosterAdapterDateTime = convertView.findViewById(R.id.text_view_club_duty_date);
            viewHolder.llClubDutyRosterAdapterDateLayout = convertView.findViewById(R.id.linear_layout_club_duty_roster_date);
            viewHolder.llClubDutyRosterAdapterDutyLayout = convertView.findViewById(R.id.linear_layout_club_duty_roster_duty);
            viewHolder.ivClubDutyRosterAdapterSMS = convertView.findViewById(R.id.image_view_club_roster_sms);
            viewHolder.ivClubDutyRosterAdapterPhoneCall = convertView.findViewById(R.id.image_view_club_roster_call);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Joins first and last name with one space.
        String membername = duty_roster.get(position).getMemberFirstName() + " " + duty_roster.get(position).getMemberLastName();

        viewHolder.tvClubDutyRosterAdapterDuty.setText(duty_roster.get(position).getDutyLongName());
        viewHolder.tvClubDutyRosterAdapterName.setText(membername);
        // Grouping below compares these formatted day strings, not raw date-times, so two entries
        // whose formatted text matches count as the same date.
        viewHolder.tvClubDutyRosterAdapterDateTime.setText(DateUtils.custom_Date_with_Day(duty_roster.get(position).getDateTime()));

        // The first row always shows its date header; the others show it only when their day
        // differs from the row above. Days Sat, Sat, Sun show headers on rows 0 and 2 and hide it
        // on row 1.
        if (position == 0) {
            viewHolder.llClubDutyRosterAdapterDateLayout.setVisibility(View.VISIBLE);
        } else {
            String Date1 = DateUtils.custom_Date_with_Day(duty_roster.get(position).getDateTime());
            String Date2 = DateUtils.custom_Date_with_Day(duty_roster.get(position - 1).getDateTime());
            if (Date1.equals(Date2)) {
                viewHolder.llClubDutyRosterAdapterDateLayout.setVisibility(View.GONE);
            } else {
                viewHolder.llClubDutyRosterAdapterDateLayout.setVisibility(View.VISIBLE);
            }
        }

        // The duty header is hidden only when both the day and the duty id match the previous row.
        // The same duty on a new day shows again: (Sat, 5), (Sat, 5), (Sun, 5) hides only row 1.
        if (position == 0) {
            viewHolder.llClubDutyRosterAdapterDutyLayout.setVisibility(View.VISIBLE);
        } else {
            int DutyId1 = duty_roster.get(position).getDutyId();
            int DutyId2 = duty_roster.get(position - 1).getDutyId();
            String Date1 = DateUtils.custom_Date_with_Day(duty_roster.get(position).getDateTime());
            String Date2 = DateUtils.custom_Date_with_Day(duty_roster.get(position - 1).getDateTime());

            if (Date1.equals(Date2) && DutyId1 == DutyId2) {
                viewHolder.llClubDutyRosterAdapterDutyLayout.setVisibility(View.GONE);
            } else {
                viewHolder.llClubDutyRosterAdapterDutyLayout.setVisibility(View.VISIBLE);
            }
        }


        // Both buttons are shown only when the entry's display flag is set and its number is
        // non-null and non-empty. Every other case hides both, so a recycled row never keeps
        // buttons from an earlier entry.
        if (duty_roster.get(position).getDisplayMemberPhone()) {
            if (duty_roster.get(position).getPhoneNumber() != null && duty_roster.get(position).getPhoneNumber() != "" && !duty_roster.get(position).getPhoneNumber().isEmpty()) {
                viewHolder.ivClubDutyRosterAdapterSMS.setVisibility(View.VISIBLE);
                viewHolder.ivClubDutyRosterAdapterPhoneCall.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivClubDutyRosterAdapterSMS.setVisibility(View.GONE);
                viewHolder.ivClubDutyRosterAdapterPhoneCall.setVisibility(View.GONE);
            }
        } else {
            viewHolder.ivClubDutyRosterAdapterSMS.setVisibility(View.GONE);
            viewHolder.ivClubDutyRosterAdapterPhoneCall.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind and capture this position, so a recycled row acts
        // on the entry it now shows.
        viewHolder.ivClubDutyRosterAdapterSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Viewing an sms: URI needs no permission, so the messaging app opens without the
                // call-phone permission.
                if (!duty_roster.get(position).getPhoneNumber().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The stored number is put after the sms: scheme as it is.
                    intent.setData(Uri.parse("sms:" + duty_roster.get(position).getPhoneNumber()));
                    mContext.startActivity(intent);

                } else {
                    // An empty number shows a toast instead of opening the messaging app.
                    Toast.makeText(getContext(), R.string.phone_number_not_available, Toast.LENGTH_LONG).show();
                }
            }

        });
        viewHolder.ivClubDutyRosterAdapterPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the call-phone permission the button only requests it, and the user
                // must tap again after granting.
                if (!marshMallowPermission.checkPermissionForcallphone()) {
                    marshMallowPermission.requestPermissionforcallphone();
                } else {
                    if (!duty_roster.get(position).getPhoneNumber().equals("")) {
                        // ACTION_CALL places the call straight away, which is why the permission
                        // check comes first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + duty_roster.get(position).getPhoneNumber()));
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), R.string.phone_number_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }
}
