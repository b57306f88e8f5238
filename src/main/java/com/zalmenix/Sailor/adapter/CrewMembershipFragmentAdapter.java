/*
 * Lists crew members by full name, with an index letter taken from the first letter of the last
 * name. The letter shows only on the first row of each letter group, so the list must already be
 * sorted by last name. Tapping a row opens CrewMemberDetailFragment, given the member and the club
 * detail, on the back stack of the tab saved under "selected_tab" in preferences. The member list
 * is static, so the latest constructor call sets it for every instance.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.CrewMemberDetailFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Member;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

public class CrewMembershipFragmentAdapter extends BaseAdapter {
    /**
     * Static list shared by every instance; it is the caller's list, not a copy.
     */
    public static ArrayList<Member> members_item_array;
    Context context;
    AppCompatActivity activity;
    Preferences pref;
    MarshMallowPermission marshMallowPermission;
    ClubDetail clubDetail;

    public CrewMembershipFragmentAdapter(Context context, ArrayList<Member> members_item_array, AppCompatActivity activity, ClubDetail clubDetail) {
        this.context = context;
        this.activity = activity;
        this.clubDetail = clubDetail;
        CrewMembershipFragmentAdapter.members_item_array = members_item_array;
    }

    @Override
    public int getCount() {
        return members_item_array.size();
    }

    @Override
    public Object getItem(int position) {
        return members_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal member, so a repeated member gets the earlier index.
        return members_item_array.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // The list's parent context must be an Activity, or this cast throws.
        marshMallowPermission = new MarshMallowPermission((Activity) parent.getContext());
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.rowmembershiplist, parent, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        pref = new Preferences(context);
        final Member member = members_item_array.get(position);

        // Every last name must be non-empty, or substring(0, 1) throws; "smith" gives "S".
        String title_first_alphabate = member.getLastName().substring(0, 1).toUpperCase();
        viewHolder.tvMembershipFragmentAdapterListTitleRecord.setText(member.getFirstName() + " " + member.getLastName());
        viewHolder.tvMembershipFragmentAdapterListAlphabet.setText(title_first_alphabate);
        // The listener is set again on each bind and captures this row's final member, so a
        // recycled row opens the right member.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Fragment fragment = new CrewMemberDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("member", member);
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                // The tab is read when the row is tapped, not when it is bound, and defaults to 0.
                int current_tab = pref.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack(activity, current_tab, fragment, "CrewMemberDetailFragment", true);


            }
        });

        // INVISIBLE keeps the letter's space, so names stay lined up. Adams, Allen, Brown show A,
        // a blank, then B.
        if (position == 0) {
            viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.VISIBLE);
        } else {
            String first_char_first = members_item_array.get(position).getLastName().substring(0, 1).toUpperCase();
            String first_char_previous = members_item_array.get(position - 1).getLastName().substring(0, 1).toUpperCase();
            if (first_char_first.equals(first_char_previous)) {
                viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.VISIBLE);
            }
        }
        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvMembershipFragmentAdapterListTitleRecord;
        public final TextView tvMembershipFragmentAdapterListAlphabet;


        private ViewHolder(View rootView, TextView tvMembershipFragmentAdapterListTitleRecord, TextView tvMembershipFragmentAdapterListAlphabet) {
            this.rootView = rootView;
            this.tvMembershipFragmentAdapterListTitleRecord = tvMembershipFragmentAdapterListTitleRecord;
            this.tvMembershipFragmentAdapterListAlphabet = tvMembershipFragmentAdapterListAlphabet;

        }

        public static ViewHolder create(View rootView) {
            TextView tvMembershipFragmentAdapterListTitleRecord = rootView.findViewById(R.id.text_view_membership_list_title_record);
            TextView tvMembershipFragmentAdapterListAlphabet = rootView.findViewById(R.id.text_view_membership_list_alphabet);

            return new ViewHolder(rootView, tvMembershipFragmentAdapterListTitleRecord, tvMembershipFragmentAdapterListAlphabet);
        }


    }

    public static abstract class Row {
    }

    public static final class Item extends MembershipFragmentAdapter.Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }
}
